/*
 * Answers the app's /app/... requests from the in-memory Store. call looks the path up in the
 * route table filled by the static block and resolves session_id to a user record. A missing or
 * disabled session is refused with resultCode "06" unless the route was registered as open, and
 * any RuntimeException from a handler becomes "参数错误". Handlers share helpers: find narrows a table
 * by owner scope, by each form field that names a column, and by keywords; page cuts 10-row pages;
 * fill copies form fields onto a record. Success answers carry "01", and no() answers carry "00".
 */
package stub.backend;

import static stub.backend.Store.str;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.temporal.ChronoUnit;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/** Part of the stand-in backend: the app's Config endpoints (/app/...), each path mapped to a handler that works on the Store. */
final class Api {
    interface H { JsonObject h(Req r); }

    static final class Req {
        final Store s;
        final Map<String, String> f;
        JsonObject u;

        Req(Store s, Map<String, String> f) { this.s = s; this.f = f; }

        String p(String k) { return f.getOrDefault(k, ""); }

        String me() { return str(u, "appuser_id"); }
    }

    private static final int OWN = 0, PUB = 1, ALL = 2;
    private static final Map<String, H> ROUTES = new HashMap<>();
    private static final Set<String> OPEN = new HashSet<>();
    /** Form fields never stored in a record. */
    private static final Set<String> SKIP = Set.of("session_id", "sign", "send_time", "appuser_id", "create_time", "currentPage", "pageNum");
    /** Form fields that never filter a list. */
    private static final Set<String> NO_FILTER = Set.of("session_id", "sign", "send_time", "app_type", "currentPage", "pageNum", "keywords", "keyword");
    /** User fields that no app request may change. */
    private static final Set<String> PROTECTED = Set.of("session_id", "sign", "appuser_id", "phone", "login_password", "is_vip",
            "vip_time_end", "status", "balance", "sms_residue", "experience_sms", "inviter_id", "create_time");
    private static final String[] CAPITAL = {"0,100", "100,200", "200,500", "500,1000", "1000,1e12"};
    private static final SecureRandom RANDOM = new SecureRandom();

    static JsonObject call(Store s, String path, Map<String, String> f) {
        H h = ROUTES.get(path);
        if (h == null) return no("接口不存在");
        Req r = new Req(s, f);
        r.u = s.bySession(r.p("session_id"));
        if (r.u != null && str(r.u, "status").equals("0")) r.u = null; // a disabled account's session opens nothing
        if (r.u == null && !OPEN.contains(path)) return reply("06", "登录已失效，请重新登录", null);
        try {
            return h.h(r);
        } catch (RuntimeException e) {
            return no("参数错误");
        }
    }

    // ---- answers and records

    static JsonObject reply(String code, String message, JsonElement data) {
        JsonObject o = obj("resultCode", code, "message", message);
        if (data != null) o.add("data", data);
        return o;
    }

    static JsonObject ok(JsonElement data) { return reply("01", "获取成功", data); }

    static JsonObject ok(String message, JsonElement data) { return reply("01", message, data); }

    static JsonObject no(String message) { return reply("00", message, null); }

    static JsonObject obj(Object... kv) { return set(new JsonObject(), kv); }

    static JsonObject set(JsonObject o, Object... kv) {
        for (int i = 0; i < kv.length; i += 2) {
            Object v = kv[i + 1];
            o.add((String) kv[i], v instanceof JsonElement ? (JsonElement) v : v instanceof Number ? new JsonPrimitive((Number) v) : new JsonPrimitive(String.valueOf(v)));
        }
        return o;
    }

    private static boolean visible(Req r, JsonObject o, int scope) {
        String owner = str(o, "appuser_id");
        return scope == ALL || r.u != null && owner.equals(r.me()) || scope == PUB && owner.isEmpty();
    }

    private static List<JsonObject> rows(Req r, String t, int scope) {
        return r.s.table(t).stream().filter(o -> visible(r, o, scope)).collect(Collectors.toList());
    }

