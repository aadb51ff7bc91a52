package flipboard.gui.section;

import android.view.MenuItem;

import com.flipboard.bottomsheet.commons.MenuSheetView;

import flipboard.gui.section.item.PostItemPhone;
import flipboard.gui.section.item.PostItemView;

class SectionFragment$57$2 implements MenuSheetView.OnMenuItemClickListener {
    final SectionFragment$57 outer;

    SectionFragment$57$2(SectionFragment$57 parent) {
        this.outer = parent;
    }

    /**
     * Menu ids 0 to 4 pick a fixed layout and 5 resets it. Any other id, or an item layout that is
     * not PostItemPhone, returns false, so the click is not consumed.
     */
    @Override
    public final boolean onMenuItemClick(MenuItem menuItem) {
        PostItemView.ItemLayout itemLayout = ((PostItemView) this.outer.targetView).getItemLayout();
        if (!(itemLayout instanceof PostItemPhone)) {
            return false;
        }
        PostItemPhone postItemPhone = (PostItemPhone) itemLayout;
        switch (menuItem.getItemId()) {
            case 0:
                postItemPhone.applyLayout(PostItemView.Layout.IMAGE_TOP);
                return true;
            case 1:
                postItemPhone.applyLayout(PostItemView.Layout.IMAGE_RIGHT);
                return true;
            case 2:
                postItemPhone.applyLayout(PostItemView.Layout.IMAGE_RIGHT_FULL_HEIGHT);
                return true;
            case 3:
                postItemPhone.applyLayout(PostItemView.Layout.FULL_BLEED);
                return true;
            case 4:
                postItemPhone.applyLayout(PostItemView.Layout.NO_IMAGE);
                return true;
            case 5:
                postItemPhone.resetLayout();
                return true;
            default:
                return false;
        }
    }
}
