/*
 * Stand-in for the app's server: a small working HTTP server on the JDK's com.sun.net.httpserver,
 * written from the app's callers. It answers every URL in api.Connect, the SMS gateway, the two
 * CreateOrder calls, the app-update call, and serves the question-bank zips, PDFs, the APK and the
 * uploaded avatars. State is in memory. Replies are single-line JSON with non-ASCII characters
 * escaped, because the callers decode with the platform charset.
 * Started in-process by the start and by tests (start() / stop()); the hooks below
 * (markPaid, lastSmsCode, issueEmailCode, setLatestVersion, ...) are the tests' side of it.
 */
package com.elmero.doctor.stubserver;

import com.elmero.doctor.api.Connect;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;

public final class StubServer {
    public static final String BASE = Connect.BASE;
    /**
     * GET_USER_INDEX's default: the last list position (from 0) of the exam-essence items that a logged-in unpaid
     * user may open, so 3 opens one item more than a guest's first three.
     */
    public static final int ESSENCE_INDEX = 3;
    /** The specialities: UserType and name. Their banks are Bank.zip(UserType) at /db/bank{UserType}.zip. */
    public static final Object[][] SPECIALITIES = {{1, "临床执业医师"}, {2, "执业药师"}};
    /** The pre-made demo account. */
    public static final String DEMO_LOGIN = "demo", DEMO_PASSWORD = "demo123", DEMO_PHONE = "13800000000";

    /** The synced tables: URL name -> table name (UserCheckpoint is kept one row per user). */
    private static final String[][] TABLES = {{"favoriteQuestion", "FavoriteQuestion"},
            {"wrongQuestion", "WrongQuestion"}, {"questionHistory", "UserQuestionHistory"},
            {"paperQuetion", "UserPaperQuetion"}, {"paperHistory", "UserPaperHistory"},
            {"paper", "UserPaper"}, {"favoritePaper", "FavoritePaper"}};

    private static StubServer instance;
    private static final Map<Integer, byte[]> ZIPS = new ConcurrentHashMap<>();
    private static final SecureRandom RANDOM = new SecureRandom();

    private final HttpServer http;
    private final ExecutorService pool;
    private final Map<String, Route> routes = new HashMap<>();

    private final Map<String, User> users = new LinkedHashMap<>();
    private final Set<String> paid = new HashSet<>();
    private final Map<String, String> smsCodes = new HashMap<>();
    private final Map<String, String> emailCodes = new HashMap<>();
    private final Map<String, Map<String, JsonObject>> rows = new HashMap<>();
    private final List<Map<String, String>> feedback = new ArrayList<>();
    private final List<JsonObject> orders = new ArrayList<>();
    private final Map<String, byte[]> avatars = new HashMap<>();
    private final List<String> scripts = new ArrayList<>();
    private int latestVersion = 1;
    private int nextInviteCode = 100001;
    private int nextOrder = 1;

    /** A user account. The password is kept only as a salted PBKDF2 hash. */
    public static final class User {
        public String id, loginId, name, phone = "", email = "", qq = "", imageUrl = "", registerDate, deviceToken;
        public int userType, experience, questionIndex, inviteCode, essenceIndex = ESSENCE_INDEX;
        private byte[] salt;
        private String hash;

        void setPassword(String password) {
            salt = new byte[16];
            RANDOM.nextBytes(salt);
            hash = hash(password, salt);
        }

        boolean checks(String password) {
            return password != null && hash.equals(hash(password, salt));
        }

        JsonObject json() {
            return o("Id", id, "LoginId", loginId, "Name", name, "PhoneNumber", phone, "Email", email,
                    "QQ", qq, "Experience", experience, "UserType", userType, "ImageUrl", imageUrl,
                    "RegisterDate", registerDate, "QuestionIndex", questionIndex);
        }
    }

    // ---------------------------------------------------------------- Java API (start, tests)

    /** Starts the server on BASE's port, once; later calls return the running one. */
    public static synchronized StubServer start() {
        if (instance == null) {
            instance = new StubServer();
        }
        return instance;
    }

