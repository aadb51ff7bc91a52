/*
 * Drives each call of the FlapNetwork API against the local server that ServerRule starts for
 * every test. Each test first calls rule.user(TECH), so the manager's user has uid 42 and is
 * synced before any request. Requests go through api() and get(), so each one completes before the
 * next starts. Later calls depend on what earlier calls stored. Assertions check both the API's
 * answers and, through rule.server, the state the server now holds.
 */
package flipboard.service;

import static flipboard.service.UserJobsTest.SCIENCE;
import static flipboard.service.UserJobsTest.TECH;
import static java.util.Arrays.asList;
import static java.util.Collections.singletonList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonObject;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;
import java.util.Map;

import flipboard.model.BoardsResponse;
import flipboard.model.CommentaryResult;
import flipboard.model.FlapObjectResult;
import flipboard.model.UserInfo;
import okhttp3.MediaType;
import okhttp3.RequestBody;
import rx.Observable;

/** Each FlapNetwork call, answered by the server stand-in from what came before. */
@RunWith(RobolectricTestRunner.class)
public class FlapNetworkTest {

    @Rule
    public ServerRule rule = new ServerRule();

    /**
     * Returns the shared client from FlapClient rather than building one, so requests go to
     * whatever server the app is set to use.
     */
    static FlapNetwork api() {
        return FlapClient.getClient();
    }

    /**
     * toBlocking().single() waits for the one emitted value and throws if the Observable errors or
     * emits other than exactly one value, so a failed request fails the test at this step.
     */
    static <T> T get(Observable<T> call) {
        return call.toBlocking().single();
    }

    @Test
    public void postsAndShortLinks() {
        rule.user(TECH);
        // The compose result is the new post's id, which is later looked up among the TECH
        // section's items on the server.
        String post = get(api().compose("Hello", "flipboard", null, TECH, null, null)).result;
        String magazine = rule.server.addMagazine("42", "Mine");
        get(api().shareWithComment("Look", "https://a.example/1", null, singletonList("target/1")));
        // The composed post is expected at index 2 of the section's items as the server lists
        // them, not at the front.
        assertEquals(post, rule.server.items(TECH).get(2).getAsJsonObject().get("id").getAsString());
        // The share names target/1, yet its comment text is read back as the plainText of the
        // first item in the magazine just added.
        assertEquals("Look", rule.server.items(magazine).get(0).getAsJsonObject().get("plainText").getAsString());
        String image = get(api().uploadImage(4, 3, null, RequestBody.create(MediaType.parse("image/png"), new byte[12]))).result;
        // A 4 by 3 upload of 12 bytes comes back as image 1 with its width and height echoed in
        // the query string.
        assertTrue(image.endsWith("/v1/image/1?width=4&height=3"));
        String link = get(api().shortenURL("https://a.example/1")).result;
        // Shortening the same long URL through the intent call must give the very link shortenURL
        // returned, so one long URL maps to one short link.
        assertEquals(link, get(api().shortenWithIntent("share", null, "https://a.example/1", null, Collections.<String, String>emptyMap())).result);
        assertEquals("https://a.example/1", get(api().flipus("https://a.example/1#top")).flus.url);
        assertEquals("https://a.example/1", get(api().lengthenURL(link)).result);
        // A shortened section lengthens to "section:" followed by its remote id, here TECH.
        assertEquals("section:" + TECH, get(api().lengthenURL(get(api().shortenSection(TECH, "Tech", null, "share")).result)).result);
    }

    @Test
    public void commentsVotesAndFlags() {
        rule.user(TECH);
        Map<String, Object> comment = get(api().comment("item/1", "Nice", null)).result;
        // The comment result is a plain map, so its id is read by key and cast; it is reused for
        // the vote, the removal and the comment flag.
        String id = (String) comment.get("id");
        get(api().comment("item/1", "Nicer", null));
        assertTrue(get(api().voteComment(id, "up")).success);
        CommentaryResult.Item item = get(api().getComments("item/1")).items.get(0);
        // Comments on an item come back in the order they were posted.
        assertEquals(asList("Nice", "Nicer"), asList(item.commentary.get(0).text, item.commentary.get(1).text));
        // The single "up" vote shows as a count of 1 on the first comment.
        assertEquals(1, item.commentary.get(0).votes);
        assertTrue(get(api().removeComment("item/1", id)).success);
        // After the removal only "Nicer" is left, so the first item of the two-item commentary
        // call holds one comment.
        assertEquals(1, get(api().commentary(asList("item/1", "item/2"), false)).items.get(0).commentary.size());
        // The "likes" commentary of the item is empty, because only comments were added to it.
        assertEquals(0, get(api().fullCommentary("likes", null, singletonList("item/1"))).items.get(0).commentary.size());
        assertTrue(get(api().flagItem("item/1", TECH, null, "offensive")).success);
        // Flagging the same item with the same reason a second time is refused.
        assertFalse(get(api().flagItem("item/1", TECH, null, "offensive")).success);
        get(api().flagComment("item/1", TECH, null, "spam", id));
        get(api().flagUser("item/1", TECH, null, "user"));
        get(api().flagMagazine("magazine/1", "magazine"));
        // The count is four: the first item flag, the comment flag, the user flag and the magazine
        // flag. The refused repeat is not stored.
        assertEquals(4, rule.server.flags().size());
    }

