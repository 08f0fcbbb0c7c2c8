/*
 * Stand-in for the app's backend server (module_network/NetworkMethods calls it). Nothing of the real
 * server is known: the paths are the ones NetworkMethods uses, the answers carry what the beans read
 * (ret, msg, data). A small HTTP server on the JDK's com.sun.net.httpserver, JSON by Gson.
 *
 * Run alone: java -cp <classes + gson> com.pelrorix.stub.server.Server [port (8686)]
 * The app finds it through the system property pelrorix.server (http://127.0.0.1:<port>/).
 * The exercise audio URL in the app names another host (static.example): with the JVM's proxy settings
 * http.proxyHost=127.0.0.1 http.proxyPort=<port> such requests reach this server as a proxy, which
 * answers for that host only (local addresses are not proxied by default).
 *
 * Data: in memory only; the log goes to standard output. Verification codes are written to the log
 * instead of a text message.
 * Tokens: one per account, a new one at each login; an unknown or old token answers ret 100003.
 *
 * Clip record layout read by DataPost (the same the clip's stand-in in the BLE tests sends; the app's
 * code does not hold it), all integers big-endian:
 *   r[0] clip type, r[1] 0x0F or 0x0E, r[2..5] start of the first sample (Unix seconds, u32),
 *   r[6] page number, r[7] count, then count samples of 6 bytes, one per minute from the start:
 *   distance cm (u16), lux (u16), head angle degrees (s8, + = bent forward),
 *   flags (bit0 worn, bit1 too close, bit2 the clip vibrated).
 * Computed from the samples (worn ones only): a minute is outdoors when lux >= 3000, else a reading
 * minute when 0 < distance <= 60 cm. Averages of distance, lux and angle are over reading minutes.
 * A near-work warning is a run of "too close" minutes (smart: the clip vibrated during it); an
 * over-look warning is a run of vibrating minutes without "too close".
 * Judged (the app's own colour limits): bit0 lux < 200, bit1 distance < 30, bit2 |angle| > 15,
 * bit3 outdoors < 180 min a day, bit4 reading > 180 min a day (> 45 min in an hour).
 */
package com.pelrorix.stub.server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.NavigableMap;
import java.util.TreeMap;

public class Server implements HttpHandler {
    public static final int DEFAULT_PORT = 8686;
    /** Host of the eye-exercise audio URL in EyeExercisesActivity. */
    public static final String STATIC_HOST = "static.example";
    static final int OK = 0, BAD_CODE = 100001, BAD_LOGIN = 100002, BAD_TOKEN = 100003, EXISTS = 100004,
            NO_USER = 100005, BAD_REQUEST = 100006;
    static final int NEAR_CM = 60, OUTDOOR_LUX = 3000, DIS_MIN = 30, LUX_MIN = 200, ANGLE_MAX = 15,
            OUTSIDE_MIN = 180, READ_MAX = 180, HOUR_READ_MAX = 45, PROBLEM_MIN = 5, BUCKETS = 72;
    static final long CODE_LIFE_MS = 10 * 60 * 1000;

    static class Account {
        String password, token, mac = "";
        boolean fresh = true; // registered, never logged in
        long lastUpload;
        JsonObject profile = new JsonObject(), eye = new JsonObject(), genetic = new JsonObject();
        TreeMap<Long, int[]> samples = new TreeMap<>(); // minute (Unix s) -> distance, lux, angle, flags
    }

    static class State {
        Map<String, Account> accounts = new HashMap<>();
        Map<String, int[]> calibration = new HashMap<>(); // MAC -> aux20..aux60
    }

    final HttpServer http;
    final Gson gson = new Gson();
    final SecureRandom random = new SecureRandom();
    final ZoneId zone = ZoneId.systemDefault();
    final List<String> log = Collections.synchronizedList(new ArrayList<String>());
    final Map<String, String> codes = new HashMap<>();
    final Map<String, Long> codeTimes = new HashMap<>();
    final Map<String, byte[]> files = new HashMap<>();
    State state = new State();
    /** Latest app version (UpdateInfo). */
    public String latestVersion = System.getProperty("pelrorix.server.latestVersion", "1.0");