    /** Stops the server; the next start() begins with fresh state. */
    public static synchronized void stop() {
        if (instance != null) {
            instance.http.stop(0);
            instance.pool.shutdownNow();
            instance = null;
        }
    }

    /** The only way to make a user paid: PAY answers errcode 1 for this user id from now on. */
    public static synchronized void markPaid(String userId) {
        start().paid.add(userId);
    }

    /** The code that the SMS gateway was last asked to send to this mobile, or null. */
    public static synchronized String lastSmsCode(String mobile) {
        return start().smsCodes.get(mobile);
    }

    /** Issues (as if mailed) a 6-digit code for this address; BIND_EMAIL accepts it once. */
    public static synchronized String issueEmailCode(String email) {
        String code = String.format("%06d", RANDOM.nextInt(1000000));
        start().emailCodes.put(email, code);
        return code;
    }

    /** The version code that the update endpoint offers (default 1, the app's own). */
    public static synchronized void setLatestVersion(int versionCode) {
        start().latestVersion = versionCode;
    }

    /** Adds a bank update script: GET_UPDATE_CODE goes up by one and GET_UPDATE_SCRIPT serves it. */
    public static synchronized void addUpdateScript(String sql) {
        start().scripts.add(sql);
    }

    /** From now on this URL is answered with these bytes as they are: a test's broken reply. */
    public static synchronized void answer(String url, byte[] body) {
        start().route(url, r -> new Resp(200, "application/octet-stream", body));
    }

    public static synchronized User addUser(String loginId, String password, String name, String phone, int userType) {
        StubServer s = start();
        User u = new User();
        u.id = UUID.randomUUID().toString().replace("-", "");
        u.loginId = loginId;
        u.name = name;
        u.phone = phone == null ? "" : phone;
        u.userType = userType;
        u.inviteCode = s.nextInviteCode++;
        u.registerDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
        u.setPassword(password);
        s.users.put(u.id, u);
        return u;
    }

    /** The user with this id or login name, or null. */
    public static synchronized User user(String idOrLoginId) {
        StubServer s = start();
        User u = s.users.get(idOrLoginId);
        return u != null ? u : s.byLogin(idOrLoginId);
    }

    public static synchronized List<User> users() {
        return new ArrayList<>(start().users.values());
    }

    /** What the user's sync uploads hold in a table (FavoriteQuestion, WrongQuestion, UserQuestionHistory,
     *  UserPaperQuetion, UserPaperHistory, UserPaper, FavoritePaper, UserCheckpoint), as sent (UpperCamel keys). */
    public static synchronized List<JsonObject> rows(String table, String userId) {
        return start().list(table, userId);
    }

    /** The feedback received through ADVICE (UserId, Name, QQ, PhoneNumber, Content; URL-decoded). */
    public static synchronized List<Map<String, String>> feedback() {
        return new ArrayList<>(start().feedback);
    }

    /** The orders created through the two CreateOrder calls. */
    public static synchronized List<JsonObject> orders() {
        return new ArrayList<>(start().orders);
    }

    // ---------------------------------------------------------------- server

    private interface Route {
        Object serve(Req r) throws Exception;
    }

    private static final class Req {
        String method, path;
        final Map<String, String> params = new HashMap<>();
        final Map<String, byte[]> files = new HashMap<>();
        byte[] body;

        String p(String key) {
            return params.get(key);
        }

        JsonElement json() {
            return JsonParser.parseString(new String(body, StandardCharsets.UTF_8));
        }
    }

    private static final class Resp {
        final int status;
        final String type;
        final byte[] body;

        Resp(int status, String type, byte[] body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }
    }