    @Test
    public void followBlockAndNotifications() {
        rule.user(TECH);
        assertTrue(get(api().followFlipboard("7", "flipboard")).success);
        // The server records the follow under uid 42 as service and id joined by a colon.
        assertEquals(Collections.singleton("flipboard:7"), rule.server.following("42"));
        get(api().block(asList("7", "8"), "flipboard"));
        get(api().unblock(singletonList("7"), "flipboard"));
        assertEquals("8", get(api().blocks("flipboard")).users.get(0).userid);
        // Blocking 7 and 8 and then unblocking 7 leaves only 8 in the list.
        assertEquals(1, get(api().blocks("flipboard")).users.size());
        // Unblocking an id that is no longer blocked reports failure.
        assertFalse(get(api().unblock(singletonList("7"), "flipboard")).success);
        get(api().registerNotificationToken("device-1"));
        // The token is kept in the user's server record as a JSON array of strings.
        assertEquals("[\"device-1\"]", rule.server.user("42").get("notificationTokens").toString());
        assertTrue(get(api().unregisterNotificationToken("device-1")).success);
        // Unregistering a token already removed reports failure.
        assertFalse(get(api().unregisterNotificationToken("device-1")).success);
    }

    @Test
    public void boardsAndContributors() {
        rule.user(TECH);
        BoardsResponse created = get(api().createBoard("Space", "topic/space", singletonList(SCIENCE)));
        // The created board's remote id is taken from the first result and used for every later
        // board call.
        String board = created.results.get(0).remoteid;
        assertEquals("Space", get(api().getBoards()).results.get(0).title);
        get(api().updateBoardAddSection(board, TECH));
        get(api().updateBoardRemoveSection(board, SCIENCE));
        // Adding TECH and removing SCIENCE leaves the stored board holding only TECH.
        assertEquals("[\"" + TECH + "\"]", rule.server.user("42").getAsJsonArray("boards").get(0).getAsJsonObject().get("sections").toString());
        get(api().deleteBoards(singletonList(board)));
        assertTrue(get(api().getBoards()).results.isEmpty());
        String magazine = rule.server.addMagazine("7", "Theirs", "42", "8");
        // The contributor at index 1 is "8", the last id passed when the magazine was added.
        assertEquals("8", get(api().magazineContributors(magazine)).contributors.get(1).userid);
    }

    @Test
    public void theAccountAndItsSignIns() {
        rule.user(TECH);
        assertTrue(get(api().checkUsernameAvailability("ann")).available);
        UserInfo ann = get(api().connect("ann@example.com", "Ann", "secret", null, null, null));
        // Connecting a second time with the same email fails rather than creating another account.
        assertFalse(get(api().connect("ann@example.com", "Ann", "secret", null, null, null)).success);
        assertTrue(get(api().updateUserProfilePrivacy(true)).privateProfile);
        assertEquals("new@example.com", get(api().updateEmail("new@example.com")).result);
        get(api().connectWithSsoToken("googleplus", "g-token", null));
        // After the googleplus token is linked, logging in with it returns user 42.
        assertEquals(42, get(api().loginWithSsoToken("googleplus", "g-token", null)).userid);
        // The same token offered under another service gets error code 1107 instead of a user.
        assertEquals(1107, get(api().loginWithSsoToken("facebook", "g-token", null)).errorcode);
        get(api().authorizeToken("tv-code"));
        // A code authorized by the signed-in user logs in as that user through the flipboard
        // service.
        assertEquals(42, get(api().loginWithSsoToken("flipboard", "tv-code", null)).userid);
        // The account created by connect is stored by its own userid, separate from user 42.
        JsonObject profile = rule.server.user(String.valueOf(ann.userid));
        assertEquals("Ann", profile.get("name").getAsString());
    }

    @Test
    public void searchAndRecommendedTopicsFollowThePreferences() throws Exception {
        rule.user(TECH);
        // The search body is read as a raw string and only checked to mention SCIENCE.
        assertTrue(get(api().sectionSearch("sci", null)).string().contains(SCIENCE));
        get(api().negativePreferences("topic", "topic/food", "picker", 1, false));
        get(api().positivePreferences("topic", "topic/travel", "picker", 2, false));
        // With food marked negative and travel positive, travel leads the list, and the four
        // topics asserted are all that come back even though up to ten were asked for.
        assertEquals(asList("topic/travel", SCIENCE, "topic/consumer-technology", "topic/technology-policy"), remoteids(get(api().getRecommendedTopics(null, true, 10))));
        get(api().negativePreferences("topic", "topic/food", "picker", 3, true));
        // Sending the food preference again with the last flag true raises the count from four to
        // five.
        assertEquals(5, get(api().getRecommendedTopics(null, true, 10)).topics.size());
    }

    /**
     * Collects the remote ids of the topic picker's topics in the order they are listed, so the
     * recommendation order can be compared as one list.
     */
    static java.util.List<String> remoteids(flipboard.model.flapresponse.ServerTopicPickerResponse response) {
        java.util.List<String> ids = new java.util.ArrayList<>();
        for (flipboard.model.FeedSectionLink topic : response.topics) {
            ids.add(topic.remoteid);
        }
        return ids;
    }
}
