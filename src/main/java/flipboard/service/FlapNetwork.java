/*
 * Declares the server's HTTP endpoints as a Retrofit interface, where each method stands for one
 * request. Retrofit builds each request from the method's annotations: @Field arguments form a
 * URL-encoded body, @Query adds URL parameters, @Header adds headers and @Path fills URL segments.
 * Every method except fetchStaticFile returns an RxJava Observable, and fetchStaticFile returns a
 * plain Retrofit Call that the caller runs. Several methods share one endpoint and differ only in
 * the parameters they send, so the server tells those operations apart by the parameters alone.
 * The interface keeps no state of its own.
 */
package flipboard.service;

import flipboard.model.BoardsResponse;
import flipboard.model.CommentaryResult;
import flipboard.model.FlapObjectResult;
import flipboard.model.LengthenURLResponse;
import flipboard.model.MagazineListResult;
import flipboard.model.MentionLink;
import flipboard.model.ShareWithCommentResult;
import flipboard.model.UserInfo;
import flipboard.model.flapresponse.BlockedUsersResponse;
import flipboard.model.flapresponse.CheckUsernameResponse;
import flipboard.model.flapresponse.ContributorsResponse;
import flipboard.model.flapresponse.FlipboardBaseResponse;
import flipboard.model.flapresponse.FlipusResponse;
import flipboard.model.flapresponse.ServerTopicPickerResponse;
import flipboard.model.flapresponse.ShortenSectionResponse;
import flipboard.model.flapresponse.ShortenURLResponse;
import flipboard.model.flapresponse.UnreadNotificationsResponse;

import java.util.List;
import java.util.Map;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;

import rx.Observable;

public interface FlapNetwork {

    /**
     * Retrofit sends the target and link fields once for each list element, and leaves out any
     * field whose argument is null.
     */
    @FormUrlEncoded
    @POST("v1/social/compose/{uid}")
    Observable<FlapObjectResult<String>> compose(@Field("message") String message, @Field("service") String service, @Field("url") String url, @Field("sectionid") String sectionId, @Field("target") List<String> targets, @Field("link") List<MentionLink> links);

    @FormUrlEncoded
    @POST("v1/social/shareWithComment/{uid}")
    Observable<ShareWithCommentResult> shareWithComment(@Field("text") String text, @Field("url") String url, @Field("sectionid") String sectionId, @Field("target") List<String> targets);

    @GET("v1/flipboard/checkUsername/{uid}")
    Observable<CheckUsernameResponse> checkUsernameAvailability(@Query("username") String username);

    @POST("v1/social/imageURL/{uid}")
    Observable<FlapObjectResult<String>> uploadImage(@Query("width") int width, @Query("height") int height, @Query("reserved") String reserved, @Body RequestBody requestBody);

    @FormUrlEncoded
    @POST("v1/social/shortenURL/{uid}")
    Observable<ShortenURLResponse> shortenURL(@Field("url") String url);

    @FormUrlEncoded
    @POST("/v1/social/shortenWithIntent/{uid}")
    Observable<ShortenURLResponse> shortenWithIntent(@Field("intent") String intent, @Field("remoteid") String remoteId, @Field("url") String url, @Field("oid") String oid, @QueryMap Map<String, String> queryParams);

    @FormUrlEncoded
    @POST("v1/social/shortenSection/{uid}")
    Observable<ShortenSectionResponse> shortenSection(@Field("sectionid") String sectionId, @Field("title") String title, @Field("imageUrl") String imageUrl, @Field("createAction") String createAction);

    /**
     * Retrofit keeps the fixed categories parameter in the URL and appends q and see_more after
     * it. The raw ResponseBody is left for the caller to read and close.
     */
    @GET("v1/social/sectionSearch/{uid}?categories=medium2")
    Observable<ResponseBody> sectionSearch(@Query("q") String query, @Query("see_more") String seeMore);

    /**
     * Because picker and limit are primitives, they are always sent, as in picker=false&limit=0
     * when the caller passes defaults.
     */
    @GET("v1/social/recommendedTopics/{uid}")
    Observable<ServerTopicPickerResponse> getRecommendedTopics(@Query("topic") String topic, @Query("picker") boolean picker, @Query("limit") int limit);

    @FormUrlEncoded
    @POST("v1/social/unreadCount/{uid}")
    Observable<UnreadNotificationsResponse> getUnreadCount(@Field("service") String service);

    @GET("v1/social/comments/{uid}")
    Observable<CommentaryResult> getComments(@Query("oid") String oid);