    private StubServer() {
        URI base = URI.create(BASE);
        try {
            http = HttpServer.create(new InetSocketAddress("127.0.0.1", base.getPort() < 0 ? 80 : base.getPort()), 0);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stub-server");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(pool);
        http.createContext("/", this::handle);
        routes();
        User demo = new User();
        demo.id = "demo0000000000000000000000000001";
        demo.loginId = DEMO_LOGIN;
        demo.name = "演示用户";
        demo.phone = DEMO_PHONE;
        demo.userType = 1;
        demo.inviteCode = nextInviteCode++;
        demo.registerDate = "2017-01-01 00:00:00";
        demo.setPassword(DEMO_PASSWORD);
        users.put(demo.id, demo);
        http.start();
    }

    private void handle(HttpExchange ex) throws IOException {
        Resp resp;
        try {
            Req r = parse(ex);
            Route route = routes.get(r.path);
            Object out;
            if (route != null) {
                synchronized (StubServer.class) {
                    out = route.serve(r);
                }
            } else {
                out = file(r.path);
            }
            resp = out instanceof Resp ? (Resp) out : json(200, out);
        } catch (Exception e) {
            resp = json(500, o("errcode", -1, "errmsg", String.valueOf(e)));
        }
        send(ex, resp);
    }

    private static Resp json(int status, Object json) {
        StringBuilder b = new StringBuilder();
        for (char c : json.toString().toCharArray()) {
            if (c < 0x80) {
                b.append(c);
            } else {
                b.append(String.format("\\u%04x", (int) c));
            }
        }
        return new Resp(status, "application/json;charset=utf-8", b.toString().getBytes(StandardCharsets.US_ASCII));
    }

    private static void send(HttpExchange ex, Resp resp) throws IOException {
        int status = resp.status;
        byte[] body = resp.body;
        ex.getResponseHeaders().set("Content-Type", resp.type);
        String range = ex.getRequestHeaders().getFirst("Range");
        if (status == 200 && range != null && !resp.type.startsWith("application/json")) {
            ex.getResponseHeaders().set("Accept-Ranges", "bytes");
            Matcher m = Pattern.compile("bytes=(\\d+)-(\\d*)").matcher(range);
            if (m.find()) {
                int from = Integer.parseInt(m.group(1));
                int to = m.group(2).isEmpty() ? body.length - 1 : Math.min(Integer.parseInt(m.group(2)), body.length - 1);
                if (from <= to) {
                    ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + body.length);
                    body = Arrays.copyOfRange(body, from, to + 1);
                    status = 206;
                } else {
                    ex.getResponseHeaders().set("Content-Range", "bytes */" + body.length);
                    body = new byte[0];
                    status = 416;
                }
            }
        }
        if ("HEAD".equals(ex.getRequestMethod()) || body.length == 0) {
            ex.sendResponseHeaders(status, -1);
        } else {
            ex.sendResponseHeaders(status, body.length);
            try (OutputStream os = ex.getResponseBody()) {
                os.write(body);
            }
        }
        ex.close();
    }

