/*
 * Binds the toolbar, refresh layout and recycler view of a SocialInfoFragment from its root view,
 * failing fast if any of them is missing, and reads the grid spacing dimension into the fragment.
 * The returned unbinder only drops its own reference to the fragment, and the fragment's view
 * fields stay assigned.
 */
package flipboard.activities;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import flipboard.app.R;

public class SocialInfoFragment$$ViewBinder<T extends SocialInfoFragment> implements ViewBinder {
  @Override public final Unbinder bind(Finder finder, Object targetObject, Object source) {
    SocialInfoFragment target = (SocialInfoFragment) targetObject;
    InnerUnbinder unbinder = new InnerUnbinder(target);
    target.toolbar = finder.castView(finder.findRequiredView(source, R.id.toolbar, "field \'toolbar\'"), R.id.toolbar, "field \'toolbar\'");
    target.refreshLayout = finder.castView(finder.findRequiredView(source, R.id.refresh_layout, "field \'refreshLayout\'"), R.id.refresh_layout, "field \'refreshLayout\'");
    target.recyclerView = finder.castView(finder.findRequiredView(source, R.id.recycler, "field \'recyclerView\'"), R.id.recycler, "field \'recyclerView\'");
    // Resolved in pixels from the source's context. The fragment later uses it for the shares grid
    // decoration and for sizing each magazine cell.
    target.dividerSpacing = finder.getContext(source).getResources().getDimensionPixelSize(R.dimen.grid_cell_spacing);
    return unbinder;
  }

  protected static class InnerUnbinder<T extends SocialInfoFragment> implements Unbinder {
    private T target;

    protected InnerUnbinder(T target) {
      this.target = target;
    }

    @Override
    public void unbind() {
      // A second unbind call throws instead of passing silently.
      if (this.target == null) throw new IllegalStateException("Bindings already cleared.");
      target = null;
    }
  }
}
