/*
 * Checks ItemUtil's rules on FeedItems built in memory by item() and group(), and the bookkeeping
 * of Experiments, ExperimentFlags and FirstLaunchTest. Tests that touch the network or sign-in
 * state use the server and uid-42 user from ServerRule. Experiment choices are written to and read
 * from the manager's sharedPreferences, so assertions read keys such as experiments_from_client
 * directly.
 */
package flipboard.service;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import flipboard.abtest.ExperimentFlags;
import flipboard.abtest.Experiments;
import flipboard.abtest.PseudoRandom;
import flipboard.abtest.testcase.FirstLaunchTest;
import flipboard.model.FeedItem;
import flipboard.model.FeedSectionLink;
import flipboard.model.Image;

/** Items and experiments, with their rules. */
@RunWith(RobolectricTestRunner.class)
public class ItemsAndExperimentsTest {

    @Rule
    public ServerRule rule = new ServerRule();

    /**
     * Builds a bare item with only its type set; every other field keeps its default.
     */
    static FeedItem item(String type) {
        FeedItem item = new FeedItem();
        item.type = type;
        return item;
    }

    /**
     * Builds a "group" item whose children are the given items in order; with no arguments it is
     * an empty group.
     */
    static FeedItem group(FeedItem... items) {
        FeedItem group = item("group");
        group.items = asList(items);
        return group;
    }

    @Test
    public void isValidItemChecksEachKind() {
        FeedItem post = item("post");
        FeedItem status = item("status");
        FeedItem image = item("image");
        FeedItem activity = item("activity");
        assertFalse(ItemUtil.isValidItem(null));
        assertFalse(ItemUtil.isValidItem(status));
        status.plainText = "hi";
        assertFalse(ItemUtil.isValidItem(image));
        image.image = new Image();
        assertFalse(ItemUtil.isValidItem(item("section")));
        assertFalse(ItemUtil.isValidItem(item("sectionCover")));
        assertFalse(ItemUtil.isValidItem(activity));
        activity.refersTo = post;
        // An empty group is invalid.
        assertFalse(ItemUtil.isValidItem(group()));
        // A group holding another group is invalid even when the inner group holds a valid post.
        assertFalse(ItemUtil.isValidItem(group(post, group(post))));
        FeedItem withNull = item("post");
        withNull.items = Collections.singletonList(null);
        // A single null child makes even a post invalid.
        assertFalse(ItemUtil.isValidItem(withNull));
        for (FeedItem valid : asList(post, status, image, activity, group(post, status))) {
            // The item's type is the assertion message, so a failure names the kind that was
            // rejected.
            assertTrue(valid.type, ItemUtil.isValidItem(valid));
        }
    }

    @Test
    public void itemsAreUnwrappedTheirTopicsListedAndTheirPagesPrefetched() {
        rule.user(UserJobsTest.TECH);
        FeedItem activity = item("activity");
        activity.refersTo = item("post");
        // Unwrapping an activity returns the referred item itself, not a copy.
        assertSame(activity.refersTo, ItemUtil.unwrapActivityItem(activity));
        activity.refersTo.language = "ar";
        assertTrue(ItemUtil.isArabicItem(activity.refersTo));
        FeedSectionLink topic = new FeedSectionLink();
        topic.type = "topic";
        topic.remoteid = "topic/science";
        activity.refersTo.sectionLinks = asList(topic, new FeedSectionLink());
        // The second link has no type or remote id and is left out, so only the topic's remote id
        // is listed.
        assertEquals(asList("topic/science"), ItemUtil.getTopicRemoteIds(activity.refersTo));

        FeedItem article = item("post");
        article.sourceMagazineURL = rule.server.url() + "flipmag?url=a";
        article.article = new FeedItem.Article();
        article.article.url = rule.server.url() + "v1/static/firstLaunchFeedDirect.json";
        article.article.templatePath = "t.css";
        // With true, the magazine URL gets "&formFactor=phone" appended, the article URL is kept,
        // and the template path "t.css" is resolved against the flipmag path on 127.0.0.1.
        assertEquals(asList(article.sourceMagazineURL + "&formFactor=phone", article.article.url, "http://127.0.0.1/flipmag/t.css"),
                ItemUtil.getUrlsForOffline(article, true));
        article.urlsToPrepareForMinimalOffline = asList(article.article.url);
        ItemUtil.prefetchItem(article);
        // The prefetch runs off the test thread, so the count is polled until the one magazine
        // preload is counted.
        ServerRule.waitFor(() -> ItemUtil.magazinePreloadCount.get() == 1);
        ItemUtil.reportPreloadUsage();
        // Reporting the usage resets the preload count to zero.
        assertEquals(0, ItemUtil.magazinePreloadCount.get());
    }

