package flipboard.service;

import java.io.IOException;
import java.util.List;
import java.util.Map;

import flipboard.json.JsonSerializationWrapper;
import flipboard.model.CommentaryResult;
import flipboard.model.FeedItem;
import flipboard.model.UserInfo;
import flipboard.model.UserState;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * The requests to the app's server that are not part of FlapNetwork: getting and putting a user's synced
 * state, fetching a section's items, signing in and changing the account, magazine requests, and liking an item.
 * Each goes to the server FlapClient points at; the observer hears the reply to a state or items request on the HTTP
 * client's thread, and to the others, which screens answer, on the main thread (onMainThread).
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

        public void fetch(final Section section, final TypedResultObserver<List<FeedItem>> observer) {
            fetchPage(section, null, new TypedResultObserver<ItemsReply>() {
                @Override
                public void onSuccess(ItemsReply reply) {
                    if (reply.success) {
                        observer.onSuccess(reply.items);
                    }
                    else {
                        if (reply.errorcode == NEEDS_RELOGIN) {
                            section.notifyObservers(Section.Message.RELOGIN_NEEDED, section.getService());
                        }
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

    /** Hears the reply to a request on the app's own account: the account's info (a UserInfo), or why not. */
    public abstract static class AccountRequestObserver {
        public abstract void onSuccess(Object userInfo);

        /** The server's error code (0 when the server could not be reached) and its text. */
        public abstract void onFailure(int errorCode, String description);

        public void onCancelled() {
        }
    }

    /** A request on the app's own account whose reply is the account's info; the observer hears it on the main thread. */
    abstract class AccountRequest {
        final User user;
        public AccountRequestObserver observer;

        AccountRequest(User user) {
            this.user = user;
        }

        void post(String path, FormBody.Builder form) {
            send(new Request.Builder().url(url(path, user)).post(form.build()).build(), UserInfo.class, onMainThread(new TypedResultObserver<UserInfo>() {
                @Override
                public void onSuccess(UserInfo info) {
                    if (info.success) {
                        observer.onSuccess(info);
                    }
                    else {
                        observer.onFailure(info.errorcode, info.errormessage);
                    }
                }

                @Override
                public void onFailure(String message) {
                    observer.onFailure(0, message);
                }
            }));
        }
    }

    /** Signs in with a user name or e-mail and a password. */
    public class LoginRequest extends AccountRequest {
        public String username;
        public String password;

        public LoginRequest(User user) {
            super(user);
        }

        public void submit() {
            post("v1/flipboard/login", new FormBody.Builder().add("username", username).add("password", password));
        }
    }

    /** Changes the account's profile: the fields that are set. */
    public class UpdateAccountRequest extends AccountRequest {
        public String name;
        public String image;
        public String description;
        public String screenname;

        public UpdateAccountRequest(User user) {
            super(user);
        }

        public void submit() {
            FormBody.Builder form = new FormBody.Builder();
            String[] fields = {"name", name, "image", image, "description", description, "screenname", screenname};
            for (int i = 0; i < fields.length; i += 2) {
                if (fields[i + 1] != null) {
                    form.add(fields[i], fields[i + 1]);
                }
            }
            post("v1/flipboard/updateAccountProfile", form);
        }
    }

    /** The server's code for a section whose service the user must sign in to again. */
    static final int NEEDS_RELOGIN = 1100;

    /** Likes an item for the user, or takes the like back; the observer hears the reply, the item's commentary, on the main thread. */
    public void like(User user, FeedItem item, boolean like, TypedResultObserver<CommentaryResult> observer) {
        HttpUrl url = url(like ? "v1/social/like" : "v1/social/unlike", user).newBuilder().addQueryParameter("oid", item.getSocialId()).build();
        send(new Request.Builder().url(url).build(), CommentaryResult.class, onMainThread(observer));
    }

    /**
     * A request on magazines (v1/curator/endpoint) with the parameters given as name, value pairs; the observer
     * hears the server's answer (as a map) on the main thread.
     */
    public void curatorRequest(User user, String endpoint, final TypedResultObserver<Map<String, Object>> observer, String... params) {
        FormBody.Builder form = new FormBody.Builder();
        for (int i = 0; i < params.length; i += 2) {
            form.add(params[i], params[i + 1]);
        }
        send(new Request.Builder().url(url("v1/curator/" + endpoint, user)).post(form.build()).build(), Map.class, onMainThread(new TypedResultObserver<Map>() {
            @Override
            public void onSuccess(Map reply) {
                if (Boolean.TRUE.equals(reply.get("success"))) {
                    observer.onSuccess(reply);
                }
                else {
                    observer.onFailure(String.valueOf(reply.get("errormessage")));
                }
            }

            @Override
            public void onFailure(String message) {
                observer.onFailure(message);
            }
        }));
    }

    /** The observer, told on the main thread. */
    private static <T> TypedResultObserver<T> onMainThread(final TypedResultObserver<T> observer) {
        return new TypedResultObserver<T>() {
            @Override
            public void onSuccess(final T result) {
                FlipboardManager.instance.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        observer.onSuccess(result);
                    }
                });
            }

            @Override
            public void onFailure(final String message) {
                FlipboardManager.instance.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        observer.onFailure(message);
                    }
                });
            }
        };
    }

    static class ItemsReply {
        int errorcode;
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
