/*
 * Stand-in for the app's backend (http/MyUrl), which can't be had: a small working server on
 * this machine, in memory. Accounts with passwords and one live token each (a stale token gets
 * "601"), SMS codes that it "sends" by printing them (the SMS gateway's plain stand-in), profiles
 * of the user and testers, medical history, address, hearing records, feedback and uploaded
 * files. Replies are HTTP 200 with {"retCode","retMsg","retData"}, "000" on success.
 * Run alone: java -cp <test class path> standin.BackendServer [port]
 */
package standin;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

public final class BackendServer {

    /** A user or a tester; ids are unique across both. */
    public static final class Person {
        public String id, owner, mobile, password, token, openId = "", img = "", name = "", iphone, birthday = "";
        public int gender;
        public Map<String, Object> history, address;
    }

    public static final class Record {
        public String id, userId, pid, createTime, leftData, rightData;
        public int type, sala;
    }

    public final Map<String, Person> persons = new ConcurrentHashMap<>();
    public final List<Record> records = new ArrayList<>();
    public final List<String[]> feedback = new ArrayList<>();
    /** The last code sent per mobile and purpose (sala 0 register or bind, 1 login, 2 password). */
    public final Map<String, String> codes = new ConcurrentHashMap<>();
    private final Map<String, byte[]> files = new ConcurrentHashMap<>();
    private final AtomicLong ids = new AtomicLong(1000);
    private final Random random = new Random();
    private final Set<String> open = Set.of("user/login", "user/findByPhone", "user/sendSMS", "user/SmsLogin",
            "user/findPass", "user/setPassword", "user/WXByMobile", "user/WXByUser");
    private HttpServer server;
    private String base;

    public static void main(String[] args) throws IOException {
        BackendServer s = new BackendServer().start(args.length > 0 ? Integer.parseInt(args[0]) : 9008);
        System.out.println("backend stand-in at " + s.base());
    }