    @Test
    public void clientAndServerExperimentsAreRecordedAndApplied() {
        rule.user(UserJobsTest.TECH);
        Experiments.addClientExperiment("241", "1");
        Experiments.addClientExperiment("41", "1");
        Experiments.addClientExperiment("242", "2");
        // An empty group is rejected with IllegalArgumentException.
        assertThrows(IllegalArgumentException.class, () -> Experiments.addClientExperiment("243", ""));
        // LinkedHashMap keeps the insertion order that the joined id string is expected to follow.
        Map<String, Object> experiments = new LinkedHashMap<>();
        experiments.put("141", Collections.singletonMap("group", "3"));
        experiments.put("230", clientTest("2"));
        experiments.put("242", clientTest("3"));
        experiments.put("999", clientTest("1"));
        experiments.put("150", Collections.singletonMap("group", ""));
        Experiments.saveServerExperiments(experiments);
        // Client ids come first, then server ones in map order. Client 41, server 999 and server
        // 150 (empty group) are left out, and 242 appears once from each side.
        assertEquals("241_1,242_2,141_3,230_2,242_3", Experiments.getExperimentIds());
        assertTrue(ExperimentFlags.useSocialCounts);
        assertFalse(ExperimentFlags.allowCommentsForAll);
        ExperimentFlags.experiment242Enabled = false;
        Experiments.loadServerExperiments(FlipboardManager.instance.sharedPreferences);
        // Reloading from the saved preferences sets the 242 flag again after the test cleared it.
        assertTrue(ExperimentFlags.experiment242Enabled);
    }

    /**
     * Builds a server experiment entry marked as a client test with the given group.
     */
    static Map<String, Object> clientTest(String group) {
        Map<String, Object> test = new LinkedHashMap<>();
        test.put("group", group);
        test.put("client_test", true);
        return test;
    }

    @Test
    public void experiment241BucketsAUsUserNotSignedInOnFirstLaunchAndTheDeveloperOverrides() throws Exception {
        User user = rule.user(UserJobsTest.TECH);
        // an id in the sign-up-first group (buckets 1 to 10)
        int n = 0;
        // Tries "device-0", "device-1" and so on until an id falls in buckets 1 to 10 of 100 for
        // experiment 241.
        while (!PseudoRandom.isInBucket(241, "device-" + n, 100, 1, 10)) {
            n++;
        }
        // uniqueId is set by reflection so the bucket check uses the device id just found.
        Field uniqueId = FlipboardManager.class.getField("uniqueId");
        uniqueId.setAccessible(true);
        uniqueId.set(FlipboardManager.instance, "device-" + n);
        assertTrue(FirstLaunchTest.shouldSignUpBeforePickingTopics());
        assertEquals("241_1", FlipboardManager.instance.sharedPreferences.getString("experiments_from_client", null));
        // a user signed in already is not bucketed
        FlipboardManager.instance.sharedPreferences.edit().remove("experiments_from_client").commit();
        // An unsubscribed flipboard account for uid 42, once fetched, makes the user count as
        // signed in.
        rule.server.addService("42", ServerRule.service("flipboard", "42", false));
        ServerRule.fetchUserInfo(user);
        assertFalse(FirstLaunchTest.shouldSignUpBeforePickingTopics());
        assertNull(FlipboardManager.instance.sharedPreferences.getString("experiments_from_client", null));
        // With developer mode on, the override value decides: "1" asks for sign-up first and "3"
        // does not, whatever the bucket.
        FlipboardManager.instance.developerMode = true;
        FlipboardManager.instance.sharedPreferences.edit().putString("pref_key_first_launch_experiment_override", "1").apply();
        assertTrue(FirstLaunchTest.shouldSignUpBeforePickingTopics());
        FlipboardManager.instance.sharedPreferences.edit().putString("pref_key_first_launch_experiment_override", "3").apply();
        assertFalse(FirstLaunchTest.shouldSignUpBeforePickingTopics());
    }
}
