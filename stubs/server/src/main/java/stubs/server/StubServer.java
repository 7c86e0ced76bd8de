// Stand-in for the app's own HTTP server (which cannot be had), used by the tests and the start command.
// It answers every endpoint of app/api/ApiClient.kt (plus file downloads and posted content) from the
// in-memory Store, seeded from seed.json at each start. JDK HttpServer + Gson only.
package stubs.server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import stubs.server.Store.ApiError;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.*;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import static stubs.server.Store.*;

public final class StubServer {
    private static final Gson GSON = new Gson();

    /** One parsed request: path parameters, query, body fields (JSON, form or multipart) and the caller's token. */
    static final class Req {
        final Map<String, String> path = new HashMap<>(), query = new HashMap<>(), fields = new HashMap<>();
        final Map<String, byte[]> files = new HashMap<>();
        final Map<String, String> fileNames = new HashMap<>();
        JsonObject json = new JsonObject();
        String token;

        String s(String k) {
            if (path.containsKey(k)) return path.get(k);
            if (fields.containsKey(k)) return fields.get(k);
            JsonElement e = json.get(k);
            if (e != null && !e.isJsonNull()) return e.isJsonPrimitive() ? e.getAsString() : e.toString();
            return query.get(k);
        }
        int i(String k, int def) {
            try { return has(s(k)) ? (int) Double.parseDouble(s(k)) : def; } catch (NumberFormatException e) { throw new ApiError(400, 400, "bad " + k); }
        }
    }

    interface Handler { JsonElement handle(Req r); }

    private record Route(String method, String[] segs, boolean auth, Handler h) { }

    private final List<Route> routes = new ArrayList<>();
    private Store store;
    private HttpServer http;
    private ExecutorService pool;

    public StubServer() { routes(); }

    /** Starts on 127.0.0.1:port (0 = a free port) with a freshly seeded store; returns the bound port. */
    public int start(int port) throws IOException { return start(port, "127.0.0.1"); }

    public synchronized int start(int port, String host) throws IOException {
        if (http != null) throw new IllegalStateException("already started");
        store = new Store();
        http = HttpServer.create(new InetSocketAddress(host, port), 0);
        pool = Executors.newCachedThreadPool(r -> { Thread t = new Thread(r, "stub-server"); t.setDaemon(true); return t; });
        http.setExecutor(pool);
        http.createContext("/", this::exchange);
        http.start();
        return http.getAddress().getPort();
    }

    public synchronized void stop() {
        if (http == null) return;
        http.stop(0);
        pool.shutdownNow();
        http = null;
    }

    public synchronized int port() { return http == null ? -1 : http.getAddress().getPort(); }

    /** The base URL the app should use, ending with "/". */
    public String baseUrl() { return "http://" + http.getAddress().getHostString() + ":" + port() + "/"; }

    /** From now on, calls that need a login and carry this token get HTTP 401 {"status":4000}. */
    public void expireToken(String token) { synchronized (store) { store.expired.add(strip(token)); } }

    /** Logs in as with the id token "test-id-token:<email>" and returns the new access token. */
    public String tokenFor(String email) {
        synchronized (store) { return store.login("test-id-token:" + email).get("access_token").getAsString(); }
    }

    /** Texts posted to v2/feedback (Api.postContent). */
    public List<String> postedContents() { synchronized (store) { return new ArrayList<>(store.contents); } }

    /** FCM tokens posted to v2/notification. */
    public List<String> fcmTokens() { synchronized (store) { return new ArrayList<>(store.fcmTokens); } }

    public static void main(String[] args) throws IOException {
        StubServer s = new StubServer();
        s.start(args.length > 0 ? Integer.parseInt(args[0]) : 0, args.length > 1 ? args[1] : "127.0.0.1");
        System.out.println(s.baseUrl());
    }

    // ---------------------------------------------------------------- HTTP
    private static String strip(String t) {
        if (t == null || t.isBlank()) return null;
        t = t.trim();
        return t.regionMatches(true, 0, "Bearer ", 0, 7) ? t.substring(7).trim() : t;
    }