    private static Req parse(HttpExchange ex) throws IOException {
        Req r = new Req();
        r.method = ex.getRequestMethod();
        r.path = ex.getRequestURI().getRawPath();
        form(ex.getRequestURI().getRawQuery(), r.params);
        try (InputStream in = ex.getRequestBody()) {
            r.body = in.readAllBytes();
        }
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.contains("application/x-www-form-urlencoded")) {
            form(new String(r.body, StandardCharsets.UTF_8), r.params);
        } else if (type != null && type.contains("multipart/form-data")) {
            Matcher m = Pattern.compile("boundary=\"?([^\";]+)").matcher(type);
            if (m.find()) {
                multipart(r.body, m.group(1), r);
            }
        }
        return r;
    }

    private static void form(String text, Map<String, String> into) {
        if (text == null || text.isEmpty()) {
            return;
        }
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                into.put(dec(pair.substring(0, eq)), dec(pair.substring(eq + 1)));
            } else if (!pair.isEmpty()) {
                into.put(dec(pair), "");
            }
        }
    }

    private static void multipart(byte[] body, String boundary, Req r) {
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] blank = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
        Pattern namePattern = Pattern.compile("(?<![A-Za-z])name=\"([^\"]*)\"");
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') {
                break;
            }
            start += 2;
            int next = indexOf(body, delim, start);
            int headEnd = indexOf(body, blank, start);
            if (next < 0 || headEnd < 0 || headEnd > next) {
                break;
            }
            String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
            byte[] data = Arrays.copyOfRange(body, headEnd + 4, Math.max(headEnd + 4, next - 2));
            Matcher m = namePattern.matcher(head);
            String name = m.find() ? m.group(1) : "";
            if (head.contains("filename=")) {
                r.files.put(name, data);
            } else {
                r.params.put(name, new String(data, StandardCharsets.UTF_8));
            }
            pos = next;
        }
    }

    private static int indexOf(byte[] data, byte[] what, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= data.length - what.length; i++) {
            for (int j = 0; j < what.length; j++) {
                if (data[i + j] != what[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    /** Files: the bank zips, the PDFs, the APK and the avatars. */
    private Object file(String path) {
        Matcher m;
        if ((m = Pattern.compile("/db/bank(\\d+)\\.zip").matcher(path)).matches() && speciality(Integer.parseInt(m.group(1))) != null) {
            int type = Integer.parseInt(m.group(1));
            return new Resp(200, "application/zip", ZIPS.computeIfAbsent(type, Bank::zip));
        }
        if ((m = Pattern.compile("/pdf/(checkpoint|essence)(\\d+)\\.pdf").matcher(path)).matches()) {
            String title = ("checkpoint".equals(m.group(1)) ? "Checkpoint " : "Exam essence ") + m.group(2);
            return new Resp(200, "application/pdf", Pdf.document(title, "Explanation notes for " + title + "."));
        }
        if ("/apk/app.apk".equals(path)) {
            // a few bytes: an empty zip archive
            return new Resp(200, "application/vnd.android.package-archive",
                    new byte[]{0x50, 0x4b, 0x05, 0x06, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0});
        }
        synchronized (StubServer.class) {
            byte[] avatar = avatars.get(path.substring(1));
            if (avatar != null) {
                return new Resp(200, "image/png", avatar);
            }
        }
        return json(404, o("errcode", 404, "errmsg", "not found"));
    }

    // ---------------------------------------------------------------- endpoints

    private void route(String url, Route route) {
        routes.put(URI.create(url).getRawPath(), route);
    }

    private void routes() {
        // specialities and banks (SelectJobActivity, LoginActivity, SplashActivity)
        route(Connect.GET_USER_TYPE, r -> {
            JsonArray list = new JsonArray();
            for (Object[] s : SPECIALITIES) {
                list.add(speciality((Integer) s[0]));
            }
            return o("list", list);
        });
        route(Connect.GET_USER_DB, r -> {
            JsonObject s = speciality(parseInt(r.p("userType"), -1));
            return s != null ? s : o("errcode", 0, "errmsg", "没有该专业");
        });
        route(Connect.GET_UPDATE_CODE, r -> o("updateQuestionBankCode", 1 + scripts.size()));
        route(Connect.GET_UPDATE_SCRIPT, r -> {
            int i = parseInt(r.p("code"), 0) - 2;
            String sql = i >= 0 && i < scripts.size() ? scripts.get(i) : "";
            return o("updateScript", URLEncoder.encode(sql, StandardCharsets.UTF_8));
        });

        // purchase and licence (billing stand-in: unpaid unless markPaid; licence server: always refuses)
        route(Connect.PAY, r -> paid.contains(r.p("userid"))
                ? o("errcode", 1, "errmsg", "已购买") : o("errcode", 0, "errmsg", "未购买"));
        route(Connect.BIND_ACTIVATION_CODE, r -> o("errcode", 0, "errmsg", "激活码无效"));
        route(BASE + "/api/AliPay/CreateOrder", r -> order(r, "alipay"));
        route(BASE + "/api/wxpay/CreateOrder", r -> order(r, "wxpay"));

        // account
        route(Connect.LOGIN, r -> {
            JsonObject b = r.json().getAsJsonObject();
            User u = byLogin(dec(str(b, "LoginId")));
            if (u == null || !u.checks(dec(str(b, "Password")))) {
                return o("errcode", 0, "errmsg", "用户名或密码错误");
            }
            return u.json();
        });
        route(Connect.VALIDATE_MOBILE_LOGINNAME, r -> {
            if (byLogin(r.p("loginId")) != null) {
                return o("errcode", 0, "errmsg", "该用户名已被注册");
            }
            if (byPhone(r.p("phoneNumber")) != null) {
                return o("errcode", 0, "errmsg", "该手机号已被注册");
            }
            return o("errcode", 1, "errmsg", "可以注册");
        });
        // 1 = the number is not registered, 0 = it is (FindPswActivity and EditEmailActivity read it so)
        route(Connect.VALIDATE_MOBILE, r -> byPhone(r.p("phoneNumber")) == null
                ? o("errcode", 1, "errmsg", "该手机号未注册") : o("errcode", 0, "errmsg", "该手机号已被注册"));
        route(Connect.REGIST, r -> {
            String loginId = r.p("LoginId"), password = r.p("Password"), phone = r.p("PhoneNumber");
            if (empty(loginId) || empty(password)) {
                return o("errcode", 0, "errmsg", "用户名和密码不能为空");
            }
            if (byLogin(loginId) != null) {
                return o("errcode", 0, "errmsg", "该用户名已被注册");
            }
            if (!empty(phone) && byPhone(phone) != null) {
                return o("errcode", 0, "errmsg", "该手机号已被注册");
            }
            String name = empty(r.p("Name")) ? loginId : r.p("Name");
            addUser(loginId, password, name, phone, parseInt(r.p("UserType"), 0));
            // the invite code's owner opens one more exam essence item, up to the 30 that sharing opens
            for (User inviter : users.values()) {
                if (String.valueOf(inviter.inviteCode).equals(r.p("InviteCode"))) {
                    inviter.essenceIndex = Math.min(inviter.essenceIndex + 1, 29);
                }
            }
            return o("errcode", 1, "errmsg", "注册成功");
        });
        route(Connect.UPDATE_MOBILEPWD, r -> {
            User u = byPhone(r.p("PhoneNumber"));
            if (u == null || empty(r.p("NewPassword"))) {
                return o("errcode", 0, "errmsg", "该手机号未注册");
            }
            u.setPassword(r.p("NewPassword"));
            return o("errcode", 1, "errmsg", "密码修改成功");
        });
        route(Connect.BIND_MOBILECODE, r -> {
            User u = users.get(r.p("Id"));
            String phone = r.p("PhoneNumber");
            if (u == null || empty(phone)) {
                return o("errcode", 0, "errmsg", "用户不存在");
            }
            User other = byPhone(phone);
            if (other != null && other != u) {
                return o("errcode", 0, "errmsg", "该手机号已被其他账号绑定");
            }
            u.phone = phone;
            return o("errcode", 1, "errmsg", "手机号绑定成功");
        });
        // ModifyName and BIND_EMAIL send every field URL-encoded; ModifyPwd sends the passwords raw.
        route(Connect.ModifyName, r -> {
            JsonObject b = r.json().getAsJsonObject();
            User u = byLogin(dec(str(b, "LoginId")));
            if (u == null || !u.checks(dec(str(b, "Password"))) || empty(dec(str(b, "Name")))) {
                return o("errcode", 0, "errmsg", "修改失败");
            }
            u.name = dec(str(b, "Name"));
            return o("errcode", 1, "errmsg", "修改成功");
        });
        route(Connect.ModifyPwd, r -> {
            JsonObject b = r.json().getAsJsonObject();
            User u = byLogin(dec(str(b, "LoginId")));
            if (u == null || !u.checks(str(b, "Password")) || empty(str(b, "NewPassword"))) {
                return o("errcode", 0, "errmsg", "修改失败");
            }
            u.setPassword(str(b, "NewPassword"));
            return o("errcode", 1, "errmsg", "修改成功");
        });
        route(Connect.BIND_EMAIL, r -> {
            JsonObject b = r.json().getAsJsonObject();
            User u = byLogin(dec(str(b, "LoginId")));
            String email = dec(str(b, "Email")), code = dec(str(b, "VerificationCode"));
            if (u == null || !u.checks(dec(str(b, "Password")))) {
                return o("errcode", 0, "errmsg", "用户名或密码错误");
            }
            if (empty(code) || !code.equals(emailCodes.get(email))) {
                return o("errcode", 0, "errmsg", "验证码错误");
            }
            emailCodes.remove(email);
            u.email = email;
            return o("errcode", 1, "errmsg", "邮箱绑定成功");
        });
        route(Connect.ICON, r -> {
            User u = users.get(r.p("userId"));
            byte[] image = r.files.get("userHead");
            if (u == null || image == null) {
                return o("errcode", 0, "errmsg", "上传失败");
            }
            u.imageUrl = "UserPhoto/" + u.id + ".png";
            avatars.put(u.imageUrl, image);
            return o("errcode", 1, "errmsg", "上传成功", "ImageUrl", u.imageUrl);
        });
        // Unlike a real SMS gateway, this route delivers no message. It only records the code sent
        // in the request, keyed by mobile, so that lastSmsCode can return it, and it reports
        // success for any non-empty mobile and code.
        route(BASE + "/api/user/sendSms", r -> {
            if (empty(r.p("mobile")) || empty(r.p("code"))) {
                return o("state", "fail", "info", "手机号或验证码为空");
            }
            smsCodes.put(r.p("mobile"), r.p("code"));
            return o("state", "success", "info", "发送成功");
        });
        route(Connect.GET_USER_CODE, r -> {
            User u = users.get(r.p("userId"));
            return u != null ? o("InviteCode", u.inviteCode) : o("errcode", 0, "errmsg", "用户不存在");
        });
        route(Connect.GET_USER_INDEX, r -> {
            User u = users.get(r.p("userId"));
            return u != null ? o("Index", u.essenceIndex) : o("errcode", 0, "errmsg", "用户不存在");
        });
        route(Connect.ADVICE, r -> {
            JsonObject b = r.json().getAsJsonObject();
            Map<String, String> advice = new LinkedHashMap<>();
            for (String key : new String[]{"UserId", "Name", "QQ", "PhoneNumber", "Content"}) {
                advice.put(key, dec(str(b, key)));
            }
            if (empty(advice.get("Content"))) {
                return o("errcode", 0, "errmsg", "反馈内容不能为空");
            }
            feedback.add(advice);
            return o("errcode", 1, "errmsg", "反馈成功");
        });

        // sync
        route(Connect.UPLOAD_USER_DEVICE, r -> {
            JsonObject b = r.json().getAsJsonObject();
            User u = users.get(str(b, "UserId"));
            if (u != null) {
                u.deviceToken = str(b, "DeviceToken");
            }
            return o("errcode", u != null ? 1 : 0);
        });
        route(Connect.UPEXPERIENCE, r -> {
            JsonObject b = r.json().getAsJsonObject();
            User u = users.get(str(b, "Id"));
            if (u == null) {
                return o("errcode", 0, "errmsg", "用户不存在");
            }
            u.experience = parseInt(str(b, "Experience"), u.experience);
            u.questionIndex = parseInt(str(b, "QuestionIndex"), u.questionIndex);
            return o("errcode", 1);
        });
        route(Connect.UPLOAD_USER_SPECIALTY, r -> {
            JsonObject b = r.json().getAsJsonObject();
            User u = users.get(str(b, "Id"));
            if (u == null) {
                return o("errcode", 0, "errmsg", "用户不存在");
            }
            u.userType = parseInt(str(b, "UserType"), u.userType);
            return o("errcode", 1);
        });
        route(Connect.UPLOAD_USER_CHECKPOINT, r -> {
            JsonObject b = r.json().getAsJsonObject();
            table("UserCheckpoint").put(str(b, "UserId"), b);
            return o("errcode", 1);
        });
        route(Connect.GET_IS_DATA, r -> {
            for (String[] t : TABLES) {
                if (!list(t[1], r.p("userId")).isEmpty()) {
                    return o("errcode", 1);
                }
            }
            return o("errcode", 0);
        });
        route(Connect.DOWNLOAD_USER_EXPERIENCE, r -> {
            User u = users.get(r.p("userId"));
            return u != null ? u.json() : o("errcode", 0, "errmsg", "用户不存在");
        });
        route(Connect.DOWNLOAD_USER_CHECKPOINT, r -> {
            JsonObject row = table("UserCheckpoint").get(r.p("userId"));
            return o("UserId", r.p("userId"), "Checkpoint", row == null ? 0 : parseInt(str(row, "Checkpoint"), 0));
        });
        for (String[] t : TABLES) {
            final String table = t[1];
            route(BASE + "/api/sync/upload/" + t[0], r -> {
                JsonElement body = r.json();
                for (JsonElement e : body.isJsonArray() ? body.getAsJsonArray() : single(body)) {
                    JsonObject row = e.getAsJsonObject();
                    String id = empty(str(row, "Id")) ? UUID.randomUUID().toString() : str(row, "Id");
                    table(table).put(id, row);
                }
                return o("errcode", 1, "errmsg", "同步成功");
            });
            route(BASE + "/api/sync/download/" + t[0], r -> {
                JsonArray list = new JsonArray();
                for (JsonObject row : list(table, r.p("userId"))) {
                    list.add(row);
                }
                return o("list", list);
            });
        }
        // the deletes send only the record's Id
        String[][] deletes = {{Connect.DELETE_WRONG_QUESTION, "WrongQuestion"},
                {Connect.DELETE_FAVORITE_QUESTION, "FavoriteQuestion"},
                {Connect.DELETE_HISTORY_PAPER, "UserPaperHistory"},
                {Connect.DELETE_FAVORITE_PAPER, "FavoritePaper"}};
        for (String[] d : deletes) {
            route(d[0], r -> o("errcode", table(d[1]).remove(str(r.json().getAsJsonObject(), "Id")) != null ? 1 : 0));
        }

        // teacher papers
        route(Connect.TEACHER_LIST, r -> {
            int job = parseInt(r.p("jobIndex"), 0);
            if (speciality(job) == null) {
                return o("isEnableFamousTeachePaper", 0, "isEnableFamousTeachePaperMessage", "该专业暂未开放名师密卷");
            }
            JsonArray papers = new JsonArray();
            for (int k = 1; k <= Teacher.PAPERS; k++) {
                papers.add(o("Id", Teacher.paperId(job, k),
                        "Name", URLEncoder.encode(Teacher.paperName(k), StandardCharsets.UTF_8),
                        "PaperIntroduction", URLEncoder.encode(Teacher.paperIntroduction(k), StandardCharsets.UTF_8)));
            }
            return o("isEnableFamousTeachePaper", 1, "isEnableFamousTeachePaperMessage", "", "papers", papers);
        });
        route(Connect.TEACHER_QUESTIONS, r -> Teacher.questions(r.p("id")));

        // app update (Util.getAppUpdateInfo)
        route(BASE + "/api/app/getAppVersion", r -> o("versionCode", latestVersion,
                "versionName", "1." + (latestVersion - 1), "url", BASE + "/apk/app.apk",
                "content", latestVersion > 1 ? "新版本 1." + (latestVersion - 1) + "：修复已知问题" : "已是最新版本"));
    }

    private Object order(Req r, String type) {
        JsonObject b = r.json().getAsJsonObject();
        String userId = str(b, "UserId");
        if (!users.containsKey(userId)) {
            return o("errcode", 0, "errmsg", "请先登录");
        }
        String orderNo = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + String.format("%04d", nextOrder++);
        JsonObject order;
        if ("alipay".equals(type)) {
            order = o("errcode", 1, "out_trade_no", orderNo, "notify_url", BASE + "/api/AliPay/Notify", "total_fee", "198.00");
        } else {
            String nonce = UUID.randomUUID().toString().replace("-", "");
            String timestamp = String.valueOf(System.currentTimeMillis() / 1000);
            // In this stub the prepay id is built from the local order number. WeChat Pay issues
            // real prepay ids from its own order API, so a WeChat client has no matching order to
            // pay here.
            String prepay = "wx" + orderNo;
            // The signature follows WeChat Pay's app-payment form: the six fields in alphabetical
            // order, then the key, hashed with MD5 and upper-cased. It uses a fixed key in place
            // of a merchant's API key.
            String sign = md5("appid=YOUR_WECHAT_APP_ID&noncestr=" + nonce + "&package=Sign=WXPay&partnerid=1000000001&prepayid="
                    + prepay + "&timestamp=" + timestamp + "&key=stub");
            order = o("errcode", 1, "appid", "YOUR_WECHAT_APP_ID", "partnerid", "1000000001", "prepayid", prepay,
                    "noncestr", nonce, "timestamp", timestamp, "package", "Sign=WXPay", "sign", sign);
        }
        JsonObject record = order.deepCopy();
        record.addProperty("type", type);
        record.addProperty("UserId", userId);
        record.addProperty("DeviceToken", str(b, "DeviceToken"));
        orders.add(record);
        return order;
    }

    // ---------------------------------------------------------------- state helpers

    private JsonObject speciality(int type) {
        for (Object[] s : SPECIALITIES) {
            if ((Integer) s[0] == type) {
                return o("Id", String.valueOf(type), "UserTypeName", s[1], "UserType", type,
                        "DBUrl", BASE + "/db/bank" + type + ".zip");
            }
        }
        return null;
    }

    private User byLogin(String loginId) {
        for (User u : users.values()) {
            if (u.loginId.equals(loginId)) {
                return u;
            }
        }
        return null;
    }

    private User byPhone(String phone) {
        for (User u : users.values()) {
            if (!empty(phone) && phone.equals(u.phone)) {
                return u;
            }
        }
        return null;
    }

    private Map<String, JsonObject> table(String name) {
        return rows.computeIfAbsent(name, k -> new LinkedHashMap<>());
    }

    private List<JsonObject> list(String table, String userId) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject row : table(table).values()) {
            if (str(row, "UserId").equals(userId)) {
                out.add(row.deepCopy());
            }
        }
        return out;
    }

    // ---------------------------------------------------------------- small JSON and text helpers

    /** A JSON object from key, value pairs (String, Number, Boolean, JsonElement or null). */
    static JsonObject o(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) {
            Object v = kv[i + 1];
            o.add((String) kv[i], v == null ? JsonNull.INSTANCE : v instanceof JsonElement ? (JsonElement) v
                    : v instanceof Number ? new JsonPrimitive((Number) v)
                    : v instanceof Boolean ? new JsonPrimitive((Boolean) v) : new JsonPrimitive(v.toString()));
        }
        return o;
    }

    /** Like org.json's optString: "" when absent or null. */
    static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? "" : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    private static JsonArray single(JsonElement e) {
        JsonArray a = new JsonArray();
        a.add(e);
        return a;
    }

    static String dec(String s) {
        return s == null ? null : URLDecoder.decode(s, StandardCharsets.UTF_8);
    }

    private static boolean empty(String s) {
        return s == null || s.isEmpty();
    }

    private static int parseInt(String s, int fallback) {
        try {
            return Integer.parseInt(s.trim());
        } catch (RuntimeException e) {
            return fallback;
        }
    }

    private static String hash(String password, byte[] salt) {
        try {
            PBEKeySpec spec = new PBEKeySpec(password.toCharArray(), salt, 10000, 256);
            return hex(SecretKeyFactory.getInstance("PBKDF2WithHmacSHA256").generateSecret(spec).getEncoded());
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String md5(String s) {
        try {
            return hex(MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))).toUpperCase();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String hex(byte[] bytes) {
        StringBuilder b = new StringBuilder();
        for (byte x : bytes) {
            b.append(String.format("%02x", x));
        }
        return b.toString();
    }
}
