/*
 * Binds ShareActivity's background view and previewImage from the source by resource id, and fails
 * through the finder if either is absent. The returned unbinder only drops its reference to the
 * activity and leaves the fields set; a second unbind throws.
 */
package flipboard.activities;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import flipboard.app.R;
import flipboard.gui.FLMediaView;

public class ShareActivity$$ViewBinder<T extends ShareActivity> implements ViewBinder {
  @Override
  public final Unbinder bind(final Finder finder, Object target, Object source) {
    ShareActivity activity = (ShareActivity) target;
    InnerUnbinder<ShareActivity> unbinder = new InnerUnbinder<>(activity);
    activity.background = finder.findRequiredView(source, R.id.background, "field 'background'");
    activity.previewImage = finder.<FLMediaView>castView(finder.<View>findRequiredView(source, R.id.preview_image, "field 'previewImage'"), R.id.preview_image, "field 'previewImage'");
    return unbinder;
  }

  /**
   * Holds the target only so unbind can detect a repeated call.
   */
  protected static class InnerUnbinder<T extends ShareActivity> implements Unbinder {
    private T target;

    protected InnerUnbinder(T target) {
      this.target = target;
    }

    @Override
    public void unbind() {
      // A null target means unbind already ran, so a second call throws instead of passing
      // silently.
      if (this.target == null) throw new IllegalStateException("Bindings already cleared.");
      target = null;
    }
  }
}