    private void exchange(HttpExchange ex) throws IOException {
        int code = 200;
        byte[] out;
        String type = "application/json; charset=utf-8";
        try {
            // From the raw target, so "//files/x" (base URL + "/" + path) is not read as an authority.
            String raw = ex.getRequestURI().toString().replaceFirst("^[a-zA-Z]+://[^/]*", "").replaceFirst("[?#].*$", "");
            String p = URLDecoder.decode(raw.replace("+", "%2B"), StandardCharsets.UTF_8).replaceAll("/+", "/").replaceAll("^/|/$", "");
            String method = ex.getRequestMethod();
            Req r = new Req();
            r.token = strip(ex.getRequestHeaders().getFirst("Authorization"));
            parseQuery(ex.getRequestURI().getRawQuery(), r.query);
            byte[] body = ex.getRequestBody().readAllBytes();
            parseBody(ex.getRequestHeaders().getFirst("Content-Type"), body, r);
            Store st = store;
            synchronized (st) {
                if (method.equals("GET") && (p.startsWith("files/") || p.startsWith("mc2/avatars/"))) {
                    out = st.file(p);
                    type = p.endsWith(".png") ? "image/png" : p.endsWith(".jpg") ? "image/jpeg" : "application/octet-stream";
                } else {
                    out = GSON.toJson(dispatch(method, p, r)).getBytes(StandardCharsets.UTF_8);
                }
            }
        } catch (ApiError e) {
            code = e.http;
            out = GSON.toJson(env(e.status, e.getMessage(), null)).getBytes(StandardCharsets.UTF_8);
        } catch (RuntimeException e) {
            code = 500;
            out = GSON.toJson(env(500, "server error: " + e, null)).getBytes(StandardCharsets.UTF_8);
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, out.length == 0 ? -1 : out.length);
        try (OutputStream os = ex.getResponseBody()) { os.write(out); }
    }

    private JsonElement dispatch(String method, String p, Req r) {
        String[] segs = p.split("/");
        for (Route rt : routes) {
            if (!rt.method.equals(method) || rt.segs.length != segs.length) continue;
            boolean ok = true;
            for (int i = 0; i < segs.length && ok; i++) {
                if (rt.segs[i].startsWith("{")) r.path.put(rt.segs[i].substring(1, rt.segs[i].length() - 1), segs[i]);
                else ok = rt.segs[i].equals(segs[i]);
            }
            if (!ok) { r.path.clear(); continue; }
            if (rt.auth) store.uid(r.token, true);
            return rt.h.handle(r);
        }
        throw new ApiError(404, 404, "not found");
    }

