/*
 * Handles taps in a debug bottom-sheet menu opened for one item view on the current page of a
 * section. Each menu item id from 0 to 6 runs one diagnostic action: opening the item's JSON,
 * regrouping the page, printing layout scores, forcing a relayout, choosing a phone post layout
 * through a nested menu, removing the current post, or showing a share package. The current page
 * is found by reading the flip transition's view index and using it as an index into the
 * fragment's groups list, so that index and the list must stay in step. The two nested classes
 * keep the outer listener so they can reach its target view.
 */
package flipboard.gui.section;

import android.content.Intent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.flipboard.bottomsheet.commons.MenuSheetView;

import flipboard.activities.FlipboardActivity;
import flipboard.activities.JsonExplorerActivity;
import flipboard.app.FlipboardApplication;
import flipboard.app.R;
import flipboard.app.flipping.FlipTransitionBase;
import flipboard.gui.FLToast;
import flipboard.gui.section.item.PostItemPhone;
import flipboard.gui.section.item.PostItemView;
import flipboard.gui.section.item.SectionViewHolder;
import flipboard.model.FeedItem;
import flipboard.sharepackages.SharePackageView;
import flipboard.util.Callback;
import flipboard.util.FlipboardUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Menu listener for one target view; ids 0 to 6 are handled and any other id is reported as not
 * handled.
 */
class DebugMenuListener implements MenuSheetView.OnMenuItemClickListener {
    final SectionFragment sectionFragment;
    final FlipTransitionBase flipTransition;
    /**
     * The view the menu was opened for; depending on the action it is cast to SectionViewHolder or
     * PostItemView, or its tag is read as a FeedItem.
     */
    final View targetView;

    DebugMenuListener(SectionFragment sectionFragment, FlipTransitionBase flipTransitionBase, View view) {
        this.sectionFragment = sectionFragment;
        this.flipTransition = flipTransitionBase;
        this.targetView = view;
    }

