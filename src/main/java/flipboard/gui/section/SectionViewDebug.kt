/*
 * Builds a debug bottom-sheet menu for a tapped item in a section's paged view. It offers JSON
 * inspection, regrouping and scoring of the current page, a forced remeasure, a layout picker for
 * phone post items and a share-package preview. Menu entries are added in list order, so each item
 * id equals its list index, and the click handler's branches match on those ids. The handler reads
 * the pager's current page when an entry is clicked, not when the sheet is built. The function
 * returns null when there is no pager, the view is not a SectionViewHolder, or no activity is
 * available.
 */
package flipboard.gui.section

import android.content.Intent
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import com.flipboard.bottomsheet.commons.MenuSheetView
import flipboard.activities.JsonExplorerActivity
import flipboard.app.FlipboardApplication
import flipboard.app.R
import flipboard.gui.FLToast
import flipboard.gui.section.item.PostItemPhone
import flipboard.gui.section.item.PostItemView
import flipboard.gui.section.item.SectionViewHolder
import flipboard.model.FeedItem
import flipboard.model.SidebarGroup
import flipboard.sharepackages.SharePackageView
import flipboard.util.Callback
import flipboard.util.FlipboardUtil

fun SectionViewPresenter.getDebugSheet(clickedView: View): MenuSheetView? {
    val viewPager = this.viewPager
    // The type check smart-casts clickedView, so clickedView.item can be used inside the listener.
    if (viewPager != null && clickedView is SectionViewHolder) {
        val activity = activityProvider.invoke() ?: return null
        val debugSheet = MenuSheetView(
                activity, MenuSheetView.MenuType.LIST, null,
                object : MenuSheetView.OnMenuItemClickListener {
                    override fun onMenuItemClick(item: MenuItem): Boolean {
                        // The returned value tells the sheet whether to close; only ids outside 0
                        // to 5 set it to false and leave the sheet open.
                        var dismiss = true
                        // Because the index is read at click time, groupedItems[pageIndex] is the
                        // group on screen at that moment; groupedItems must have an entry for the
                        // pager's current index.
                        val pageIndex = viewPager.currentItem
                        val group = groupedItems[pageIndex]
                        when (item.itemId) {
                            0 -> {
                                // The explorer receives the tapped item's id and the section's
                                // remote id as extras.
                                val intent = Intent(activity, JsonExplorerActivity::class.java)
                                intent.putExtra("feedItemId", clickedView.item.id)
                                intent.putExtra("sectionId", section.tocSection.remoteid)
                                activity.startActivity(intent)
                            }
                            1 -> {
                                activity.bottomSheet.dismissSheet(null)
                                // Only the groups before this page are passed, and the first page
                                // gets an empty list; for pageIndex 2 these are groups 0 and 1.
                                // The page's sidebar group is passed if it has one, and its items
                                // are copied into a new list, sized to the pager's current width
                                // and height.
                                val previousGroups = if (pageIndex > 0) groupedItems.subList(0, pageIndex) else emptyList<Group>()
                                val groupSidebarGroup = group.sidebarGroup
                                val proposedSidebarGroups = if (groupSidebarGroup != null) mutableListOf<SidebarGroup>(groupSidebarGroup) else mutableListOf<SidebarGroup>()
                                Grouper.regroup(section, ArrayList(group.items), previousGroups, proposedSidebarGroups, viewPager.width, viewPager.height, false)
                            }
                            2 -> {
                                activity.bottomSheet.dismissSheet(null)
                                // The item is taken from the view's tag. Its position in the group
                                // selects the matching template area, and if the item is not in
                                // the group the index is -1 and nothing is printed.
                                val item = clickedView.tag as FeedItem
                                val index = group.items.indexOf(item)
                                if (index >= 0) {
                                    val template = group.template
                                    val area = template.getAreas(true)[index]
                                    // Prints the item's score in its current area to standard
                                    // output, then its score in the first area of the default
                                    // template for comparison.
                                    println("current score: " + Group.score(viewPager.width, viewPager.height, area, section, item, true, null))
                                    val fullBleedTemplate = Grouper.defaultTemplate()
                                    val firstArea = fullBleedTemplate.getAreas(true)[0]
                                    println("1up score: " + Group.score(viewPager.width, viewPager.height, firstArea, section, item, true, null))
                                }
                            }
                            3 -> {
                                activity.bottomSheet.dismissSheet(null)
                                // The page and every descendant are marked as needing layout, then
                                // a new layout and a redraw are requested, so each view is
                                // measured again rather than keeping its last layout.
                                viewPager.currentView.forceLayout()
                                FlipboardUtil.forEachView(viewPager.currentView, Callback { (it as View).forceLayout() })
                                viewPager.currentView.requestLayout()
                                viewPager.currentView.invalidate()
                            }
                            // Only post items in a debug build get the layout picker; any other
                            // case closes the sheet and shows an error toast.
                            4 -> if (clickedView is PostItemView && FlipboardApplication.instance.isDebugBuild) {
                                val menu = MenuSheetView(activity, MenuSheetView.MenuType.LIST, null,
                                        object : MenuSheetView.OnMenuItemClickListener {
                                            // Ids 0 to 4 apply a fixed layout and id 5 resets it.
                                            // The click returns true only when the item's layout
                                            // is a PostItemPhone and the id is one of these six.
                                            override fun onMenuItemClick(item: MenuItem): Boolean {
                                                val layout = clickedView.itemLayout
                                                if (layout is PostItemPhone) {
                                                    val type = item.itemId
                                                    when (type) {
                                                        0 -> {
                                                            layout.applyLayout(PostItemView.Layout.IMAGE_TOP)
                                                            return true
                                                        }
                                                        1 -> {
                                                            layout.applyLayout(PostItemView.Layout.IMAGE_RIGHT)
                                                            return true
                                                        }
                                                        2 -> {
                                                            layout.applyLayout(PostItemView.Layout.IMAGE_RIGHT_FULL_HEIGHT)
                                                            return true
                                                        }
                                                        3 -> {
                                                            layout.applyLayout(PostItemView.Layout.FULL_BLEED)
                                                            return true
                                                        }
                                                        4 -> {
                                                            layout.applyLayout(PostItemView.Layout.NO_IMAGE)
                                                            return true
                                                        }
                                                        5 -> {
                                                            layout.resetLayout()
                                                            return true
                                                        }
                                                        else -> {
                                                            return false
                                                        }
                                                    }
                                                }
                                                return false
                                            }
                                        })
                                // Labels are added in this order so that ids 0 to 5 line up with
                                // the branches above; reordering one list without the other
                                // applies the wrong layout.
                                val menuStr = listOf("Image top", "Image right", "Image right (full height)", "Full bleed", "No Image", "Reset")
                                run {
                                    var i = 0
                                    for (str in menuStr) {
                                        menu.menu.add(Menu.NONE, i, 0, str)
                                        i++
                                    }
                                }
                                menu.updateMenu()
                                // The picker replaces the debug sheet with the peek translation
                                // set to zero, and the activity is then told that its sheet
                                // changed.
                                activity.bottomSheet.setPeekSheetTranslation(0f)
                                activity.bottomSheet.showWithSheetView(menu)
                                activity.onSheetChanged()
                            } else {
                                activity.bottomSheet.dismissSheet(null)
                                FLToast.showError(activity, "Sorry, only works for post items and phone")
                            }
                            5 -> {
                                // The view is inflated without a parent. It gets the share-sheet
                                // background and is bound to the section and the item from the
                                // tapped view's tag. It then replaces the debug sheet without
                                // dismissing it first.
                                val sharePackageView = activity.layoutInflater.inflate(R.layout.section_share_package, null) as SharePackageView
                                sharePackageView.setBackgroundResource(R.drawable.bottom_sheet_share_sheet_background)
                                sharePackageView.bind(section, clickedView.tag as FeedItem, true)
                                activity.bottomSheet.setPeekSheetTranslation(0f)
                                activity.bottomSheet.showWithSheetView(sharePackageView)
                            }
                            else -> dismiss = false

                        }
                        return dismiss
                    }
                })
        // A label added here also needs a branch in the handler; without one, clicking it returns
        // false and the sheet stays open.
        val debugMenu = listOf("JSON Explorer", "Redo page and print scores to device log", "Get score for current box", "Remeasure current page", "Pick layout", "Preview share package")
        run {
            var i = 0
            for (str in debugMenu) {
                debugSheet.menu.add(Menu.NONE, i, 0, str)
                i++
            }
        }
        // The sheet is refreshed once, after all entries have been added, so it shows the full
        // list.
        debugSheet.updateMenu()
        return debugSheet
    } else {
        return null
    }
}