    /** Starts on port (0 for any free one) of this machine. */
    public BackendServer start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::serve);
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        return this;
    }

    public void stop() {
        server.stop(0);
    }

    /** The address the app's MyUrl takes from the setting jallevia.baseUrl. */
    public String base() {
        return base;
    }

    public Person user(String mobile) {
        for (Person p : persons.values()) if (mobile.equals(p.mobile)) return p;
        return null;
    }

    /** Creates an account directly, as if registered. */
    public Person register(String mobile, String password) {
        Person p = new Person();
        p.id = nextId();
        p.mobile = p.iphone = mobile;
        p.password = password;
        persons.put(p.id, p);
        return p;
    }

    private String nextId() {
        return String.valueOf(ids.incrementAndGet());
    }

    private void serve(HttpExchange ex) throws IOException {
        // A path that starts with "//" reads as an authority, so the whole request target is taken.
        String target = ex.getRequestURI().toString().replaceAll("\\?.*", "");
        String path = target.replaceAll("/+", "/").substring(1);
        byte[] body = readAll(ex.getRequestBody());
        if (path.startsWith("files/")) {
            byte[] file = files.get(path.substring(6));
            ex.sendResponseHeaders(file == null ? 404 : 200, file == null ? -1 : file.length);
            if (file != null) ex.getResponseBody().write(file);
            ex.close();
            return;
        }
        Object reply;
        synchronized (this) {
            String token = ex.getRequestHeaders().getFirst("token");
            if (!open.contains(path) && token != null && !token.isEmpty() && holder(token) == null) {
                reply = reply("601", "登录已失效", null);
            } else if (path.equals("upload/simple")) {
                reply = upload(ex.getRequestHeaders().getFirst("Content-Type"), body);
            } else {
                reply = handle(path, form(new String(body, StandardCharsets.UTF_8)));
            }
        }
        byte[] out = new Gson().toJson(reply).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(200, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    private Person holder(String token) {
        for (Person p : persons.values()) if (token.equals(p.token)) return p;
        return null;
    }

    private static Map<String, Object> reply(String code, String msg, Object data) {
        Map<String, Object> r = new LinkedHashMap<>();
        r.put("retCode", code);
        r.put("retMsg", msg);
        if (data != null) r.put("retData", data);
        return r;
    }

    private static Map<String, Object> ok(Object data) {
        return reply("000", "成功", data);
    }

    private static Map<String, Object> fail(String msg) {
        return reply("500", msg, null);
    }

    private Object handle(String path, Map<String, String> p) {
        switch (path) {
            case "user/findByPhone":
                return user(p.get("mobile")) != null ? reply("102", "手机号已注册", null) : reply("103", "手机号未注册", null);
            case "user/sendSMS": {
                String code = String.format("%06d", random.nextInt(1000000));
                codes.put(p.get("mobile") + "/" + p.get("sala"), code);
                System.out.println("SMS to " + p.get("mobile") + ": " + code);
                return ok(null);
            }
            case "user/login": {
                Person u = user(p.getOrDefault("mobile", ""));
                if (u == null || !u.password.equals(p.get("password"))) return fail("手机号或密码错误");
                return login(u);
            }
            case "user/SmsLogin": {
                Person u = user(p.getOrDefault("mobile", ""));
                if (u == null) return fail("手机号未注册");
                if (!codeOk(p, "1")) return fail("验证码错误");
                return login(u);
            }
            case "user/findPass": {
                Person u = user(p.getOrDefault("mobile", ""));
                if (u == null) return fail("手机号未注册");
                if (!codeOk(p, "2")) return fail("验证码错误");
                u.password = p.get("password");
                return ok(null);
            }
            case "user/setPassword": {
                String mobile = p.getOrDefault("iphone", "");
                if (user(mobile) != null) return fail("手机号已注册");
                if (!codeOk(Map.of("mobile", mobile, "sms", p.getOrDefault("sms", "")), "0")) return fail("验证码错误");
                Person u = register(mobile, p.get("password"));
                bindWechat(u, p);
                return ok(null);
            }
            case "user/WXByMobile": {
                for (Person u : persons.values()) if (!u.openId.isEmpty() && u.openId.equals(p.get("openid"))) return login(u);
                return reply("604", "微信未绑定手机号", null);
            }
            case "user/WXByUser": {
                if (!codeOk(p, "0")) return fail("验证码错误");
                Person u = user(p.getOrDefault("mobile", ""));
                if (u == null) return reply("605", "手机号未注册，请设置密码", null);
                bindWechat(u, p);
                return ok(u.password);
            }
            case "message/findUser":
                return person(p) == null ? fail("用户不存在") : ok(profile(person(p)));
            case "patient/findTestUser":
                return person(p) == null ? fail("测试人不存在") : ok(profile(person(p)));
            case "message/updateUser": {
                Person who = persons.get(p.getOrDefault("id", ""));
                if (who == null) return fail("用户不存在");
                if (p.containsKey("name")) who.name = p.get("name");
                if (p.containsKey("gender")) who.gender = Integer.parseInt(p.get("gender"));
                if (p.containsKey("birthday")) who.birthday = p.get("birthday");
                if (p.containsKey("img")) who.img = p.get("img");
                return ok(null);
            }
            case "message/findByHistory":
            case "message/findAddress": {
                Person who = person(p);
                if (who == null) return fail("用户不存在");
                boolean history = path.endsWith("History");
                if (history && who.history == null) who.history = row("hearingLoss", "leftEar", "rightEar", "condition");
                if (!history && who.address == null) who.address = row("province", "city", "area", "detailedadd");
                return ok(history ? who.history : who.address);
            }
            case "message/updateHistory":
            case "message/updateAddress": {
                for (Person who : persons.values()) {
                    Map<String, Object> row = path.endsWith("History") ? who.history : who.address;
                    if (row == null || !row.get("id").equals(p.get("id"))) continue;
                    for (Map.Entry<String, String> e : p.entrySet()) {
                        if (e.getKey().equals("id")) continue;
                        boolean number = e.getKey().equals("family") || e.getKey().equals("comorbidity");
                        row.put(e.getKey(), number ? (Object) Integer.parseInt(e.getValue()) : e.getValue());
                    }
                    return ok(null);
                }
                return fail("记录不存在");
            }
            case "message/bindTestUser": {
                Person owner = persons.get(p.getOrDefault("userId", ""));
                if (owner == null || owner.owner != null) return fail("用户不存在");
                if (p.getOrDefault("name", "").isEmpty()) return fail("姓名不能为空");
                Person t = new Person();
                t.id = nextId();
                t.owner = owner.id;
                t.name = p.get("name");
                t.gender = Integer.parseInt(p.getOrDefault("gender", "0"));
                t.iphone = p.get("iphone");
                t.birthday = p.getOrDefault("birthday", "");
                t.history = row("hearingLoss", "leftEar", "rightEar", "condition");
                for (String k : new String[]{"hearingLoss", "leftEar", "rightEar", "condition"}) {
                    if (p.containsKey(k)) t.history.put(k, p.get(k));
                }
                for (String k : new String[]{"family", "comorbidity"}) {
                    if (p.containsKey(k)) t.history.put(k, Integer.parseInt(p.get(k)));
                }
                persons.put(t.id, t);
                return ok(Map.of("id", t.id));
            }
            case "patient/testUserList": {
                List<Map<String, String>> list = new ArrayList<>();
                for (Person t : persons.values()) {
                    if (t.owner != null && t.owner.equals(p.get("userId"))) list.add(Map.of("id", t.id, "name", t.name));
                }
                list.sort(Comparator.comparing(m -> Long.parseLong(m.get("id"))));
                return ok(Map.of("list", list));
            }
            case "message/cancelUserSelf": {
                String id = p.getOrDefault("userId", "");
                if (persons.remove(id) == null) return fail("用户不存在");
                persons.values().removeIf(t -> id.equals(t.owner));
                records.removeIf(r -> id.equals(r.userId));
                return ok(null);
            }
            case "hearing/feedback":
                feedback.add(new String[]{p.get("userId"), p.get("message")});
                return ok(null);
            case "hearing/saveDetails":
                return saveDetail(JsonParser.parseString(p.getOrDefault("detailsJson", "{}")).getAsJsonObject());
            case "hearing/saveDouDetails": {
                JsonArray all = JsonParser.parseString(p.getOrDefault("detailsJson", "[]")).getAsJsonArray();
                for (JsonElement e : all) saveDetail(e.getAsJsonObject());
                return ok(null);
            }
            case "hearing/findDetails":
                return findDetails(p);
            default:
                return reply("404", "没有此接口: " + path, null);
        }
    }

    private boolean codeOk(Map<String, String> p, String sala) {
        String code = codes.get(p.get("mobile") + "/" + sala);
        return code != null && code.equals(p.get("sms"));
    }

    private void bindWechat(Person u, Map<String, String> p) {
        if (p.get("openid") == null) return;
        u.openId = p.get("openid");
        if (u.name.isEmpty() && p.get("nickname") != null) u.name = p.get("nickname");
        if (u.img.isEmpty() && p.get("headimgurl") != null) u.img = p.get("headimgurl");
    }

    private Object login(Person u) {
        u.token = Long.toHexString(random.nextLong()) + Long.toHexString(random.nextLong());
        Map<String, String> d = new LinkedHashMap<>();
        d.put("img", u.img);
        d.put("userId", u.id);
        d.put("token", u.token);
        d.put("mobile", u.mobile);
        d.put("openId", u.openId);
        return ok(d);
    }

    /** "pid" "null", "" or absent is the account holder, anything else one of its testers. */
    private Person person(Map<String, String> p) {
        String pid = p.get("pid");
        if (pid == null || pid.isEmpty() || pid.equals("null")) return persons.get(p.getOrDefault("userId", ""));
        Person t = persons.get(pid);
        return t != null && t.owner != null && t.owner.equals(p.get("userId")) ? t : null;
    }

    private static Map<String, Object> profile(Person who) {
        Map<String, Object> d = new LinkedHashMap<>();
        d.put("id", who.id);
        d.put("name", who.name);
        d.put("iphone", who.iphone);
        d.put("gender", who.gender);
        d.put("birthday", who.birthday);
        return d;
    }

    private Map<String, Object> row(String... texts) {
        Map<String, Object> row = new LinkedHashMap<>();
        row.put("id", nextId());
        for (String t : texts) row.put(t, "");
        if (texts[0].equals("hearingLoss")) {
            row.put("family", 0);
            row.put("comorbidity", 0);
        }
        return row;
    }

    private Object saveDetail(JsonObject d) {
        String userId = text(d, "userId");
        if (!persons.containsKey(userId == null ? "" : userId)) return fail("用户不存在");
        Record r = null;
        String id = text(d, "id");
        if (id != null) {
            for (Record each : records) if (each.id.equals(id)) r = each;
            if (r == null) return fail("记录不存在");
        } else {
            r = new Record();
            r.id = nextId();
            r.userId = userId;
            r.pid = text(d, "pid");
            r.type = d.has("type") ? d.get("type").getAsInt() : 0;
            r.leftData = d.get("leftData").toString();
            r.rightData = d.get("rightData").toString();
            r.createTime = text(d, "createTime") != null ? text(d, "createTime")
                    : new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
            records.add(r);
        }
        if (d.has("sala") && d.get("sala").getAsInt() == 1) {
            for (Record each : records) if (each.userId.equals(r.userId)) each.sala = 0;
            r.sala = 1;
        }
        return ok(r.id);
    }

    private static String text(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : null;
    }

    private Object findDetails(Map<String, String> p) {
        String userId = p.getOrDefault("userId", "");
        Person owner = persons.get(userId);
        if (owner == null) return fail("用户不存在");
        boolean filter = "true".equals(p.get("flag"));
        String pid = p.getOrDefault("pid", "");
        List<Record> mine = new ArrayList<>();
        for (Record r : records) {
            if (!r.userId.equals(userId)) continue;
            String rp = r.pid == null ? "" : r.pid;
            if (filter && !rp.equals(pid)) continue;
            mine.add(r);
        }
        mine.sort(Comparator.comparingInt((Record r) -> -r.sala).thenComparing(r -> r.createTime, Comparator.reverseOrder())
                .thenComparing(r -> Long.parseLong(r.id), Comparator.reverseOrder()));
        int num = Math.max(1, Integer.parseInt(p.getOrDefault("num", "1")));
        int size = Math.max(1, Integer.parseInt(p.getOrDefault("size", "10")));
        List<Map<String, Object>> list = new ArrayList<>();
        for (int i = (num - 1) * size; i < Math.min(mine.size(), num * size); i++) {
            Record r = mine.get(i);
            Person tester = r.pid == null ? null : persons.get(r.pid);
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("id", r.id);
            m.put("createTime", r.createTime);
            m.put("userId", r.userId);
            m.put("leftData", r.leftData);
            m.put("rightData", r.rightData);
            m.put("sala", r.sala);
            m.put("type", r.type);
            m.put("testName", tester != null ? tester.name : "本人");
            list.add(m);
        }
        return ok(Map.of("list", list));
    }

    private Object upload(String contentType, byte[] body) {
        String boundary = contentType == null ? null : contentType.replaceAll(".*boundary=", "");
        if (boundary == null) return fail("没有文件");
        String text = new String(body, StandardCharsets.ISO_8859_1);
        int head = text.indexOf("\r\n\r\n");
        int end = text.indexOf("\r\n--" + boundary, head);
        if (head < 0 || end < 0) return fail("没有文件");
        String name = nextId() + ".jpg";
        files.put(name, text.substring(head + 4, end).getBytes(StandardCharsets.ISO_8859_1));
        return ok(base + "files/" + name);
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        in.transferTo(out);
        return out.toByteArray();
    }

    private static Map<String, String> form(String body) {
        Map<String, String> p = new HashMap<>();
        for (String pair : body.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
            p.put(k, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return p;
    }
}
