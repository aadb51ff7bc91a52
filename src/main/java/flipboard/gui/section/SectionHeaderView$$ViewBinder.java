/*
 * Binds SectionHeaderView's bottomLineView to the view with id R.id.bottom_line and returns an
 * Unbinder for the binding. The Unbinder only drops its own reference to the target, and a second
 * unbind call throws IllegalStateException.
 */
package flipboard.gui.section;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import flipboard.app.R;

public class SectionHeaderView$$ViewBinder<T extends SectionHeaderView> implements ViewBinder {

    protected static class InnerUnbinder<T extends SectionHeaderView> implements Unbinder {
        private T target;

        protected InnerUnbinder(T target) {
            this.target = target;
        }

        @Override
        public void unbind() {
            if (target == null) {
                throw new IllegalStateException("Bindings already cleared.");
            }
            target = null;
        }
    }

    @Override
    public final Unbinder bind(Finder finder, Object target, Object source) {
        SectionHeaderView view = (SectionHeaderView) target;
        InnerUnbinder unbinder = new InnerUnbinder<>(view);
        // A required view: a layout without R.id.bottom_line fails here, and the description
        // string names the field in the error.
        view.bottomLineView = (View) finder.findRequiredView(source, R.id.bottom_line, "field 'bottomLineView'");
        return unbinder;
    }
}