    public Server(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this);
    }

    public Server start() { http.start(); log("listening at " + url()); return this; }
    public void stop() { http.stop(0); }
    public int port() { return http.getAddress().getPort(); }
    public String url() { return "http://127.0.0.1:" + port() + "/"; }
    public List<String> logLines() { synchronized (log) { return new ArrayList<>(log); } }

    public static void main(String[] args) throws IOException {
        new Server(args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT).start();
    }

    synchronized void log(String s) {
        String line = Instant.now() + " " + s;
        log.add(line);
        System.out.println("[server] " + line);
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        URI uri = ex.getRequestURI();
        String path = uri.getPath();
        byte[] body = readAll(ex.getRequestBody());
        try {
            if (uri.getHost() != null && !uri.getHost().equals(STATIC_HOST)) {
                send(ex, 502, "text/plain", ("not stood in for: " + uri.getHost()).getBytes(StandardCharsets.UTF_8));
            } else if (path.equals("/appStaticRes/eyeLove.mp3")) {
                send(ex, 200, "audio/mpeg", silentMp3());
            } else if (path.startsWith("/files/")) {
                byte[] b = files.get(path.substring(7));
                send(ex, b == null ? 404 : 200, "image/png", b == null ? new byte[0] : b);
            } else {
                JsonObject answer;
                synchronized (this) { answer = route(ex, path.substring(1).split("/", -1), query(uri.getRawQuery()), body); }
                log(ex.getRequestMethod() + " " + path + " -> " + answer.get("ret"));
                if (answer.has("status")) send(ex, 404, "text/plain", new byte[0]);
                else send(ex, 200, "application/json; charset=utf-8", gson.toJson(answer).getBytes(StandardCharsets.UTF_8));
            }
        } catch (RuntimeException | IOException e) {
            log(ex.getRequestMethod() + " " + path + " failed: " + e);
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    JsonObject route(HttpExchange ex, String[] p, Map<String, String> q, byte[] body) {
        String m = ex.getRequestMethod(), at = m + " " + String.join("/", p);
        if (at.equals("POST user/login")) {
            Map<String, String> f = query(new String(body, StandardCharsets.UTF_8));
            return login(f.get("username"), f.get("password"));
        }
        if (at.equals("POST user")) return register(json(body));
        if (at.equals("GET app/version")) return version(q.get("version"));
        if (at.equals("POST avatar")) return avatar(ex, body);
        if (m.equals("GET") && p.length == 2 && p[0].equals("code")) return code(p[1], q.get("type"));
        if (m.equals("GET") && p.length == 2 && p[0].equals("fw")) return calibration(p[1]);
        if (p.length < 3 || !p[0].equals("user")) return notFound();
        Account a = state.accounts.get(p[1]);
        if (m.equals("PUT") && p[2].equals("password")) return resetPassword(p[1], a, json(body));
        String token = ex.getRequestHeaders().getFirst("token");
        boolean tokenOk = a != null && a.token != null && a.token.equals(token);
        // RegisterInfoActivity sends its profile before the first login, with the word "token".
        if (m.equals("PUT") && p[2].equals("baseInfo") && a != null && a.fresh) tokenOk = true;
        if (!tokenOk) return fail(BAD_TOKEN, "登录已失效，请重新登录");
        long time = q.containsKey("time") ? Long.parseLong(q.get("time")) : 0;
        switch (m + " " + p[2]) {
            case "GET baseInfo": return ok(a.profile);
            case "PUT baseInfo": return merge(a.profile, body);
            case "GET eyeInfo": return ok(a.eye);
            case "PUT eyeInfo": return merge(a.eye, body);
            case "GET geneticInfo": return ok(a.genetic);
            case "PUT geneticInfo": return merge(a.genetic, body);
            case "PUT fw": return bind(a, json(body));
            case "POST data": return records(a, json(body));
            case "GET home": return home(a, time);
            case "GET homeP1": return homeP1(a, time);
            case "GET daily": return daily(a, time);
            case "GET onceDaily": return onceDaily(a, time);
            case "GET trend": return p.length == 4 ? trend(a, p[3], time) : notFound();
            default: return notFound();
        }
    }

    // ---------------------------------------------------------------- accounts

    JsonObject code(String phone, String type) {
        boolean known = state.accounts.containsKey(phone);
        if (phone.isEmpty() || !("0".equals(type) || "1".equals(type))) return fail(BAD_REQUEST, "请求有误");
        if ("0".equals(type) && known) return fail(EXISTS, "该手机号已注册");
        if ("1".equals(type) && !known) return fail(NO_USER, "该手机号未注册");
        String code = String.format("%06d", random.nextInt(1000000));
        codes.put(phone + "/" + type, code);
        codeTimes.put(phone + "/" + type, System.currentTimeMillis());
        log("验证码 " + phone + " type " + type + ": " + code);
        return ok(null);
    }

    boolean takeCode(String phone, String type, String code) {
        String key = phone + "/" + type;
        boolean good = code != null && code.equals(codes.get(key)) && System.currentTimeMillis() - codeTimes.get(key) < CODE_LIFE_MS;
        if (good) codes.remove(key);
        return good;
    }

    JsonObject register(JsonObject b) {
        String phone = str(b, "phoneNumber"), password = str(b, "password");
        if (phone == null || phone.isEmpty() || password == null) return fail(BAD_REQUEST, "请求有误");
        if (state.accounts.containsKey(phone)) return fail(EXISTS, "该手机号已注册");
        if (!takeCode(phone, "0", str(b, "authCode"))) return fail(BAD_CODE, "验证码错误");
        Account a = new Account();
        a.password = password; // the app sends MD5(password)
        a.profile.addProperty("avatar", ""); // no avatar until one is uploaded
        state.accounts.put(phone, a);
        return ok(null);
    }

    JsonObject login(String phone, String password) {
        Account a = phone == null ? null : state.accounts.get(phone);
        if (a == null || !a.password.equalsIgnoreCase(String.valueOf(password))) return fail(BAD_LOGIN, "用户名或密码错误");
        a.token = hex(16);
        a.fresh = false;
        JsonObject d = new JsonObject();
        d.addProperty("token", a.token);
        return ok(d);
    }

    JsonObject resetPassword(String phone, Account a, JsonObject b) {
        if (a == null) return fail(NO_USER, "该手机号未注册");
        if (str(b, "password") == null || !takeCode(phone, "1", str(b, "authCode"))) return fail(BAD_CODE, "验证码错误");
        a.password = str(b, "password");
        a.token = null;
        return ok(null);
    }

    JsonObject merge(JsonObject into, byte[] body) {
        for (Map.Entry<String, JsonElement> e : json(body).entrySet()) into.add(e.getKey(), e.getValue());
        return ok(null);
    }

    JsonObject avatar(HttpExchange ex, byte[] body) {
        byte[] image = part(body, String.valueOf(ex.getRequestHeaders().getFirst("Content-Type")), "file");
        if (image == null) return fail(BAD_REQUEST, "没有图片");
        String name = hex(8) + ".png";
        files.put(name, image);
        JsonObject d = new JsonObject();
        d.addProperty("avatar", url() + "files/" + name);
        return ok(d);
    }

    JsonObject version(String current) {
        JsonObject d = new JsonObject();
        d.addProperty("appVersion", latestVersion);
        d.addProperty("flag", compare(latestVersion, String.valueOf(current)) > 0 ? 1 : 0);
        d.addProperty("link", url() + "files/pelrorix_ap.apk");
        d.addProperty("description", "");
        return ok(d);
    }

    static int compare(String a, String b) {
        String[] x = a.split("\\D+"), y = b.split("\\D+");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            long u = i < x.length && !x[i].isEmpty() ? Long.parseLong(x[i]) : 0, v = i < y.length && !y[i].isEmpty() ? Long.parseLong(y[i]) : 0;
            if (u != v) return Long.compare(u, v);
        }
        return 0;
    }

    // ---------------------------------------------------------------- device calibration

    /** Binds the clip; values sent are stored by MAC, and a clip that comes back without any gets the stored ones. */
    JsonObject bind(Account a, JsonObject b) {
        String mac = String.valueOf(str(b, "mac"));
        int[] sent = {num(b, "aux20"), num(b, "aux30"), num(b, "aux40"), num(b, "aux50"), num(b, "aux60")};
        boolean none = sent[0] == 0 && sent[1] == 0 && sent[2] == 0 && sent[3] == 0 && sent[4] == 0;
        a.mac = mac;
        int[] stored = state.calibration.get(mac);
        int writeBack = 0;
        if (!mac.isEmpty() && none && stored != null) writeBack = 1;
        else if (!mac.isEmpty() && !none) state.calibration.put(mac, stored = sent);
        JsonObject d = aux(mac.isEmpty() ? null : stored);
        d.addProperty("writeBack", writeBack);
        return ok(d);
    }

    JsonObject calibration(String mac) {
        int[] stored = state.calibration.get(mac);
        JsonObject d = aux(stored);
        d.addProperty("real", stored != null);
        return ok(d);
    }

    static JsonObject aux(int[] v) {
        JsonObject d = new JsonObject();
        for (int i = 0; i < 5; i++) d.addProperty("aux" + (20 + 10 * i), v == null ? 0 : v[i]);
        return d;
    }

    // ---------------------------------------------------------------- records

    JsonObject records(Account a, JsonObject b) {
        byte[] r;
        try { r = Base64.getMimeDecoder().decode(String.valueOf(str(b, "data"))); } catch (IllegalArgumentException e) { r = new byte[0]; }
        if (r.length < 8 || (r[1] != 0x0F && r[1] != 0x0E)) return fail(BAD_REQUEST, "记录无法解析");
        long start = ((r[2] & 0xFFL) << 24) | ((r[3] & 0xFF) << 16) | ((r[4] & 0xFF) << 8) | (r[5] & 0xFF);
        int count = r[7] & 0xFF;
        for (int k = 0; k < count && 8 + 6 * k + 6 <= r.length; k++) {
            int o = 8 + 6 * k;
            a.samples.put(start + 60L * k, new int[]{((r[o] & 0xFF) << 8) | (r[o + 1] & 0xFF),
                    ((r[o + 2] & 0xFF) << 8) | (r[o + 3] & 0xFF), r[o + 4], r[o + 5] & 0xFF});
        }
        a.lastUpload = Math.max(a.lastUpload, num(b, "time"));
        return ok(null);
    }

    static boolean worn(int[] s) { return (s[3] & 1) != 0; }
    static boolean outdoors(int[] s) { return worn(s) && s[1] >= OUTDOOR_LUX; }
    static boolean reading(int[] s) { return worn(s) && !outdoors(s) && s[0] > 0 && s[0] <= NEAR_CM; }

    /** Sums over the samples of one stretch of time. */
    static class Stats {
        int worn, read, outdoor, nearAll, nearSmart, over;
        long dis, lux, angle;

        Stats(NavigableMap<Long, int[]> m) {
            boolean near = false, smart = false, vibrating = false;
            long last = Long.MIN_VALUE;
            for (Map.Entry<Long, int[]> e : m.entrySet()) {
                int[] s = e.getValue();
                boolean next = e.getKey() == last + 60;
                last = e.getKey();
                if (!worn(s)) { near = vibrating = false; continue; }
                worn++;
                if (outdoors(s)) outdoor++;
                else if (reading(s)) { read++; dis += s[0]; lux += s[1]; angle += s[2]; }
                boolean close = (s[3] & 2) != 0, vib = (s[3] & 4) != 0, away = vib && !close;
                if (close && !(near && next)) { nearAll++; smart = false; }
                if (close && vib && !smart) { nearSmart++; smart = true; }
                if (away && !(vibrating && next)) over++;
                near = close;
                vibrating = away;
            }
        }

        int dis() { return read == 0 ? -1 : Math.round((float) dis / read); }
        int lux() { return read == 0 ? -1 : Math.round((float) lux / read); }
        int angle() { return read == 0 ? -181 : Math.round((float) angle / read); }

        /** judgeReason bits, -1 when the clip was not worn. */
        int judge(boolean day) {
            if (worn == 0) return -1;
            int j = 0;
            if (read > 0 && lux() < LUX_MIN) j |= 1;
            if (read > 0 && dis() < DIS_MIN) j |= 2;
            if (read > 0 && Math.abs(angle()) > ANGLE_MAX) j |= 4;
            if (day && outdoor < OUTSIDE_MIN) j |= 8;
            if (read > (day ? READ_MAX : HOUR_READ_MAX)) j |= 16;
            return j;
        }

        int state() { int j = judge(true); return j < 0 ? -1 : j == 0 ? 0 : Integer.bitCount(j) <= 2 ? 1 : 2; }
    }

    long dayStart(long sec) { return Instant.ofEpochSecond(sec).atZone(zone).toLocalDate().atStartOfDay(zone).toEpochSecond(); }
    long dayEnd(long start) { return Instant.ofEpochSecond(start).atZone(zone).toLocalDate().plusDays(1).atStartOfDay(zone).toEpochSecond(); }
    String format(long sec, String pattern) { return DateTimeFormatter.ofPattern(pattern).format(Instant.ofEpochSecond(sec).atZone(zone)); }

    /** The day's answer frame: hasPreDay / hasNextDay from the days that hold records. */
    JsonObject day(Account a, long start) {
        JsonObject d = new JsonObject();
        d.addProperty("hasPreDay", a.samples.lowerKey(start) != null ? 1 : 0);
        d.addProperty("hasNextDay", a.samples.ceilingKey(dayEnd(start)) != null ? 1 : 0);
        return d;
    }

    /** Fatigue index 0..100: the share of the hour before `end` spent reading. */
    static int tired(NavigableMap<Long, int[]> m, long end) {
        int n = 0;
        for (int[] s : m.subMap(end - 3600, true, end, false).values()) if (reading(s)) n++;
        return Math.min(100, n * 100 / 60);
    }

    interface Value { Integer of(Stats s, long end); }

    /**
     * One TrendBean per stretch of `len` seconds from `start`; `v` gives null where there is nothing
     * to show: such an entry is invalid and gets `none`, or the last valid value when `none` is null.
     */
    JsonArray series(Account a, long start, int n, long len, Value v, Integer none, String pattern) {
        JsonArray out = new JsonArray();
        int last = 0;
        for (int i = 0; i < n; i++) {
            long s = start + i * len;
            Integer value = v.of(new Stats(a.samples.subMap(s, true, s + len, false)), s + len);
            if (value != null) last = value;
            JsonObject t = new JsonObject();
            t.addProperty("time", format(s, pattern) + (len == 3600 ? "-" + format(s + len, pattern) : ""));
            t.addProperty("value", value != null ? value : none != null ? none : last);
            t.addProperty("valid", value != null);
            out.add(t);
        }
        return out;
    }

    /** Periods of reading with one fault held for PROBLEM_MIN minutes or more, and reading runs over 45 minutes; newest first. */
    static JsonArray problems(NavigableMap<Long, int[]> m) {
        List<long[]> found = new ArrayList<>();
        for (int mode = 1001; mode <= 1004; mode++) {
            long first = -1, last = -1;
            for (Map.Entry<Long, int[]> e : m.entrySet()) {
                int[] s = e.getValue();
                boolean bad = reading(s) && (mode == 1001 ? s[0] < DIS_MIN : mode == 1002 ? Math.abs(s[2]) > ANGLE_MAX
                        : mode == 1003 ? s[1] < LUX_MIN : true);
                if (bad && first >= 0 && e.getKey() == last + 60) { last = e.getKey(); continue; }
                addRun(found, first, last, mode);
                first = last = bad ? e.getKey() : -1;
            }
            addRun(found, first, last, mode);
        }
        Collections.sort(found, (x, y) -> Long.compare(y[0], x[0]));
        JsonArray out = new JsonArray();
        for (long[] f : found) {
            JsonObject p = new JsonObject();
            p.addProperty("startTime", f[0]);
            p.addProperty("endTime", f[1]);
            p.addProperty("mode", f[2]);
            out.add(p);
        }
        return out;
    }

    static void addRun(List<long[]> found, long first, long last, int mode) {
        long minutes = first < 0 ? 0 : (last - first) / 60 + 1;
        if (minutes >= (mode == 1004 ? HOUR_READ_MAX + 1 : PROBLEM_MIN)) found.add(new long[]{first, last + 60, mode});
    }

    static String describe(int j) {
        if (j < 0) return "这个时段没有佩戴";
        if (j == 0) return "用眼习惯很好，继续保持";
        StringBuilder b = new StringBuilder();
        if ((j & 2) != 0) b.append("阅读距离过近，请保持30厘米以上；");
        if ((j & 16) != 0) b.append("连续用眼过久，请休息远眺；");
        if ((j & 4) != 0) b.append("头部倾斜，请端正坐姿；");
        if ((j & 1) != 0) b.append("阅读光线偏暗，请打开台灯；");
        if ((j & 8) != 0) b.append("户外时间不足，请多去户外；");
        return b.toString();
    }

    /** 24 hours of the day, with everything the hourly screens read. */
    JsonArray hours(Account a, long start) {
        JsonArray out = new JsonArray();
        for (int h = 0; h < 24; h++) {
            Stats s = new Stats(a.samples.subMap(start + h * 3600L, true, start + (h + 1) * 3600L, false));
            int j = s.judge(false);
            JsonObject t = new JsonObject();
            t.addProperty("time", h + ":00");
            t.addProperty("dis", s.dis());
            t.addProperty("lux", s.lux());
            t.addProperty("angleZ", s.angle());
            t.addProperty("outsideTime", s.outdoor);
            t.addProperty("readTime", s.read);
            t.addProperty("value", s.read);
            t.addProperty("valid", s.worn > 0);
            t.addProperty("judgeReason", j);
            t.addProperty("problemCnt", j < 0 ? -1 : Integer.bitCount(j));
            t.addProperty("describe", describe(j));
            out.add(t);
        }
        return out;
    }

    NavigableMap<Long, int[]> daySamples(Account a, long start) { return a.samples.subMap(start, true, dayEnd(start), false); }

    JsonObject home(Account a, long time) {
        long start = dayStart(time);
        NavigableMap<Long, int[]> m = daySamples(a, start);
        Stats s = new Stats(m);
        JsonArray problems = problems(m);
        JsonObject d = day(a, start);
        d.addProperty("lastUpdateTime", a.lastUpload);
        d.addProperty("state", s.state());
        d.addProperty("overview", s.worn == 0 ? -1 : s.read == 0 ? 2 : problems.size() > 0 ? 1 : 0);
        d.addProperty("lux", s.lux());
        d.addProperty("readTime", s.read);
        d.add("problemList", problems);
        return ok(d);
    }

    JsonObject homeP1(Account a, long time) {
        long start = dayStart(time);
        NavigableMap<Long, int[]> m = daySamples(a, start);
        Stats s = new Stats(m);
        JsonObject d = day(a, start);
        long len = 86400 / BUCKETS;
        d.addProperty("hasValidData", s.worn > 0);
        d.addProperty("dis", Math.max(0, s.dis()));
        d.addProperty("lux", Math.max(0, s.lux()));
        d.addProperty("readTime", s.read);
        d.addProperty("outsideTime", s.outdoor);
        d.addProperty("tired", m.isEmpty() ? 0 : tired(m, m.lastKey() + 60));
        d.addProperty("lastSyncTime", a.lastUpload == 0 ? "未同步" : format(a.lastUpload, "M月d日 HH:mm"));
        d.addProperty("overWarnCount", s.over);
        d.addProperty("nearWarnCountAll", s.nearAll);
        d.addProperty("nearWarnCountSmart", s.nearSmart);
        d.add("disList", series(a, start, BUCKETS, len, (b, e) -> b.read > 0 ? b.dis() : null, null, "HH:mm"));
        d.add("luxList", series(a, start, BUCKETS, len, (b, e) -> b.read > 0 ? b.lux() : null, null, "HH:mm"));
        d.add("angleList", series(a, start, BUCKETS, len, (b, e) -> b.read > 0 ? b.angle() : null, null, "HH:mm"));
        d.add("outsideList", series(a, start, BUCKETS, len, (b, e) -> b.worn > 0 ? (b.outdoor > 0 ? 1 : 0) : null, 0, "HH:mm"));
        d.add("tiredList", series(a, start, BUCKETS, len, (b, e) -> b.worn > 0 ? tired(m, e) : null, null, "HH:mm"));
        // the hour rows of the data lists: -1 (angle -181) where the hour holds no reading
        d.add("disDescribeList", series(a, start, 24, 3600, (b, e) -> b.read > 0 ? b.dis() : null, -1, "HH:00"));
        d.add("luxDescribeList", series(a, start, 24, 3600, (b, e) -> b.read > 0 ? b.lux() : null, -1, "HH:00"));
        d.add("angleDescribeList", series(a, start, 24, 3600, (b, e) -> b.read > 0 ? b.angle() : null, -181, "HH:00"));
        d.add("tiredDescribeList", series(a, start, 24, 3600, (b, e) -> b.worn > 0 ? tired(m, e) : null, -1, "HH:00"));
        return ok(d);
    }

    JsonObject daily(Account a, long time) {
        long start = dayStart(time);
        Stats s = new Stats(daySamples(a, start));
        JsonObject d = day(a, start);
        boolean worn = s.worn > 0;
        d.addProperty("dis", s.dis());
        d.addProperty("lux", s.lux());
        d.addProperty("angle", s.angle());
        d.addProperty("readTime", worn ? s.read : -1);
        d.addProperty("outsideTime", worn ? s.outdoor : -1);
        d.addProperty("nearWorkWarnCount", worn ? s.nearAll : -1);
        d.add("trendList", hours(a, start));
        return ok(d);
    }

    JsonObject onceDaily(Account a, long time) {
        long start = dayStart(time);
        Stats s = new Stats(daySamples(a, start));
        JsonObject d = day(a, start);
        d.addProperty("state", s.state());
        d.addProperty("judgeReason", s.judge(true));
        d.add("list", hours(a, start));
        return ok(d);
    }

    JsonObject trend(Account a, String type, long time) {
        long start = dayStart(time);
        Stats s = new Stats(daySamples(a, start));
        JsonObject d = day(a, start);
        long len = 86400 / BUCKETS;
        Value v;
        Integer none = -1;
        switch (type) {
            case "dis": v = (b, e) -> b.read > 0 ? b.dis() : null; break;
            case "lux": v = (b, e) -> b.read > 0 ? b.lux() : null; break;
            case "angle_z": v = (b, e) -> b.read > 0 ? b.angle() : null; none = -181; break;
            case "outside_time": v = (b, e) -> b.worn > 0 ? (b.outdoor > 0 ? 1 : 0) : null; none = 0; break;
            case "read_time": return readTime(a, start, d);
            case "shakeView": return shakeView(a, start, s, d);
            default: return fail(BAD_REQUEST, "没有这种趋势");
        }
        d.addProperty("hasValidData", type.equals("outside_time") ? s.worn > 0 : s.read > 0);
        d.add("autoCompletedTrendList", series(a, start, BUCKETS, len, v, type.equals("outside_time") ? 0 : null, "HH:mm"));
        d.add("trendList", series(a, start, 24, 3600, v, none, "HH:00"));
        return ok(d);
    }

    /** Reading minutes of the 7 days up to the asked one. */
    JsonObject readTime(Account a, long start, JsonObject d) {
        JsonArray week = new JsonArray();
        LocalDate last = Instant.ofEpochSecond(start).atZone(zone).toLocalDate();
        int best = -1, sum = 0, days = 0;
        String bestDate = "";
        for (int i = 6; i >= 0; i--) {
            long s = last.minusDays(i).atStartOfDay(zone).toEpochSecond();
            Stats st = new Stats(daySamples(a, s));
            JsonObject t = new JsonObject();
            t.addProperty("time", format(s, "M/d"));
            t.addProperty("value", st.read);
            t.addProperty("valid", st.worn > 0);
            week.add(t);
            if (st.worn > 0) {
                days++;
                sum += st.read;
                if (st.read > best) { best = st.read; bestDate = format(s, "M月d"); }
            }
        }
        JsonArray cards = new JsonArray();
        JsonObject max = new JsonObject(), mean = new JsonObject();
        max.addProperty("date", bestDate);
        max.addProperty("value", Math.max(0, best));
        mean.addProperty("value", days == 0 ? 0 : Math.round((float) sum / days));
        cards.add(max);
        cards.add(mean);
        d.addProperty("hasValidData", days > 0);
        d.add("autoCompletedTrendList", week);
        d.add("trendList", week);
        d.add("cardList", cards);
        return ok(d);
    }

    JsonObject shakeView(Account a, long start, Stats s, JsonObject d) {
        long len = 86400 / BUCKETS;
        d.addProperty("hasValidData", s.worn > 0);
        d.addProperty("nearWorkWarnAll", s.nearAll);
        d.addProperty("nearWorkWarnSmart", s.nearSmart);
        d.addProperty("overLookWarn", s.over);
        d.add("shakeListAll", series(a, start, BUCKETS, len, (b, e) -> b.worn > 0 ? b.nearAll : null, 0, "HH:mm"));
        d.add("shakeListSmart", series(a, start, BUCKETS, len, (b, e) -> b.worn > 0 ? b.nearSmart : null, 0, "HH:mm"));
        d.add("nearListAll", series(a, start, 24, 3600, (b, e) -> b.worn > 0 ? b.nearAll : null, -1, "HH:00"));
        d.add("nearListSmart", series(a, start, 24, 3600, (b, e) -> b.worn > 0 ? b.nearSmart : null, -1, "HH:00"));
        d.add("overList", series(a, start, 24, 3600, (b, e) -> b.worn > 0 ? b.over : null, -1, "HH:00"));
        return ok(d);
    }

    // ---------------------------------------------------------------- plumbing

    JsonObject ok(JsonObject data) {
        JsonObject o = new JsonObject();
        o.addProperty("ret", OK);
        o.addProperty("msg", "成功");
        if (data != null) o.add("data", data);
        return o;
    }

    static JsonObject fail(int ret, String msg) {
        JsonObject o = new JsonObject();
        o.addProperty("ret", ret);
        o.addProperty("msg", msg);
        return o;
    }

    static JsonObject notFound() { JsonObject o = fail(BAD_REQUEST, "没有这个接口"); o.addProperty("status", 404); return o; }

    JsonObject json(byte[] body) {
        JsonObject o = body.length == 0 ? null : gson.fromJson(new String(body, StandardCharsets.UTF_8), JsonObject.class);
        return o == null ? new JsonObject() : o;
    }

    static String str(JsonObject o, String k) { return o.has(k) && !o.get(k).isJsonNull() ? o.get(k).getAsString() : null; }
    static int num(JsonObject o, String k) { return o.has(k) && !o.get(k).isJsonNull() ? o.get(k).getAsInt() : 0; }

    String hex(int bytes) {
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < bytes; i++) b.append(String.format("%02x", random.nextInt(256)));
        return b.toString();
    }

    static Map<String, String> query(String q) {
        Map<String, String> out = new HashMap<>();
        if (q == null || q.isEmpty()) return out;
        try {
            for (String kv : q.split("&")) {
                int i = kv.indexOf('=');
                if (i > 0) out.put(URLDecoder.decode(kv.substring(0, i), "UTF-8"), URLDecoder.decode(kv.substring(i + 1), "UTF-8"));
            }
        } catch (IOException e) { throw new IllegalStateException(e); }
        return out;
    }

    /** The bytes of one form-data part. */
    static byte[] part(byte[] body, String contentType, String name) {
        int at = contentType.indexOf("boundary=");
        if (at < 0) return null;
        String text = new String(body, StandardCharsets.ISO_8859_1), boundary = "--" + contentType.substring(at + 9).replace("\"", "");
        for (String p : text.split(java.util.regex.Pattern.quote(boundary))) {
            int h = p.indexOf("\r\n\r\n");
            if (h > 0 && p.substring(0, h).contains("name=\"" + name + "\"") && p.endsWith("\r\n"))
                return p.substring(h + 4, p.length() - 2).getBytes(StandardCharsets.ISO_8859_1);
        }
        return null;
    }

    /** About a second of silent MPEG-1 Layer III (mono, 44.1 kHz, 128 kbit/s: 417-byte frames, all side info zero). */
    static byte[] silentMp3() {
        byte[] b = new byte[417 * 38];
        for (int i = 0; i < 38; i++) { b[i * 417] = (byte) 0xFF; b[i * 417 + 1] = (byte) 0xFB; b[i * 417 + 2] = (byte) 0x90; b[i * 417 + 3] = (byte) 0xC4; }
        return b;
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    static void send(HttpExchange ex, int status, String type, byte[] b) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, b.length == 0 ? -1 : b.length);
        try (OutputStream o = ex.getResponseBody()) { o.write(b); }
    }
}