    private static void parseQuery(String raw, Map<String, String> into) {
        if (raw == null || raw.isEmpty()) return;
        for (String kv : raw.split("&")) {
            int eq = kv.indexOf('=');
            String k = eq < 0 ? kv : kv.substring(0, eq), v = eq < 0 ? "" : kv.substring(eq + 1);
            into.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
    }

    private static void parseBody(String ct, byte[] body, Req r) {
        if (ct == null || body.length == 0) return;
        String lc = ct.toLowerCase(Locale.ROOT);
        if (lc.startsWith("application/json")) {
            try {
                JsonElement e = JsonParser.parseString(new String(body, StandardCharsets.UTF_8));
                if (e.isJsonObject()) r.json = e.getAsJsonObject();
            } catch (RuntimeException e) { throw new ApiError(400, 400, "bad json"); }
        } else if (lc.startsWith("application/x-www-form-urlencoded")) {
            parseQuery(new String(body, StandardCharsets.UTF_8), r.fields);
        } else if (lc.startsWith("multipart/form-data")) {
            Matcher bm = Pattern.compile("boundary=\"?([^\";]+)\"?").matcher(ct);
            if (!bm.find()) throw new ApiError(400, 400, "no multipart boundary");
            // ISO-8859-1 maps every byte to one char, so file bytes survive the round trip.
            String s = new String(body, StandardCharsets.ISO_8859_1), d = "--" + bm.group(1);
            int i = s.indexOf(d);
            while (i >= 0 && !s.startsWith("--", i + d.length())) {
                int start = i + d.length(), next = s.indexOf(d, start);
                if (next < 0) break;
                String part = s.substring(start, next);
                int h = part.indexOf("\r\n\r\n");
                if (h >= 0) {
                    String head = part.substring(0, h), val = part.substring(h + 4, part.length() - (part.endsWith("\r\n") ? 2 : 0));
                    String name = attr(head, "name"), file = attr(head, "filename");
                    if (name != null && file != null) { r.files.put(name, val.getBytes(StandardCharsets.ISO_8859_1)); r.fileNames.put(name, file); }
                    else if (name != null) r.fields.put(name, new String(val.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
                }
                i = next;
            }
        }
    }

    private static String attr(String head, String key) {
        Matcher m = Pattern.compile("[; ]" + key + "=\"([^\"]*)\"").matcher(head);
        return m.find() ? m.group(1) : null;
    }

    // ---------------------------------------------------------------- envelopes
    static JsonObject env(int status, String message, JsonElement data) {
        JsonObject o = new JsonObject();
        o.addProperty("status", status);
        o.addProperty("message", message);
        if (data != null) o.add("data", data);
        return o;
    }
    static JsonObject ok(JsonElement data) { return env(200, "ok", data); }
    static JsonObject list(List<JsonObject> items) { return ok(arr(items)); }
    /** ResponseDataList: a page (1-based "page", size "num", default 20) of the items. */
    static JsonObject paged(List<JsonObject> all, Req r) {
        int num = Math.max(1, r.i("num", 20)), page = Math.max(1, r.i("page", 1));
        int from = Math.min((page - 1) * num, all.size()), to = Math.min(from + num, all.size());
        JsonObject d = new JsonObject();
        d.add("items", arr(all.subList(from, to)));
        d.addProperty("has_next", to < all.size());
        d.addProperty("next_page", to < all.size() ? page + 1 : page);
        return ok(d);
    }

    private void route(String method, String path, boolean auth, Handler h) { routes.add(new Route(method, path.split("/"), auth, h)); }
    private void get(String path, Handler h) { route("GET", path, false, h); }
    private long uid(Req r) { return store.uid(r.token, false); }
    private long me(Req r) { return store.uid(r.token, true); }
    private static JsonObject okBase(JsonObject o) { return ok(base(num(o, "id"), str(o, "uuid"))); }
    private int idParam(Req r, String k) {
        try { return Integer.parseInt(r.s(k)); } catch (NumberFormatException e) { throw new ApiError(404, 404, "not found"); }
    }

    // ---------------------------------------------------------------- endpoints
    private void routes() {
        // ---- skins
        get("v3/skins/page", r -> paged(store.sets.stream().map(store::set).collect(Collectors.toList()), r));
        get("v3/skins/search", r -> list(store.findSkins(null, r.s("q"), r.s("sort_by")).stream().limit(50).map(k -> store.skin(k, uid(r))).collect(Collectors.toList())));
        get("v3/skins/set/{uuid}", r -> {
            found(store.sets.stream().filter(s -> r.s("uuid").equals(str(s, "uuid"))).findFirst().orElse(null), "skin set");
            return paged(store.findSkins(r.s("uuid"), null, r.s("sort_by")).stream().map(k -> store.skin(k, uid(r))).collect(Collectors.toList()), r);
        });
        get("v3/skin/{uuid}", r -> ok(store.skin(store.skin(r.s("uuid")), uid(r))));
        get("v3/skin/{uuid}/related", r -> {
            JsonObject k = store.skin(r.s("uuid"));
            return list(store.findSkins(null, null, "most_downloaded").stream().filter(o -> o != k)
                    .sorted(Comparator.comparing(o -> !Objects.equals(str(o, "_set"), str(k, "_set"))))
                    .limit(10).map(o -> store.skin(o, uid(r))).collect(Collectors.toList()));
        });
        route("POST", "v3/skin/{uuid}/like", true, r -> likeAction("skin:", store.skin(r.s("uuid")), r, true));
        route("DELETE", "v3/skin/{uuid}/unlike", true, r -> likeAction("skin:", store.skin(r.s("uuid")), r, false));
        route("PUT", "v3/skin/{uuid}/downloaded", false, r -> counted(store.skin(r.s("uuid")), "download_num"));
        get("v3/skin/{uuid}/comments", r -> comments("skin:" + str(store.skin(r.s("uuid")), "uuid"), r));
        route("POST", "v3/skin/{uuid}/comment", true, r -> ok(store.comment(store.addComment("skin:" + str(store.skin(r.s("uuid")), "uuid"), me(r), r.s("text")))));

        // ---- featured lists and their "see all" pages
        get("v3/featured/1", r -> ok(store.featured(1, uid(r))));
        get("v3/featured/4", r -> ok(store.featured(4, uid(r))));
        get("v3/featured/{which}/{section}/items", r -> {
            List<JsonObject> all = store.sectionAll(store.section(idParam(r, "which"), idParam(r, "section")), uid(r));
            return r.query.containsKey("page") || r.query.containsKey("num") ? paged(all, r) : list(all);
        });

        // ---- mod items
        get("v3/item/{uuid}", r -> ok(store.mod(store.mod(r.s("uuid")), uid(r))));
        get("v1/item/{id}", r -> ok(store.mod(store.modById(idParam(r, "id")), uid(r))));
        get("v3/item/{uuid}/related", r -> {
            JsonObject m = store.mod(r.s("uuid"));
            return list(store.findMods(null, null, null, "most_downloaded").stream().filter(o -> o != m)
                    .sorted(Comparator.comparing(o -> num(o, "cat_id") != num(m, "cat_id")))
                    .limit(10).map(o -> store.mod(o, uid(r))).collect(Collectors.toList()));
        });
        route("PUT", "v3/item/{uuid}/downloaded", false, r -> counted(store.mod(r.s("uuid")), "download_num"));
        route("POST", "v3/item/{uuid}/installed", false, r -> {
            JsonObject m = store.mod(r.s("uuid"));
            long uid = uid(r);
            if (uid != 0) store.installed.computeIfAbsent(uid, k -> new LinkedHashSet<>()).add(str(m, "uuid"));
            inc(m, "install_num", 1);
            return okBase(m);
        });
        route("POST", "v3/item/{uuid}/like", true, r -> likeAction("item:", store.mod(r.s("uuid")), r, true));
        route("DELETE", "v3/item/{uuid}/like", true, r -> likeAction("item:", store.mod(r.s("uuid")), r, false));
        route("POST", "v3/item/{uuid}/rate", true, r -> {
            JsonObject m = store.mod(r.s("uuid"));
            double score = Double.parseDouble(Objects.requireNonNullElse(r.s("score"), "0"));
            if (score < 0.5 || score > 5) throw new ApiError(400, 4006, "score must be 1..5");
            store.rate(m, me(r), (int) Math.round(score));
            return okBase(m);
        });
        get("v3/item/{uuid}/comments", r -> comments("item:" + str(store.mod(r.s("uuid")), "uuid"), r));
        route("POST", "v3/item/{uuid}/comment", true, r -> ok(store.comment(store.addComment("item:" + str(store.mod(r.s("uuid")), "uuid"), me(r), r.s("text")))));
        get("v3/items/search", r -> {
            Integer cat = has(r.s("cate_id")) ? r.i("cate_id", 0) : null;
            return list(store.findMods(cat, null, r.s("q"), r.s("sort_by")).stream().limit(50).map(m -> store.mod(m, uid(r))).collect(Collectors.toList()));
        });
        get("v3/tag/{uuid}/items", r -> paged(store.findMods(null, r.s("uuid"), null, r.s("sort_by")).stream().map(m -> store.mod(m, uid(r))).collect(Collectors.toList()), r));
        get("v3/{id}/items", r -> paged(store.findMods(idParam(r, "id"), null, null, r.s("sort_by")).stream().map(m -> store.mod(m, uid(r))).collect(Collectors.toList()), r));
        get("v3/user/{id}/installed_items", r -> {
            List<String> uuids = new ArrayList<>(store.installed.getOrDefault((long) idParam(r, "id"), new LinkedHashSet<>()));
            Collections.reverse(uuids);
            return paged(uuids.stream().map(store.mods::get).filter(Objects::nonNull).map(m -> store.mod(m, uid(r))).collect(Collectors.toList()), r);
        });

        // ---- requests
        get("v1/requests", r -> {
            String sort = r.s("sort");
            String by = sort == null ? "newest" : sort.equals("popular") || sort.equals("top") || sort.equals("most_followed") ? "most_followed" : sort;
            return paged(store.requests.values().stream().sorted(order(by, "follow_num", "follow_num", "created_at"))
                    .map(q -> store.request(q, uid(r))).collect(Collectors.toList()), r);
        });
        get("v2/request/{id}", r -> ok(store.request(store.request(idParam(r, "id")), uid(r))));
        get("v1/request/{id}/comments", r -> comments("req:" + num(store.request(idParam(r, "id")), "id"), r));
        route("POST", "v1/request/{id}/comment", true, r -> {
            JsonObject c = store.addComment("req:" + num(store.request(idParam(r, "id")), "id"), me(r), r.s("text"));
            return ok(base(num(c, "id"), null));
        });
        route("POST", "v1/request/{id}/follow", true, r -> follow(r, true));
        route("DELETE", "v1/request/{id}/follow", true, r -> follow(r, false));
        route("GET", "v1/my_requests", true, r -> {
            long me = me(r);
            String type = Objects.requireNonNullElse(r.s("type"), "all");
            JsonObject d = new JsonObject();
            List<JsonObject> all = store.requests.values().stream().sorted(order("newest", "", "", "created_at")).collect(Collectors.toList());
            if (!type.equals("followed"))
                d.add("owned", arr(all.stream().filter(q -> num(q, "_owner") == me).map(q -> store.request(q, me)).collect(Collectors.toList())));
            if (!type.equals("owned") && !type.equals("mine"))
                d.add("followed", arr(all.stream().filter(q -> store.liked("req:" + num(q, "id"), me)).map(q -> store.request(q, me)).collect(Collectors.toList())));
            return ok(d);
        });
        route("POST", "v1/request", true, r -> {
            if (!has(r.s("title"))) throw new ApiError(400, 4005, "title is required");
            JsonObject q = new JsonObject();
            q.addProperty("id", store.requests.keySet().stream().mapToInt(Integer::intValue).max().orElse(0) + 1);
            q.addProperty("title", r.s("title"));
            q.addProperty("text", Objects.requireNonNullElse(r.s("text"), ""));
            q.addProperty("type", r.i("type", 0));
            q.addProperty("state", 1);
            q.addProperty("follow_num", 0);
            q.addProperty("created_at", store.nowSec());
            q.addProperty("_owner", me(r));
            store.requests.put(num(q, "id"), q);
            return ok(store.request(q, me(r)));
        });

        // ---- collections
        get("v2/collections", r -> {
            Long owner = has(r.s("user_id")) ? (long) r.i("user_id", 0) : null;
            return paged(store.findCols(owner, r.s("sort"), uid(r)).stream().map(c -> store.col(c, uid(r))).collect(Collectors.toList()), r);
        });
        get("v2/user/{id}/collections", r -> paged(store.findCols((long) idParam(r, "id"), r.s("sort"), uid(r)).stream().map(c -> store.col(c, uid(r))).collect(Collectors.toList()), r));
        get("v3/collection/import", r -> {
            String t = Objects.requireNonNullElse(r.s("token"), "");
            JsonObject c = found(store.cols.values().stream().filter(x -> t.equals(str(x, "_token")) || t.equals(str(x, "uuid"))).findFirst().orElse(null), "collection");
            JsonObject d = new JsonObject();
            d.addProperty("id", num(c, "id"));
            d.addProperty("name", str(c, "name"));
            d.add("created_by", store.user(num(c, "_owner"), false));
            d.addProperty("created", date((long) (dbl(c, "created_at") * 1000)));
            d.add("items", arr(store.modsOf(c, uid(r))));
            return ok(d);
        });
        get("v3/collection/{uuid}", r -> ok(store.col(store.col(r.s("uuid")), uid(r))));
        get("v2/collection/new/{id}", r -> {
            int id = idParam(r, "id");
            return ok(store.col(found(store.cols.values().stream().filter(c -> num(c, "id") == id).findFirst().orElse(null), "collection"), uid(r)));
        });
        route("POST", "v3/collection/{uuid}/clone", false, r -> counted(store.col(r.s("uuid")), "get_num"));
        route("POST", "v3/collection/{uuid}/share", false, r -> counted(store.col(r.s("uuid")), "share_num"));
        route("POST", "v3/collection/{uuid}/like", true, r -> likeAction("col:", store.col(r.s("uuid")), r, true));
        route("DELETE", "v3/collection/{uuid}/like", true, r -> likeAction("col:", store.col(r.s("uuid")), r, false));
        get("v3/collection/{uuid}/comments", r -> comments("col:" + str(store.col(r.s("uuid")), "uuid"), r));
        route("POST", "v3/collection/{uuid}/comment", true, r -> ok(store.comment(store.addComment("col:" + str(store.col(r.s("uuid")), "uuid"), me(r), r.s("text")))));
        route("POST", "v3/collection", true, r -> {
            if (!has(r.s("name"))) throw new ApiError(400, 4005, "name is required");
            JsonObject c = new JsonObject();
            c.addProperty("id", store.cols.values().stream().mapToInt(x -> num(x, "id")).max().orElse(0) + 1);
            c.addProperty("uuid", UUID.randomUUID().toString());
            c.addProperty("created_at", store.nowSec());
            c.addProperty("_owner", me(r));
            c.addProperty("_token", "share-" + UUID.randomUUID().toString().substring(0, 8));
            c.addProperty("has_public", false);
            c.add("_data", new JsonArray());
            editCollection(c, r);
            store.cols.put(str(c, "uuid"), c);
            return okBase(c);
        });
        route("PUT", "v3/collection/{uuid}", true, r -> okBase(editCollection(own(store.col(r.s("uuid")), r), r)));
        route("DELETE", "v3/collection/{uuid}", true, r -> {
            JsonObject c = own(store.col(r.s("uuid")), r);
            store.cols.remove(str(c, "uuid"));
            return okBase(c);
        });

        // ---- account
        route("POST", "v3/token_refresh", false, r -> ok(store.refreshToken(r.token != null ? r.token : r.s("refresh_token"))));
        route("POST", "v2/user/login/with_google", false, r -> ok(store.login(r.s("id_token"))));
        get("v2/user/{id}", r -> ok(found(store.user(idParam(r, "id"), false), "user")));
        route("POST", "v2/user/me", true, r -> {
            long me = me(r);
            JsonObject u = store.users.get(me);
            for (String k : new String[]{"mc_username", "mc_realm", "mc_server", "display_name", "discord_id", "avatar_path"})
                if (r.fields.containsKey(k)) u.addProperty(k, r.fields.get(k));
            if (r.files.containsKey("avatar")) u.addProperty("avatar_path", upload(r, "avatar", "files/avatars/u" + me));
            return ok(store.user(me, true));
        });
        route("POST", "v3/user/me/cover", true, r -> {
            long me = me(r);
            if (!r.files.containsKey("cover")) throw new ApiError(400, 4005, "cover is required");
            store.users.get(me).addProperty("cover_path", upload(r, "cover", "files/covers/u" + me));
            return ok(store.user(me, true));
        });
        route("POST", "v2/notification", false, r -> {
            if (!has(r.s("token"))) throw new ApiError(400, 4005, "token is required");
            store.fcmTokens.add(r.s("token"));
            long uid = uid(r);
            if (uid != 0) store.users.get(uid).addProperty("_fcm", r.s("token"));
            return ok(base(uid, null));
        });
        route("POST", "v2/feedback", false, r -> {
            if (!has(r.s("content"))) throw new ApiError(400, 4005, "content is required");
            store.contents.add(r.s("content"));
            return ok(base(store.contents.size(), null));
        });

        // ---- support chat (one conversation per user, with the admin)
        route("GET", "v2/conversation/admin", true, r -> ok(store.convView(store.conv(me(r)), Math.max(1, r.i("page", 1)), Math.max(1, r.i("num", 20)))));
        route("GET", "v2/conversation/{cid}/messages/from/{ts}", true, r -> {
            long t = parseTime(r.s("ts"));
            return list(conv(r).msgs.stream().filter(m -> m.get("_ts").getAsLong() > t).map(store::message).collect(Collectors.toList()));
        });
        route("POST", "v2/conversation/{cid}/messages", true, r -> {
            if (!has(r.s("message"))) throw new ApiError(400, 4005, "message is required");
            JsonObject m = store.newMessage(me(r), r.s("message"), System.currentTimeMillis());
            conv(r).msgs.add(0, m);
            return ok(store.message(m));
        });
        route("PUT", "v2/conversation/{cid}/messages/{mid}/read", true, r -> {
            Store.Conv c = conv(r);
            JsonObject m = message(c, idParam(r, "mid"));
            c.read.merge(me(r), m.get("_ts").getAsLong(), Math::max);
            return ok(base(num(m, "id"), null));
        });
        route("DELETE", "v2/support/{mid}", true, r -> {
            Store.Conv c = store.conv(me(r));
            JsonObject m = message(c, idParam(r, "mid"));
            c.msgs.remove(m);
            return ok(base(num(m, "id"), null));
        });
    }

    // ---------------------------------------------------------------- endpoint helpers
    private JsonObject likeAction(String prefix, JsonObject o, Req r, boolean on) {
        String key = prefix + (o.has("uuid") ? str(o, "uuid") : String.valueOf(num(o, "id")));
        inc(o, "like_num", store.like(key, me(r), on));
        return okBase(o);
    }
    private JsonObject follow(Req r, boolean on) {
        JsonObject q = store.request(idParam(r, "id"));
        inc(q, "follow_num", store.like("req:" + num(q, "id"), me(r), on));
        return okBase(q);
    }
    private static JsonObject counted(JsonObject o, String key) {
        inc(o, key, 1);
        return okBase(o);
    }
    private JsonObject comments(String key, Req r) {
        return paged(store.comments.getOrDefault(key, List.of()).stream().map(store::comment).collect(Collectors.toList()), r);
    }
    private JsonObject own(JsonObject c, Req r) {
        if (num(c, "_owner") != me(r)) throw new ApiError(403, 4003, "not the owner");
        return c;
    }
    /** Applies the fields of a collection create/update body (name, description, tags, data, images, has_public). */
    private JsonObject editCollection(JsonObject c, Req r) {
        for (String k : new String[]{"name", "description", "tags"}) if (r.json.has(k)) c.add(k, r.json.get(k));
        if (r.json.has("has_public")) c.addProperty("has_public", r.json.get("has_public").getAsBoolean());
        if (r.json.has("data")) c.add("_data", store.resolveItems(r.json.get("data")));
        if (r.json.has("images") && r.json.get("images").isJsonArray()) c.add("images", r.json.getAsJsonArray("images"));
        c.addProperty("updated_at", store.nowSec());
        return c;
    }
    private Store.Conv conv(Req r) {
        Store.Conv c = store.conv(me(r));
        if (idParam(r, "cid") != c.id) throw new ApiError(404, 404, "conversation not found");
        return c;
    }
    private static JsonObject message(Store.Conv c, int id) {
        return found(c.msgs.stream().filter(m -> num(m, "id") == id).findFirst().orElse(null), "message");
    }
    /** Keeps an uploaded file part and returns the path it is served under. */
    private String upload(Req r, String part, String prefix) {
        String name = Objects.requireNonNullElse(r.fileNames.get(part), "");
        String path = prefix + "-" + store.nextId() + (name.contains(".") ? name.substring(name.lastIndexOf('.')) : ".jpg");
        store.files.put(path, r.files.get(part));
        return path;
    }
}
