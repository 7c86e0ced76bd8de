// Stand-in for the app's own HTTP server (which cannot be had), used by the tests and the start command:
// the in-memory data behind StubServer, seeded from seed.json. Every answer is computed from this state.
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import javax.imageio.ImageIO;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.*;
import java.util.function.Predicate;
import java.util.stream.Collectors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

final class Store {
    /** An error answer: HTTP code plus the status and message of the envelope. */
    static final class ApiError extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final int http, status;
        ApiError(int http, int status, String message) { super(message); this.http = http; this.status = status; }
    }

    static final class Conv {
        int id; long uid, created;
        final List<JsonObject> msgs = new ArrayList<>(); // newest first
        final Map<Long, Long> read = new HashMap<>();
    }

    final long now0 = System.currentTimeMillis();
    final Map<Long, JsonObject> users = new LinkedHashMap<>();
    final Map<String, Long> access = new HashMap<>(), refresh = new HashMap<>();
    final Set<String> expired = new HashSet<>();
    final Map<String, JsonObject> mods = new LinkedHashMap<>(), skins = new LinkedHashMap<>(), cols = new LinkedHashMap<>();
    final Map<Integer, JsonObject> requests = new LinkedHashMap<>();
    final List<JsonObject> sets = new ArrayList<>(), tags = new ArrayList<>();
    final Map<String, List<JsonObject>> comments = new HashMap<>();   // "item:uuid", "skin:uuid", "col:uuid", "req:id"
    final Map<String, Set<Long>> likes = new HashMap<>();             // same keys; for "req:id" the followers
    final Map<String, Map<Long, Integer>> rates = new HashMap<>();    // item uuid -> user -> stars
    final Map<Long, LinkedHashSet<String>> installed = new HashMap<>();
    final Map<Long, Conv> convs = new HashMap<>();
    final Map<String, byte[]> files = new HashMap<>();
    final List<String> fcmTokens = new ArrayList<>(), contents = new ArrayList<>();
    final JsonArray home, skinHome;
    final long adminId;
    final String welcome;
    private final SecureRandom random = new SecureRandom();
    private int seq = 1000;

    Store() {
        JsonObject s;
        try (var in = Store.class.getResourceAsStream("seed.json")) {
            if (in == null) throw new IllegalStateException("stubs/server/seed.json not on the class path");
            s = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (IOException e) { throw new IllegalStateException(e); }
        adminId = s.get("admin").getAsLong();
        welcome = s.get("welcome").getAsString();
        home = s.getAsJsonArray("home");
        skinHome = s.getAsJsonArray("skin_home");
        for (JsonObject u : objs(s, "users")) users.put(u.get("id").getAsLong(), u);
        tags.addAll(objs(s, "tags"));
        sets.addAll(objs(s, "sets"));
        for (JsonObject m : objs(s, "mods")) {
            String uuid = str(m, "uuid");
            stamp(m, "created_at", "last_update_at");
            String img = "files/images/" + uuid + ".png";
            int color = color(m);
            files.put(img, png(color, false));
            m.add("image_files", arr(img));
            JsonArray r = m.has("_rate") ? m.getAsJsonArray("_rate") : new JsonArray();
            JsonObject info = new JsonObject();
            for (int i = 1; i <= 5; i++) info.addProperty("" + i, i <= r.size() ? r.get(i - 1).getAsInt() : 0);
            m.add("rate_info", info);
            avg(m);
            if (m.has("file_list")) for (JsonElement f : m.getAsJsonArray("file_list")) {
                String path = str(f.getAsJsonObject(), "path");
                files.put(path, path.endsWith(".png") ? png(color, true) : zip(str(m, "name"), num(m, "cat_id")));
            }
            mods.put(uuid, m);
        }
        for (JsonObject k : objs(s, "skins")) {
            String uuid = str(k, "uuid"), path = "files/skins/" + uuid + ".png";
            stamp(k, "_created");
            files.put(path, png(color(k), true));
            k.add("preview_files", arr(path));
            JsonObject f = new JsonObject();
            f.addProperty("name", str(k, "name"));
            f.addProperty("path", path);
            JsonArray fl = new JsonArray();
            fl.add(f);
            k.add("file_list", fl);
            k.addProperty("file", path);
            skins.put(uuid, k);
        }
        for (JsonObject c : objs(s, "collections")) { stamp(c, "created_at", "updated_at"); cols.put(str(c, "uuid"), c); }
        for (JsonObject r : objs(s, "requests")) { stamp(r, "created_at"); requests.put(num(r, "id"), r); }
        for (JsonObject c : objs(s, "comments"))
            addComment(str(c, "on"), c.get("by").getAsLong(), str(c, "text"));
    }

    // ---------------------------------------------------------------- helpers
    static List<JsonObject> objs(JsonObject o, String key) {
        List<JsonObject> l = new ArrayList<>();
        if (o.has(key)) for (JsonElement e : o.getAsJsonArray(key)) l.add(e.getAsJsonObject());
        return l;
    }
    static String str(JsonObject o, String k) { JsonElement e = o.get(k); return e == null || e.isJsonNull() ? null : e.getAsString(); }
    static int num(JsonObject o, String k) { JsonElement e = o.get(k); return e == null || e.isJsonNull() ? 0 : e.getAsInt(); }
    static double dbl(JsonObject o, String k) { JsonElement e = o.get(k); return e == null || e.isJsonNull() ? 0 : e.getAsDouble(); }
    static void inc(JsonObject o, String k, int d) { o.addProperty(k, Math.max(0, num(o, k) + d)); }
    static JsonArray arr(String... v) { JsonArray a = new JsonArray(); for (String s : v) a.add(s); return a; }
    static JsonArray arr(Collection<JsonObject> v) { JsonArray a = new JsonArray(); v.forEach(a::add); return a; }
    static JsonObject base(long id, String uuid) { JsonObject o = new JsonObject(); o.addProperty("id", id); o.addProperty("uuid", uuid); return o; }
    static boolean has(String s) { return s != null && !s.isBlank(); }
    long nowSec() { return System.currentTimeMillis() / 1000; }
    int nextId() { return ++seq; }

    private void stamp(JsonObject o, String... keys) {
        // Seeded times are not fixed: each one is the process start minus "_age_h" hours, so an
        // _age_h of 2 gives now0/1000 − 7200 seconds, and the same seed gives different times on
        // each run.
        long t = now0 / 1000 - Math.round(dbl(o, "_age_h") * 3600);
        for (String k : keys) o.addProperty(k, t);
    }
    private static int color(JsonObject o) { String c = str(o, "_color"); return c == null ? 0x9E9E9E : Integer.parseInt(c.substring(1), 16); }

    /** A copy without the keys that start with "_" (kept by the server only). */
    static JsonObject pub(JsonObject o) {
        JsonObject c = new JsonObject();
        for (var e : o.entrySet()) if (!e.getKey().startsWith("_")) c.add(e.getKey(), e.getValue().deepCopy());
        return c;
    }

    static String date(long millis) {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.S", Locale.US);
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        return f.format(new Date(millis));
    }
    /** Reads a time given as in date(), or as epoch seconds or milliseconds. */
    static long parseTime(String s) {
        try {
            SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.S", Locale.US);
            f.setTimeZone(TimeZone.getTimeZone("UTC"));
            return f.parse(s).getTime();
        } catch (Exception ignore) { }
        try {
            double d = Double.parseDouble(s);
            // A number below 9999999999 is taken as seconds and multiplied by 1000, so 1700000000
            // becomes 1700000000000 ms; a larger number is taken as milliseconds already.
            return (long) (d < 9999999999L ? d * 1000 : d);
        } catch (Exception e) { throw new ApiError(400, 400, "bad timestamp"); }
    }

    static Comparator<JsonObject> order(String sort, String likeKey, String countKey, String timeKey) {
        String s = sort == null ? "" : sort;
        String key = switch (s) {
            case "most_liked", "top-like", "popular" -> likeKey;
            case "most_downloaded", "top-down", "most_followed" -> countKey;
            default -> timeKey;
        };
        Comparator<JsonObject> c = Comparator.comparingDouble(o -> -dbl(o, key));
        return s.equals("oldest") ? c.reversed() : c;
    }

    // ---------------------------------------------------------------- auth
    /** The user the token belongs to; 0 when optional and absent, unknown or expired. */
    long uid(String token, boolean required) {
        // Access tokens here never expire with time. A token counts as expired only after
        // refreshToken has been called with it, and from then on a required call answers 4000.
        Long id = token == null ? null : access.get(token);
        if (id == null) {
            if (required) throw new ApiError(401, 4001, token == null ? "login required" : "invalid token");
            return 0;
        }
        if (expired.contains(token)) {
            if (required) throw new ApiError(401, 4000, "token expired");
            return 0;
        }
        return id;
    }

    private String newToken(String prefix) {
        byte[] b = new byte[12];
        random.nextBytes(b);
        StringBuilder sb = new StringBuilder(prefix);
        for (byte x : b) sb.append(String.format("%02x", x));
        return sb.toString();
    }

    /** Google login: "test-id-token:<email>[:<display name>]", or a JWT whose payload holds email (unverified). */
    JsonObject login(String idToken) {
        String email = null, name = null, picture = null;
        if (idToken != null && idToken.startsWith("test-id-token:")) {
            // The value after the 14-character "test-id-token:" prefix is split once at ':', so a
            // display name may itself contain colons.
            String[] p = idToken.substring(14).split(":", 2);
            email = p[0];
            name = p.length > 1 ? p[1] : null;
        } else if (idToken != null && idToken.split("\\.").length == 3) {
            try {
                JsonObject claims = JsonParser.parseString(new String(Base64.getUrlDecoder().decode(idToken.split("\\.")[1]), StandardCharsets.UTF_8)).getAsJsonObject();
                email = str(claims, "email");
                name = str(claims, "name");
                picture = str(claims, "picture");
            } catch (Exception ignore) { }
        }
        if (!has(email) || !email.contains("@")) throw new ApiError(400, 4002, "invalid id token");
        final String mail = email;
        JsonObject u = users.values().stream().filter(x -> mail.equalsIgnoreCase(str(x, "_email"))).findFirst().orElse(null);
        if (u == null) {
            // A new user's id is one above the largest id held, so a store with users 1, 2 and 7
            // gives the new user id 8.
            long id = users.keySet().stream().mapToLong(Long::longValue).max().orElse(0) + 1;
            u = new JsonObject();
            u.addProperty("id", id);
            u.addProperty("_email", email);
            u.addProperty("display_name", has(name) ? name : email.substring(0, email.indexOf('@')));
            if (picture != null) u.addProperty("photo_url", picture);
            users.put(id, u);
        }
        long id = u.get("id").getAsLong();
        String at = newToken("at-"), rt = newToken("rt-");
        access.put(at, id);
        refresh.put(rt, id);
        u.addProperty("_at", at);
        u.addProperty("_rt", rt);
        return user(id, true);
    }

    /** New access token for the user of the given access token (even expired) or refresh token. */
    JsonObject refreshToken(String token) {
        Long id = token == null ? null : access.containsKey(token) ? access.get(token) : refresh.get(token);
        if (id == null) throw new ApiError(401, 4001, "invalid token");
        JsonObject u = users.get(id);
        if (access.containsKey(token)) expired.add(token);
        String at = newToken("at-");
        access.put(at, id);
        u.addProperty("_at", at);
        return user(id, true);
    }

    // ---------------------------------------------------------------- views
    JsonObject user(long id, boolean withTokens) {
        JsonObject u = users.get(id);
        if (u == null) return null;
        JsonObject o = pub(u);
        // The provider is always the fixed "Google", whatever token the login came from.
        o.addProperty("provider", "Google");
        int count = 0, likesSum = 0, shares = 0, gets = 0;
        for (JsonObject c : cols.values()) {
            if (num(c, "_owner") != id) continue;
            count++;
            likesSum += num(c, "like_num");
            shares += num(c, "share_num");
            gets += num(c, "get_num");
        }
        o.addProperty("collection_count", count);
        o.addProperty("collection_likes", likesSum);
        o.addProperty("collection_shares", shares);
        o.addProperty("collection_gets", gets);
        if (withTokens) {
            o.addProperty("access_token", str(u, "_at"));
            o.addProperty("refresh_token", str(u, "_rt"));
        }
        return o;
    }

    boolean liked(String key, long uid) { return uid != 0 && likes.getOrDefault(key, Set.of()).contains(uid); }

    JsonObject mod(JsonObject m, long uid) {
        JsonObject o = pub(m);
        o.addProperty("liked", liked("item:" + str(m, "uuid"), uid));
        o.addProperty("comment_num", comments.getOrDefault("item:" + str(m, "uuid"), List.of()).size());
        Integer r = rates.getOrDefault(str(m, "uuid"), Map.of()).get(uid);
        o.addProperty("rated", r == null || uid == 0 ? 0 : r);
        return o;
    }
    JsonObject skin(JsonObject k, long uid) {
        JsonObject o = pub(k);
        o.addProperty("liked", liked("skin:" + str(k, "uuid"), uid));
        o.addProperty("comment_num", comments.getOrDefault("skin:" + str(k, "uuid"), List.of()).size());
        return o;
    }
    JsonObject set(JsonObject set) {
        JsonObject o = pub(set);
        List<String> previews = findSkins(str(set, "uuid"), null, "newest").stream()
                .map(k -> k.getAsJsonArray("preview_files").get(0).getAsString()).limit(4).collect(Collectors.toList());
        if (!previews.isEmpty()) o.addProperty("thumbnail", previews.get(0));
        o.add("preview_files", arr(previews.toArray(new String[0])));
        return o;
    }
    List<JsonObject> modsOf(JsonObject col, long uid) {
        List<JsonObject> l = new ArrayList<>();
        if (col.has("_data")) for (JsonElement e : col.getAsJsonArray("_data")) {
            JsonObject m = mods.get(e.getAsString());
            if (m != null) l.add(mod(m, uid));
        }
        return l;
    }
    JsonObject col(JsonObject c, long uid) {
        JsonObject o = pub(c);
        List<JsonObject> items = modsOf(c, uid);
        // cache_id and state are always the fixed value 0 in every collection view.
        o.addProperty("cache_id", 0);
        o.addProperty("state", 0);
        o.addProperty("liked", liked("col:" + str(c, "uuid"), uid));
        o.add("items", arr(items));
        o.addProperty("item_num", items.size());
        o.add("created_by", user(num(c, "_owner"), false));
        if (!o.has("images") || o.getAsJsonArray("images").isEmpty()) {
            JsonArray imgs = new JsonArray();
            for (JsonObject m : items) imgs.add(m.getAsJsonArray("image_files").get(0));
            o.add("images", imgs);
        }
        if (!o.has("cover_path") && !o.getAsJsonArray("images").isEmpty()) o.add("cover_path", o.getAsJsonArray("images").get(0));
        return o;
    }
    JsonObject request(JsonObject r, long uid) {
        JsonObject o = pub(r);
        o.addProperty("followed", liked("req:" + num(r, "id"), uid));
        o.addProperty("follow_num", num(r, "follow_num"));
        o.addProperty("comment_num", comments.getOrDefault("req:" + num(r, "id"), List.of()).size());
        o.add("created_by", user(num(r, "_owner"), false));
        return o;
    }
    JsonObject comment(JsonObject c) {
        JsonObject o = pub(c);
        o.add("created_by", user(c.get("_uid").getAsLong(), false));
        return o;
    }
    JsonObject message(JsonObject m) {
        JsonObject o = pub(m);
        o.add("sent_by", user(m.get("_uid").getAsLong(), false));
        return o;
    }

    // ---------------------------------------------------------------- look-ups
    JsonObject mod(String uuid) { return found(mods.get(uuid), "item"); }
    JsonObject skin(String uuid) { return found(skins.get(uuid), "skin"); }
    JsonObject col(String uuid) { return found(cols.get(uuid), "collection"); }
    JsonObject request(int id) { return found(requests.get(id), "request"); }
    static JsonObject found(JsonObject o, String what) {
        if (o == null) throw new ApiError(404, 404, what + " not found");
        return o;
    }
    JsonObject modById(int id) {
        return found(mods.values().stream().filter(m -> num(m, "id") == id).findFirst().orElse(null), "item");
    }

    static boolean matches(JsonObject o, String q) {
        if (!has(q)) return true;
        String needle = q.toLowerCase(Locale.ROOT);
        for (String k : new String[]{"name", "tags", "description"}) {
            String v = str(o, k);
            if (v != null && v.toLowerCase(Locale.ROOT).contains(needle)) return true;
        }
        return false;
    }

    /** Mods filtered by category, tag (uuid or name) and query text, in the given order. */
    List<JsonObject> findMods(Integer cat, String tag, String q, String sort) {
        String tagName = tag == null ? null : tags.stream().filter(t -> tag.equals(str(t, "uuid")))
                .map(t -> str(t, "name")).findFirst().orElse(tag);
        Predicate<JsonObject> p = m -> (cat == null || num(m, "cat_id") == cat)
                && (tagName == null || Arrays.asList(String.valueOf(str(m, "tags")).split("\\s*,\\s*")).contains(tagName))
                && matches(m, q);
        return mods.values().stream().filter(p).sorted(order(sort, "like_num", "download_num", "created_at")).collect(Collectors.toList());
    }
    List<JsonObject> findSkins(String set, String q, String sort) {
        return skins.values().stream().filter(k -> (set == null || set.equals(str(k, "_set"))) && matches(k, q))
                .sorted(order(sort, "like_num", "download_num", "_created")).collect(Collectors.toList());
    }
    /** Collections visible to uid, optionally of one owner. */
    List<JsonObject> findCols(Long owner, String sort, long uid) {
        return cols.values().stream()
                .filter(c -> (owner == null || num(c, "_owner") == owner) && (c.get("has_public").getAsBoolean() || (uid != 0 && num(c, "_owner") == uid)))
                .sorted(order(sort, "like_num", "get_num", "created_at")).collect(Collectors.toList());
    }

    // ---------------------------------------------------------------- featured sections
    JsonArray featured(int which, long uid) {
        JsonArray out = new JsonArray();
        for (JsonElement e : which == 4 ? skinHome : home) {
            JsonObject sec = e.getAsJsonObject(), o = pub(sec);
            String src = str(sec, "_src");
            int limit = sec.has("_limit") ? num(sec, "_limit") : 8;
            if ("tag_list".equals(str(sec, "type"))) {
                JsonArray a = new JsonArray();
                sets.forEach(s -> a.add(set(s)));
                o.add("items", a);
            } else if (src != null) {
                List<JsonObject> all = sectionAll(sec, uid);
                JsonArray a = arr(all.subList(0, Math.min(limit, all.size())));
                o.add(src.equals("collections") ? "collections" : src.equals("users") ? "users" : "items", a);
                if (src.equals("mods") || src.equals("skins"))
                    o.addProperty("see_all_page_api", "v3/featured/" + which + "/" + num(sec, "id") + "/items");
            }
            out.add(o);
        }
        return out;
    }
    JsonObject section(int which, int id) {
        for (JsonElement e : which == 4 ? skinHome : which == 1 ? home : new JsonArray())
            if (num(e.getAsJsonObject(), "id") == id) return e.getAsJsonObject();
        throw new ApiError(404, 404, "section not found");
    }
    /** Every entry of a section, as views for uid. */
    List<JsonObject> sectionAll(JsonObject sec, long uid) {
        String src = String.valueOf(str(sec, "_src")), sort = str(sec, "_sort");
        switch (src) {
            case "mods":
                Integer cat = has(str(sec, "cate_id")) ? Integer.valueOf(str(sec, "cate_id")) : null;
                return findMods(cat, str(sec, "_tag"), null, sort).stream().map(m -> mod(m, uid)).collect(Collectors.toList());
            case "skins":
                return findSkins(str(sec, "_set"), null, sort).stream().map(k -> skin(k, uid)).collect(Collectors.toList());
            case "collections":
                return findCols(null, sort, 0).stream().map(c -> col(c, uid)).collect(Collectors.toList());
            case "users":
                return users.keySet().stream().filter(id -> id != adminId).map(id -> user(id, false))
                        .sorted(Comparator.comparingInt(u -> -num(u, "collection_likes"))).collect(Collectors.toList());
            default:
                return List.of();
        }
    }

    // ---------------------------------------------------------------- changes
    /** Adds or removes uid's like under key; anonymous calls only move the counter. Returns the change. */
    int like(String key, long uid, boolean on) {
        // An anonymous like or unlike is not recorded in likes. It only returns ±1 for the caller
        // to apply to the counter.
        if (uid == 0) return on ? 1 : -1;
        Set<Long> s = likes.computeIfAbsent(key, k -> new HashSet<>());
        return on ? (s.add(uid) ? 1 : 0) : (s.remove(uid) ? -1 : 0);
    }

    JsonObject addComment(String key, long uid, String text) {
        if (!has(text)) throw new ApiError(400, 4005, "text is required");
        JsonObject c = new JsonObject();
        c.addProperty("id", nextId());
        c.addProperty("text", text);
        c.addProperty("created_at", nowSec());
        c.addProperty("_uid", uid);
        comments.computeIfAbsent(key, k -> new ArrayList<>()).add(0, c);
        return c;
    }

    void rate(JsonObject m, long uid, int stars) {
        JsonObject info = m.getAsJsonObject("rate_info");
        Integer old = rates.computeIfAbsent(str(m, "uuid"), k -> new HashMap<>()).put(uid, stars);
        if (old != null) inc(info, "" + old, -1);
        inc(info, "" + stars, 1);
        avg(m);
    }
    private static void avg(JsonObject m) {
        JsonObject info = m.getAsJsonObject("rate_info");
        int total = 0, sum = 0;
        for (int i = 1; i <= 5; i++) { total += num(info, "" + i); sum += i * num(info, "" + i); }
        // The average is rounded to one decimal place. For example, one 1-star and one 5-star
        // rating give a sum of 6 over a total of 2, and round(30.0)/10 = 3.0.
        info.addProperty("avg", total == 0 ? 0 : Math.round(sum * 10.0 / total) / 10.0);
    }

    /** Mod uuids from a collection's "data": uuids, or numeric ids. */
    JsonArray resolveItems(JsonElement data) {
        JsonArray out = new JsonArray();
        if (data != null && data.isJsonArray()) for (JsonElement e : data.getAsJsonArray()) {
            JsonObject m = null;
            if (e.isJsonPrimitive() && e.getAsJsonPrimitive().isNumber()) {
                int id = (int) e.getAsDouble();
                m = mods.values().stream().filter(x -> num(x, "id") == id).findFirst().orElse(null);
            } else if (e.isJsonPrimitive()) m = mods.get(e.getAsString());
            if (m != null) out.add(str(m, "uuid"));
        }
        return out;
    }

    Conv conv(long uid) {
        return convs.computeIfAbsent(uid, u -> {
            Conv c = new Conv();
            // The new conversation's id is the number of conversations already held plus one, so
            // ids follow the order in which users first open a conversation.
            c.id = convs.size() + 1;
            c.uid = u;
            c.created = System.currentTimeMillis();
            c.msgs.add(newMessage(adminId, welcome, c.created + 1)); // after "created", so it counts as unread
            return c;
        });
    }
    JsonObject newMessage(long from, String text, long millis) {
        JsonObject m = new JsonObject();
        m.addProperty("id", nextId());
        m.addProperty("text", text);
        m.addProperty("created", date(millis));
        m.addProperty("_ts", millis);
        m.addProperty("_uid", from);
        return m;
    }
    JsonObject convView(Conv c, int page, int num) {
        JsonObject o = new JsonObject();
        o.addProperty("id", c.id);
        o.addProperty("created", date(c.created));
        JsonArray members = new JsonArray();
        for (long id : new long[]{c.uid, adminId}) {
            JsonObject mem = new JsonObject();
            mem.add("info", user(id, false));
            Long read = c.read.get(id);
            if (read != null) mem.addProperty("last_read_at", date(read));
            members.add(mem);
        }
        o.add("members", members);
        int from = Math.min((page - 1) * num, c.msgs.size()), to = Math.min(from + num, c.msgs.size());
        JsonObject mp = new JsonObject();
        mp.addProperty("has_next", to < c.msgs.size());
        mp.add("items", arr(c.msgs.subList(from, to).stream().map(this::message).collect(Collectors.toList())));
        mp.addProperty("total", c.msgs.size());
        o.add("message_page", mp);
        return o;
    }

    // ---------------------------------------------------------------- generated files
    /** A 64x64 PNG in one colour; as a skin, the overlay areas are left transparent and the head is lighter. */
    static byte[] png(int rgb, boolean skinLayout) {
        BufferedImage img = new BufferedImage(64, 64, BufferedImage.TYPE_INT_ARGB);
        for (int y = 0; y < 64; y++)
            for (int x = 0; x < 64; x++) {
                // As a skin, the top-right quarter, the whole band from y 32 to 47, and the outer
                // left and right quarters of the bottom band are left transparent.
                boolean overlay = (y < 16 && x >= 32) || (y >= 32 && y < 48) || (y >= 48 && (x < 16 || x >= 48));
                if (skinLayout && overlay) continue;
                double f = !skinLayout ? 1 : y < 16 ? 1.15 : y < 32 ? 1.0 : 0.8;
                int r = Math.min(255, (int) (((rgb >> 16) & 255) * f)), g = Math.min(255, (int) (((rgb >> 8) & 255) * f)), b = Math.min(255, (int) ((rgb & 255) * f));
                img.setRGB(x, y, 0xFF000000 | r << 16 | g << 8 | b);
            }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try { ImageIO.write(img, "png", out); } catch (IOException e) { throw new IllegalStateException(e); }
        return out.toByteArray();
    }

    /** A small pack: manifest.json (plus levelname.txt for worlds) - enough for .zip/.mcpack/.mcworld/.mcaddon. */
    static byte[] zip(String name, int catId) {
        // Category ids 1 and 6 get a world_template module and a levelname.txt entry. Ids 4 and 7
        // get a resources module, and every other id gets a data module.
        boolean world = catId == 1 || catId == 6;
        String manifest = "{\"format_version\":2,\"header\":{\"name\":\"" + name.replace("\"", "") + "\",\"description\":\"stand-in content\","
                + "\"uuid\":\"" + UUID.nameUUIDFromBytes(("h" + name).getBytes(StandardCharsets.UTF_8)) + "\",\"version\":[1,0,0],\"min_engine_version\":[1,19,0]},"
                + "\"modules\":[{\"type\":\"" + (world ? "world_template" : catId == 7 || catId == 4 ? "resources" : "data") + "\",\"uuid\":\""
                + UUID.nameUUIDFromBytes(("m" + name).getBytes(StandardCharsets.UTF_8)) + "\",\"version\":[1,0,0]}]}";
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ZipOutputStream z = new ZipOutputStream(out)) {
            z.putNextEntry(new ZipEntry("manifest.json"));
            z.write(manifest.getBytes(StandardCharsets.UTF_8));
            if (world) {
                z.putNextEntry(new ZipEntry("levelname.txt"));
                z.write(name.getBytes(StandardCharsets.UTF_8));
            }
        } catch (IOException e) { throw new IllegalStateException(e); }
        return out.toByteArray();
    }

    /** A stored file, or a generated avatar for "mc2/avatars/<name>". */
    byte[] file(String path) {
        byte[] b = files.get(path);
        // An avatar is generated only when the path is longer than the 12-character "mc2/avatars/"
        // prefix. Its colour is the low 24 bits of the path's hash, so the same path always gives
        // the same image.
        if (b == null && path.startsWith("mc2/avatars/") && path.length() > 12) b = png(path.hashCode() & 0xFFFFFF, false);
        if (b == null) throw new ApiError(404, 404, "not found");
        return b;
    }
}
