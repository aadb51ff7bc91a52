/*
 * Binds a PostItemPhone to its layout. bind looks up each required child view in source by
 * resource id and assigns it to the target's package-private field, casting it where the field is
 * narrower than View. It then reads three dimension resources into pixel sizes on the target. The
 * returned unbinder only drops its own reference to the target.
 */
package flipboard.gui.section.item;

import android.content.res.Resources;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import flipboard.app.R;

public class PostItemPhone$$ViewBinder<T extends PostItemPhone> implements ViewBinder<T> {
  @Override
  public final Unbinder bind(final Finder finder, final T target, Object source) {
    // In ButterKnife, findRequiredView throws when the id is absent from source, so every listed
    // id must exist in the inflated layout before the unbinder is returned.
    InnerUnbinder<T> unbinder = new InnerUnbinder<>(target);
    View view;
    view = finder.findRequiredView(source, R.id.title, "field 'title'");
    target.title = finder.castView(view, R.id.title, "field 'title'");
    view = finder.findRequiredView(source, R.id.excerpt, "field 'excerpt'");
    target.excerpt = finder.castView(view, R.id.excerpt, "field 'excerpt'");
    view = finder.findRequiredView(source, R.id.image, "field 'image'");
    target.image = finder.castView(view, R.id.image, "field 'image'");
    view = finder.findRequiredView(source, R.id.image_attribution, "field 'imageAttribution'");
    target.imageAttribution = finder.castView(view, R.id.image_attribution, "field 'imageAttribution'");
    // gradient, gradientTopHalf and caretWrapper are plain View fields, so they are assigned
    // without a cast.
    view = finder.findRequiredView(source, R.id.gradient, "field 'gradient'");
    target.gradient = view;
    view = finder.findRequiredView(source, R.id.gradient_half_top, "field 'gradientTopHalf'");
    target.gradientTopHalf = view;
    view = finder.findRequiredView(source, R.id.caret_wrapper, "field 'caretWrapper'");
    target.caretWrapper = view;
    view = finder.findRequiredView(source, R.id.caret_icon, "field 'caretIcon'");
    target.caretIcon = finder.castView(view, R.id.caret_icon, "field 'caretIcon'");
    view = finder.findRequiredView(source, R.id.topic_tag, "field 'topicTagView'");
    target.topicTagView = finder.castView(view, R.id.topic_tag, "field 'topicTagView'");
    view = finder.findRequiredView(source, R.id.video_icon, "field 'videoIcon'");
    target.videoIcon = finder.castView(view, R.id.video_icon, "field 'videoIcon'");
    // Dimensions are read as whole pixel sizes from the context of source, so they follow that
    // context's screen density.
    Resources res = finder.getContext(source).getResources();
    target.spacing = res.getDimensionPixelSize(R.dimen.content_spacing);
    target.tagMargin = res.getDimensionPixelSize(R.dimen.topic_tag_margin_top);
    target.bottomInset = res.getDimensionPixelSize(R.dimen.bottom_inset);
    return unbinder;
  }
  
  /**
   * Holds the target only so that a repeated unbind can be detected.
   */
  protected static class InnerUnbinder<T extends PostItemPhone> implements Unbinder {
    private T target;
    
    protected InnerUnbinder(T target) {
      this.target = target;
    }
    
    @Override
    public final void unbind() {
      // A second unbind throws; unbind clears only this reference, not the fields assigned in
      // bind.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      target = null;
    }
  }
}
