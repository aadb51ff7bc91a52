/*
 * Checks the rules behind section pages without the server, in a SectionActivity opened on a
 * locally built one-item section. The tests build FeedItems and Images by hand and call the page
 * builder, PostItemPhone.chooseLayout and ItemActionBar.setItem directly. They compare view class
 * names, layout choices and visibilities. The page helper lays items out as equal bands of a
 * template and passes no-op listeners, so clicks on built pages do nothing outside what the views
 * handle themselves. Some tests switch preferences in FlipboardManager and then build a new bar,
 * because a bar reads them when it is created.
 */
package flipboard.gui.section;

import static flipboard.gui.section.SectionPagesTest.texts;
import static flipboard.service.ServerRule.idle;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPopupMenu;

import java.time.Duration;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import flipboard.activities.SectionActivity;
import flipboard.app.R;
import flipboard.gui.section.item.PostItemPhone;
import flipboard.gui.section.item.PostItemView;
import flipboard.gui.section.item.PostItemView.Layout;
import flipboard.model.Commentary;
import flipboard.model.CommentaryResult;
import flipboard.model.FeedItem;
import flipboard.model.FeedSectionLink;
import flipboard.model.Image;
import flipboard.model.SectionPageTemplate;
import flipboard.model.SidebarGroup;
import flipboard.service.FlipboardManager;
import flipboard.service.Section;

/** The rules the section's pages rest on: the page builder's choices, the post layouts, the action bar's states. */
@RunWith(RobolectricTestRunner.class)
public class SectionRulesTest {

    SectionActivity activity;
    Section section;
    /**
     * No-op listeners handed to every page and adapter the tests build.
     */
    final View.OnClickListener click = v -> { };
    final View.OnLongClickListener longClick = v -> false;

    /** A section of the user's with one item, shown without the server. */
    @Before
    public void open() {
        // Id "rules"; its items are set directly, so no server is asked for them.
        section = new Section("rules", "Rules", null, null, false);
        // A mutable list holding one status item.
        section.items = new ArrayList<>(Collections.singletonList(item("status")));
        // Added as a temporary section so the activity can find it through the "sid" extra.
        FlipboardManager.instance.user.addTempSection(section);
        activity = Robolectric.buildActivity(SectionActivity.class, new Intent(RuntimeEnvironment.getApplication(), SectionActivity.class)
                .putExtra("sid", "rules")).setup().get();
    }

    /**
     * id equals type and title gets a suffix: item("post") has id "post" and title "post title".
     */
    static FeedItem item(String type) {
        FeedItem item = new FeedItem();
        item.type = type;
        item.id = type;
        item.title = type + " title";
        return item;
    }

    static Image image(int width, int height) {
        // Only the original size is set, which is what the layout rules read.
        Image image = new Image();
        image.original_width = width;
        image.original_height = height;
        return image;
    }

    static FeedItem with(FeedItem item, Image image, FeedItem refersTo, FeedItem... items) {
        item.image = image;
        item.refersTo = refersTo;
        // With no children the list is null rather than empty.
        item.items = items.length > 0 ? asList(items) : null;
        return item;
    }

    SectionPage page(List<FeedItem> items, boolean fullBleed, SidebarGroup sidebarGroup) {
        // One area per item.
        SectionPageTemplate.Area[] areas = new SectionPageTemplate.Area[items.size()];
        for (int i = 0; i < areas.length; i++) {
            // The second argument steps by 1/n and the fourth is 1/n, so three items get 0, 0.333
            // and 0.667, each 0.333.
            areas[i] = new SectionPageTemplate.Area(0, (float) i / areas.length, 1, 1f / areas.length, fullBleed);
        }
        Group group = new Group(new SectionPageTemplate("test", areas), items, 0);
        group.sidebarGroup = sidebarGroup;
        // A new counter is passed for each page.
        return SectionViewAdapter.getPageForGroup(activity, section, group, new AtomicInteger(), click, longClick, "test");
    }