    /**
     * The two conditional headers let the server answer that the cached copy is current. Retrofit
     * drops a header whose value is null, so passing null for both makes a plain GET. Handling the
     * response code is left to whoever executes the returned Call.
     */
    @GET("v1/static/{fileName}")
    Call<ResponseBody> fetchStaticFile(@Path("fileName") String fileName, @Header("If-None-Match") String ifNoneMatch, @Header("If-Modified-Since") String ifModifiedSince, @Query("lang") String lang, @Query("locale") String locale);

    /**
     * Retrofit repeats oid once per list element, so a list of two ids gives oid=a&oid=b. global
     * is a primitive and is always present.
     */
    @GET("v1/social/commentary/{uid}")
    Observable<CommentaryResult> commentary(@Query("oid") List<String> oids, @Query("global") boolean global);

    /**
     * type fills a path segment, so type "x" requests v1/social/x/{uid}. A null type makes
     * Retrofit throw rather than build the URL.
     */
    @GET("v1/social/{type}/{uid}")
    Observable<CommentaryResult> fullCommentary(@Path("type") String type, @Query("pageKey") String pageKey, @Query("oid") List<String> oids);

    @FormUrlEncoded
    @POST("v1/social/lengthenURL/{uid}")
    Observable<LengthenURLResponse> lengthenURL(@Field("url") String url);

    /**
     * Both follow and followFlipboard use the same endpoint. This one takes a list of user ids and
     * a username, and a null username is simply not sent.
     */
    @GET("v1/social/follow/{uid}")
    Observable<FlapObjectResult> follow(@Query("serviceUserid") List<String> serviceUserIds, @Query("service") String service, @Query("username") String username);

    /**
     * Sends exactly one serviceUserid and no username, for callers that hold a single id.
     */
    @GET("v1/social/follow/{uid}")
    Observable<FlapObjectResult> followFlipboard(@Query("serviceUserid") String serviceUserId, @Query("service") String service);

    @GET("v1/social/unfollow/{uid}")
    Observable<FlapObjectResult> unfollow(@Query("serviceUserid") List<String> serviceUserIds, @Query("service") String service, @Query("username") String username);

    @GET("v1/social/block/{uid}")
    Observable<FlapObjectResult> block(@Query("serviceUserid") List<String> serviceUserIds, @Query("service") String service);

    @GET("v1/social/unblock/{uid}")
    Observable<FlapObjectResult> unblock(@Query("serviceUserid") List<String> serviceUserIds, @Query("service") String service);

    @GET("v1/social/blocks/{uid}")
    Observable<BlockedUsersResponse> blocks(@Query("service") String service);

    @GET("v1/flipboard/boards/{uid}")
    Observable<BoardsResponse> getBoards();

    @GET("v1/content/flipus/{uid}")
    Observable<FlipusResponse> flipus(@Query("url") String url);

    /**
     * Four flag methods share the flagItem endpoint. This one sends only section and type, and the
     * methods after it add oid and url, and for comments also commentid.
     */
    @GET("v1/social/flagItem/{uid}")
    Observable<FlipboardBaseResponse> flagMagazine(@Query("section") String section, @Query("type") String type);

    @GET("v1/social/flagItem/{uid}")
    Observable<FlipboardBaseResponse> flagItem(@Query("oid") String oid, @Query("section") String section, @Query("url") String url, @Query("type") String type);

    /**
     * Differs from flagItem only by the commentid parameter.
     */
    @GET("v1/social/flagItem/{uid}")
    Observable<FlipboardBaseResponse> flagComment(@Query("oid") String oid, @Query("section") String section, @Query("url") String url, @Query("type") String type, @Query("commentid") String commentId);

    @GET("v1/social/flagItem/{uid}")
    Observable<FlipboardBaseResponse> flagUser(@Query("oid") String oid, @Query("section") String section, @Query("url") String url, @Query("type") String type);

    /**
     * Each mention in links becomes its own repeated link field. The reply comes back as a loosely
     * typed map rather than a model class.
     */
    @FormUrlEncoded
    @POST("v1/social/reply/{uid}")
    Observable<FlapObjectResult<Map<String, Object>>> comment(@Field("oid") String oid, @Field("text") String text, @Field("link") List<MentionLink> links);

    @FormUrlEncoded
    @POST("v1/social/replyRemove/{uid}")
    Observable<FlapObjectResult<Map<String, Object>>> removeComment(@Field("oid") String oid, @Field("target") String target);