    @Override
    public final boolean onMenuItemClick(MenuItem menuItem) {
        // The page's Group is looked up once, before the switch, because the regroup and score
        // actions both need it.
        int currentViewIndex = this.flipTransition.getCurrentViewIndex();
        Group currentGroup = this.sectionFragment.groups.get(currentViewIndex);
        switch (menuItem.getItemId()) {
            case 0:
                Intent jsonIntent = new Intent(this.sectionFragment.getActivity(), JsonExplorerActivity.class);
                // The target must be a SectionViewHolder here; its item id and the section's
                // remote id go to JsonExplorerActivity as extras.
                jsonIntent.putExtra("feedItemId", ((SectionViewHolder) this.targetView).getItem().id);
                jsonIntent.putExtra("sectionId", this.sectionFragment.section.tocSection.remoteid);
                this.sectionFragment.startActivity(jsonIntent);
                return true;
            case 1:
                ((FlipboardActivity) this.sectionFragment.getActivity()).bottomSheet.dismissSheet(null);
                List previousGroups;
                // subList is a view over the fragment's groups, not a copy; at page 3 it holds
                // groups 0 to 2, and on the first page the list is empty.
                if (currentViewIndex > 0) {
                    previousGroups = this.sectionFragment.groups.subList(0, currentViewIndex);
                } else {
                    previousGroups = Collections.emptyList();
                }
                List sidebarGroups;
                // The group's sidebar group goes in as a one-element list, or an empty list when
                // the group has none.
                if (currentGroup.sidebarGroup == null) {
                    sidebarGroups = Collections.emptyList();
                } else {
                    sidebarGroups = Collections.singletonList(currentGroup.sidebarGroup);
                }
                // The group's items are copied into a new ArrayList so regroup works on its own
                // list rather than on the group's.
                Grouper.regroup(this.sectionFragment.section, new ArrayList(currentGroup.items), previousGroups, sidebarGroups, this.sectionFragment.getPageWidth(), this.sectionFragment.getPageHeight(), false);
                return true;
            case 2:
                ((FlipboardActivity) this.sectionFragment.getActivity()).bottomSheet.dismissSheet(null);
                FeedItem item = (FeedItem) this.targetView.getTag();
                // indexOf returns -1 when the tagged item is not in this page's group; then
                // nothing is printed.
                int index = currentGroup.items.indexOf(item);
                if (index < 0) {
                    return true;
                }
                // Compare the item's score in its current area with its score as a single-item page
                System.out.println("current score: " + Group.score(this.flipTransition.getWidth(), this.flipTransition.getHeight(), currentGroup.template.getAreas(true).get(index), this.sectionFragment.section, item, true, null));
                // The default template's first area serves as the single-item baseline for
                // comparison.
                System.out.println("1up score: " + Group.score(this.flipTransition.getWidth(), this.flipTransition.getHeight(), Grouper.defaultTemplate().getAreas(true).get(0), this.sectionFragment.section, item, true, null));
                return true;
            case 3:
                ((FlipboardActivity) this.sectionFragment.getActivity()).bottomSheet.dismissSheet(null);
                ViewGroup currentView = (ViewGroup) this.flipTransition.getCurrentView();
                // forceLayout marks the root and, through the callback, each view forEachView
                // passes, so the next pass remeasures them; requestLayout then schedules that pass
                // and invalidate redraws.
                currentView.forceLayout();
                FlipboardUtil.forEachView(currentView, new ForceLayoutCallback(this));
                currentView.requestLayout();
                currentView.invalidate();
                return true;
            case 4:
                // The layout submenu only applies to post items on a small screen; otherwise the
                // sheet closes and an error toast appears.
                if (this.targetView instanceof PostItemView && FlipboardApplication.instance.isSmallScreen()) {
                    MenuSheetView layoutMenu = new MenuSheetView(this.sectionFragment.getContext(), MenuSheetView.MenuType.LIST, null, new LayoutMenuListener(this));
                    Menu menu = layoutMenu.getMenu();
                    // These item ids 0 to 5 are the ones LayoutMenuListener switches on, so the
                    // labels and cases must stay matched.
                    menu.add(0, 0, 0, "Image top");
                    menu.add(0, 1, 0, "Image right");
                    menu.add(0, 2, 0, "Image right (full height)");
                    menu.add(0, 3, 0, "Full bleed");
                    menu.add(0, 4, 0, "No Image");
                    menu.add(0, 5, 0, "Reset");
                    layoutMenu.updateMenu();
                    ((FlipboardActivity) this.sectionFragment.getActivity()).bottomSheet.setPeekSheetTranslation(0.0f);
                    ((FlipboardActivity) this.sectionFragment.getActivity()).bottomSheet.showWithSheetView(layoutMenu);
                    ((FlipboardActivity) this.sectionFragment.getActivity()).onSheetChanged();
                    return true;
                }
                ((FlipboardActivity) this.sectionFragment.getActivity()).bottomSheet.dismissSheet(null);
                FLToast.showError((FlipboardActivity) this.sectionFragment.getActivity(), "Sorry, only works for post items and phone");
                return true;
            case 5:
                this.sectionFragment.removeCurrentPost();
                return true;
            case 6:
                // The share package is inflated with no parent, given a white background and bound
                // to the section and the target's FeedItem.
                SharePackageView shareViewHolder = (SharePackageView) ((FlipboardActivity) this.sectionFragment.getActivity()).getLayoutInflater().inflate(R.layout.section_share_package, null);
                shareViewHolder.setBackgroundResource(R.color.white);
                shareViewHolder.bind(this.sectionFragment.section, (FeedItem) this.targetView.getTag(), true);
                ((FlipboardActivity) this.sectionFragment.getActivity()).bottomSheet.setPeekSheetTranslation(0.0f);
                ((FlipboardActivity) this.sectionFragment.getActivity()).bottomSheet.showWithSheetView(shareViewHolder);
                return true;
            // Returning false reports the click as not handled.
            default:
                return false;
        }
    }

    /**
     * Callback that calls forceLayout on each view handed to it; views arrive as Object and are
     * cast.
     */
    static class ForceLayoutCallback implements Callback {
        final DebugMenuListener outer;

        ForceLayoutCallback(DebugMenuListener parent) {
            this.outer = parent;
        }

        @Override
        public final void onResult(Object view) {
            ((View) view).forceLayout();
        }
    }

    /**
     * Applies the layout picked in the submenu to the outer target view, which case 4 has already
     * checked is a PostItemView.
     */
    static class LayoutMenuListener implements MenuSheetView.OnMenuItemClickListener {
        final DebugMenuListener outer;

        LayoutMenuListener(DebugMenuListener parent) {
            this.outer = parent;
        }

        @Override
        public final boolean onMenuItemClick(MenuItem menuItem) {
            PostItemView.ItemLayout itemLayout = ((PostItemView) this.outer.targetView).getItemLayout();
            // Only phone item layouts can be switched; any other layout leaves the click
            // unhandled.
            if (!(itemLayout instanceof PostItemPhone)) {
                return false;
            }
            PostItemPhone postItemPhone = (PostItemPhone) itemLayout;
            // Ids 0 to 4 apply a fixed layout and id 5 restores the item's own layout through
            // resetLayout.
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
}
