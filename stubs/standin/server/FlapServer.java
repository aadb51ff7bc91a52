/*
 * Stand-in for the app's server: a small working replacement that keeps its state in memory (users, their
 * synced states with revisions, accounts, follows, notifications, magazines, boards, the items' likes and shares,
 * and the sections' items from seed.json, with the images they show) and computes each answer from that state and
 * the request. It serves the requests of FlapClient (FlapNetwork) and Flap on 127.0.0.1, on the port it is given
 * (0 picks a free one).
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

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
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
        int revision;
        /** The synced state's data, or null until a state was put. */
        JsonObject data;
        boolean privateProfile;
        final JsonArray services = new JsonArray();
        final JsonArray boards = new JsonArray();
        /** "service:userid" of everyone the user follows. */
        final Set<String> following = new LinkedHashSet<>();
        int followers;
        int unreadNotifications;
    }

    private final HttpServer http;
    private final Map<String, Account> accounts = new HashMap<>();
    /** The items of each section, by remote id. */
    private final Map<String, JsonArray> sectionItems = new HashMap<>();
    private final List<JsonObject> magazines = new ArrayList<>();
    /** Likes and shares, by the id of the item they are on, oldest first. */
    private final Map<String, JsonArray> commentary = new HashMap<>();
    /** How many likes (shares) one page of commentary holds. */
    static final int PAGE = 10;
    private int made;

    public FlapServer(int port) throws IOException {
        try (InputStream in = FlapServer.class.getResourceAsStream("seed.json")) {
            JsonObject seed = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
            for (JsonElement uid : seed.getAsJsonArray("users")) {
                accounts.put(uid.getAsString(), new Account());
            }
            for (Map.Entry<String, JsonElement> section : seed.getAsJsonObject("sections").entrySet()) {
                sectionItems.put(section.getKey(), section.getValue().getAsJsonArray());
            }
        }
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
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
        http.stop(0);
    }

    // What a test or the start command does on the server's side, as another device or user would.

    /** The user's state as the server holds it: {revision, data}, or null. */
    public synchronized JsonObject state(String uid) {
        Account account = accounts.get(uid);
        return account == null || account.data == null ? null : stateOf(account, -1);
    }

    /** Stores new state data for the user, as a put from another device would. */
    public synchronized void putState(String uid, JsonObject data) {
        Account account = account(uid);
        account.data = data.deepCopy();
        account.revision++;
    }

    public synchronized void addService(String uid, JsonObject service) {
        account(uid).services.add(service);
    }

    public synchronized void addBoard(String uid, JsonObject board) {
        account(uid).boards.add(board);
    }

    /** Creates a magazine owned by owner, with the given contributors; returns its remote id. */
    public synchronized String addMagazine(String owner, String title, String... contributors) {
        JsonObject magazine = new JsonObject();
        magazine.addProperty("remoteid", "magazine/" + (magazines.size() + 1));
        magazine.addProperty("magazineTarget", "target/" + (magazines.size() + 1));
        magazine.addProperty("title", title);
        magazine.addProperty("owner", owner);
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
        Account target = accounts.get(serviceUserid);
        if (target == null) {
            return false;
        }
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

    /** The user (named name) likes the item with id oid. */
    public synchronized void like(String oid, String uid, String name) {
        commentaryOn(oid).add(commentaryEntry("like", uid, name));
    }

    /** The items of the section (a magazine's remote id, say), as the server holds them. */
    public synchronized JsonArray items(String sectionId) {
        return sectionItems.get(sectionId);
    }

    // The requests.

    private Account account(String uid) {
        Account account = accounts.get(uid);
        if (account == null) {
            account = new Account();
            accounts.put(uid, account);
        }
        return account;
    }

    private void answer(HttpExchange exchange) throws IOException {
        byte[] body = readAll(exchange.getRequestBody());
        String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
        Map<String, List<String>> params = parse(exchange.getRequestURI().getRawQuery());
        if (contentType != null && contentType.startsWith("application/x-www-form-urlencoded")) {
            params.putAll(parse(new String(body, StandardCharsets.UTF_8)));
        }
        if (exchange.getRequestURI().getPath().startsWith("/images/")) {
            image(exchange);
            return;
        }
        // Paths are v1/<area>/<endpoint>/<uid>.
        String[] path = exchange.getRequestURI().getPath().substring(1).split("/");
        JsonObject reply;
        int status = 200;
        if (path.length != 4 || !path[3].matches("\\d+")) {
            status = 400;
            reply = failure("the path must end in the user's uid: " + exchange.getRequestURI().getPath());
        }
        else {
            synchronized (this) {
                reply = answer(path[1] + "/" + path[2], path[3], params, body);
            }
            if (reply == null) {
                status = 404;
                reply = failure("no such request: " + exchange.getRequestURI().getPath());
            }
        }
        byte[] out = new Gson().toJson(reply).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, out.length);
        try (OutputStream stream = exchange.getResponseBody()) {
            stream.write(out);
        }
    }

    private JsonObject answer(String request, String uid, Map<String, List<String>> params, byte[] body) {
        Account account = accounts.get(uid);
        String endpoint = request.substring(request.indexOf('/') + 1);
        switch (request) {
            case "userstate/get":
                return stateReply(account, Integer.parseInt(first(params, "revision", "-1")));
            case "userstate/put":
                return putStateReply(uid, JsonParser.parseString(new String(body, StandardCharsets.UTF_8)).getAsJsonObject());
            case "feed/items":
                return itemsReply(account, first(params, "sectionid", ""));
            default:
                break;
        }
        switch (endpoint) {
            case "userInfo":
                return userInfoReply(uid, account, Integer.parseInt(first(params, "revisions", "-1")));
            case "unreadCount": {
                JsonObject counts = new JsonObject();
                counts.addProperty("auth/" + first(params, "service", "") + "/curator%2Fnotifications",
                        account == null ? 0 : account.unreadNotifications);
                JsonObject reply = success();
                reply.add("unreadCounts", counts);
                return reply;
            }
            case "follow":
            case "unfollow": {
                boolean ok = params.containsKey("serviceUserid");
                for (String target : params.getOrDefault("serviceUserid", new ArrayList<String>())) {
                    String key = first(params, "service", "") + ":" + target;
                    if (endpoint.equals("follow")) {
                        ok &= follow(uid, first(params, "service", ""), target);
                    }
                    else if (account == null || !account.following.remove(key)) {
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
            case "boards": {
                JsonObject reply = success();
                reply.add("results", account == null ? new JsonArray() : account.boards);
                return reply;
            }
            case "flipus":
                return flipusReply(first(params, "url", ""));
            case "shareWithComment":
                return shareReply(uid, first(params, "text", null), first(params, "url", ""), params.get("target"));
            case "commentary":
            case "likes":
            case "shares": {
                // commentary: the first page of each kind; likes and shares: the page of that kind from pageKey on.
                JsonArray items = new JsonArray();
                for (String oid : params.getOrDefault("oid", new ArrayList<String>())) {
                    items.add(endpoint.equals("commentary") ? commentaryItem(oid)
                            : commentaryPage(oid, endpoint, Integer.parseInt(first(params, "pageKey", "0"))));
                }
                JsonObject reply = success();
                reply.add("items", items);
                return reply;
            }
            default:
                return null;
        }
    }

    /** The state with its revision; data is left out when the asker already holds this revision. */
    private JsonObject stateOf(Account account, int askedRevision) {
        JsonObject state = new JsonObject();
        state.addProperty("revision", account.revision);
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
        if (account.data != null && base != account.revision) {
            return failure("revision " + base + " is not the server's " + account.revision);
        }
        account.data = state.getAsJsonObject("data");
        account.revision++;
        JsonObject reply = success();
        reply.addProperty("revision", account.revision);
        return reply;
    }

    /** A section's items; cover stories are the first item of each section in the user's state. */
    private JsonObject itemsReply(Account account, String sectionId) {
        JsonArray items = sectionItems.get(sectionId);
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
        // Each item comes with the first page of its likes and shares.
        JsonArray withCommentary = new JsonArray();
        for (JsonElement item : items) {
            JsonObject copy = item.getAsJsonObject().deepCopy();
            if (copy.has("id") && commentary.containsKey(copy.get("id").getAsString())) {
                copy.add("commentary", commentaryItem(copy.get("id").getAsString()));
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
                JsonObject image = item.getAsJsonObject("image").deepCopy();
                for (Map.Entry<String, JsonElement> size : image.entrySet()) {
                    if (size.getValue().getAsString().startsWith("/")) {
                        size.setValue(new JsonPrimitive(url() + size.getValue().getAsString().substring(1)));
                    }
                }
                images.add(image);
            }
        }
        JsonObject data = new JsonObject();
        data.add("images", images);
        JsonObject flipData = new JsonObject();
        flipData.add(page, data);
        reply.add("flipData", flipData);
        return reply;
    }

    /** Flips the page into the magazines (by their targets): each gets a post of it; the items linking to it, a share. */
    private JsonObject shareReply(String uid, String text, String page, List<String> targets) {
        List<JsonObject> into = new ArrayList<>();
        for (JsonObject magazine : magazines) {
            if (targets != null && targets.contains(magazine.get("magazineTarget").getAsString())) {
                into.add(magazine);
            }
        }
        if (into.isEmpty() || page.isEmpty()) {
            return failure("nothing to flip into " + targets);
        }
        List<JsonObject> linking = itemsLinkingTo(page);
        for (JsonObject magazine : into) {
            JsonObject post = new JsonObject();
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
            for (JsonObject item : linking) {
                JsonObject share = commentaryEntry("share", uid, null);
                share.getAsJsonArray("sectionLinks").add(link);
                commentaryOn(item.get("id").getAsString()).add(share);
            }
        }
        return success();
    }

    /** The items of all sections whose page is this one, once each. */
    private List<JsonObject> itemsLinkingTo(String page) {
        Map<String, JsonObject> found = new LinkedHashMap<>();
        for (JsonArray items : sectionItems.values()) {
            for (JsonElement item : items) {
                JsonObject object = item.getAsJsonObject();
                if (object.has("id") && object.has("sourceURL") && page.equals(object.get("sourceURL").getAsString())) {
                    found.put(object.get("id").getAsString(), object);
                }
            }
        }
        return new ArrayList<>(found.values());
    }

    private JsonArray commentaryOn(String oid) {
        if (!commentary.containsKey(oid)) {
            commentary.put(oid, new JsonArray());
        }
        return commentary.get(oid);
    }

    /** A like or share by the user, linking to the user's profile section. */
    private JsonObject commentaryEntry(String type, String uid, String name) {
        JsonObject entry = new JsonObject();
        entry.addProperty("id", "commentary/" + ++made);
        entry.addProperty("type", type);
        entry.addProperty("userid", uid);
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

    /** The item's first page of likes and of shares, with the key of each next page. */
    private JsonObject commentaryItem(String oid) {
        JsonObject item = new JsonObject();
        item.addProperty("id", oid);
        item.add("commentary", new JsonArray());
        for (String type : new String[]{"likes", "shares"}) {
            JsonObject page = commentaryPage(oid, type, 0);
            item.getAsJsonArray("commentary").addAll(page.getAsJsonArray("commentary"));
            if (page.has(type + "PageKey")) {
                item.add(type + "PageKey", page.get(type + "PageKey"));
            }
        }
        return item;
    }

    /** PAGE likes (or shares) of the item from index start on; the next page's key when more follow. */
    private JsonObject commentaryPage(String oid, String type, int start) {
        JsonArray all = new JsonArray();
        for (JsonElement entry : commentaryOn(oid)) {
            if ((entry.getAsJsonObject().get("type").getAsString() + "s").equals(type)) {
                all.add(entry);
            }
        }
        JsonArray page = new JsonArray();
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

    /** An image of the seed data (images/<name>), or 404. */
    private void image(HttpExchange exchange) throws IOException {
        byte[] out;
        try (InputStream in = FlapServer.class.getResourceAsStream(exchange.getRequestURI().getPath().substring(1))) {
            out = in == null ? null : readAll(in);
        }
        exchange.getResponseHeaders().set("Content-Type", "image/png");
        exchange.sendResponseHeaders(out == null ? 404 : 200, out == null ? -1 : out.length);
        try (OutputStream stream = exchange.getResponseBody()) {
            if (out != null) {
                stream.write(out);
            }
        }
    }

    private JsonObject userInfoReply(String uid, Account account, int revisions) {
        JsonObject reply = success();
        if (account == null) {
            return reply;
        }
        reply.addProperty("userid", Long.parseLong(uid));
        reply.addProperty("privateProfile", account.privateProfile);
        reply.add("myServices", account.services);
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

    private static String first(Map<String, List<String>> params, String name, String otherwise) {
        List<String> values = params.get(name);
        return values == null || values.isEmpty() ? otherwise : values.get(0);
    }

    private static Map<String, List<String>> parse(String query) throws IOException {
        Map<String, List<String>> params = new HashMap<>();
        if (query != null && !query.isEmpty()) {
            for (String pair : query.split("&")) {
                int eq = pair.indexOf('=');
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

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}
