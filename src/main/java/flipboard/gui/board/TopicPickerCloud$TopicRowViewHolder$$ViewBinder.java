/*
 * Binds the four tag views of one topic row, found by four fixed ids, into the holder's
 * topicTagViews list in id order, so list indexes 0 to 3 match the tag slots. Its unbinder clears
 * only its own target and throws if it is called twice.
 */
package flipboard.gui.board;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.Utils;
import butterknife.internal.ViewBinder;

import flipboard.app.R;
import flipboard.gui.TopicTagView;

public class TopicPickerCloud$TopicRowViewHolder$$ViewBinder<T extends TopicPickerCloud.TopicRowViewHolder>
  implements ViewBinder
{
  @Override
  public final Unbinder bind(Finder finder, Object target, Object source)
  {
    TopicPickerCloud.TopicRowViewHolder holder = (TopicPickerCloud.TopicRowViewHolder) target;
    InnerUnbinder<TopicPickerCloud.TopicRowViewHolder> unbinder = new InnerUnbinder<>(holder);
    // Every id must be present in the row layout. The list size of four matches the per-row limit
    // of 4 in fillRow.
    holder.topicTagViews = Utils.listOf(new TopicTagView[] {
        finder.findRequiredView(source, R.id.topic_tag_0, "field 'topicTagViews'"),
        finder.findRequiredView(source, R.id.topic_tag_1, "field 'topicTagViews'"),
        finder.findRequiredView(source, R.id.topic_tag_2, "field 'topicTagViews'"),
        finder.findRequiredView(source, R.id.topic_tag_3, "field 'topicTagViews'") });
    return unbinder;
  }

  protected static class InnerUnbinder<T extends TopicPickerCloud.TopicRowViewHolder>
    implements Unbinder
  {
    private T target;

    protected InnerUnbinder(T target)
    {
      this.target = target;
    }

    @Override
    public void unbind()
    {
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      target = null;
    }
  }
}
