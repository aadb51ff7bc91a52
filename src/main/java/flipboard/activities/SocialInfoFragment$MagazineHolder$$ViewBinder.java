/*
 * Binds the cover image and title views of a magazine grid cell to a MagazineHolder, failing fast
 * if either is missing from the layout. Its unbinder only clears its reference to the holder and
 * throws if called twice; the holder sets up its own overlay and click handling.
 */
package flipboard.activities;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import flipboard.app.R;

public class SocialInfoFragment$MagazineHolder$$ViewBinder<T extends SocialInfoFragment.MagazineHolder>
    implements ViewBinder {
  @Override public final Unbinder bind(Finder finder, Object targetObject, Object source) {
    SocialInfoFragment.MagazineHolder target = (SocialInfoFragment.MagazineHolder) targetObject;
    InnerUnbinder unbinder = new InnerUnbinder(target);
    target.coverImage = finder.castView(finder.findRequiredView(source,
        R.id.cover, "field 'coverImage'"), R.id.cover, "field 'coverImage'");
    target.title = finder.castView(finder.findRequiredView(source,
        R.id.magazine_title, "field 'title'"), R.id.magazine_title, "field 'title'");
    return unbinder;
  }

  protected static class InnerUnbinder<T extends SocialInfoFragment.MagazineHolder>
      implements Unbinder {
    private T target;

    protected InnerUnbinder(T target) {
      this.target = target;
    }

    @Override
    public void unbind() {
      // Guards against a repeated unbind.
      if (this.target == null) throw new IllegalStateException("Bindings already cleared.");
      target = null;
    }
  }
}