    static List<String> itemViews(SectionPage page) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < page.getChildCount(); i++) {
            // The page's header view is left out, so only item views are named.
            if (page.getChildAt(i) != page.headerView) {
                names.add(page.getChildAt(i).getClass().getSimpleName());
            }
        }
        return names;
    }

    @Test
    public void thePageBuilderChoosesAViewForEachItemType() {
        // An unknown type that a status refers to.
        FeedItem unknownWithReferrer = item("weird");
        unknownWithReferrer.referredByItems = asList(item("status"));
        // A post with an image but no title.
        FeedItem textlessPost = with(item("post"), image(800, 600), null);
        textlessPost.title = null;
        List<FeedItem> items = asList(item("status"), with(item("image"), image(800, 600), null), textlessPost, item("video"),
                item("post"), item("promotedAction"), with(item("album"), null, null, item("image")), item("album"), item("audio"),
                item("list"), item("section"), item("sectionCover"), item("synthetic-action-refresh"),
                with(item("activity"), null, item("post")), with(item("nativeAd"), null, item("status")), item("rateMe"),
                item("promotedVideo"), unknownWithReferrer, item("weird"));
        // Nineteen items give seventeen names in page order, so two of the items add no view to
        // the page.
        assertEquals(asList("StatusItemView", "ImageItemViewPhone", "ImageItemViewPhone", "ImageItemViewPhone", "PostItemView",
                "PostItemView", "AlbumItemView", "AudioView", "ListItemView", "SectionLinkItemView", "SectionCover",
                "GenericSectionItemView", "ActivityItemView", "NativeAdItemView", "RateMeItemView", "VideoAdItemView",
                "StatusItemView"), itemViews(page(items, false, null)));
        // A sidebar group whose hints ask for a grid.
        SidebarGroup grid = new SidebarGroup();
        grid.pageboxHints = new SidebarGroup.PageboxHints();
        grid.pageboxHints.type = "pageboxGrid";
        // With that group, a pagebox item becomes a PageboxGrid.
        assertEquals(asList("PageboxGrid"), itemViews(page(asList(item("pagebox")), false, grid)));
    }

    @Test
    public void pagesOfOneLargeImageBleedAndAdaptersDropPagesTheyNoLongerHave() {
        // An 800 by 1200 image, taller than it is wide.
        FeedItem photo = with(item("image"), image(800, 1200), null);
        SectionPage page = page(asList(photo), true, null);
        // A single large image in a full-bleed area makes the page full bleed.
        assertTrue(page.fullBleed);
        assertFalse(page(asList(photo), false, null).fullBleed);
        // A caption item keeps the same page from bleeding.
        photo.captionItem = item("status");
        assertFalse(page(asList(photo), true, null).fullBleed);
        // An album with a child image marks the page as an album page.
        assertTrue(page(asList(with(item("album"), null, null, item("image"))), true, null).albumPage);
        SectionViewAdapter adapter = new SectionViewAdapter(activity, section, new AtomicInteger(), click, longClick,
                menuItem -> false, click, "test", true);
        adapter.setGroups(asList(page.group));
        // The page of a group the adapter holds is at position 0.
        assertEquals(0, adapter.getItemPosition(page));
        // A new page built from the same item has a new group and gets -2, as does any object that
        // is not a page.
        assertEquals(-2, adapter.getItemPosition(page(asList(photo), true, null)));
        assertEquals(-2, adapter.getItemPosition(new Object()));
    }

    @Test
    public void postsChooseTheirLayoutFromTheirImageAndRoom() {
        FeedItem post = with(item("post"), image(1200, 800), null);
        // With no room given and the fourth flag true, the last flag alone chooses between
        // IMAGE_TOP and FULL_BLEED.
        assertEquals(Layout.IMAGE_TOP, PostItemPhone.chooseLayout(0, 0, post, true, false, true));
        assertEquals(Layout.FULL_BLEED, PostItemPhone.chooseLayout(0, 0, post, true, false, false));
        // A post without an image always gets NO_IMAGE.
        assertEquals(Layout.NO_IMAGE, PostItemPhone.chooseLayout(300, 500, item("post"), false, false, false));
        // A 140 by 140 room is too small for the image, so it is dropped.
        assertEquals(Layout.NO_IMAGE, PostItemPhone.chooseLayout(140, 140, post, false, false, false));
        // An image of width 0 is treated as no image.
        assertEquals(Layout.NO_IMAGE, PostItemPhone.chooseLayout(300, 500, with(item("post"), image(0, 800), null), false, false, false));
        FeedItem tall = with(item("post"), image(600, 900), null);
        // A 600 by 900 image in a 300 by 400 room bleeds when the fifth flag is set.
        assertEquals(Layout.FULL_BLEED, PostItemPhone.chooseLayout(300, 400, tall, false, true, false));
        tall.image.graphic = true;
        // The same image marked as a graphic goes to the right instead.
        assertEquals(Layout.IMAGE_RIGHT, PostItemPhone.chooseLayout(300, 400, tall, false, true, false));
        // A 1200 by 800 image in a tall 300 by 500 room goes on top.
        assertEquals(Layout.IMAGE_TOP, PostItemPhone.chooseLayout(300, 500, post, false, false, false));
        // In a short 300 by 150 room the same image takes the full height on the right.
        assertEquals(Layout.IMAGE_RIGHT_FULL_HEIGHT, PostItemPhone.chooseLayout(300, 150, post, false, false, false));
    }

    @Test
    public void aPostShowsItsPlainTextWithoutAnExcerptAndPlacesItsImageWithinItself() {
        FeedItem post = with(item("post"), image(1200, 800), null);
        post.plainText = "Plain words";
        SectionPage page = page(asList(post), false, null);
        // A post's plainText fills the excerpt field.
        assertEquals("Plain words", ((TextView) page.findViewById(R.id.excerpt)).getText().toString());
        PostItemView view = (PostItemView) page.findViewById(R.id.excerpt).getParent();
        // as the debug sheet picks it
        ((PostItemPhone) view.getItemLayout()).applyLayout(Layout.IMAGE_RIGHT_FULL_HEIGHT);
        // Measured and laid out at 300 by 150 so the layout places the image.
        view.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(150, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 300, 150);
        int right = view.findViewById(R.id.image).getRight();
        // Moving the view 100 px along leaves the image's right edge where it was, so the image is
        // placed within the post's own bounds.
        view.layout(100, 0, 400, 150);
        assertEquals(right, view.findViewById(R.id.image).getRight());
    }

    FeedItem post() {
        FeedItem post = item("post");
        // The chained assignment sets all four flags true.
        post.canLike = post.canShare = post.canShareLink = post.canReply = true;
        post.sourceURL = "https://news.example.com/post";
        post.socialId = "oid/post";
        // An empty commentary result, so the counts start at nothing.
        post.commentary = new CommentaryResult.Item();
        return post;
    }

    static Commentary entry(String type) {
        Commentary entry = new Commentary();
        entry.type = type;
        return entry;
    }

    static int shown(View view) {
        // Returns the visibility constant, so the lists compare VISIBLE and GONE.
        return view.getVisibility();
    }

    @Test
    public void theActionBarShowsWhatTheItemAllowsAndItsCounts() {
        ItemActionBar bar = new ItemActionBar(activity);
        FeedItem post = post();
        bar.setItem(section, post);
        // The order is like, share, flip, face pile, comment icon and more.
        assertEquals(asList(View.VISIBLE, View.VISIBLE, View.VISIBLE, View.VISIBLE, View.GONE, View.GONE),
                asList(shown(bar.likeButton), shown(bar.shareButton), shown(bar.flipButton), shown(bar.overlappingFacePileView),
                        shown(bar.commentIconView), shown(bar.moreButton)));
        assertEquals("No activity yet", bar.socialTextView.getText().toString());
        // a bar bound to a post that can't be shared offers sharing again for one that can
        FeedItem unshareable = post();
        unshareable.canShare = unshareable.canShareLink = false;
        bar.setItem(section, unshareable);
        // Sharing and flipping go together when the item allows neither.
        assertEquals(asList(View.GONE, View.GONE), asList(shown(bar.shareButton), shown(bar.flipButton)));
        bar.setItem(section, post);
        // Binding again shows them once more, so each setItem sets visibility afresh.
        assertEquals(asList(View.VISIBLE, View.VISIBLE), asList(shown(bar.shareButton), shown(bar.flipButton)));
        post.commentary.commentary = asList(entry("like"), entry("like"), entry("share"), entry("comment"));
        bar.setItem(section, post);
        // Two likes and one share are counted, and the share is shown as a flip.
        assertEquals("2 likes \u2022 1 flip", bar.activityTextView.getText().toString());
        // The comment goes to the social text, not the activity text.
        assertEquals("1 comment", bar.socialTextView.getText().toString());
        post.canReply = post.canLike = false;
        bar.setItem(section, post);
        // Without reply or like rights, the like button, social text and face pile are all GONE.
        assertEquals(asList(View.GONE, View.GONE, View.GONE), asList(shown(bar.likeButton), shown(bar.socialTextView), shown(bar.overlappingFacePileView)));
        post.service = "rss";
        post.canLike = true;
        bar.setItem(section, post);
        // An rss post hides the like button even when canLike is true.
        assertEquals(View.GONE, shown(bar.likeButton));
        FlipboardManager.instance.sharedPreferences.edit().putBoolean("use_item_action_overflow_menu", true).commit();
        // A new bar is built because the preference is read at creation.
        bar = new ItemActionBar(activity);
        bar.setItem(section, post());
        assertEquals(asList(View.GONE, View.GONE, View.VISIBLE), asList(shown(bar.shareButton), shown(bar.flipButton), shown(bar.moreButton)));
    }

    @Test
    public void withSimpleCurationALikeAsksForAComment() {
        // With simple curation the bar hides share and flip, and a like asks for a comment.
        FlipboardManager.instance.sharedPreferences.edit().putBoolean("use_simple_curation", true).commit();
        ItemActionBar bar = new ItemActionBar(activity);
        ((ViewGroup) activity.findViewById(R.id.section_content)).addView(bar);
        FeedItem post = post();
        bar.setItem(section, post);
        assertEquals(asList(View.GONE, View.GONE), asList(shown(bar.shareButton), shown(bar.flipButton)));
        bar.likeButton.performClick();
        idle();
        List<String> shown = texts(activity.getWindow().getDecorView());
        assertTrue(shown.toString(), shown.containsAll(asList("Like this? Say what you think of it.", "Comment")));
        // The like only opens the prompt; the item is not yet liked.
        assertFalse(post.isLiked());
    }

    @Test
    public void aPostsCaretOpensItsMenuAndItsVideoIconPlaysItsVideo() {
        FeedItem video = item("video");
        video.sourceURL = "https://news.example.com/video";
        video.videoURL = "https://news.example.com/video.mp4";
        // A post holding a video as its child item.
        SectionPage page = page(asList(with(item("post"), null, null, video)), false, null);
        ((ViewGroup) activity.findViewById(R.id.section_content)).addView(page);
        page.findViewById(R.id.caret_wrapper).performClick();
        assertEquals("Share", ShadowPopupMenu.getLatestPopupMenu().getMenu().getItem(0).getTitle());
        page.findViewById(R.id.video_icon).performClick();
        // The video icon first opens the item's source URL.
        assertEquals(video.sourceURL, shadowOf(activity).getNextStartedActivity().getDataString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals("video/*", shadowOf(activity).getNextStartedActivity().getType());
    }
}
