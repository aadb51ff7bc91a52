/*
 * Stand-in for the app's server: a small working replacement that keeps its state in memory (users, their
 * synced states with revisions, accounts, follows, notifications, magazines, boards, and the sections' items
 * from seed.json) and computes each answer from that state and the request: also the section search, the search
 * inside a magazine, and the first launch's config.json file. It serves the requests of
 * FlapClient (FlapNetwork) and Flap on 127.0.0.1, on the port it is given (0 picks a free one).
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
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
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

    /** The user's boards: {remoteid, title, rootTopic, sections}. */
    public synchronized JsonArray boards(String uid) {
        return account(uid).boards.deepCopy();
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
        // Paths are v1/<area>/<endpoint>/<uid>, and v1/static/<file> for the server's files.
        String[] path = exchange.getRequestURI().getPath().substring(1).split("/");
        JsonElement reply;
        int status = 200;
        if (path.length == 3 && path[1].equals("static")) {
            reply = staticFile(path[2]);
        }
        else if (path.length != 4 || !path[3].matches("\\d+")) {
            status = 400;
            reply = failure("the path must end in the user's uid: " + exchange.getRequestURI().getPath());
        }
        else {
            synchronized (this) {
                reply = answer(path[1] + "/" + path[2], path[3], params, body);
            }
        }
        if (reply == null) {
            status = 404;
            reply = failure("no such request: " + exchange.getRequestURI().getPath());
        }
        byte[] out = new Gson().toJson(reply).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, out.length);
        try (OutputStream stream = exchange.getResponseBody()) {
            stream.write(out);
        }
    }

    private JsonElement answer(String request, String uid, Map<String, List<String>> params, byte[] body) {
        Account account = accounts.get(uid);
        String endpoint = request.substring(request.indexOf('/') + 1);
        switch (request) {
            case "userstate/get":
                return stateReply(account, Integer.parseInt(first(params, "revision", "-1")));
            case "userstate/put":
                return putStateReply(uid, JsonParser.parseString(new String(body, StandardCharsets.UTF_8)).getAsJsonObject());
            case "feed/items":
                return itemsReply(account, first(params, "sectionid", ""), Integer.parseInt(first(params, "pageKey", "0")));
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
            case "sectionSearch":
                return search(first(params, "q", ""), first(params, "see_more", null));
            case "createBoard": {
                JsonObject board = new JsonObject();
                board.addProperty("remoteid", "board/" + (account(uid).boards.size() + 1));
                board.addProperty("title", first(params, "title", ""));
                board.addProperty("rootTopic", first(params, "rootTopic", ""));
                JsonArray sections = new JsonArray();
                for (String section : params.getOrDefault("addSection", new ArrayList<String>())) {
                    sections.add(section);
                }
                board.add("sections", sections);
                account(uid).boards.add(board);
                JsonObject reply = success();
                reply.add("results", new JsonArray());
                reply.getAsJsonArray("results").add(board);
                return reply;
            }
            case "boards": {
                JsonObject reply = success();
                reply.add("results", account == null ? new JsonArray() : account.boards);
                return reply;
            }
            default:
                return null;
        }
    }

    static final String MAGAZINE_SEARCH = "flipboard/curator/searchmagarticles/flipboard:";
    static final int SEARCH_PAGE_SIZE = 5;

    /**
     * The items of a magazine ("magazineId/query") whose titles hold the query, in pages of SEARCH_PAGE_SIZE from
     * the item at from; pageKey is where the next page starts, when there is one.
     */
    private JsonObject searchReply(String magazineAndQuery, int from) {
        int slash = magazineAndQuery.indexOf('/');
        String query = magazineAndQuery.substring(slash + 1).toLowerCase();
        JsonArray magazine = sectionItems.get("flipboard/curator/magazine/" + magazineAndQuery.substring(0, slash));
        JsonArray found = new JsonArray();
        for (JsonElement item : magazine == null ? new JsonArray() : magazine) {
            if (item.getAsJsonObject().get("title").getAsString().toLowerCase().contains(query)) {
                found.add(item);
            }
        }
        JsonArray page = new JsonArray();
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
        Map<String, JsonArray> byKind = new java.util.TreeMap<>();
        for (String remoteid : sectionItems.keySet()) {
            String[] parts = remoteid.split("/");
            if (parts.length == 2 && (seeMore == null || seeMore.equals(parts[0]))
                    && titleOf(remoteid).toLowerCase().contains(query.toLowerCase())) {
                JsonObject item = new JsonObject();
                item.addProperty("remoteid", remoteid);
                item.addProperty("title", titleOf(remoteid));
                byKind.computeIfAbsent(parts[0], kind -> new JsonArray()).add(item);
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
            title.append(title.length() > 0 ? " " : "").append(Character.toUpperCase(word.charAt(0))).append(word.substring(1));
        }
        return title.toString();
    }

    /**
     * The server's files (v1/static/name). config.json is the first launch's: the topics the server has, to
     * choose from, and no default sections.
     */
    private synchronized JsonElement staticFile(String name) {
        if (!name.equals("config.json")) {
            return null;
        }
        JsonArray topics = new JsonArray();
        for (String remoteid : new java.util.TreeSet<>(sectionItems.keySet())) {
            if (remoteid.startsWith("topic/")) {
                JsonObject topic = new JsonObject();
                topic.addProperty("remoteid", remoteid);
                topic.addProperty("title", titleOf(remoteid));
                topics.add(topic);
            }
        }
        JsonObject config = new JsonObject();
        config.add("SectionsToChooseFrom", topics);
        config.add("DefaultSections", new JsonArray());
        return config;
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
    private JsonObject itemsReply(Account account, String sectionId, int from) {
        JsonArray items = sectionItems.get(sectionId);
        if (sectionId.startsWith(MAGAZINE_SEARCH)) {
            return searchReply(sectionId.substring(MAGAZINE_SEARCH.length()), from);
        }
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
        JsonObject reply = success();
        reply.add("items", items);
        return reply;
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