    @GET("v1/social/vote/{uid}")
    Observable<FlapObjectResult> voteComment(@Query("oid") String oid, @Query("vote") String vote);

    /**
     * The board is created together with its initial sections, with addSection repeated for each
     * id in the list.
     */
    @GET("v1/flipboard/createBoard/{uid}")
    Observable<BoardsResponse> createBoard(@Query("title") String title, @Query("rootTopic") String rootTopic, @Query("addSection") List<String> addSections);

    @GET("v1/flipboard/deleteBoards/{uid}")
    Observable<FlapObjectResult> deleteBoards(@Query("boardId") List<String> boardIds);

    /**
     * Both this method and the next call updateBoard with one section id each, and the server
     * picks the operation from whether addSection or removeSection is present.
     */
    @GET("v1/flipboard/updateBoard/{uid}")
    Observable<BoardsResponse> updateBoardAddSection(@Query("boardId") String boardId, @Query("addSection") String sectionId);

    @GET("v1/flipboard/updateBoard/{uid}")
    Observable<BoardsResponse> updateBoardRemoveSection(@Query("boardId") String boardId, @Query("removeSection") String sectionId);

    /**
     * The fixed states=user stays in the URL, and revisions is always added because it is a
     * primitive.
     */
    @GET("v1/flipboard/userInfo/{uid}?states=user")
    Observable<UserInfo> userInfo(@Query("revisions") int revisions);

    @FormUrlEncoded
    @POST("v1/flipboard/updateAccountProfile/{uid}")
    Observable<UserInfo> updateUserProfilePrivacy(@Field("privateProfile") boolean privateProfile);

    @FormUrlEncoded
    @POST("v1/flipboard/updateEmail/{uid}")
    Observable<FlapObjectResult<String>> updateEmail(@Field("email") String email);

    /**
     * The SL-Token header is added only when slToken is non-null. Every other null argument
     * likewise leaves its form field out.
     */
    @FormUrlEncoded
    @POST("v1/flipboard/connect/{uid}")
    Observable<UserInfo> connect(@Field("email") String email, @Field("realName") String realName, @Field("password") String password, @Field("image") String image, @Field("from") String from, @Header("SL-Token") String slToken);

    /**
     * Takes the same three fields as loginWithSsoToken and differs only in the endpoint it posts
     * to.
     */
    @FormUrlEncoded
    @POST("v1/flipboard/connectWithSSOWithToken/{uid}")
    Observable<UserInfo> connectWithSsoToken(@Field("service") String service, @Field("access_token") String accessToken, @Field("api_server_url") String apiServerUrl);

    @FormUrlEncoded
    @POST("v1/flipboard/loginWithSSOWithToken/{uid}")
    Observable<UserInfo> loginWithSsoToken(@Field("service") String service, @Field("access_token") String accessToken, @Field("api_server_url") String apiServerUrl);

    @GET("v1/flipboard/authorizeToken/{uid}")
    Observable<FlapObjectResult> authorizeToken(@Query("token") String token);

    @GET("v1/social/registerNotification/{uid}")
    Observable<FlapObjectResult> registerNotificationToken(@Query("registrationId") String registrationId);

    @GET("v1/social/unregisterNotification/{uid}")
    Observable<FlapObjectResult> unregisterNotificationToken(@Query("registrationId") String registrationId);

    /**
     * The timestamp and the undo flag are primitives, so both are always sent. positivePreferences
     * takes the same parameter set.
     */
    @GET("v1/flipboard/negativePreferences/{uid}")
    Observable<FlapObjectResult> negativePreferences(@Query("type") String type, @Query("entity") String entity, @Query("context") String context, @Query("ts") long timestamp, @Query("undo") boolean undo);

    @GET("v1/flipboard/positivePreferences/{uid}")
    Observable<FlapObjectResult> positivePreferences(@Query("type") String type, @Query("entity") String entity, @Query("context") String context, @Query("ts") long timestamp, @Query("undo") boolean undo);

    /**
     * The three curator lookups each take one id, and a null id leaves its query parameter out
     * entirely.
     */
    @GET("v1/curator/contributorMagazines/{uid}")
    Observable<MagazineListResult> getContributorMagazines(@Query("contributorid") String contributorId);

    @GET("v1/curator/magazineContributors/{uid}")
    Observable<ContributorsResponse> magazineContributors(@Query("sectionid") String sectionId);

    @GET("v1/curator/magazines/{uid}")
    Observable<MagazineListResult> getUserMagazines(@Query("ownerid") String ownerId);
}
