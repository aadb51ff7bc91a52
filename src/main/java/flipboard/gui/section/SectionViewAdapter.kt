/*
 * Turns a list of Group objects into the pages of a flip view, one page per group. Screenshot
 * groups become a plain stretched ImageView. Every other group goes through getPageForGroup, which
 * builds a SectionPage, picks a view holder for each item (from the sidebar pagebox hint or from
 * createItemHolder), and sets page-level flags such as fullBleed, coverPage and albumPage as it
 * goes. createItemHolder calls itself again to build the inner holder for round-up pages, activity
 * items and native ads. The page object returned by instantiateItem is the view itself, so
 * position lookups and view matching both work on that same object.
 */
package flipboard.gui.section

import android.content.res.Configuration
import android.support.v7.widget.Toolbar
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import flipboard.activities.FlipboardActivity
import flipboard.app.FlipboardApplication
import flipboard.app.R
import flipboard.flip.FlipAdapter
import flipboard.gui.section.cover.HomeFeedCoverItem
import flipboard.gui.section.cover.SectionCover
import flipboard.gui.section.item.ActivityItemView
import flipboard.gui.section.item.AlbumItemView
import flipboard.gui.section.item.AudioView
import flipboard.gui.section.item.EducationModuleView
import flipboard.gui.section.item.GenericSectionItemView
import flipboard.gui.section.item.GenericSuggestedFollowItemView
import flipboard.gui.section.item.ImageItemViewPhone
import flipboard.gui.section.item.ImageItemViewTablet
import flipboard.gui.section.item.ListItemView
import flipboard.gui.section.item.NativeAdItemView
import flipboard.gui.section.item.PageboxGrid
import flipboard.gui.section.item.PageboxList
import flipboard.gui.section.item.PageboxPaginatedCarousel
import flipboard.gui.section.item.PostItemEnumeratedView
import flipboard.gui.section.item.PostItemView
import flipboard.gui.section.item.PostItemViewNarrow
import flipboard.gui.section.item.ProfileMagazineCarousel
import flipboard.gui.section.item.RateMeItemView
import flipboard.gui.section.item.RoundUpItemView
import flipboard.gui.section.item.SectionLinkItemView
import flipboard.gui.section.item.SectionViewHolder
import flipboard.gui.section.item.StatusItemView
import flipboard.gui.section.item.VideoAdItemView
import flipboard.json.JsonSerializationWrapper
import flipboard.model.FeedItem
import flipboard.model.SectionPageTemplate
import flipboard.service.FlCrashListener
import flipboard.service.FlipboardManager
import flipboard.service.Section
import flipboard.toolbox.AndroidUtil
import flipboard.toolbox.ColorFilterUtil
import flipboard.toolbox.usage.UsageEvent
import flipboard.usage.FlipboardUsageManager
import flipboard.util.FlipboardUtil
import flipboard.util.SocialHelper

import java.util.concurrent.atomic.AtomicInteger

import net.hockeyapp.android.ExceptionHandler

/**
 * Keeps the listeners, the shared displayed-item counter and navFrom so they can be handed to
 * every page it builds. When interactive is false, every page it creates gets an opaque header.
 */
