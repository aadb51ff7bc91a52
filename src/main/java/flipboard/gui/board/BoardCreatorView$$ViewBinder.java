package flipboard.gui.board;

import android.view.View;
import android.widget.TextView;
import android.widget.ViewFlipper;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import flipboard.gui.SectionSearchBar;

public class BoardCreatorView$$ViewBinder<T extends BoardCreatorView>
  implements ViewBinder
{
  @Override
  public final Unbinder bind(Finder finder, Object target, Object source)
  {
    BoardCreatorView boardCreatorView = (BoardCreatorView) target;
    InnerUnbinder<BoardCreatorView> unbinder = new InnerUnbinder<>(boardCreatorView);
    boardCreatorView.viewFlipper = ((ViewFlipper)finder.castView((View)finder.findRequiredView(source, 2131886376, "field 'viewFlipper'"), 2131886376, "field 'viewFlipper'"));
    boardCreatorView.sectionSearchBar = ((SectionSearchBar)finder.castView((View)finder.findRequiredView(source, 2131886377, "field 'sectionSearchBar'"), 2131886377, "field 'sectionSearchBar'"));
    boardCreatorView.verticalsRecyclerView = ((VerticalsRecyclerView)finder.castView((View)finder.findRequiredView(source, 2131886378, "field 'verticalsRecyclerView'"), 2131886378, "field 'verticalsRecyclerView'"));
    boardCreatorView.titleTextView = ((TextView)finder.castView((View)finder.findRequiredView(source, 2131886379, "field 'titleTextView'"), 2131886379, "field 'titleTextView'"));
    boardCreatorView.relatedTopicsCloud = ((TopicPickerCloud)finder.castView((View)finder.findRequiredView(source, 2131886380, "field 'relatedTopicsCloud'"), 2131886380, "field 'relatedTopicsCloud'"));
    // The bottom bar is both a field and the click target that creates the board. The unbinder
    // keeps its own reference to it.
    View bottomBar = (View)finder.findRequiredView(source, 2131886381, "field 'bottomBar' and method 'onCreateBoardClick'");
    boardCreatorView.bottomBar = bottomBar;
    unbinder.bottomBarView = bottomBar;
    bottomBar.setOnClickListener(new BoardCreatorView$$ViewBinder$1(this, boardCreatorView));
    // The bar's height is the distance onSelectedTopicsChanged slides it down to hide it.
    boardCreatorView.bottomBarHeight = finder.getContext(source).getResources().getDimensionPixelSize(2131689953);
    return unbinder;
  }

  protected static class InnerUnbinder<T extends BoardCreatorView>
    implements Unbinder
  {
    View bottomBarView;
    private T target;

    protected InnerUnbinder(T target)
    {
      this.target = target;
    }

    @Override
    public void unbind()
    {
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      bottomBarView.setOnClickListener(null);
      bottomBarView = null;
      target = null;
    }
  }
}
