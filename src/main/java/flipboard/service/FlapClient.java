package flipboard.service;

import java.io.IOException;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Callable;

import flipboard.app.R;
import flipboard.json.JsonSerializationWrapper;
import flipboard.model.CommentaryResult;
import flipboard.model.FeedItem;
import flipboard.model.flapresponse.SectionSearchResponse;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;
import rx.Observable;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * The app's way to its server: FlapNetwork through Retrofit. The server's address is the "server_url" setting
 * (the app's preferences), or the default_server_url resource when it is not set. Every FlapNetwork path ends in
 * a literal {uid} segment, which the client fills with the current user's uid.
 */
public class FlapClient {

    private static OkHttpClient httpClient;
    private static FlapNetwork client;
    private static String clientBaseUrl;

    public static synchronized FlapNetwork getClient() {
        String baseUrl = getBaseUrl();
        if (client == null || !baseUrl.equals(clientBaseUrl)) {
            client = new Retrofit.Builder()
                    .baseUrl(baseUrl)
                    .client(getHttpClient())
                    .addConverterFactory(GsonConverterFactory.create())
                    .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                    .build()
                    .create(FlapNetwork.class);
            clientBaseUrl = baseUrl;
        }
        return client;
    }

    /** The server's file (v1/static/name), fetched on subscription, unless it has not changed since the ETag or date. */
    public static Observable<retrofit2.Response<ResponseBody>> loadStaticFile(final String name, final String ifNoneMatch, final String ifModifiedSince) {
        return Observable.fromCallable(new Callable<retrofit2.Response<ResponseBody>>() {
            @Override
            public retrofit2.Response<ResponseBody> call() throws Exception {
                return fetchStaticFile(name, ifNoneMatch, ifModifiedSince);
            }
        });
    }

    /** The server's file, fetched now on this thread, for the device's language and locale. */
    static retrofit2.Response<ResponseBody> fetchStaticFile(String name, String ifNoneMatch, String ifModifiedSince) throws IOException {
        Locale locale = Locale.getDefault();
        return getClient().fetchStaticFile(name, ifNoneMatch, ifModifiedSince, locale.getLanguage(), locale.toString()).execute();
    }

    /**
     * Fetches a page of the item's likes or shares (type "likes" or "shares") and adds it to the item's commentary:
     * with no page key the first page of all its commentary (global: from everyone, not only the people the user
     * follows), else the page of that type the key names. The item's observers then hear how many entries it had.
     */
    public static Observable<CommentaryResult> getSocialPage(final String type, final String pageKey, boolean global, final FeedItem item) {
        FeedItem primary = item.getPrimaryItem();
        List<String> oids = Collections.singletonList(primary.getSocialId() != null ? primary.getSocialId() : primary.getIdString());
        Observable<CommentaryResult> page = pageKey == null ? getClient().commentary(oids, global) : getClient().fullCommentary(type, pageKey, oids);
        return page.doOnNext(new Action1<CommentaryResult>() {
            @Override
            public void call(CommentaryResult result) {
                if (result.items == null || result.items.isEmpty()) {
                    return;
                }
                CommentaryResult.Item got = result.items.get(0);
                int previousCount = 0;
                if (primary.commentary == null || pageKey == null) {
                    primary.commentary = got;
                } else {
                    previousCount = primary.commentary.commentary.size();
                    primary.commentary.commentary.addAll(got.commentary);
                    primary.commentary.setPageKeyForType(type, got.getPageKeyForType(type));
                }
                primary.notifyCommentaryChanged(previousCount);
            }
        });
    }

    /**
     * The sections whose titles hold the query, one response for each kind of section found (only of the kind
     * seeMore names, when it is set); the search runs on the io scheduler.
     */
    public static Observable<SectionSearchResponse> searchSections(String query, String seeMore) {
        return getClient().sectionSearch(query, seeMore).subscribeOn(Schedulers.io())
                .flatMap(new Func1<ResponseBody, Observable<SectionSearchResponse>>() {
                    @Override
                    public Observable<SectionSearchResponse> call(ResponseBody body) {
                        try {
                            return Observable.from(JsonSerializationWrapper.fromJson(body.bytes(), SectionSearchResponse[].class));
                        } catch (IOException e) {
                            return Observable.error(e);
                        }
                    }
                });
    }

    static String getBaseUrl() {
        FlipboardManager fm = FlipboardManager.instance;
        return fm.sharedPreferences.getString("server_url", fm.appContext.getString(R.string.default_server_url));
    }

    static synchronized OkHttpClient getHttpClient() {
        if (httpClient == null) {
            httpClient = new OkHttpClient.Builder().addInterceptor(new Interceptor() {
                @Override
                public Response intercept(Chain chain) throws IOException {
                    Request request = chain.request();
                    String url = request.url().toString();
                    if (url.contains("/%7Buid%7D")) {
                        request = request.newBuilder().url(url.replace("/%7Buid%7D", "/" + FlipboardManager.instance.user.uid)).build();
                    }
                    return chain.proceed(request);
                }
            }).build();
        }
        return httpClient;
    }
}