class SectionViewAdapter(private val activity: FlipboardActivity,
                         private val section: Section,
                         private val itemDisplayedCounter: AtomicInteger,
                         private val onClickListener: View.OnClickListener,
                         private val onLongClickListener: View.OnLongClickListener,
                         private val onMenuItemClickListener: Toolbar.OnMenuItemClickListener,
                         private val mastheadClickListener: View.OnClickListener,
                         private val navFrom: String, private val interactive: Boolean) : FlipAdapter() {

    /**
     * Starts empty, so getCount is 0 until setGroups is called. The list reference is kept as
     * given.
     */
    private var groups: List<Group> = emptyList()

    /**
     * Replaces the whole page list and then notifies the host, which can then re-read getCount and
     * getItemPosition for pages already on screen.
     */
    fun setGroups(groups: List<Group>) {
        this.groups = groups
        notifyDataSetChanged()
    }

    override fun getCount(): Int {
        return groups.size
    }

    /**
     * A SectionPage is found by the index of its own group in the current list. Any other object
     * is taken to be the screenshot ImageView and maps to the first BOARD_SCREENSHOT group.
     * Example: groups [A, shot, B] and the page for B gives 2; after setGroups([A, shot]) the same
     * page gives -1 and so POSITION_NONE.
     */
    override fun getItemPosition(`object`: Any): Int {
        val position = if (`object` !is SectionPage) {
            groups.indexOfFirst { it.type == Group.Type.BOARD_SCREENSHOT }
        } else groups.indexOf(`object`.group)
        // -2 when no matching group is found
        return if (position < 0) POSITION_NONE else position
    }

    override fun instantiateItem(container: ViewGroup, i: Int): Any {
        val group = groups[i]
        // Set before the page is built. getPageForGroup copies this flag into ItemViewFlags, and
        // createItemHolder stops full-bleed images when it is true. A non-interactive adapter
        // therefore never gets full-bleed item images from that path.
        group.hasOpaqueHeader = !interactive
        val view: View
        // Screenshot groups draw only their bitmap, stretched to fill the page with FIT_XY. They
        // get no listeners and no header.
        if (group.type == Group.Type.BOARD_SCREENSHOT) {
            view = ImageView(container.context).apply {
                setImageBitmap(group.screenshot)
                scaleType = ImageView.ScaleType.FIT_XY
            }
            container.addView(view)
        } else {
            // The masthead listener and prepareForDisplay are applied before the page is attached
            // to the container.
            view = getPageForGroup(activity, section, group, itemDisplayedCounter,
                    onClickListener, onLongClickListener, navFrom)
            view.setMastheadClickListener(mastheadClickListener)

            view.prepareForDisplay()

            // The header or its toolbar may be absent; in that case the menu listener is simply
            // not set.
            view.headerView?.toolbar?.setOnMenuItemClickListener(onMenuItemClickListener)
            container.addView(view)
        }
        // The same View is returned as the page key, which isViewFromObject compares by identity
        // and destroyItem casts back to View.
        return view
    }

    override fun destroyItem(container: ViewGroup, `object`: Any) {
        container.removeView(`object` as View)
    }

    override fun isViewFromObject(view: View, `object`: Any): Boolean {
        // Matches by reference only, because instantiateItem returns the page view itself.
        return view === `object`
    }

    companion object {
        /**
         * Also callable from Java as a static method. It builds one full page for a group outside
         * of the adapter's own state.
         */
        @JvmStatic
        fun getPageForGroup(activity: FlipboardActivity, section: Section, group: Group, itemDisplayedCounter: AtomicInteger,

                            onClickListener: View.OnClickListener, onLongClickListener: View.OnLongClickListener, navFrom: String): SectionPage {
            // Creates and inflates views, so it must run on the main thread.
            FlipboardUtil.assertMainThread("SectionViewAdapter.getPageForGroup")
            // Loading groups get a LoadingPage with no item views. The rest of the method is
            // skipped.
            if (group.type == Group.Type.LOADING) {
                return LoadingPage(activity, section, navFrom)
            }
            val view = SectionPage(activity, group, section, navFrom)
            view.setItemDisplayedCounter(itemDisplayedCounter)

            // The checks run in order image, video, section, audio, and the first match decides
            // the page kind. For example, a group with both image and video items becomes an image
            // page. Hardware acceleration is requested only for image pages on tablets.
            var hardwareAccelerated = false
            if (group.hasItemOfType("image")) {
                view.setIsImagePage(true)
                hardwareAccelerated = FlipboardApplication.instance.isTablet()
            } else if (group.hasItemOfType("video")) {
                view.setIsVideoPage(true)
            } else if (group.hasItemOfType("section")) {
                view.setIsSectionTilePage(true)
            } else if (group.hasItemOfType("audio")) {
                view.setIsAudioPage(true)
            }

            // The returned inverted flag is passed into every item's flags. It picks the dark or
            // inverted background in createItemHolder.
            val inverted = view.applyStyle(hardwareAccelerated)
            val portrait = FlipboardApplication.instance.resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT

            // Item i is laid out in template area i, so the template's area list for the current
            // orientation needs at least as many entries as the group has items.
            for (i in group.items.indices) {
                val item = group.items[i]
                var t = item.type
                var typeItem: FeedItem = item
                // unknown item types are shown as status items, using the referring item when there is one
                if (t == null || !SectionFragment.supportedItemTypes.contains(t.lowercase())) {
                    // Internal builds save a non-fatal exception with the item as JSON. Other
                    // builds only record an "unwanted" usage event. Both then log a warning and
                    // fall back.
                    if (FlipboardManager.instance.internalBuild) {
                        ExceptionHandler.saveException(IllegalStateException("Unknown item in group"), Thread.currentThread(), object : FlCrashListener() {
                            override fun getCrashDescription(): String {
                                return JsonSerializationWrapper.toJson(item)
                            }
                        })
                    } else {
                        FlipboardUsageManager.trackEvent(UsageEvent.EventAction.unwanted, "unknown_item_in_group")
                    }

                    SectionFragment.log.warning("Not sure what kind of item %s is!", item)
                    // Only the local type changes to "status". No later branch below tests for
                    // "status", so this item sets no page flags. createItemHolder decides from
                    // typeItem's own properties.
                    t = "status"
                    val referrers = item.referredByItems
                    if (referrers != null && referrers.isNotEmpty()) {
                        // Only the first referrer is used. With no referrers, typeItem stays the
                        // unknown item itself.
                        typeItem = referrers[0]
                    } else {
                        SectionFragment.log.info("no referred by item: skipping")
                    }
                }

                val tp = t
                val ti = typeItem
                val areaObj = group.template.getAreas(portrait)[i]
                // Example: an area marked full-bleed for portrait, in portrait, with no top item
                // and neither section switch set, gives fullBleed = true. Any top item in the
                // group makes it false.
                val hasFullBleedImage = if (portrait) areaObj.fullBleedPortrait else areaObj.fullBleedLandscape
                val top = group.topItem != null
                val fullBleedImagesForPhotosOnly = section.isFullBleedDisabledOnTablet() && FlipboardApplication.instance.isTabletHorizontal()
                val horizontalTabletScreenMagazine = section.isFullBleedDisabled()
                val fullBleed = hasFullBleedImage && !top && !fullBleedImagesForPhotosOnly && !horizontalTabletScreenMagazine
                val hasContent = ti.strippedExcerptText != null && ti.strippedExcerptText.isNotEmpty()
                val hasTitle = ti.title != null && ti.title.isNotEmpty()
                // Stays null when no branch assigns it, such as a pagebox hint type not listed
                // below or createItemHolder returning null.
                var itemView: SectionViewHolder? = null

                val inflater = LayoutInflater.from(activity)
                // Pagebox views are chosen from the group's sidebar pagebox hints, not from the
                // item itself, and they skip createItemHolder entirely.
                if (tp == "pagebox") {
                    val hint = group.sidebarGroup.pageboxHints
                    val isTabletHorizontal = FlipboardApplication.instance.isTabletHorizontal()

                    when (hint.type) {
                        "pageboxSuggestedFollows", "recommendedTopics", "recommendedMagmakers" -> {
                            itemView = View.inflate(activity, R.layout.generic_suggested_follow_item_view, null) as GenericSuggestedFollowItemView
                        }
                        "pageboxAddService", "pageboxFindFriends", "pageboxCreateAccount", "pageboxCompleteProfile" -> {
                            itemView = EducationModuleView(activity)
                        }
                        "pageboxCarousel" -> {
                            val carousel = View.inflate(activity, R.layout.pagebox_paginated_carousel, null) as PageboxPaginatedCarousel
                            // A carousel forces the whole page to full bleed. It is given the
                            // section with a null item.
                            view.fullBleed = true
                            carousel.setItem(section, null)
                            itemView = carousel
                        }
                        "pageboxGrid" -> {
                            itemView = View.inflate(activity, R.layout.pagebox_grid, null) as PageboxGrid
                        }
                        "pageboxList" -> {
                            // On a horizontal tablet a list pagebox uses the suggested-follow view
                            // and the page goes full bleed. Otherwise the PageboxList action view
                            // forwards clicks to the page's clickListener, if one is set.
                            if (isTabletHorizontal) {
                                itemView = View.inflate(activity, R.layout.generic_suggested_follow_item_view, null) as GenericSuggestedFollowItemView
                            } else {
                                val list = View.inflate(activity, R.layout.pagebox_list, null) as PageboxList
                                list.actionView.setOnClickListener { v -> view.clickListener?.onClick(v) }
                                itemView = list
                            }
                            view.fullBleed = isTabletHorizontal
                        }
                    }
                } else {
                    // positionInSection is the item's index across the section: startPosition 10
                    // and i = 2 give 12, which enumerated posts show as their number. The header
                    // counts as opaque if the group has a top item or the adapter set
                    // hasOpaqueHeader.
                    val flags = ItemViewFlags(areaObj, inverted, top || group.hasOpaqueHeader, group.startPosition + i, group.template.numberOfItems, i)
                    // force is false here, so a round-up wrapper may still be chosen for this
                    // item.
                    itemView = createItemHolder(inflater, view, section, group, ti, flags, onClickListener, onLongClickListener, false)

                    val isTabletHorizontal = FlipboardApplication.instance.isTabletHorizontal()
                    // These branches adjust page-level fields on each pass of the loop, so a later
                    // item can overwrite what an earlier one set. Several branches only ever
                    // switch fullBleed on, while the caption, section, sectionCover and carousel
                    // branches assign it outright.
                    if (ti.captionItem != null) {
                        view.fullBleed = false
                    } else if (tp == "image" ||
                            (tp == "post" && !hasContent && !hasTitle && ti.image != null) ||
                            tp == "video") {
                        // Image and video items make the page full bleed only on phones, and only
                        // when the image fits the area and fullBleed holds.
                        if (!FlipboardApplication.instance.isTablet() &&
                                ImageItemViewPhone.canShowFullBleed(ti, areaObj.getWidth(portrait), areaObj.getHeight(portrait)) &&
                                fullBleed) {
                            view.fullBleed = true
                        }
                    } else if (tp == "post" || tp == "promotedAction") {
                        if (!section.tocSection.enumerated) {
                            // A single-area post with 12 or more images counts as a gallery and
                            // never makes the page full bleed. Enumerated sections skip this check
                            // entirely.
                            val hasFullBleedImageGallery = ti.imageCount >= 12 && group.template.areas.size == 1
                            val isTargetedContent = ti.captionItem != null
                            if (!hasFullBleedImageGallery && fullBleed && ti.canShowFullBleedImage(areaObj.getWidth(portrait), areaObj.getHeight(portrait)) && !isTargetedContent) {
                                view.fullBleed = true
                            }
                        }
                    } else if (ti.isAlbum) {
                        // The page is an album page only when a non-empty album is the first and
                        // only item in the group.
                        if (ti.items != null && !ti.items.isEmpty() && i == 0 && group.items.size == 1) {
                            view.albumPage = true
                        }
                    } else if (tp == "audio") {
                        if (!FlipboardApplication.instance.isTablet() && fullBleed) {
                            view.fullBleed = true
                        }
                    } else if (tp == "section") {
                        view.fullBleed = isTabletHorizontal && fullBleed
                    } else if (tp == "sectionCover") {
                        // The cover page mode depends on the root screen style being TAB. The
                        // style is reapplied with true before fullBleed is set, and refreshStyle
                        // runs last so it sees both changes.
                        if (FlipboardManager.getRootScreenStyle() === FlipboardManager.RootScreenStyle.TAB) {
                            view.coverPage = true
                        }
                        view.applyStyle(true)
                        view.fullBleed = fullBleed
                        view.refreshStyle()
                    } else if (ti.isProfileMagazineCarousel) {
                        // Profile magazine carousels always give a cover page without full bleed,
                        // restyled with false.
                        view.coverPage = true
                        view.fullBleed = false
                        view.applyStyle(false)
                        view.refreshStyle()
                    } else if (ti.isPromotedVideo && group.template.numberOfItems == 1) {
                        // A promoted video alone on its page tints the page header with the item's
                        // background colour.
                        view.setHeaderBackground(ColorFilterUtil.parseColor(ti.backgroundColor))
                    }
                }

                if (itemView != null) {
                    var sectionSidebarGroupItemView = itemView
                    // For sidebar group items the holder built above is discarded and replaced by
                    // a generic view using the sidebar layout.
                    if (section.isSidebarGroupItem(ti)) {
                        sectionSidebarGroupItemView = GenericSectionItemView(activity, view, R.layout.section_sidebar_group_item_view)
                    }
                    sectionSidebarGroupItemView.view.setOnClickListener(onClickListener)
                    sectionSidebarGroupItemView.view.setOnLongClickListener(onLongClickListener)
                    val viewToFindFeedItemIn = sectionSidebarGroupItemView.view
                    // The social click handler reads the FeedItem from the kept view's tag at
                    // click time, so that tag must hold a FeedItem by then for the cast to
                    // succeed.
                    sectionSidebarGroupItemView.setClickListener(0, View.OnClickListener {
                        val feedItem = viewToFindFeedItemIn.getTag() as FeedItem
                        SocialHelper.handleSocialClick(activity, viewToFindFeedItemIn, section, feedItem, "layout")

                    })
                    // Item views are added in the same order as the group's items.
                    view.addItemView(sectionSidebarGroupItemView)
                } else {
                    // The item is left off the page. Only internal builds record the item's text
                    // as a non-fatal exception.
                    if (FlipboardManager.instance.internalBuild) {
                        ExceptionHandler.saveException(IllegalStateException("SectionFragment.getPageForGroup: itemView == null"), Thread.currentThread(), object : FlCrashListener() {
                            override fun getCrashDescription(): String {
                                return ti.toString() + " \n"
                            }
                        })
                    }
                }
            }
            return view
        }

        /**
         * Chooses a holder from an ordered chain of checks on the item, and the first match wins.
         * It returns null for unsupported items, empty albums, or when a wrapped inner holder
         * could not be built. The full-bleed test here uses flags.hasOpaqueHeader instead of the
         * group's top item. Recursive calls pass force = true, which stops the round-up wrapper
         * from being chosen again.
         */
        private fun createItemHolder(inflater: LayoutInflater, root: ViewGroup?, section: Section, group: Group

                                     , item: FeedItem, flags: ItemViewFlags, onClickListener: View.OnClickListener, onLongClickListener: View.OnLongClickListener, force: Boolean): SectionViewHolder? {
            val portrait = FlipboardApplication.instance.resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT
            val hasFullBleedImage = if (portrait) flags.area.fullBleedPortrait else flags.area.fullBleedLandscape
            val fullBleedImagesForPhotosOnly = section.isFullBleedDisabledOnTablet() && FlipboardApplication.instance.isTabletHorizontal()
            val horizontalTabletScreenMagazine = section.isFullBleedDisabled()
            val fullBleed = hasFullBleedImage && !flags.hasOpaqueHeader && !fullBleedImagesForPhotosOnly && !horizontalTabletScreenMagazine
            val hasContent = item.strippedExcerptText != null && item.strippedExcerptText.isNotEmpty()
            val hasTitle = item.title != null && item.title.isNotEmpty()
            // areas wider than 1.25:1 on screen use the horizontal layouts
            val horizontalItem = AndroidUtil.getScreenWidth() * flags.area.getWidth(portrait) / (AndroidUtil.getScreenHeight() * flags.area.getHeight(portrait)) > 1.25

            val holder: SectionViewHolder?
            if (group.hasCover && flags.positionInGroup == 0) {
                val cover = HomeFeedCoverItem(inflater.context)
                cover.coverMode = true
                cover.jitterAnimationEnabled = true
                cover.setItem(section, item)
                holder = cover
            } else if (FlipboardApplication.instance.isTabletHorizontal() && FlipboardManager.instance.internalBuild && group.items.size == 1 && !force && item.isRoundUpPage) {
                val roundUpItemView = RoundUpItemView(inflater.context)
                val itemHolder = createItemHolder(inflater, roundUpItemView, section, group, item, flags,
                        onClickListener, onLongClickListener, true)
                if (itemHolder != null) {
                    roundUpItemView.setChildView(itemHolder)
                    val itemView = itemHolder.view
                    itemHolder.setItem(section, item)
                    itemView.setOnLongClickListener(onLongClickListener)
                    itemView.setOnClickListener(onClickListener)
                    itemView.setTag(item)
                }
                holder = roundUpItemView
            } else if (item.isStatus) {
                holder = inflater.inflate(R.layout.status_item_view, root, false) as StatusItemView
            } else if (item.isImage || item.isPost && !hasContent && !hasTitle && item.image != null || item.isVideo) {
                if (FlipboardApplication.instance.isTablet()) {
                    val itemView = inflater.inflate(R.layout.image_item_view_tablet, root, false) as ImageItemViewTablet
                    // The !! requires both image layouts and the album layout to contain a view
                    // with the credit id. That view carries the item as its tag.
                    itemView.findViewById<View>(R.id.credit)!!.tag = item
                    holder = itemView
                } else {
                    val itemView = inflater.inflate(R.layout.image_item_view_phone, root, false) as ImageItemViewPhone
                    itemView.findViewById<View>(R.id.credit)!!.tag = item
                    itemView.setInverted(flags.inverted)
                    itemView.setIsFullBleed(ImageItemViewPhone.canShowFullBleed(item, flags.area.getWidth(portrait), flags.area.getHeight(portrait)) && fullBleed)
                    holder = itemView
                }
            } else if (item.isPost || item.isType("promotedAction")) {
                // On a horizontal tablet, posts in an area at most half the page wide use the
                // narrow layout, even in enumerated sections.
                if (FlipboardApplication.instance.isTabletHorizontal() && flags.area.getWidth(portrait) <= 0.5f) {
                    val itemView = inflater.inflate(R.layout.post_item_view_narrow, root, false) as PostItemViewNarrow
                    itemView.setItem(section, item)
                    holder = itemView
                } else {
                    if (section.tocSection.enumerated) {
                        val itemView = inflater.inflate(R.layout.post_item_view_enumerated, root, false) as PostItemEnumeratedView
                        itemView.setNumber(flags.positionInSection)
                        holder = itemView
                        holder.view.setTag(item)
                    } else {
                        val itemView = inflater.inflate(R.layout.post_item_view, root, false) as PostItemView
                        val isGallery = item.imageCount >= 12 && flags.itemsOnPage == 1
                        // Full bleed is allowed only for an area at the top with full width on a
                        // page holding 1 item or 3 or more. For example, the top full-width area
                        // of a two-item page is excluded.
                        itemView.setCanFullBleed(flags.area.getY(portrait) == 0f &&
                                flags.area.getWidth(portrait) == 1f && (flags.itemsOnPage == 1 || flags.itemsOnPage >= 3))
                        if (!isGallery && fullBleed && item.canShowFullBleedImage(flags.area.getWidth(portrait), flags.area.getHeight(portrait))) {
                            itemView.setIsFullBleed(true)
                        }
                        itemView.setIsGalleryPost(isGallery)
                        holder = itemView
                        holder.view.setTag(item)
                    }
                }
            } else if (item.isAlbum) {
                // An album with no child items gets no holder, and the caller then leaves it off
                // the page.
                if (item.items == null || item.items.isEmpty()) {
                    holder = null
                } else {
                    val itemView = inflater.inflate(R.layout.album_item_view, root, false) as AlbumItemView
                    itemView.findViewById<View>(R.id.credit)!!.tag = item
                    holder = itemView
                }
            } else if (item.isAudio) {
                // Example for horizontalItem: a 1080×1920 portrait screen with an area of width 1
                // and height 0.5 gives 1080 / 960 = 1.125, so the vertical audio layout is used.
                val itemView = (if (horizontalItem)
                    inflater.inflate(R.layout.audio_view_horizontal, root, false) as AudioView
                else
                    inflater.inflate(R.layout.audio_view, root, false) as AudioView)
                itemView.setFlippingUI(fullBleed)
                itemView.setTag(item)
                holder = itemView
            } else if (item.isType("list")) {
                holder = inflater.inflate(R.layout.list_item_view, root, false) as ListItemView
            } else if (item.isSection) {
                val itemView = (if (horizontalItem)
                    inflater.inflate(R.layout.section_link_item_view_horizontal, root, false) as SectionLinkItemView
                else
                    inflater.inflate(R.layout.section_link_item_view, root, false) as SectionLinkItemView)
                itemView.setIsFullBleed(fullBleed)
                holder = itemView
                holder.view.setTag(item)
            } else if (item.isSectionCover) {
                holder = inflater.inflate(R.layout.section_cover, root, false) as SectionCover
                holder.view.setTag(item)
            } else if (item.isProfileMagazineCarousel) {
                holder = inflater.inflate(R.layout.profile_magazine_carousel, root, false) as ProfileMagazineCarousel
            } else if (item.isType("synthetic-action-refresh")) {
                holder = GenericSectionItemView(inflater.context, root, R.layout.refresh_section_view)
            } else if (item.isActivityItem) {
                val activityItemView = inflater.inflate(R.layout.activity_item_view, root, false) as ActivityItemView
                flags.hasOpaqueHeader = true
                val referredItem = item.refersTo
                val itemHolder = createItemHolder(inflater, activityItemView, section, group, referredItem, flags, onClickListener, onLongClickListener, true)
                if (itemHolder != null) {
                    activityItemView.setChildView(itemHolder)
                    holder = activityItemView
                    // Both the wrapper and the child are tagged with the referred item, not the
                    // activity item. Only the child gets the long-click listener here.
                    holder.view.setTag(item.refersTo)
                    val itemView = itemHolder.view
                    itemView.setTag(item.refersTo)
                    itemView.setOnLongClickListener(onLongClickListener)
                } else {
                    holder = null
                }
            } else if (item.isNativeAd) {
                // Builds the ad's referred item inside the wrapper with an opaque header, the same
                // way as activity items.
                val nativeAdItemView = inflater.inflate(R.layout.native_ad_item_view, root, false) as NativeAdItemView
                flags.hasOpaqueHeader = true
                val referredItem = item.refersTo
                val itemHolder = createItemHolder(inflater, nativeAdItemView, section, group, referredItem, flags, onClickListener, onLongClickListener, true)
                if (itemHolder != null) {
                    val itemView = itemHolder.view
                    itemView.setOnLongClickListener(onLongClickListener)
                    // When the referred item has a Facebook native ad, the click listener and tags
                    // are left unset here.
                    if (item.refersTo.facebookNativeAd == null) {
                        itemView.setOnClickListener(onClickListener)
                        itemView.setTag(item.refersTo)
                        nativeAdItemView.setTag(item.refersTo)
                    }
                    nativeAdItemView.setChildView(itemHolder)
                    holder = nativeAdItemView
                } else {
                    holder = null
                }
            } else if (item.isRateMe) {
                holder = inflater.inflate(R.layout.rate_me_item_view, root, false) as RateMeItemView
            } else if (item.isPromotedVideo) {
                val videoAdItemView = inflater.inflate(R.layout.video_ad_item_view, root, false) as VideoAdItemView
                // Video ads blend into the page only when the page holds more than one item.
                if (flags.itemsOnPage > 1) {
                    videoAdItemView.setBlend(true)
                }
                holder = videoAdItemView
            } else {
                holder = null
            }

            // Every non-null holder, including inner holders from recursive calls, gets a dark
            // gradient background chosen by the inverted flag.
            if (holder != null) {
                if (flags.inverted) {
                    holder.view.setBackgroundResource(R.drawable.archive_fragment_inverted_dark_gradient)
                } else {
                    holder.view.setBackgroundResource(R.drawable.archive_fragment_background_dark_gradient)
                }
            }
            return holder
        }
    }

    /**
     * Settings for one item, created per item in getPageForGroup. Its fields are mutable because
     * createItemHolder switches hasOpaqueHeader on for activity items and native ads before it
     * builds their inner holder.
     */
    data class ItemViewFlags(var area: SectionPageTemplate.Area,
                             var inverted: Boolean,
                             var hasOpaqueHeader: Boolean,
                             var positionInSection: Int,
                             var itemsOnPage: Int,
                             var positionInGroup: Int)
}