    /** Rows in scope, narrowed by every form field that names a column (a comma list = any of) and by keywords. */
    private static List<JsonObject> find(Req r, String t, int scope) {
        List<JsonObject> rows = rows(r, t, scope);
        r.f.forEach((k, v) -> {
            if (NO_FILTER.contains(k) || v.isEmpty() || rows.stream().noneMatch(o -> o.has(k))) return;
            List<String> any = Arrays.asList(v.split(","));
            rows.removeIf(o -> !any.contains(str(o, k)));
        });
        String kw = r.p("keywords").isEmpty() ? r.p("keyword") : r.p("keywords");
        rows.removeIf(o -> !kw.isEmpty() && o.entrySet().stream().noneMatch(e -> e.getValue().isJsonPrimitive() && e.getValue().getAsString().contains(kw)));
        return rows;
    }

    /** Page "currentPage" (or "pageNum") of 10 rows, or all rows when the request names no page. */
    private static JsonArray page(Req r, List<JsonObject> rows) {
        String pg = r.p("currentPage").isEmpty() ? r.p("pageNum") : r.p("currentPage");
        JsonArray a = new JsonArray();
        rows.stream().skip(pg.isEmpty() ? 0 : (Integer.parseInt(pg) - 1) * 10L).limit(pg.isEmpty() ? rows.size() : 10).forEach(a::add);
        return a;
    }

    private static JsonObject byId(Req r, String t, int scope, String id) {
        return r.s.table(t).stream().filter(o -> str(o, t + "_id").equals(id) && visible(r, o, scope)).findFirst().orElse(null);
    }

    private static JsonObject fill(JsonObject o, Req r, Set<String> skip) {
        r.f.forEach((k, v) -> { if (!skip.contains(k)) o.addProperty(k, v); });
        o.addProperty("update_time", Store.now());
        return o;
    }

    private static JsonObject add(Req r, String t) {
        return r.s.put(t, r.me(), fill(new JsonObject(), r, SKIP));
    }

    private static JsonObject view(JsonObject user) {
        JsonObject v = user.deepCopy();
        v.remove("login_password");
        return v;
    }

    private static void inc(JsonObject o, String k) {
        o.addProperty(k, o.has(k) ? o.get(k).getAsInt() + 1 : 1);
    }

    private static String firstUrl(String text) {
        Matcher m = Pattern.compile("https?://[^\\s，。]+").matcher(text);
        return m.find() ? m.group() : "";
    }

