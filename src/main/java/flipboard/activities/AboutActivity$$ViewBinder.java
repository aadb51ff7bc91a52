/*
 * Wires the about screen's views to the activity's fields. bind looks up each required view by id,
 * casts it to the field's type and sets the help row's click listener. The unbinder it returns
 * holds the activity until unbind is called.
 */
package flipboard.activities;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import flipboard.app.R;

public class AboutActivity$$ViewBinder<T extends AboutActivity> implements ViewBinder {
  @Override
  public final Unbinder bind(final Finder finder, Object targetObject, Object source) {
    // Each description string names the field in the error findRequiredView raises when the layout
    // lacks that id.
    AboutActivity target = (AboutActivity) targetObject;
    InnerUnbinder<AboutActivity> unbinder = new InnerUnbinder<>(target);
    target.versionView = finder.castView(finder.findRequiredView(source, R.id.about_version, "field 'versionView'"), R.id.about_version, "field 'versionView'");
    target.copyrightView = finder.castView(finder.findRequiredView(source, R.id.about_copyright, "field 'copyrightView'"), R.id.about_copyright, "field 'copyrightView'");
    target.buildView = finder.castView(finder.findRequiredView(source, R.id.about_build, "field 'buildView'"), R.id.about_build, "field 'buildView'");
    target.uidView = finder.castView(finder.findRequiredView(source, R.id.about_uid, "field 'uidView'"), R.id.about_uid, "field 'uidView'");
    target.deviceInfoView = finder.castView(finder.findRequiredView(source, R.id.about_device_info, "field 'deviceInfoView'"), R.id.about_device_info, "field 'deviceInfoView'");
    // The help row is not kept in a field; its listener gets both this binder and the activity.
    finder.<View>findRequiredView(source, R.id.about_help, "method 'openHelp'").setOnClickListener(new HelpshiftClickListener(this, target));
    return unbinder;
  }

  protected static class InnerUnbinder<T extends AboutActivity> implements Unbinder {
    private T target;

    protected InnerUnbinder(T target) {
      this.target = target;
    }

    @Override
    public void unbind() {
      // A second unbind throws. unbind drops only the unbinder's own reference and leaves the
      // views set on the activity in place.
      if (this.target == null) throw new IllegalStateException("Bindings already cleared.");
      target = null;
    }
  }
}
