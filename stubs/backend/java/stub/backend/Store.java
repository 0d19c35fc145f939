package stub.backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;

/**
 * The stand-in backend's data: tables of JSON records (seeded from seed.json), sessions, SMS codes,
 * the SMS the outside gateway would deliver, and uploaded files. A record with an "appuser_id"
 * belongs to that user; one without is public. The public methods are for tests and use only JDK
 * types, so a test may call them from any class loader.
 */
public final class Store {
    static final String FILES = "https://backend.example/files/";
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    private final Map<String, List<JsonObject>> tables = new HashMap<>();
    final Map<String, String> sessions = new HashMap<>(), codes = new HashMap<>();
    final Map<String, byte[]> files = new HashMap<>();
    final Set<String> uploadTokens = new HashSet<>();
    private final List<String[]> sms = new ArrayList<>();
    private long seq = 1000;

    Store(JsonObject seed) {
        seed.getAsJsonObject("files").entrySet()
                .forEach(e -> files.put(e.getKey(), Base64.getDecoder().decode(e.getValue().getAsString())));
        seed.entrySet().stream().filter(e -> e.getValue().isJsonArray())
                .forEach(e -> e.getValue().getAsJsonArray().forEach(o -> table(e.getKey()).add(o.getAsJsonObject())));
    }

    List<JsonObject> table(String t) {
        return tables.computeIfAbsent(t, k -> new ArrayList<>());
    }

    static String now() {
        return LocalDateTime.now(ZoneId.of("Asia/Shanghai")).format(TIME);
    }

    static String str(JsonObject o, String k) {
        JsonElement e = o.get(k);
        return e == null || e.isJsonNull() ? "" : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    /** Adds a record at the top of its table with a new "<table>_id", its owner and times. */
    JsonObject put(String t, String owner, JsonObject o) {
        if (!o.has(t + "_id")) o.addProperty(t + "_id", String.valueOf(++seq));
        if (owner != null) o.addProperty("appuser_id", owner);
        if (!o.has("create_time")) o.addProperty("create_time", now());
        o.addProperty("update_time", now());
        table(t).add(0, o);
        return o;
    }

    JsonObject userRecord(String phone) {
        return table("user").stream().filter(u -> str(u, "phone").equals(phone)).findFirst().orElse(null);
    }

    JsonObject bySession(String sessionId) {
        String id = sessions.get(sessionId);
        return id == null ? null : table("user").stream().filter(u -> str(u, "appuser_id").equals(id)).findFirst().orElse(null);
    }

    void deliver(String phone, String text) {
        sms.add(new String[]{phone, text});
    }

    /** Keeps an uploaded file and gives the URL it is served from. */
    String save(String fileName, byte[] data) {
        String key = "upload/" + ++seq + (fileName.contains(".") ? fileName.substring(fileName.lastIndexOf('.')) : "");
        files.put(key, data);
        return FILES + key;
    }

    // ---- for tests

    /** The last SMS code GetCode made for this phone, or null. */
    public synchronized String code(String phone) {
        return codes.get(phone);
    }

    /** The texts of the SMS sent to this phone, oldest first. */
    public synchronized List<String> sms(String phone) {
        return sms.stream().filter(m -> m[0].equals(phone)).map(m -> m[1]).collect(Collectors.toList());
    }

    public synchronized void addUser(String phone, String password) {
        JsonObject u = new JsonObject();
        u.addProperty("appuser_id", UUID.randomUUID().toString().replace("-", ""));
        u.addProperty("phone", phone);
        u.addProperty("login_password", password);
        u.addProperty("nickname", "用户" + phone.substring(Math.max(0, phone.length() - 4)));
        for (String k : new String[]{"logo_img", "vip_time_end", "alipay_name", "alipay_account", "recommend_article",
                "recommend_photos", "recommend_video", "recommend_video_cover"}) u.addProperty(k, "");
        for (String k : new String[]{"is_vip", "balance", "sms_residue", "open_collect_flag"}) u.addProperty(k, 0);
        u.addProperty("status", 1);
        u.addProperty("create_time", now());
        table("user").add(u);
    }

    /** Logs the user in as a new device would (older sessions of that user end) and gives the session id. */
    public synchronized String login(String phone) {
        String id = str(userRecord(phone), "appuser_id"), session = UUID.randomUUID().toString().replace("-", "");
        sessions.values().removeIf(id::equals);
        sessions.put(session, id);
        return session;
    }

    public synchronized String phoneOf(String sessionId) {
        JsonObject u = bySession(sessionId);
        return u == null ? null : str(u, "phone");
    }

    /** Makes a user a member for a year, or ends the membership. No app request can do this. */
    public synchronized void setVip(String phone, boolean vip) {
        JsonObject u = userRecord(phone);
        u.addProperty("is_vip", vip ? 1 : 0);
        u.addProperty("vip_time_end", vip ? LocalDateTime.now(ZoneId.of("Asia/Shanghai")).plusYears(1).format(TIME) : "");
    }

    /** Sets a field of the user record that only the outside world changes (e.g. "sms_residue", "balance"). */
    public synchronized void setUser(String phone, String field, String value) {
        userRecord(phone).addProperty(field, value);
    }

    /** A copy of the user record, or null. */
    public synchronized Map<String, String> user(String phone) {
        JsonObject u = userRecord(phone);
        return u == null ? null : flat(u);
    }

    /** Copies of the records of a table, newest first: the user's own (phone given) or all (phone null). */
    public synchronized List<Map<String, String>> rows(String table, String phone) {
        String id = phone == null ? null : str(userRecord(phone), "appuser_id");
        return table(table).stream().filter(o -> id == null || str(o, "appuser_id").equals(id))
                .map(Store::flat).collect(Collectors.toList());
    }

    /** Adds a record that comes from outside the app (a visitor's clue, an imported contact, an SMS reply...). */
    public synchronized String insert(String table, String phone, Map<String, String> row) {
        JsonObject o = new JsonObject();
        row.forEach(o::addProperty);
        return str(put(table, phone == null ? null : str(userRecord(phone), "appuser_id"), o), table + "_id");
    }

    /** The bytes of an uploaded or seeded file, by its URL or key, or null. */
    public synchronized byte[] file(String url) {
        return files.get(url.replaceFirst("^https://[^/]+/(files/)?", ""));
    }

    private static Map<String, String> flat(JsonObject o) {
        Map<String, String> m = new LinkedHashMap<>();
        o.keySet().forEach(k -> m.put(k, str(o, k)));
        return m;
    }
}