    private static String md5(String s) {
        try {
            return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"))));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    // ---- generic handlers

    private static void on(String path, H h) { ROUTES.put("/app/" + path, h); }

    private static void open(String path, H h) { on(path, h); OPEN.add("/app/" + path); }

    private static void list(String path, String t, int scope) { list(path, t, scope, o -> true); }

    private static void list(String path, String t, int scope, Predicate<JsonObject> keep) {
        on(path, r -> ok(page(r, find(r, t, scope).stream().filter(keep).collect(Collectors.toList()))));
    }

    private static void add(String path, String t, String message) { on(path, r -> ok(message, add(r, t))); }

    private static void update(String path, String t) {
        on(path, r -> {
            JsonObject o = byId(r, t, OWN, r.p(t + "_id"));
            return o == null ? no("记录不存在") : ok("修改成功", fill(o, r, SKIP));
        });
    }

    /** Deletes the user's records whose id is in the comma list, and the records of the child tables that point at them. */
    private static void delete(String path, String t, String... children) {
        on(path, r -> {
            List<String> ids = Arrays.asList(r.p(t + "_id").split(","));
            boolean hit = r.s.table(t).removeIf(o -> ids.contains(str(o, t + "_id")) && visible(r, o, OWN));
            for (String c : children) r.s.table(c).removeIf(o -> ids.contains(str(o, t + "_id")) && visible(r, o, OWN));
            return hit ? ok("删除成功", null) : no("记录不存在");
        });
    }

    private static void setUser(String path) { on(path, r -> ok("修改成功", view(fill(r.u, r, PROTECTED)))); }

    // ---- special handlers

    private static JsonObject session(Req r, JsonObject u) {
        return set(view(u), "session_id", r.s.login(str(u, "phone")));
    }

    private static boolean codeOk(Req r) {
        return !r.p("yzm").isEmpty() && r.p("yzm").equals(r.s.codes.get(r.p("phone").trim()));
    }

    private static JsonObject article(Req r, int type, String message) {
        String mine = str(r.s.table("systemparam").get(0), "my_articleclassification_id");
        return ok(message, set(add(r, "article"), "type", type, "articleclassification_id", mine, "classification", "我的文章",
                "share_num", 0, "browse_num", 0, "customer_num", 0, "status", 1));
    }

    /** An unpaid order and the WeChat prepay parameters for it; the payment itself happens in WeChat, never here. */
    private static JsonObject prepay(Req r, String t, JsonObject order) {
        JsonObject sp = r.s.table("systemparam").get(0);
        r.s.put(t, r.me(), set(order, "status", 0, "pay_way", 2));
        order.addProperty("flow_no", "P" + str(order, t + "_id"));
        JsonObject d = obj("appid", str(sp, "wechat_appid"), "partnerid", str(sp, "wechat_mch_id"), "prepayid", "wx" + str(order, t + "_id"),
                "packageValue", "Sign=WXPay", "noncestr", UUID.randomUUID().toString().replace("-", ""),
                "timestamp", String.valueOf(java.time.Instant.now().getEpochSecond()));
        return ok("下单成功", set(d, "sign", md5(d.toString())));
    }

    private static JsonObject sendSms(Req r, List<String> to, String text, int type, int deduct) {
        JsonObject d = r.s.put("smsdetails", r.me(), obj("type", type, "status", 1, "content", text, "phones", String.join(",", to),
                "phone", str(r.u, "phone"), "deduct", deduct, "residue", r.u.get("sms_residue").getAsInt()));
        for (String p : to) {
            r.s.deliver(p, text);
            r.s.put("smslist", r.me(), obj("smsdetails_id", str(d, "smsdetails_id"), "mobile", p));
        }
        return d;
    }

    private static boolean within(String ranges, double v) {
        if (ranges.isEmpty()) return true;
        for (String range : ranges.split(";")) {
            String[] ab = range.split(",");
            if (v >= Double.parseDouble(ab[0]) && v < Double.parseDouble(ab[1])) return true;
        }
        return false;
    }

    private static boolean oneOf(String list, String v) {
        return list.isEmpty() || Arrays.asList(list.split(";")).contains(v);
    }

    /** The register search of GetQgqy / GetHouseList: keyword, district, phone presence, industry, type, age and capital. */
    private static JsonObject search(Req r, String t) {
        String kw = r.p("keyword"), district = r.p("districtCode").replaceAll("(00)+$", "");
        String capital = Arrays.stream(r.p("regCapita").split(";")).filter(s -> !s.isEmpty())
                .map(s -> CAPITAL[Integer.parseInt(s) - 1]).collect(Collectors.joining(";"));
        List<JsonObject> rows = r.s.table(t).stream().filter(o -> (kw.isEmpty() || str(o, "entName").contains(kw)
                        || str(o, "regAddr").contains(kw) || r.p("scopeFlag").equals("1") && str(o, "scope").contains(kw))
                && str(o, "districtCode").startsWith(district)
                && (!r.p("phoneStatus").equals("1") || !str(o, "phone").isEmpty())
                && (!r.p("telephoneStatus").equals("1") || !str(o, "telephone").isEmpty())
                && oneOf(r.p("industry"), str(o, "industry")) && oneOf(r.p("entType"), str(o, "entType"))
                && within(capital, o.has("regCapitalMoney") ? o.get("regCapitalMoney").getAsDouble() : 0)
                && (r.p("foundStatus").isEmpty() || within(r.p("foundStatus"),
                        ChronoUnit.DAYS.between(LocalDate.parse(str(o, "startDate")), LocalDate.now()) / 365.25)))
                .collect(Collectors.toList());
        return ok(obj("total", rows.size(), "list", page(r, rows)));
    }

    static {
        // 账号
        open("user/checkPhone", r -> ok(obj("is_exist", r.s.userRecord(r.p("phone").trim()) == null ? 0 : 1)));
        open("mobileMessage/getVerificationCode", r -> {
            String phone = r.p("phone").trim();
            if (!phone.matches("1\\d{10}")) return no("请输入正确的手机号");
            String code = String.format("%06d", RANDOM.nextInt(1000000));
            r.s.codes.put(phone, code);
            r.s.deliver(phone, "您的验证码是" + code + "，5分钟内有效，请勿泄露。");
            return ok("发送成功", null);
        });
        open("mobileMessage/checkVerificationCode", r -> codeOk(r)
                ? ok("验证成功", obj("is_correct", 1)) : reply("01", "验证码错误", obj("is_correct", 0)));
        open("user/register", r -> {
            String phone = r.p("phone").trim();
            if (!codeOk(r)) return no("验证码错误");
            if (r.s.userRecord(phone) != null) return no("账号已存在");
            r.s.addUser(phone, r.p("login_password"));
            r.s.codes.remove(phone);
            return ok("注册成功", session(r, r.s.userRecord(phone)));
        });
        open("user/findLoginPassword", r -> {
            JsonObject u = r.s.userRecord(r.p("phone").trim());
            if (u == null) return no("账号不存在");
            if (!codeOk(r)) return no("验证码错误");
            u.addProperty("login_password", r.p("login_password"));
            r.s.codes.remove(r.p("phone").trim());
            return ok("密码修改成功", null);
        });
        open("user/login", r -> {
            JsonObject u = r.s.userRecord(r.p("phone").trim());
            return u == null || !str(u, "login_password").equals(r.p("login_password")) ? no("账号或密码错误") : ok("登录成功", session(r, u));
        });
        // 运营商一键登录: the carrier's access code carries the number of the SIM (the carrier is outside)
        open("user/oneClickLogin", r -> {
            Matcher m = Pattern.compile("1\\d{10}").matcher(r.p("accessToken") + " " + r.p("token"));
            if (!m.find()) return no("一键登录失败，请使用密码登录");
            if (r.s.userRecord(m.group()) == null) r.s.addUser(m.group(), "");
            return ok("登录成功", session(r, r.s.userRecord(m.group())));
        });
        on("user/updateLoginPassword", r -> {
            if (!r.p("old_login_password").equals(str(r.u, "login_password"))) return no("原密码错误");
            if (r.p("login_password").isEmpty()) return no("请输入新密码");
            r.u.addProperty("login_password", r.p("login_password"));
            return ok("修改成功", null);
        });
        on("user/getAppUser", r -> ok(view(r.u)));
        for (String p : new String[]{"user/updateInfo", "user/updateAliPayAccount", "user/editRecommend", "user/setJiGuangId",
                "user/updateTime"}) setUser(p);
        on("user/updateLogo", r -> {
            r.u.addProperty("logo_img", r.p("logo_img"));
            return ok("修改成功", view(r.u));
        });
        on("user/logOut", r -> {
            r.s.sessions.remove(r.p("session_id"));
            return ok("退出成功", null);
        });
        on("user/unsubscribe", r -> {
            r.s.table("user").remove(r.u);
            r.s.sessions.values().removeIf(r.me()::equals);
            return ok("注销成功", null);
        });
        on("user/getUserList", r -> ok(page(r, r.s.table("user").stream()
                .filter(u -> str(u, "inviter_id").equals(r.me())).map(Api::view).collect(Collectors.toList()))));
        open("user/appScan", r -> ok("扫码成功", r.s.put("scanlogin", null, obj("token", r.p("token"), "status", 1))));
        on("user/scanLoginAffirm", r -> ok("登录成功", r.s.put("scanlogin", r.me(), obj("token", r.p("token"), "status", 2))));
        add("userEmpower/add", "userempower", "添加成功");
        list("userEmpower/getList", "userempower", OWN);
        delete("userEmpower/remove", "userempower");

        // 系统
        on("systemparam/getSystemParamDetail", r -> ok(r.s.table("systemparam").get(0)));
        on("systemparam/contactInfo", r -> ok(r.s.table("systemparam").get(0)));
        on("version/getNewVersion", r -> find(r, "version", ALL).stream()
                .max(Comparator.comparing((JsonObject o) -> Arrays.stream(str(o, "version_no").split("\\."))
                        .map(s -> String.format("%6s", s)).collect(Collectors.joining("."))))
                .map(Api::ok).orElse(ok("已是最新版本", null)));
        open("help/getKyUsed", r -> find(r, "help", ALL).stream().findFirst()
                .map(o -> ok(new JsonPrimitive(str(o, "url")))).orElse(no("暂无教程")));
        list("message/getList", "message", PUB);
        on("message/getDetail", r -> {
            JsonObject o = byId(r, "message", PUB, r.p("message_id"));
            return o == null ? no("消息不存在") : ok(o);
        });
        add("feedback/addRecord", "feedback", "提交成功");
        add("searchrecord/addRecord", "searchrecord", "添加成功");

        // 文章
        list("articleclassification/getList", "articleclassification", ALL);
        list("article/getList", "article", PUB);
        list("article/getIndexList", "article", PUB);
        on("article/getDetail", r -> {
            JsonObject a = byId(r, "article", PUB, r.p("article_id"));
            if (a == null) return no("文章不存在");
            inc(a, "browse_num");
            return ok(a);
        });
        on("article/getRecommendArticle", r -> {
            JsonArray list = new JsonArray();
            for (String s : str(r.u, "recommend_article").split(";")) {
                JsonObject a = byId(r, "article", PUB, s.split(",")[0]);
                if (a != null) list.add(a);
            }
            JsonObject d = obj("articleList", list);
            for (String k : new String[]{"recommend_article", "recommend_photos", "recommend_video", "recommend_video_cover"}) d.addProperty(k, str(r.u, k));
            return ok(d);
        });
        on("article/getArticle", r -> r.s.table("webpage").stream().filter(o -> str(o, "source_url").equals(firstUrl(r.p("url"))))
                .findFirst().map(o -> ok("获取成功", o)).orElse(no("文章获取失败，请检查链接")));
        on("article/reprinted", r -> article(r, 2, "转载成功"));
        on("article/add", r -> article(r, 1, "发布成功"));
        update("article/update", "article");
        delete("article/delete", "article");
        on("sharearticle/add", r -> {
            JsonObject a = byId(r, "article", PUB, r.p("article_id"));
            if (a == null) return no("文章不存在");
            inc(a, "share_num");
            return ok("分享成功", add(r, "sharearticle"));
        });
        on("sharearticle/getList", r -> ok(page(r, rows(r, "sharearticle", OWN).stream()
                .map(s -> byId(r, "article", PUB, str(s, "article_id"))).filter(Objects::nonNull).distinct().collect(Collectors.toList()))));

        // 素材、资料库、上传
        open("mediamaterial/getTypeList", r -> ok(page(r, find(r, "materialtype", ALL))));
        open("mediamaterial/getList", r -> ok(page(r, find(r, "mediamaterialimage", ALL))));
        list("poster/getPosterType", "postertype", ALL);
        list("poster/getPosterList", "poster", ALL);
        list("databank/getList", "databank", OWN);
        add("databank/add", "databank", "创建成功");
        update("databank/updateName", "databank");
        delete("databank/delete", "databank", "picturevideo");
        list("picturevideo/getList", "picturevideo", OWN);
        on("picturevideo/add", r -> {
            String name = r.p("file_url").substring(r.p("file_url").lastIndexOf('/') + 1);
            return ok("上传成功", set(add(r, "picturevideo"), "status", 1, "postfix", name.contains(".") ? name.substring(name.lastIndexOf('.') + 1) : ""));
        });
        update("picturevideo/updateName", "picturevideo");
        delete("picturevideo/delete", "picturevideo");
        on("common/upload", r -> r.f.values().stream().filter(v -> v.startsWith(Store.FILES)).findFirst()
                .map(url -> ok("上传成功", obj("file_url", url))).orElse(no("请选择文件")));
        on("common/getUploadToken", r -> {
            String token = UUID.randomUUID().toString();
            r.s.uploadTokens.add(token);
            return ok(obj("token", token));
        });
        on("crawler/DelDyWatermark", r -> r.s.table("douyinvideo").stream().filter(o -> str(o, "share_url").equals(firstUrl(r.p("url"))))
                .findFirst().map(o -> ok("解析成功", r.s.put("transform", r.me(), o.deepCopy()))).orElse(no("解析失败，请检查链接")));
        list("video/getUserTransformRecord", "transform", OWN);
        on("video/delUserTransform", r -> {
            r.s.table("transform").removeIf(o -> visible(r, o, OWN));
            return ok("清空成功", null);
        });

        // 文案
        list("wordsarttype/getList", "wordsarttype", PUB);
        add("wordsarttype/add", "wordsarttype", "添加成功");
        update("wordsarttype/updateName", "wordsarttype");
        delete("wordsarttype/delete", "wordsarttype", "wordsart");
        list("wordsart/getList", "wordsart", PUB);
        add("wordsart/add", "wordsart", "添加成功");
        update("wordsart/update", "wordsart");
        delete("wordsart/delete", "wordsart");

        // 名片
        on("cardinfo/getCardInfo", r -> rows(r, "cardinfo", OWN).stream().findFirst().map(Api::ok).orElse(ok("暂无名片", null)));
        on("cardinfo/editCardInfo", r -> ok("保存成功", rows(r, "cardinfo", OWN).stream().findFirst()
                .map(c -> fill(c, r, SKIP)).orElseGet(() -> add(r, "cardinfo"))));
        list("copywriter/getCardStyleList", "cardstyle", ALL);

        // 客户、线索
        on("client/addClient", r -> {
            String status = r.p("status").equals("2") ? "3" : r.p("status");
            int follow = Map.of("0", 1, "1", 2, "3", 3, "4", 4, "5", 4, "6", 5).getOrDefault(status, 1);
            JsonObject c = add(r, "client");
            set(c, "status", status, "customer_id", str(c, "client_id"), "true_name", r.p("compellation"), "industry", r.p("business"),
                    "content", r.p("details"), "is_add_wechat", "是".equals(r.p("is_added_wechat")) ? 1 : 0, "follow_status", follow);
            r.s.put("customerfollow", r.me(), obj("customer_id", str(c, "client_id"), "content", r.p("details"), "status", follow));
            return ok("添加成功", c);
        });
        list("client/getList", "client", OWN);
        on("client/getClientCount", r -> {
            List<JsonObject> cs = rows(r, "client", OWN);
            String today = Store.now().substring(0, 10);
            JsonArray list = new JsonArray();
            for (String st : new String[]{"0", "1", "3", "4", "5", "6"}) list.add(obj("status", st, "num", cs.stream().filter(c -> str(c, "status").equals(st)).count()));
            return ok(obj("total_num", cs.stream().filter(c -> !str(c, "status").equals("3")).count(),
                    "today_follow_num", rows(r, "customerfollow", OWN).stream().filter(f -> str(f, "create_time").startsWith(today)).count(),
                    "today_finish_num", cs.stream().filter(c -> str(c, "status").equals("6") && str(c, "update_time").startsWith(today)).count(),
                    "list", list));
        });
        // the same URL gives the customer (client_id) or the customer's follow-ups (customer_id)
        on("client/getClientDetails", r -> {
            if (r.f.containsKey("customer_id")) return ok(page(r, find(r, "customerfollow", OWN)));
            JsonObject c = byId(r, "client", OWN, r.p("client_id"));
            return c == null ? no("客户不存在") : ok(c);
        });
        on("clue/getList", r -> {
            List<JsonObject> rows = find(r, "clue", PUB);
            return ok(obj("total", rows.size(), "culeList", page(r, rows)));
        });
        list("visitrecord/getList", "visitrecord", PUB);
        list("contacts/getList", "contacts", OWN);
        delete("contacts/deleteByUserId", "contacts");

        // 订阅、推广
        list("dykeywords/getList", "dykeywords", ALL);
        on("subscribeset/add", r -> str(r.u, "is_vip").equals("1")
                ? ok("添加成功", set(add(r, "subscribeset"), "status", 1)) : no("请您先开通会员"));
        list("subscribeset/getList", "subscribeset", OWN);
        update("subscribeset/editStatus", "subscribeset");
        list("firm/getAll", "firm", ALL);
        list("popularize/getTypeList", "popularize", ALL);
        list("popularize/getList", "popularize", OWN);
        delete("popularize/deletePopularize", "popularize");

        // 短信
        on("smsdetails/sendSms", r -> {
            List<String> to = Arrays.stream(r.p("phones").split(",")).map(String::trim).filter(s -> !s.isEmpty()).distinct().collect(Collectors.toList());
            if (to.isEmpty() || r.p("content").isEmpty()) return no("请输入手机号和短信内容");
            int left = r.u.get("sms_residue").getAsInt();
            if (left < to.size()) return no("短信余额不足，请先充值");
            r.u.addProperty("sms_residue", left - to.size());
            return ok("发送成功", sendSms(r, to, r.p("content"), 2, to.size()));
        });
        on("smsdetails/sendExperienceSms", r -> {
            if (str(r.u, "experience_sms").equals("1")) return no("体验短信已发送过");
            r.u.addProperty("experience_sms", "1");
            String to = r.p("phone").trim().isEmpty() ? str(r.u, "phone") : r.p("phone").trim();
            return ok("发送成功", sendSms(r, List.of(to), r.p("content"), 3, 0));
        });
        on("smsdetails/getSmsCount", r -> {
            List<JsonObject> ds = rows(r, "smsdetails", OWN);
            return ok(obj("residue", r.u.get("sms_residue"),
                    "send_num", ds.stream().filter(d -> str(d, "type").equals("2")).mapToInt(d -> d.get("deduct").getAsInt()).sum(),
                    "recharge_num", ds.stream().filter(d -> str(d, "type").equals("1")).mapToInt(d -> d.get("deduct").getAsInt()).sum()));
        });
        list("smsdetails/getList", "smsdetails", OWN);
        on("smsdetails/getDetails", r -> {
            JsonObject d = byId(r, "smsdetails", OWN, r.p("smsdetails_id"));
            return d == null ? no("记录不存在") : ok(set(d.deepCopy(), "smslist", page(r, find(r, "smslist", OWN))));
        });
        list("smsdetails/getUpList", "smsreply", OWN);
        // the blacklisted numbers among "phones"
        on("phoneblacklist/getPhoneBlacklist", r -> {
            List<String> asked = Arrays.stream(r.p("phones").split(",")).map(String::trim).collect(Collectors.toList());
            return ok(page(r, find(r, "phoneblacklist", ALL).stream().filter(o -> asked.contains(str(o, "phone"))).collect(Collectors.toList())));
        });
        on("smsorder/rechargeV1", r -> r.s.table("smsmeal").stream().filter(o -> str(o, "mark").equals(r.p("mark"))).findFirst()
                .map(m -> prepay(r, "smsorder", obj("mark", r.p("mark"), "number", m.get("number"), "price", m.get("price"))))
                .orElse(no("请选择充值套餐")));
        list("smsorder/getRechargeList", "smsorder", OWN, o -> str(o, "status").equals("1"));

        // 会员、钱包
        on("member/getMealList", r -> {
            JsonArray a = new JsonArray();
            for (JsonObject m : r.s.table("meal")) {
                JsonElement coupon = rows(r, "coupon", PUB).stream().filter(c -> str(c, "vip_meal_id").equals(str(m, "id"))
                        && str(c, "status").equals("0") && str(c, "valid_until").compareTo(Store.now()) > 0).findFirst().orElse(null);
                a.add(set(m.deepCopy(), "coupon", coupon == null ? JsonNull.INSTANCE : coupon));
            }
            return ok(a);
        });
        list("coupon/getList", "coupon", PUB);
        on("payment/payByIospayV1", r -> {
            JsonObject m = r.s.table("meal").stream().filter(o -> str(o, "id").equals(r.p("id"))).findFirst().orElse(null);
            if (m == null) return no("请选择套餐");
            JsonObject c = byId(r, "coupon", PUB, r.p("coupon_id"));
            double price = m.get("price").getAsDouble() - (c == null ? 0 : c.get("discount_amount").getAsDouble());
            return prepay(r, "payorder", obj("meal_id", r.p("id"), "coupon_id", r.p("coupon_id"), "price", Math.max(0.01, price)));
        });
        list("cashflowv1/getList", "cashflow", OWN);
        on("withdrawal/add", r -> {
            double money = Double.parseDouble(r.p("money")), balance = r.u.get("balance").getAsDouble();
            if (str(r.u, "alipay_account").isEmpty()) return no("请先设置支付宝账号");
            if (money <= 0 || money > balance) return no("可提现余额不足");
            r.u.addProperty("balance", balance - money);
            r.s.put("cashflow", r.me(), obj("type", 2, "money", -money, "title", "提现"));
            return ok("提现申请已提交", add(r, "withdrawal"));
        });

        // 工商、房源、地区、行业
        list("area/getAllAreaList", "area", ALL);
        list("crawler/getIndustryList", "industry", ALL);
        on("crawler/getQgqy", r -> search(r, "company"));
        on("crawler/getHouseList", r -> search(r, "house"));
        on("crawler/getQgqyDetails", r -> Stream.concat(r.s.table("company").stream(), r.s.table("house").stream()).filter(o -> str(o, "id").equals(r.p("id"))).findFirst()
                .map(Api::ok).orElse(no("企业不存在")));
    }
}
