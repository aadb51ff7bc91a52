package flipboard.gui.section

import android.support.v7.widget.Toolbar
import android.view.LayoutInflater
import android.view.View
import flipboard.activities.FlipboardActivity
import flipboard.app.FlipboardApplication
import flipboard.app.R
import flipboard.app.flipping.FlipTransitionBase
import flipboard.flip.FlipView
import flipboard.model.FeedItem
import flipboard.service.FlipboardManager
import flipboard.service.Section
import flipboard.toolbox.Observer
import flipboard.util.ActivityUtil
import java.util.concurrent.atomic.AtomicInteger

/** The keys of SectionViewFragment's arguments. */
fun sectionIdArg(): String = "sectionId"

fun navFromArg(): String = "navFrom"

fun fromDeepLinkArg(): String = "fromDeepLink"

/** The request that picks a section to open from this one, and the tag of the view that picks the default. */
fun sectionPickerRequestCode(): Int = 7739

fun sectionPickerTag(): Any? = "default_section"

/** The view types of the similar-stories strip. */
fun headerViewType(): Int = 0

fun storyViewType(): Int = 1

/**
 * Shows a section in a flip view: its items laid out in pages (Grouper), a loading page until it has items. The
 * pages follow the section's items while the presenter is active. A tap on an item opens it (a section item its
 * section; the refresh item fetches the section again); a long press, in
 * debug builds, shows the debug sheet. Dragging the last page on shows the refresh prompt under it: let go far
 * enough (a quarter of the view), the section's items are fetched again.
 */
class SectionViewPresenter(val navFrom: String?,
                           val fromDeepLink: Boolean,
                           val section: Section,
                           val fragment: SectionViewFragment,
                           val activityProvider: () -> FlipboardActivity?) {
    var isActive = false
    var selectedView: View? = null
    var viewPager: FlipView? = null
    var groupedItems: List<Group> = emptyList()
    private var adapter: SectionViewAdapter? = null
    private val itemDisplayedCounter = AtomicInteger()
    private var refreshPage: PullToRefreshPage? = null

    private val sectionObserver = Observer<Section, Section.Message, Any> { _, message, _ ->
        if (message == Section.Message.ITEMS_CHANGED && isActive) {
            FlipboardManager.instance.runOnUiThread { showGroups() }
        }
    }

    private val onClickListener = View.OnClickListener { view ->
        val item = view.tag as? FeedItem
        val activity = activityProvider()
        if (item != null && activity != null) {
            when {
                item.isType("synthetic-action-refresh") -> FlipboardManager.fetchSections(listOf(section))
                item.isSection && item.section != null -> ActivityUtil.openSection(activity, item.section, navFrom ?: "section")
                else -> ActivityUtil.openItem(activity, item, section, navFrom ?: "section")
            }
        }
    }

    private val onLongClickListener = View.OnLongClickListener { view ->
        val activity = activityProvider()
        val sheet = if (FlipboardApplication.instance.isDebugBuild) getDebugSheet(view) else null
        if (sheet != null && activity != null) {
            activity.bottomSheet.showWithSheetView(sheet)
        }
        sheet != null
    }

    /** The page's menu has no entries of its own. */
    private val onMenuItemClickListener = Toolbar.OnMenuItemClickListener { false }

    /** A tap on a page's title goes back to the section's first page. */
    private val mastheadClickListener = View.OnClickListener { viewPager?.setCurrentViewIndex(0) }

    private val overFlipListener = FlipTransitionBase.OverFlipListener { distance, released ->
        val pager = viewPager
        if (pager != null) {
            val page = refreshPage ?: (LayoutInflater.from(pager.context).inflate(R.layout.pull_to_refresh_page, pager, false) as PullToRefreshPage)
            if (refreshPage == null) {
                refreshPage = page
                pager.addView(page, 0)
            }
            page.willRefresh = distance > 0.25f
            if (released) {
                if (page.willRefresh) {
                    FlipboardManager.fetchSections(listOf(section))
                }
                pager.removeView(page)
                refreshPage = null
            }
        }
    }

    fun attachView(view: FlipView) {
        val activity = activityProvider() ?: return
        viewPager = view
        val sectionAdapter = SectionViewAdapter(activity, section, itemDisplayedCounter, onClickListener, onLongClickListener,
                onMenuItemClickListener, mastheadClickListener, navFrom ?: "section", true)
        adapter = sectionAdapter
        view.setAdapter(sectionAdapter)
        view.overFlipListener = overFlipListener
        section.addObserver(sectionObserver)
        if (section.items == null) {
            section.loadItems(false)
        }
        if (section.items.isEmpty() || section.needsUpdate) {
            FlipboardManager.fetchSections(listOf(section))
        }
        showGroups()
    }

    fun detachView() {
        section.removeObserver(sectionObserver)
        viewPager = null
        adapter = null
    }

    /** Lays the section's items out in pages again; a loading page while it has none. */
    private fun showGroups() {
        val pager = viewPager ?: return
        val groups = Grouper.regroupAll(section, section.items ?: emptyList<FeedItem>(), emptyList(), pager.width, pager.height)
        groupedItems = if (groups.isEmpty()) listOf(Group.loading()) else groups
        adapter?.setGroups(groupedItems)
    }
}
