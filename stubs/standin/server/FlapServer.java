/*
 * Stand-in for the app's server: a small working replacement that keeps its state in memory (users, their
 * synced states with revisions, accounts, profiles, follows, blocks, notification tokens, preferences,
 * magazines, boards, posts, uploaded pictures, the items' comments, likes and shares, flags, short links, searches, and the sections'
 * items, with the images they show, and default sections from seed.json) and computes each answer, and its static
 * files, from that state and the request: also the section search, the search inside a magazine, and the first
 * launch's config.json file. It serves the requests of FlapClient (FlapNetwork) and Flap on 127.0.0.1, on the
 * port it is given (0 picks a free one).
 */
package standin.server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class FlapServer {

    /** One user as the server knows it. */
    static class Account {
        /**
         * Starts at 0 and is raised by every stored put (putState, putStateReply) and by
         * acceptInvite adding a section. A put from a device must name this number, or
         * putStateReply refuses it.
         */
        int revision;
        /** The synced state's data, or null until a state was put. */
        JsonObject data;
        /**
         * Changed only by updateAccountProfile; userInfoReply reports it.
         */
        boolean privateProfile;
        /**
         * {service, userid} objects. userInfoReply adds the profile fields to the one for the
         * app's own service, and itemsReply looks here for an outside service's entry before
         * serving its sections.
         */
        final JsonArray services = new JsonArray();
        /**
         * Board objects as createBoard builds them. The "boards" request puts this array itself
         * into its reply, while boards(uid) hands out a deep copy.
         */
        final JsonArray boards = new JsonArray();
        /** "service:userid" of everyone the user follows. */
        final Set<String> following = new LinkedHashSet<>();
        /**
         * Raised by follow() only when the follow is new, and lowered by the unfollow request.
         */
        int followers;
        /**
         * Raised together with followers on each new follow; the unreadCount request reports it.
         */
        int unreadNotifications;
        /** The app's own account, once made: its e-mail, password and profile. */
        String email, password, name, screenname, description, image;
        /** "service:userid" of everyone the user blocked. */
        final Set<String> blocks = new LinkedHashSet<>();
        /**
         * Held in a set, so a token registered twice is one entry, and a single unregister removes
         * it.
         */
        final Set<String> notificationTokens = new LinkedHashSet<>();
        /** "negative" or "positive", by "type:entity". */
        final Map<String, String> preferences = new HashMap<>();
    }

    /**
     * Bound to the loopback address only, so only this machine can reach it.
     */
    private final HttpServer http;
    /**
     * Keyed by uid string. account() creates an entry on demand, while accounts.get() leaves an
     * unknown uid as null; the request code uses both, and the difference matters.
     */
    private final Map<String, Account> accounts = new HashMap<>();
    /** The items of each section, by remote id. */
    private final Map<String, JsonArray> sectionItems = new HashMap<>();
    /**
     * Position gives the ids: the n-th magazine added gets "magazine/n" and "target/n". Replies
     * carry these objects themselves, so later changes (contributors, cover) show in any reply
     * built afterwards.
     */
    private final List<JsonObject> magazines = new ArrayList<>();
    /** The sections new users get, by language tag. */
    private final JsonObject defaultSections;
    /** Comments, likes and shares, by the id of the item they are on, oldest first. */
    private final Map<String, JsonArray> commentary = new HashMap<>();
    /** Short links (their paths, "s/<n>") to the URLs they stand for. */
    private final List<String> shortLinks = new ArrayList<>();
    /** What was flagged: {uid, oid, section, url, type, commentid}. */
    private final JsonArray flags = new JsonArray();
    /** Uploaded images, by the number in their URL. */
    private final List<byte[]> images = new ArrayList<>();
    /** How often each search was made. */
    private final Map<String, Integer> searches = new HashMap<>();
    /** Sign-in tokens a user authorized, and service identities ("service:token") linked to users. */
    private final Map<String, String> signIns = new HashMap<>();
    /** How many comments (likes, shares) one page of commentary holds. */
    static final int PAGE = 10;
    /**
     * One counter shared by posts, boards, commentary entries, flips and new users, so no two of
     * these ids repeat across kinds. New uids are 100 plus the counter: when made goes from 2 to
     * 3, the new user is "103".
     */
    private int made;

    public FlapServer(int port) throws IOException {
        // The server is bound before the seed is read, so url() already knows the real port (even
        // when 0 was asked) when image paths are rewritten. A backlog of 0 means the system
        // default.
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        // The seed is a class-path resource in this class's package.
        try (InputStream in = FlapServer.class.getResourceAsStream("seed.json")) {
            // The seed's images (/images/<name>) are served here.
            JsonObject seed = JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)
                    .replace("\"/images/", "\"" + url() + "images/")).getAsJsonObject();
            // Each seed user starts with an empty Account: no state, no services, no profile.
            for (JsonElement uid : seed.getAsJsonArray("users")) {
                accounts.put(uid.getAsString(), new Account());
            }
            // The parsed arrays are kept as they are, so compose and flips later append to these
            // same arrays.
            for (Map.Entry<String, JsonElement> section : seed.getAsJsonObject("sections").entrySet()) {
                sectionItems.put(section.getKey(), section.getValue().getAsJsonArray());
            }
            // Language tag to an array of remote-id strings; sections() turns them into {remoteid,
            // title} objects.
            defaultSections = seed.getAsJsonObject("defaultSections");
        }
        // With no executor set, HttpServer handles exchanges on the thread start() creates, one at
        // a time; the locks below still guard against the public methods called from other
        // threads.
        http.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                answer(exchange);
            }
        });
        http.start();
    }

    /** The base URL the app's "server_url" setting takes. */
    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
    }

    public void stop() {
        // A delay of 0 closes at once, without waiting for exchanges in progress.
        http.stop(0);
    }

    // What a test or the start command does on the server's side, as another device or user would.

    /** The user's state as the server holds it: {revision, data}, or null. */
    public synchronized JsonObject state(String uid) {
        Account account = accounts.get(uid);
        // Revisions start at 0 and only go up, so asking with -1 never matches and the data is
        // always included.
        return account == null || account.data == null ? null : stateOf(account, -1);
    }

    /** Stores new state data for the user, as a put from another device would. */
    public synchronized void putState(String uid, JsonObject data) {
        Account account = account(uid);
        // Stored as a copy, so later changes to the caller's object do not reach the server. The
        // raised revision makes a device's next put from the old revision fail in putStateReply.
        account.data = data.deepCopy();
        account.revision++;
    }

    public synchronized void addService(String uid, JsonObject service) {
        // The object is added as given, not copied; userInfoReply copies the list before changing
        // it.
        account(uid).services.add(service);
    }

    public synchronized void addBoard(String uid, JsonObject board) {
        account(uid).boards.add(board);
    }

    /** The user's boards: {remoteid, title, rootTopic, sections}. */
    public synchronized JsonArray boards(String uid) {
        return account(uid).boards.deepCopy();
    }

    /** Creates a magazine owned by owner, with the given contributors; returns its remote id. */
    public synchronized String addMagazine(String owner, String title, String... contributors) {
        JsonObject magazine = new JsonObject();
        // The ids use the count before this magazine is added: the first magazine gets
        // "magazine/1" and "target/1".
        magazine.addProperty("remoteid", "magazine/" + (magazines.size() + 1));
        magazine.addProperty("magazineTarget", "target/" + (magazines.size() + 1));
        magazine.addProperty("title", title);
        magazine.addProperty("owner", owner);
        magazine.addProperty("magazineVisibility", "public");
        JsonArray list = new JsonArray();
        for (String contributor : contributors) {
            list.add(contributor);
        }
        magazine.add("contributors", list);
        magazines.add(magazine);
        return magazine.get("remoteid").getAsString();
    }

    /** uid follows the user serviceUserid; false when no such user exists. */
    public synchronized boolean follow(String uid, String service, String serviceUserid) {
        // The target is looked up by its user id alone; the service is only part of the key stored
        // in following. follow() never creates the target account.
        Account target = accounts.get(serviceUserid);
        if (target == null) {
            return false;
        }
        // Set.add is false for a repeat, so the counters rise once for each pair, and a repeat
        // still returns true.
        if (account(uid).following.add(service + ":" + serviceUserid)) {
            target.followers++;
            target.unreadNotifications++;
        }
        return true;
    }

    /** "service:userid" of everyone the user follows. */
    public synchronized Set<String> following(String uid) {
        return new LinkedHashSet<>(account(uid).following);
    }

    /** The user as the server keeps it: e-mail, profile, blocks, notification tokens, preferences and boards. */
    public synchronized JsonObject user(String uid) {
        Account account = account(uid);
        // Gson writes every Account field and leaves out null ones by default. The synced state is
        // then removed, so only the user's own fields remain.
        JsonObject user = new Gson().toJsonTree(account).getAsJsonObject();
        user.remove("data");
        return user;
    }

    /** The items of a section, as the server serves them. */
    public synchronized JsonArray items(String sectionId) {
        JsonArray items = sectionItems.get(sectionId);
        return items == null ? new JsonArray() : items.deepCopy();
    }

    /** What was flagged, oldest first. */
    public synchronized JsonArray flags() {
        return flags.deepCopy();
    }

    /** The user (named name) likes the item with id oid. */
    public synchronized void like(String oid, String uid, String name) {
        // Appended with no check, unlike the like request, which refuses a second like by the same
        // user.
        commentaryOn(oid).add(commentaryEntry("like", uid, name));
    }

    /** How many of the type ("like", "comment", "share") the item with this social id has. */
    public synchronized int count(String oid, String type) {
        int count = 0;
        for (JsonElement entry : commentaryOn(oid)) {
            // The type is singular here ("like"), as entries store it. commentaryOn() adds an
            // empty list for an oid it has not seen yet.
            count += entry.getAsJsonObject().get("type").getAsString().equals(type) ? 1 : 0;
        }
        return count;
    }

    // The requests.

    private Account account(String uid) {
        // Get-or-create: any uid that reaches this gets an account, which starts with no state.
        Account account = accounts.get(uid);
        if (account == null) {
            account = new Account();
            accounts.put(uid, account);
        }
        return account;
    }

    private void answer(HttpExchange exchange) throws IOException {
        // The body is read once, before routing, so it can serve both as form parameters and as
        // raw data (state puts, image uploads).
        byte[] body = exchange.getRequestBody().readAllBytes();
        String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
        Map<String, List<String>> params = parse(exchange.getRequestURI().getRawQuery());
        if (contentType != null && contentType.startsWith("application/x-www-form-urlencoded")) {
            // Form values go in with putAll, so a name in both the query and the body keeps only
            // the body's values. For example, query "a=1" and body "a=2" give a=[2].
            params.putAll(parse(new String(body, StandardCharsets.UTF_8)));
        }
        // Seed images come from "/images/<anything>" and uploads from "/v1/image/<digits>"; both
        // skip the uid check below.
        if (exchange.getRequestURI().getPath().matches("/images/.*|/v1/image/\\d+")) {
            image(exchange);
            return;
        }
        // Paths are v1/<area>/<endpoint>/<uid>, and v1/static/<file> for the server's files.
        String[] path = exchange.getRequestURI().getPath().substring(1).split("/");
        // For example, "/v1/static/config.json" has three parts; the lang parameter picks the
        // default sections.
        if (path.length == 3 && path[1].equals("static")) {
            staticFile(exchange, path[2], first(params, "lang", ""));
            return;
        }
        JsonElement reply;
        int status = 200;
        // The uid must be all digits; "0" is how sign-in requests ask with no user.
        if (path.length != 4 || !path[3].matches("\\d+")) {
            status = 400;
            reply = failure("the path must end in the user's uid: " + exchange.getRequestURI().getPath());
        }
        else {
            synchronized (this) {
                // The area and endpoint are joined back, for example "social/like", so the first
                // switch can match whole requests.
                reply = answer(path[1] + "/" + path[2], path[3], params, body);
            }
        }
        // A reply of failure() still goes out with status 200; only a malformed path (400) or an
        // unknown endpoint (404) changes the status.
        if (reply == null) {
            status = 404;
            reply = failure("no such request: " + exchange.getRequestURI().getPath());
        }
        byte[] out = new Gson().toJson(reply).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        // The length is given up front, so the body is sent with a fixed length rather than
        // chunked.
        exchange.sendResponseHeaders(status, out.length);
        try (OutputStream stream = exchange.getResponseBody()) {
            stream.write(out);
        }
    }

    private JsonElement answer(String request, String uid, Map<String, List<String>> params, byte[] body) {
        // Null for an unknown uid; the branches here either check for null or pass it on to
        // helpers that do. The default branch creates the account instead.
        Account account = accounts.get(uid);
        // The part after the area, for example "like" from "social/like". The second switch
        // matches on it whatever the area was.
        String endpoint = request.substring(request.indexOf('/') + 1);
        switch (request) {
            case "userstate/get":
                // With no revision given, -1 never matches, so the full data comes back.
                return stateReply(account, Integer.parseInt(first(params, "revision", "-1")));
            case "userstate/put":
                // The body is JSON of the form {state: {revision, data}}.
                return putStateReply(uid, JsonParser.parseString(new String(body, StandardCharsets.UTF_8)).getAsJsonObject());
            case "feed/items":
                // pageKey only matters to the magazine search in itemsReply; other sections come
                // back whole.
                return itemsReply(account, first(params, "sectionid", ""), Integer.parseInt(first(params, "pageKey", "0")));
            case "social/like":
            case "social/unlike": {
                String oid = first(params, "oid", "");
                JsonArray list = commentaryOn(oid);
                boolean liked = false;
                // The loop runs backwards so removing entry i does not shift entries not yet
                // visited. An unlike therefore removes every like this user has on the item.
                for (int i = list.size() - 1; i >= 0; i--) {
                    JsonObject entry = list.get(i).getAsJsonObject();
                    if (entry.get("type").getAsString().equals("like") && entry.get("userid").getAsString().equals(uid)) {
                        liked = true;
                        if (endpoint.equals("unlike")) {
                            list.remove(i);
                        }
                    }
                }
                // A like when one exists, or an unlike when none does, is refused. For example, a
                // like with liked false passes this check.
                if (endpoint.equals("like") == liked) {
                    return failure(oid + (liked ? " is liked already" : " is not liked"));
                }
                // Past the check above, !liked means the request was a like.
                if (!liked) {
                    list.add(commentaryEntry("like", uid, accounts.containsKey(uid) ? accounts.get(uid).name : null));
                }
                JsonObject reply = success();
                JsonArray items = new JsonArray();
                // The reply carries the item's commentary as it is after the change, with fresh
                // counts.
                items.add(commentaryItem(oid));
                reply.add("items", items);
                return reply;
            }
            default:
                break;
        }
        switch (endpoint) {
            case "userInfo":
                return userInfoReply(uid, account, Integer.parseInt(first(params, "revisions", "-1")));
            case "unreadCount": {
                JsonObject counts = new JsonObject();
                // The key is built as literal text: service "x" gives
                // "auth/x/curator%2Fnotifications". The %2F is not decoded.
                counts.addProperty("auth/" + first(params, "service", "") + "/curator%2Fnotifications",
                        account == null ? 0 : account.unreadNotifications);
                JsonObject reply = success();
                reply.add("unreadCounts", counts);
                return reply;
            }
            case "follow":
            case "unfollow": {
                // With no serviceUserid at all, the reply is a failure.
                boolean ok = params.containsKey("serviceUserid");
                for (String target : params.getOrDefault("serviceUserid", new ArrayList<String>())) {
                    String key = first(params, "service", "") + ":" + target;
                    if (endpoint.equals("follow")) {
                        // &= keeps going after a failure, so the other targets are still followed,
                        // but the reply reports failure if any one of them failed (including a
                        // target with no account).
                        ok &= follow(uid, first(params, "service", ""), target);
                    }
                    else if (account == null || !account.following.remove(key)) {
                        // Unfollowing someone not followed, or asking with no account, fails for
                        // that target only.
                        ok = false;
                    }
                    else {
                        accounts.get(target).followers--;
                    }
                }
                return ok ? success() : failure("cannot " + endpoint + " " + params.get("serviceUserid"));
            }
            case "magazines":
            case "contributorMagazines": {
                // magazines matches the owner against ownerid; contributorMagazines matches
                // contributorid against the contributors array, by JsonPrimitive equality.
                String who = first(params, endpoint.equals("magazines") ? "ownerid" : "contributorid", "");
                JsonArray list = new JsonArray();
                for (JsonObject magazine : magazines) {
                    if (endpoint.equals("magazines") ? magazine.get("owner").getAsString().equals(who)
                            : magazine.getAsJsonArray("contributors").contains(new JsonPrimitive(who))) {
                        list.add(magazine);
                    }
                }
                JsonObject reply = success();
                reply.add("magazines", list);
                return reply;
            }
            case "sectionSearch":
                // Returns the bare array of categories, not a success object. With no see_more
                // given, every kind is searched.
                return search(first(params, "q", ""), first(params, "see_more", null));
            case "boards": {
                JsonObject reply = success();
                reply.add("results", account == null ? new JsonArray() : account.boards);
                return reply;
            }
            case "flipus":
                return flipusReply(first(params, "url", ""));
            case "shareWithComment":
                // The target list is null when no target was sent; shareReply then finds no
                // magazine and fails.
                return shareReply(uid, first(params, "text", null), first(params, "url", ""), params.get("target"));
            case "commentary":
            case "comments":
            case "likes":
            case "shares": {
                // commentary: the first page of each kind; comments, likes and shares: the page of that kind from pageKey on.
                JsonArray items = new JsonArray();
                // For commentary, pageKey is ignored and each oid gets the first page of all three
                // kinds. For comments, likes and shares, the endpoint name is also the plural type
                // commentaryPage filters by.
                for (String oid : params.getOrDefault("oid", new ArrayList<String>())) {
                    items.add(endpoint.equals("commentary") ? commentaryItem(oid)
                            : commentaryPage(oid, endpoint, Integer.parseInt(first(params, "pageKey", "0"))));
                }
                JsonObject reply = success();
                reply.add("items", items);
                return reply;
            }
            default:
                // account(uid) creates the account, so every endpoint below sees a non-null
                // account. It also creates one for an unknown endpoint before the 404.
                return answerMore(endpoint, uid, account(uid), params, body);
        }
    }

    /** The requests on posts, comments, blocks, flags, boards, the account, notifications and discovery. */
    private JsonObject answerMore(String endpoint, String uid, Account account, Map<String, List<String>> params, byte[] body) {
        // The reply starts as a success; branches add their result to it or return failure()
        // instead.
        JsonObject reply = success();
        switch (endpoint) {
            case "compose": {
                JsonObject item = new JsonObject();
                item.addProperty("id", "post/" + ++made);
                item.addProperty("type", "status");
                item.addProperty("plainText", first(params, "message", null));
                item.addProperty("sourceURL", first(params, "url", null));
                item.addProperty("service", first(params, "service", "flipboard"));
                item.addProperty("userid", uid);
                List<String> targets = new ArrayList<>(params.getOrDefault("target", new ArrayList<String>()));
                // The section given, or else the user's profile section "profile/<uid>", is always
                // added after the targets. The same item object goes into every list, so
                // itemsLinkingTo() counts it once by id.
                targets.add(first(params, "sectionid", "profile/" + uid));
                for (String target : targets) {
                    // A target section nobody has served before is created empty, then gets the
                    // post.
                    if (!sectionItems.containsKey(target)) {
                        sectionItems.put(target, new JsonArray());
                    }
                    sectionItems.get(target).add(item);
                }
                reply.add("result", item.get("id"));
                return reply;
            }
            case "checkUsername":
                // Available when no account has that screen name.
                reply.addProperty("available", findUser("screenname", first(params, "username", "")) == null);
                return reply;
            case "imageURL":
                images.add(body);
                // The number is the upload count after adding, so the third upload gets
                // ".../v1/image/3". Width and height are only echoed in the URL; image() ignores
                // the query.
                reply.addProperty("result", url() + "v1/image/" + images.size() + "?width=" + first(params, "width", "0")
                        + "&height=" + first(params, "height", "0"));
                return reply;
            case "shortenURL":
            case "shortenWithIntent":
            case "shortenSection": {
                // Section links are keyed "section:<id>", other links by their URL. The same
                // target always gets the same link: the first one stored is "s/1".
                String target = endpoint.equals("shortenSection") ? "section:" + first(params, "sectionid", "") : first(params, "url", "");
                int index = shortLinks.indexOf(target);
                if (index < 0) {
                    shortLinks.add(target);
                    index = shortLinks.size() - 1;
                }
                String link = url() + "s/" + (index + 1);
                reply.addProperty("result", link);
                return reply;
            }
            case "lengthenURL": {
                String link = first(params, "url", "");
                int index = link.startsWith(url() + "s/") ? Integer.parseInt(link.substring(url().length() + 2)) - 1 : -1;
                if (index < 0 || index >= shortLinks.size()) {
                    return failure("not a short link: " + link);
                }
                reply.addProperty("result", shortLinks.get(index));
                return reply;
            }
            case "reply": {
                // Comments are stored with no author name, unlike likes made through the like
                // request.
                JsonObject comment = commentaryEntry("comment", uid, null);
                comment.addProperty("text", first(params, "text", ""));
                commentaryOn(first(params, "oid", "")).add(comment);
                reply.add("result", comment);
                return reply;
            }
            case "replyRemove": {
                JsonArray list = commentaryOn(first(params, "oid", ""));
                for (int i = 0; i < list.size(); i++) {
                    JsonObject comment = list.get(i).getAsJsonObject();
                    // target is the comment's id, and only the author's own comment matches.
                    if (comment.get("id").getAsString().equals(first(params, "target", "")) && comment.get("userid").getAsString().equals(uid)) {
                        reply.add("result", list.remove(i));
                        return reply;
                    }
                }
                return failure("no such comment of yours");
            }
            case "vote": {
                // Every item's commentary is searched for the id; the first match is changed. "up"
                // adds 1, and any other vote value takes 1 away.
                for (JsonArray list : commentary.values()) {
                    for (JsonElement comment : list) {
                        if (comment.getAsJsonObject().get("id").getAsString().equals(first(params, "oid", ""))) {
                            int votes = comment.getAsJsonObject().get("votes").getAsInt();
                            comment.getAsJsonObject().addProperty("votes", votes + ("up".equals(first(params, "vote", "")) ? 1 : -1));
                            return reply;
                        }
                    }
                }
                return failure("no such comment");
            }
            default:
                return answerAccount(endpoint, uid, account, params, reply);
        }
    }

    private JsonObject answerAccount(String endpoint, String uid, Account account, Map<String, List<String>> params, JsonObject reply) {
        // Defaults to the app's own service when none is given.
        String service = first(params, "service", "flipboard");
        List<String> ids = params.getOrDefault("serviceUserid", new ArrayList<String>());
        switch (endpoint) {
            case "block":
            case "unblock":
                for (String id : ids) {
                    // Stops at the first id already blocked (or not blocked), and ids before it in
                    // the same request stay changed.
                    if (endpoint.equals("block") ? !account.blocks.add(service + ":" + id) : !account.blocks.remove(service + ":" + id)) {
                        return failure(id + (endpoint.equals("block") ? " is blocked already" : " is not blocked"));
                    }
                }
                return reply;
            case "blocks": {
                JsonArray users = new JsonArray();
                for (String block : account.blocks) {
                    if (block.startsWith(service + ":")) {
                        // Only blocks of the service asked for are listed; the prefix "service:"
                        // is cut off to give the user id.
                        users.add(userService(service, block.substring(service.length() + 1)));
                    }
                }
                reply.add("users", users);
                return reply;
            }
            case "flagItem": {
                JsonObject flag = new JsonObject();
                flag.addProperty("uid", uid);
                for (String name : new String[]{"oid", "section", "url", "type", "commentid"}) {
                    // A parameter not sent is stored as JSON null, so it still counts when flags
                    // are compared.
                    flag.addProperty(name, first(params, name, null));
                }
                // JsonArray.contains compares by equality, so the same user flagging the same
                // thing with the same fields again is refused.
                if (flags.contains(flag)) {
                    return failure("flagged already");
                }
                flags.add(flag);
                return reply;
            }
            case "createBoard": {
                JsonObject board = new JsonObject();
                // Ids are "board/<n>" from the shared counter.
                board.addProperty("remoteid", "board/" + ++made);
                board.addProperty("title", first(params, "title", ""));
                board.addProperty("rootTopic", first(params, "rootTopic", null));
                JsonArray sections = new JsonArray();
                for (String section : params.getOrDefault("addSection", new ArrayList<String>())) {
                    sections.add(section);
                }
                board.add("sections", sections);
                account.boards.add(board);
                JsonArray results = new JsonArray();
                results.add(board);
                reply.add("results", results);
                return reply;
            }
            case "deleteBoards":
            case "updateBoard":
                for (String boardId : params.getOrDefault("boardId", new ArrayList<String>())) {
                    JsonObject board = null;
                    // A board is found by remoteid, and the last match wins.
                    for (JsonElement b : account.boards) {
                        if (b.getAsJsonObject().get("remoteid").getAsString().equals(boardId)) {
                            board = b.getAsJsonObject();
                        }
                    }
                    if (board == null) {
                        // A missing board ends the request, but boards earlier in the list are
                        // already deleted or updated.
                        return failure("no such board: " + boardId);
                    }
                    if (endpoint.equals("deleteBoards")) {
                        // Removed by equality, which is the stored object itself.
                        account.boards.remove(board);
                        continue;
                    }
                    JsonArray sections = board.getAsJsonArray("sections");
                    // A section is added only once; a removeSection not sent removes "", which
                    // matches nothing unless "" was added.
                    if (params.containsKey("addSection") && !sections.contains(new JsonPrimitive(first(params, "addSection", "")))) {
                        sections.add(first(params, "addSection", ""));
                    }
                    sections.remove(new JsonPrimitive(first(params, "removeSection", "")));
                    JsonArray results = new JsonArray();
                    results.add(board);
                    // Each board updated replaces "results", so the reply shows the last one.
                    reply.add("results", results);
                }
                return reply;
            case "magazineContributors": {
                JsonArray contributors = new JsonArray();
                for (JsonObject magazine : magazines) {
                    // The magazine is matched on its remote id, passed as sectionid; each
                    // contributor is listed as a user of the app's own service.
                    if (magazine.get("remoteid").getAsString().equals(first(params, "sectionid", ""))) {
                        for (JsonElement contributor : magazine.getAsJsonArray("contributors")) {
                            contributors.add(userService("flipboard", contributor.getAsString()));
                        }
                    }
                }
                reply.add("contributors", contributors);
                return reply;
            }
            case "acceptInvite":
            case "removeContributor":
            case "resetCover":
                return answerCurator(endpoint, uid, account, params, reply);
            case "registerNotification":
                account.notificationTokens.add(first(params, "registrationId", ""));
                return reply;
            case "unregisterNotification":
                return account.notificationTokens.remove(first(params, "registrationId", "")) ? reply : failure("no such token");
            case "negativePreferences":
            case "positivePreferences": {
                // recommendedTopics looks up "topic:" + remote id, so a topic's entity must be its
                // full remote id, as in "topic:topic/science".
                String key = first(params, "type", "") + ":" + first(params, "entity", "");
                // With undo=true the preference is removed, whichever endpoint was called.
                if (Boolean.parseBoolean(first(params, "undo", "false"))) {
                    account.preferences.remove(key);
                }
                else {
                    account.preferences.put(key, endpoint.startsWith("negative") ? "negative" : "positive");
                }
                return reply;
            }
            case "recommendedTopics": {
                // The topics the user neither follows nor turned down, liked ones first.
                List<JsonObject> topics = new ArrayList<>();
                // HashMap order is unspecified, so topics without a preference come in no fixed
                // order.
                for (String remoteid : sectionItems.keySet()) {
                    String preference = account.preferences.get("topic:" + remoteid);
                    if (remoteid.startsWith("topic/") && !"negative".equals(preference) && !subscribed(account, remoteid)) {
                        JsonObject topic = section(remoteid);
                        topic.addProperty("type", "topic");
                        // Liked topics are put at the front, so they come before the rest, in the
                        // reverse of the order they were found.
                        topics.add("positive".equals(preference) ? 0 : topics.size(), topic);
                    }
                }
                JsonArray list = new JsonArray();
                // The limit defaults to 10.
                for (int i = 0; i < topics.size() && i < Integer.parseInt(first(params, "limit", "10")); i++) {
                    list.add(topics.get(i));
                }
                reply.add("topics", list);
                return reply;
            }
            default:
                return answerSignIn(endpoint, uid, account, params, reply);
        }
    }

    /**
     * Accepting an invite to a magazine makes the user one of its contributors, and has the user follow it (its
     * section joins the user's state); a contributor stops contributing, or the owner removes one; the owner
     * resets the magazine's cover (the server then picks none).
     */
    private JsonObject answerCurator(String endpoint, String uid, Account account, Map<String, List<String>> params, JsonObject reply) {
        // acceptInvite finds the magazine by remote id (sectionid); the others find it by target
        // (target). The last match wins.
        JsonObject magazine = null;
        for (JsonObject m : magazines) {
            if (m.get(endpoint.equals("acceptInvite") ? "remoteid" : "magazineTarget").getAsString()
                    .equals(first(params, endpoint.equals("acceptInvite") ? "sectionid" : "target", ""))) {
                magazine = m;
            }
        }
        if (magazine == null) {
            return failure("no such magazine");
        }
        JsonArray contributors = magazine.getAsJsonArray("contributors");
        boolean owner = magazine.get("owner").getAsString().equals(uid);
        switch (endpoint) {
            case "acceptInvite":
                if (!contributors.contains(new JsonPrimitive(uid))) {
                    contributors.add(uid);
                }
                if (!subscribed(account, magazine.get("remoteid").getAsString())) {
                    // A user with no state gets one holding an empty tocSections. The raised
                    // revision makes the magazine's section reach devices on their next state get,
                    // and refuses their next put from the old revision.
                    if (account.data == null) {
                        account.data = new JsonObject();
                        account.data.add("tocSections", new JsonArray());
                    }
                    JsonObject toc = section(magazine.get("remoteid").getAsString());
                    toc.add("title", magazine.get("title"));
                    account.data.getAsJsonArray("tocSections").add(toc);
                    account.revision++;
                }
                break;
            case "removeContributor": {
                String contributor = first(params, "contributorid", "");
                // Reads as (not owner and not oneself) or not removed. A non-owner may only remove
                // themselves, and removing someone who is not a contributor fails.
                if (!owner && !contributor.equals(uid) || !contributors.remove(new JsonPrimitive(contributor))) {
                    return failure("cannot remove " + contributor);
                }
                break;
            }
            default:
                if (!owner) {
                    return failure("only the owner resets the cover");
                }
                // The owner check above comes first; other users get a failure and the cover
                // stays.
                magazine.remove("cover");
                break;
        }
        reply.add("magazine", magazine);
        return reply;
    }

    private JsonObject answerSignIn(String endpoint, String uid, Account account, Map<String, List<String>> params, JsonObject reply) {
        switch (endpoint) {
            case "updateAccountProfile":
                if (params.containsKey("privateProfile")) {
                    account.privateProfile = Boolean.parseBoolean(first(params, "privateProfile", "false"));
                }
                // Taken means another user has this screen name; keeping one's own current name
                // passes.
                if (params.containsKey("screenname") && !uid.equals(findUser("screenname", first(params, "screenname", "")))
                        && findUser("screenname", first(params, "screenname", "")) != null) {
                    return failure(1105, "the user name is taken");
                }
                // Using the current value as the default keeps every field that was not sent.
                account.name = first(params, "name", account.name);
                account.screenname = first(params, "screenname", account.screenname);
                account.description = first(params, "description", account.description);
                account.image = first(params, "image", account.image);
                // Answered as a userInfo reply with -1, so the state data is included when there
                // is one.
                return userInfoReply(uid, account, -1);
            case "updateEmail":
                account.email = first(params, "email", account.email);
                reply.addProperty("result", account.email);
                return reply;
            case "connect": {
                // A new account of the app's own, its own user from now on.
                String email = first(params, "email", "");
                // Fails with code 1101 when any account already has this e-mail; an empty e-mail
                // matches any account whose e-mail is "".
                if (findUser("email", email) != null) {
                    return failure(1101, "the e-mail address has an account already");
                }
                // The asking uid plays no part: the new user gets the next uid from the counter.
                String newUid = String.valueOf(100 + ++made);
                Account created = account(newUid);
                created.email = email;
                created.password = first(params, "password", "");
                created.name = first(params, "realName", null);
                created.image = first(params, "image", null);
                created.services.add(userService("flipboard", newUid));
                return userInfoReply(newUid, created, -1);
            }
            case "connectWithSSOWithToken": {
                // The service's token stands for the person's identity there; it is linked to this user, or, asked
                // with no user (uid 0), to a new user of the app's own. An identity linked already is its user's.
                String key = first(params, "service", "") + ":" + first(params, "access_token", "");
                String owner = signIns.get(key);
                if (owner == null) {
                    owner = uid;
                    // uid "0" asks with no user, so a new user of the app's own is made and gets
                    // its own service entry.
                    if (uid.equals("0")) {
                        owner = String.valueOf(100 + ++made);
                        account(owner).services.add(userService("flipboard", owner));
                    }
                    signIns.put(key, owner);
                    // The service entry's userid is the token itself.
                    accounts.get(owner).services.add(userService(first(params, "service", ""), first(params, "access_token", "")));
                }
                // For an identity linked already, this is its own user, who may differ from the
                // uid that asked.
                return userInfoReply(owner, accounts.get(owner), -1);
            }
            case "authorizeToken":
                // Stored under the app's own service, so a later loginWithSSOWithToken with that
                // service name and token signs in as this uid.
                signIns.put("flipboard:" + first(params, "token", ""), uid);
                return reply;
            case "loginWithSSOWithToken":
            case "login": {
                // login tries the username first as an e-mail and then as a screen name; the SSO
                // login only finds linked tokens.
                String owner = endpoint.equals("login") ? findUser("email", first(params, "username", ""))
                        : signIns.get(first(params, "service", "") + ":" + first(params, "access_token", ""));
                if (owner == null && endpoint.equals("login")) {
                    owner = findUser("screenname", first(params, "username", ""));
                }
                if (owner == null) {
                    return failure(1107, "no such user");
                }
                // Only login checks the password; the SSO login trusts the linked token.
                if (endpoint.equals("login") && !accounts.get(owner).password.equals(first(params, "password", ""))) {
                    return failure(1102, "wrong password");
                }
                return userInfoReply(owner, accounts.get(owner), -1);
            }
            default:
                // An unknown endpoint; answer() turns null into a 404.
                return null;
        }
    }

    /**
     * A section id is this prefix, then "<magazine id>/<query>"; itemsReply sends such ids here.
     */
    static final String MAGAZINE_SEARCH = "flipboard/curator/searchmagarticles/flipboard:";
    static final int SEARCH_PAGE_SIZE = 5;

    /**
     * The items of a magazine ("magazineId/query") whose titles hold the query, in pages of SEARCH_PAGE_SIZE from
     * the item at from; pageKey is where the next page starts, when there is one.
     */
    private JsonObject searchReply(String magazineAndQuery, int from) {
        int slash = magazineAndQuery.indexOf('/');
        // The query and each title are lowercased, so "Mars" finds "a trip to mars".
        String query = magazineAndQuery.substring(slash + 1).toLowerCase();
        // The magazine's items are looked up under the curator magazine section id; an unknown
        // magazine finds nothing and gives an empty page.
        JsonArray magazine = sectionItems.get("flipboard/curator/magazine/" + magazineAndQuery.substring(0, slash));
        JsonArray found = new JsonArray();
        for (JsonElement item : magazine == null ? new JsonArray() : magazine) {
            if (item.getAsJsonObject().get("title").getAsString().toLowerCase().contains(query)) {
                found.add(item);
            }
        }
        JsonArray page = new JsonArray();
        // With 12 found and from = 5, items 5 to 9 are returned and pageKey is "10"; from = 10
        // returns items 10 and 11 with no pageKey.
        for (int i = from; i < found.size() && i < from + SEARCH_PAGE_SIZE; i++) {
            page.add(found.get(i));
        }
        JsonObject reply = success();
        reply.add("items", page);
        if (from + SEARCH_PAGE_SIZE < found.size()) {
            reply.addProperty("pageKey", String.valueOf(from + SEARCH_PAGE_SIZE));
        }
        return reply;
    }

    /**
     * The sections named "kind/name" whose titles hold the query, as one {category, searchResultItems} for each
     * kind; only of the kind seeMore names, when it is set.
     */
    private JsonArray search(String query, String seeMore) {
        // Counted lowercased, so "Mars" and "mars" add to the same entry that
        // trendingSearches.json ranks.
        searches.merge(query.toLowerCase(), 1, Integer::sum);
        // A TreeMap, so categories come out sorted by kind name.
        Map<String, JsonArray> byKind = new java.util.TreeMap<>();
        for (String remoteid : sectionItems.keySet()) {
            String[] parts = remoteid.split("/");
            // Only ids of exactly two parts, such as "topic/science", are searched; an empty query
            // matches them all.
            if (parts.length == 2 && (seeMore == null || seeMore.equals(parts[0]))
                    && titleOf(remoteid).toLowerCase().contains(query.toLowerCase())) {
                byKind.computeIfAbsent(parts[0], kind -> new JsonArray()).add(section(remoteid));
            }
        }
        JsonArray categories = new JsonArray();
        for (Map.Entry<String, JsonArray> kind : byKind.entrySet()) {
            JsonObject category = new JsonObject();
            category.addProperty("category", kind.getKey());
            category.add("searchResultItems", kind.getValue());
            categories.add(category);
        }
        return categories;
    }

    /** A section's title, made from its remote id: "topic/consumer-technology" is "Consumer Technology". */
    private static String titleOf(String remoteid) {
        StringBuilder title = new StringBuilder();
        for (String word : remoteid.substring(remoteid.lastIndexOf('/') + 1).split("-")) {
            // Only each word's first letter is raised; the rest is kept as it is.
            title.append(title.length() > 0 ? " " : "").append(Character.toUpperCase(word.charAt(0))).append(word.substring(1));
        }
        return title.toString();
    }

    /** The uid of the user whose account field has the value, or null. */
    private String findUser(String field, String value) {
        for (Map.Entry<String, Account> entry : accounts.entrySet()) {
            Account account = entry.getValue();
            // The first match in HashMap order wins; callers pass a non-null value, since first()
            // defaults to "".
            if (value.equals(field.equals("email") ? account.email : account.screenname)) {
                return entry.getKey();
            }
        }
        return null;
    }

    private static boolean subscribed(Account account, String remoteid) {
        // A user with no state follows nothing.
        if (account.data != null) {
            for (JsonElement toc : account.data.getAsJsonArray("tocSections")) {
                if (toc.getAsJsonObject().get("remoteid").getAsString().equals(remoteid)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** A section as lists show it; its title is made from its remote id (titleOf). */
    private static JsonObject section(String remoteid) {
        JsonObject section = new JsonObject();
        section.addProperty("remoteid", remoteid);
        section.addProperty("title", titleOf(remoteid));
        return section;
    }

    /** The sections of the remote ids, as lists show them. */
    private static JsonArray sections(JsonArray remoteids) {
        JsonArray sections = new JsonArray();
        for (JsonElement remoteid : remoteids) {
            sections.add(section(remoteid.getAsString()));
        }
        return sections;
    }

    private static JsonObject userService(String service, String userid) {
        JsonObject user = new JsonObject();
        user.addProperty("service", service);
        user.addProperty("userid", userid);
        return user;
    }

    /**
     * The server's files: the sections new users get by language, the searches made most, most first, and the
     * first launch's config.json (the topics the server has, to choose from, none chosen, and the default sections
     * of the language asked in). Each has an ETag: asked with the current one, the answer is 304 with no body.
     */
    private void staticFile(HttpExchange exchange, String name, String lang) throws IOException {
        JsonElement content = null;
        synchronized (this) {
            // Every language's default sections, as {remoteid, title} lists keyed by language tag.
            if (name.equals("firstLaunchFeedDirect.json")) {
                JsonObject byLanguage = new JsonObject();
                for (Map.Entry<String, JsonElement> language : defaultSections.entrySet()) {
                    byLanguage.add(language.getKey(), sections(language.getValue().getAsJsonArray()));
                }
                content = byLanguage;
            }
            else if (name.equals("trendingSearches.json")) {
                List<String> queries = new ArrayList<>(searches.keySet());
                // Most searched first; searches with equal counts come in no fixed order.
                queries.sort((a, b) -> searches.get(b) - searches.get(a));
                content = new Gson().toJsonTree(queries);
            }
            else if (name.equals("config.json")) {
                JsonArray topics = new JsonArray();
                // A TreeSet, so the topics come sorted by remote id.
                for (String remoteid : new java.util.TreeSet<>(sectionItems.keySet())) {
                    if (remoteid.startsWith("topic/")) {
                        topics.add(section(remoteid));
                    }
                }
                JsonObject config = new JsonObject();
                config.add("SectionsToChooseFrom", topics);
                // A language with no defaults gets an empty list.
                config.add("DefaultSections", sections(defaultSections.has(lang) ? defaultSections.getAsJsonArray(lang) : new JsonArray()));
                content = config;
            }
        }
        byte[] out = content == null ? new byte[0] : new Gson().toJson(content).getBytes(StandardCharsets.UTF_8);
        // Derived from the body's bytes, so identical content gives the same quoted hex tag on
        // every request.
        String etag = "\"" + Integer.toHexString(java.util.Arrays.hashCode(out)) + "\"";
        // An unknown file gives 404 first; otherwise 304 only when If-None-Match is exactly this
        // one tag.
        int status = content == null ? 404 : etag.equals(exchange.getRequestHeaders().getFirst("If-None-Match")) ? 304 : 200;
        exchange.getResponseHeaders().set("ETag", etag);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        // A length of -1 sends no body, as 304 and 404 need.
        exchange.sendResponseHeaders(status, status == 200 ? out.length : -1);
        try (OutputStream stream = exchange.getResponseBody()) {
            if (status == 200) {
                stream.write(out);
            }
        }
    }

    /** The state with its revision; data is left out when the asker already holds this revision. */
    private JsonObject stateOf(Account account, int askedRevision) {
        JsonObject state = new JsonObject();
        state.addProperty("revision", account.revision);
        // If the server holds 4 and the asker holds 4, the reply marks it unmodified and leaves
        // the data out; callers make sure data is not null.
        if (askedRevision == account.revision) {
            state.addProperty("unmodified", true);
        }
        else {
            state.add("data", account.data.deepCopy());
        }
        return state;
    }

    private JsonObject stateReply(Account account, int revision) {
        JsonObject reply = success();
        // With no state yet, the reply is a plain success with no state.
        if (account != null && account.data != null) {
            reply.addProperty("revision", account.revision);
            reply.add("state", stateOf(account, revision));
        }
        return reply;
    }

    /** A put must start from the revision the server holds; otherwise another device changed the state first. */
    private JsonObject putStateReply(String uid, JsonObject userState) {
        Account account = account(uid);
        JsonObject state = userState.getAsJsonObject("state");
        int base = state.get("revision").getAsInt();
        // The first put, made while no state is stored, is accepted whatever revision it names.
        if (account.data != null && base != account.revision) {
            return failure("revision " + base + " is not the server's " + account.revision);
        }
        // The body was parsed fresh for this request, so no copy is needed.
        account.data = state.getAsJsonObject("data");
        account.revision++;
        JsonObject reply = success();
        reply.addProperty("revision", account.revision);
        return reply;
    }

    /** A section's items; cover stories are the first item of each section in the user's state. */
    private JsonObject itemsReply(Account account, String sectionId, int from) {
        JsonArray items = sectionItems.get(sectionId);
        // A section of an outside service ("auth/<service>/...") needs the user's account of that service.
        String[] auth = sectionId.split("/");
        // For example, "auth/x/feed" needs a service entry named "x"; sections of the app's own
        // service need none.
        if (auth.length > 2 && auth[0].equals("auth") && !auth[1].equals("flipboard")) {
            boolean linked = false;
            for (JsonElement service : account == null ? new JsonArray() : account.services) {
                linked |= service.getAsJsonObject().get("service").getAsString().equals(auth[1]);
            }
            if (!linked) {
                return failure(1100, "sign in to " + auth[1] + " again");
            }
            // A linked service whose section has no items gets an empty list rather than "no such
            // section".
            items = items == null ? new JsonArray() : items;
        }
        // Magazine searches are answered before the checks below, from the magazine's items.
        if (sectionId.startsWith(MAGAZINE_SEARCH)) {
            return searchReply(sectionId.substring(MAGAZINE_SEARCH.length()), from);
        }
        // Cover stories follow the order of tocSections; sections with no items add nothing.
        if (sectionId.endsWith("/coverstories")) {
            items = new JsonArray();
            if (account != null && account.data != null) {
                for (JsonElement toc : account.data.getAsJsonArray("tocSections")) {
                    JsonArray sectionList = sectionItems.get(toc.getAsJsonObject().get("remoteid").getAsString());
                    if (sectionList != null && sectionList.size() > 0) {
                        items.add(sectionList.get(0));
                    }
                }
            }
        }
        if (items == null) {
            return failure("no such section: " + sectionId);
        }
        // Each item with a social id, or with commentary, comes with the first page of its likes, comments and shares.
        JsonArray withCommentary = new JsonArray();
        for (JsonElement item : items) {
            // Copied, so adding commentary does not change the stored items.
            JsonObject copy = item.getAsJsonObject().deepCopy();
            // An item with a social id always gets commentary; an item with only an id gets it
            // only once something is stored under that id.
            if (copy.has("socialId") || copy.has("id") && commentary.containsKey(oidOf(copy))) {
                copy.add("commentary", commentaryItem(oidOf(copy)));
            }
            withCommentary.add(copy);
        }
        JsonObject reply = success();
        reply.add("items", withCommentary);
        return reply;
    }

    /** An http(s) page's address (without its fragment) and the images of the items that link to it. */
    private JsonObject flipusReply(String asked) {
        URI uri;
        try {
            // An unparsable address is not an error: it gives ok false.
            uri = new URI(asked);
        } catch (Exception e) {
            uri = null;
        }
        JsonObject flus = new JsonObject();
        JsonObject reply = success();
        reply.add("flus", flus);
        flus.addProperty("ok", uri != null && uri.getHost() != null && ("http".equals(uri.getScheme()) || "https".equals(uri.getScheme())));
        if (!flus.get("ok").getAsBoolean()) {
            return reply;
        }
        String page = asked.contains("#") ? asked.substring(0, asked.indexOf('#')) : asked;
        flus.addProperty("url", page);
        JsonArray images = new JsonArray();
        for (JsonObject item : itemsLinkingTo(page)) {
            if (item.has("image")) {
                JsonObject image = new JsonObject();
                image.add("smallURL", item.getAsJsonObject("image").get("url"));
                images.add(image);
            }
        }
        JsonObject data = new JsonObject();
        data.add("images", images);
        JsonObject flipData = new JsonObject();
        // flipData is keyed by the page's address.
        flipData.add(page, data);
        reply.add("flipData", flipData);
        return reply;
    }

    /** Flips the page into the magazines (by their targets): each gets a post of it; the items linking to it, a share. */
    private JsonObject shareReply(String uid, String text, String page, List<String> targets) {
        List<JsonObject> into = new ArrayList<>();
        for (JsonObject magazine : magazines) {
            // Magazines are matched on magazineTarget ("target/n"), not on remoteid.
            if (targets != null && targets.contains(magazine.get("magazineTarget").getAsString())) {
                into.add(magazine);
            }
        }
        if (into.isEmpty() || page.isEmpty()) {
            return failure("nothing to flip into " + targets);
        }
        // Found before any post is added, so the new flips, which also link to the page, get no
        // shares themselves.
        List<JsonObject> linking = itemsLinkingTo(page);
        for (JsonObject magazine : into) {
            JsonObject post = new JsonObject();
            // Each magazine flipped into gets its own post, with an id from the shared counter.
            post.addProperty("id", "flip/" + ++made);
            post.addProperty("type", "post");
            post.addProperty("sourceURL", page);
            post.addProperty("plainText", text);
            post.addProperty("userid", uid);
            String remoteid = magazine.get("remoteid").getAsString();
            if (!sectionItems.containsKey(remoteid)) {
                sectionItems.put(remoteid, new JsonArray());
            }
            sectionItems.get(remoteid).add(post);
            JsonObject link = new JsonObject();
            link.addProperty("type", "magazine");
            link.addProperty("remoteid", remoteid);
            link.addProperty("title", magazine.get("title").getAsString());
            // One share is added on each linking item for each magazine, and each share links to
            // that magazine.
            for (JsonObject item : linking) {
                JsonObject share = commentaryEntry("share", uid, null);
                share.getAsJsonArray("sectionLinks").add(link);
                commentaryOn(oidOf(item)).add(share);
            }
        }
        return success();
    }

    /** The items of all sections whose page is this one, once each. */
    private List<JsonObject> itemsLinkingTo(String page) {
        // Keyed by item id, so an item stored in several sections (as compose does) is found once,
        // in the order first seen.
        Map<String, JsonObject> found = new LinkedHashMap<>();
        for (JsonArray items : sectionItems.values()) {
            for (JsonElement item : items) {
                JsonObject object = item.getAsJsonObject();
                // Items with no sourceURL never match, since a missing member is null.
                if (object.has("id") && new JsonPrimitive(page).equals(object.get("sourceURL"))) {
                    found.put(object.get("id").getAsString(), object);
                }
            }
        }
        return new ArrayList<>(found.values());
    }

    /** The id an item's comments, likes and shares are kept under: its social id, else its own id. */
    private static String oidOf(JsonObject item) {
        return (item.has("socialId") ? item.get("socialId") : item.get("id")).getAsString();
    }

    /**
     * Creates the list when missing, so even a read leaves an empty entry behind.
     */
    private JsonArray commentaryOn(String oid) {
        if (!commentary.containsKey(oid)) {
            commentary.put(oid, new JsonArray());
        }
        return commentary.get(oid);
    }

    /** A comment, like or share by the user (with no votes yet), linking to the user's profile section. */
    private JsonObject commentaryEntry(String type, String uid, String name) {
        JsonObject entry = new JsonObject();
        // Ids are "commentary/<n>" from the shared counter; vote and replyRemove find entries by
        // this id.
        entry.addProperty("id", "commentary/" + ++made);
        entry.addProperty("type", type);
        entry.addProperty("userid", uid);
        entry.addProperty("votes", 0);
        // A null name is stored as JSON null, in both the entry and its profile link.
        entry.addProperty("authorDisplayName", name);
        JsonObject profile = new JsonObject();
        profile.addProperty("type", "profile");
        profile.addProperty("remoteid", "profile/" + uid);
        profile.addProperty("title", name);
        JsonArray links = new JsonArray();
        links.add(profile);
        entry.add("sectionLinks", links);
        return entry;
    }

    /**
     * The item's commentary as replies carry it: the first page of its comments, of its likes and of its shares, with
     * the key of each next page, and the count of each type.
     */
    private JsonObject commentaryItem(String oid) {
        JsonObject item = new JsonObject();
        item.addProperty("id", oid);
        item.add("commentary", new JsonArray());
        JsonObject counts = new JsonObject();
        for (String type : new String[]{"comments", "likes", "shares"}) {
            JsonObject page = commentaryPage(oid, type, 0);
            // The three first pages are merged into one commentary array, comments then likes then
            // shares.
            item.getAsJsonArray("commentary").addAll(page.getAsJsonArray("commentary"));
            if (page.has(type + "PageKey")) {
                item.add(type + "PageKey", page.get(type + "PageKey"));
            }
            // The plural type is cut to the singular that entries store: "comments" counts
            // "comment".
            counts.addProperty(type, count(oid, type.substring(0, type.length() - 1)));
        }
        item.add("counts", counts);
        return item;
    }

    /** PAGE comments (likes, shares) of the item from index start on; the next page's key when more follow. */
    private JsonObject commentaryPage(String oid, String type, int start) {
        JsonArray all = new JsonArray();
        for (JsonElement entry : commentaryOn(oid)) {
            // An entry's type plus "s" must equal the plural asked for: "like" matches "likes".
            if ((entry.getAsJsonObject().get("type").getAsString() + "s").equals(type)) {
                all.add(entry);
            }
        }
        JsonArray page = new JsonArray();
        // With 23 likes and start 10, entries 10 to 19 are returned and likesPageKey is "20"; from
        // 20 there is no next key.
        for (int i = start; i < Math.min(all.size(), start + PAGE); i++) {
            page.add(all.get(i));
        }
        JsonObject item = new JsonObject();
        item.addProperty("id", oid);
        item.add("commentary", page);
        if (start + PAGE < all.size()) {
            item.addProperty(type + "PageKey", String.valueOf(start + PAGE));
        }
        return item;
    }

    /** An image of the seed data (images/<name>) or an uploaded one (v1/image/<n>), or 404. */
    private void image(HttpExchange exchange) throws IOException {
        byte[] out;
        String path = exchange.getRequestURI().getPath();
        if (path.startsWith("/v1/image/")) {
            int number = Integer.parseInt(path.substring("/v1/image/".length()));
            synchronized (this) {
                // Uploads are numbered from 1; 0 or a number past the last upload gives 404.
                out = number >= 1 && number <= images.size() ? images.get(number - 1) : null;
            }
        } else {
            // Seed images are class-path resources below this class's package, at the request path
            // without its leading slash.
            try (InputStream in = FlapServer.class.getResourceAsStream(path.substring(1))) {
                out = in == null ? null : in.readAllBytes();
            }
        }
        // The type is guessed from the bytes' first bytes; an unknown type falls back to
        // application/octet-stream.
        String type = out == null ? null : URLConnection.guessContentTypeFromStream(new ByteArrayInputStream(out));
        exchange.getResponseHeaders().set("Content-Type", type != null ? type : "application/octet-stream");
        exchange.sendResponseHeaders(out == null ? 404 : 200, out == null ? -1 : out.length);
        try (OutputStream stream = exchange.getResponseBody()) {
            if (out != null) {
                stream.write(out);
            }
        }
    }

    private JsonObject userInfoReply(String uid, Account account, int revisions) {
        JsonObject reply = success();
        // An unknown user gets a bare success with no user fields.
        if (account == null) {
            return reply;
        }
        // Sent as a number; the path check made sure the uid is digits.
        reply.addProperty("userid", Long.parseLong(uid));
        reply.addProperty("privateProfile", account.privateProfile);
        // The account of the app's own carries the profile.
        JsonArray services = account.services.deepCopy();
        for (JsonElement service : services) {
            if (service.getAsJsonObject().get("service").getAsString().equals("flipboard")) {
                service.getAsJsonObject().addProperty("name", account.name);
                service.getAsJsonObject().addProperty("screenname", account.screenname);
                service.getAsJsonObject().addProperty("description", account.description);
                service.getAsJsonObject().addProperty("profileImage", account.image);
            }
        }
        reply.add("myServices", services);
        // Always an empty list.
        reply.add("myReadLaterServices", new JsonArray());
        JsonArray owned = new JsonArray();
        for (JsonObject magazine : magazines) {
            if (magazine.get("owner").getAsString().equals(uid)) {
                owned.add(magazine);
            }
        }
        reply.add("magazines", owned);
        JsonObject statistics = new JsonObject();
        statistics.addProperty("followers", account.followers);
        statistics.addProperty("following", account.following.size());
        statistics.addProperty("magazines", owned.size());
        reply.add("userState", statistics);
        if (account.data != null) {
            JsonArray states = new JsonArray();
            // Asked with the revision the device holds, this leaves the data out when nothing
            // changed.
            states.add(stateOf(account, revisions));
            reply.add("states", states);
        }
        return reply;
    }

    private static JsonObject success() {
        JsonObject reply = new JsonObject();
        reply.addProperty("success", true);
        return reply;
    }

    private static JsonObject failure(String message) {
        JsonObject reply = new JsonObject();
        reply.addProperty("success", false);
        reply.addProperty("errormessage", message);
        return reply;
    }

    private static JsonObject failure(int code, String message) {
        JsonObject reply = failure(message);
        reply.addProperty("errorcode", code);
        return reply;
    }

    private static String first(Map<String, List<String>> params, String name, String otherwise) {
        List<String> values = params.get(name);
        // A parameter that is missing or has no values gives the default; a parameter sent with no
        // "=" gives "".
        return values == null || values.isEmpty() ? otherwise : values.get(0);
    }

    private static Map<String, List<String>> parse(String query) throws IOException {
        Map<String, List<String>> params = new HashMap<>();
        if (query != null && !query.isEmpty()) {
            for (String pair : query.split("&")) {
                int eq = pair.indexOf('=');
                // "a=1&a=2&b" gives a=[1, 2] and b=[""]. URLDecoder also turns "+" into a space.
                String name = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
                String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
                if (!params.containsKey(name)) {
                    params.put(name, new ArrayList<String>());
                }
                params.get(name).add(value);
            }
        }
        return params;
    }
}
