package flipboard.service;

import java.io.IOException;
import java.util.List;

import flipboard.json.JsonSerializationWrapper;
import flipboard.model.FeedItem;
import flipboard.model.UserState;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * The requests to the app's server that are not part of FlapNetwork: getting and putting a user's synced
 * state, and fetching a section's items. Each goes to the server FlapClient points at, and its observer hears
 * the reply on the HTTP client's thread.
 */
public class Flap {

    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

    /** Hears the reply to a request, or why there is none. */
    public interface TypedResultObserver<T> {
        void onSuccess(T result);

        void onFailure(String message);
    }

    /** A user's synced state on the server. */
    public class UserStateRequest {
        final User user;

        public UserStateRequest(User user) {
            this.user = user;
        }

        /** The server's state; with the revision the user holds, the server leaves out data that did not change. */
        public void getState(int revision, TypedResultObserver<UserState> observer) {
            HttpUrl url = url("v1/userstate/get", user).newBuilder().addQueryParameter("revision", String.valueOf(revision)).build();
            send(new Request.Builder().url(url).build(), UserState.class, observer);
        }

        /** Sends the state; the reply's revision is the one the server gave it. */
        public void putState(UserState state, TypedResultObserver<UserState> observer) {
            RequestBody body = RequestBody.create(JSON, JsonSerializationWrapper.toJson(state));
            send(new Request.Builder().url(url("v1/userstate/put", user)).post(body).build(), UserState.class, observer);
        }
    }

    /** The items of a section's feed. */
    public class UpdateRequest {
        final User user;

        public UpdateRequest(User user) {
            this.user = user;
        }

        public void fetch(Section section, final TypedResultObserver<List<FeedItem>> observer) {
            HttpUrl url = url("v1/feed/items", user).newBuilder().addQueryParameter("sectionid", section.tocSection.remoteid).build();
            send(new Request.Builder().url(url).build(), ItemsReply.class, new TypedResultObserver<ItemsReply>() {
                @Override
                public void onSuccess(ItemsReply reply) {
                    if (reply.success) {
                        observer.onSuccess(reply.items);
                    }
                    else {
                        observer.onFailure(reply.errormessage);
                    }
                }

                @Override
                public void onFailure(String message) {
                    observer.onFailure(message);
                }
            });
        }

        /** One page of the section's items, from the page key (null: the first page); the reply holds the next key. */
        void fetchPage(Section section, String pageKey, TypedResultObserver<ItemsReply> observer) {
            HttpUrl.Builder url = url("v1/feed/items", user).newBuilder().addQueryParameter("sectionid", section.tocSection.remoteid);
            if (pageKey != null) {
                url.addQueryParameter("pageKey", pageKey);
            }
            send(new Request.Builder().url(url.build()).build(), ItemsReply.class, observer);
        }
    }

    static class ItemsReply {
        boolean success;
        String errormessage;
        List<FeedItem> items;
        /** The key of the next page, when there is one. */
        String pageKey;
    }

    static HttpUrl url(String path, User user) {
        return HttpUrl.get(FlapClient.getBaseUrl()).newBuilder().addPathSegments(path).addPathSegment(user.uid).build();
    }

    static <T> void send(Request request, final Class<T> type, final TypedResultObserver<T> observer) {
        FlapClient.getHttpClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                observer.onFailure(e.getMessage());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try (ResponseBody body = response.body()) {
                    if (response.isSuccessful()) {
                        observer.onSuccess(JsonSerializationWrapper.fromJson(body.bytes(), type));
                    }
                    else {
                        observer.onFailure("HTTP " + response.code());
                    }
                }
            }
        });
    }
}
