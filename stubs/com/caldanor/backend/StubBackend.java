/*
 * Stand-in for the app's backend (the real server can't be had here): a small HTTP server on this
 * machine serving only the endpoints the app's jobs call, with real state. Tests start it in-process
 * on a free port; SMS codes it generates are written to its log (standing for the SMS).
 */
package com.caldanor.backend;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import java.io.IOException;
import java.io.OutputStream;
import java.io.StringReader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.time.format.ResolverStyle;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

public final class StubBackend {

    public static final class Card {
        public final String eHealthCode, colrTag;

        Card(String eHealthCode, String colrTag) { this.eHealthCode = eHealthCode; this.colrTag = colrTag; }
    }

    public static final class User {
        public String id, mobile, password, nickName, realName, idCard, gender, birthDay, address, imagePath, healthPwd;
        public int qrExist;
        /** Health-code cards keyed by openType (1 corona, 2 plague). */
        public final Map<Integer, Card> cards = new ConcurrentHashMap<>();
    }

    private static final String NOT_REGISTERED = "当前手机号尚未注册";
    private static final String BAD_SMS = "验证码错误";
    private static final String BAD_TICKET = "票据无效";
    private static final String SSO_PREFIX = "/sso_authenticate/api/v1/auth/token/";
    private static final String FILES_PREFIX = "/files/";
    private static final DateTimeFormatter BIRTHDAY =
            DateTimeFormatter.ofPattern("uuuu-MM-dd").withResolverStyle(ResolverStyle.STRICT);
    private static final DateTimeFormatter VALID_TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm");

    private interface Handler { JsonObject handle(Req r) throws Exception; }
    private interface AuthHandler { JsonObject handle(Req r, User u) throws Exception; }

    @SuppressWarnings("serial")
    private static final class BadRequest extends RuntimeException {
        BadRequest(String message) { super(message); }
    }

    private static final class Sms {
        final String code, id;
        boolean used;
        Sms(String code, String id) { this.code = code; this.id = id; }
    }

    private record Ticket(String cat, String userId) {}
    private record Part(String filename, byte[] data) {}

    private static final class Req {
        final HttpExchange ex;
        final String method, path;
        final Map<String, String> query;
        final byte[] body;
        Req(HttpExchange ex, String method, String path, Map<String, String> query, byte[] body) {
            this.ex = ex; this.method = method; this.path = path; this.query = query; this.body = body;
        }

        String header(String name) {
            String v = ex.getRequestHeaders().getFirst(name);
            return v == null ? null : v.trim();
        }

        String q(String name) { return query.get(name); }

        JsonObject json() {
            String text = new String(body, UTF_8);
            if (text.isBlank()) return new JsonObject();
            try {
                JsonReader reader = new JsonReader(new StringReader(text));
                JsonElement e = GSON.getAdapter(JsonElement.class).read(reader);
                if (reader.peek() != JsonToken.END_DOCUMENT) throw new BadRequest("多余的内容");
                if (!e.isJsonObject()) throw new BadRequest("须为JSON对象");
                return e.getAsJsonObject();
            } catch (IOException | JsonParseException | IllegalStateException e) {
                throw new BadRequest("JSON格式错误");
            }
        }
    }

    private static final Gson GSON = new Gson();

    private final HttpServer server;
    private final ExecutorService executor;
    private final SecureRandom random = new SecureRandom();
    private final SecretKey userCodeKey;
    private final Map<String, Handler> routes = new HashMap<>();

    private final Map<String, User> usersByMobile = new LinkedHashMap<>();
    private final Map<String, User> usersById = new HashMap<>();
    private final Map<String, String> sessions = new HashMap<>();
    private final Map<String, Ticket> tickets = new HashMap<>();
    private final Map<String, Sms> smsByMobile = new HashMap<>();
    private final Map<String, String> ssoTokens = new HashMap<>();
    private final Map<String, String> wechatBindings = new HashMap<>();
    private final Map<String, byte[]> files = new HashMap<>();
    private int userSeq;

    private StubBackend() throws IOException {
        try {
            KeyGenerator kg = KeyGenerator.getInstance("AES");
            kg.init(128, random);
            userCodeKey = kg.generateKey();
        } catch (GeneralSecurityException e) {
            throw new IOException("AES unavailable", e);
        }
        routes.put("POST /api/v2/user/cas/login/pwd", this::loginPwd);
        routes.put("GET /api/v2/user/bn/login", this::bnLogin);
        routes.put("POST /api/v2/user/token/auth", auth(this::tokenAuth));
        routes.put("GET /api/v2/user/sms/token/noAuth", this::sendSms);
        routes.put("GET /api/v2/user/sms/login", this::smsLogin);
        routes.put("POST /api/v2/user/pwd/reset", this::resetPwd);
        routes.put("GET /api/v2/user/wx/client/login", this::wxClientLogin);
        routes.put("GET /api/v2/user/wx/register", this::wxRegister);
        routes.put("GET /api/v2/user/nmg/token/me", auth(this::userCode));
        routes.put("POST /nmg_admission_service/api/v1/unit/existQrCode", this::existQrCode);
        routes.put("POST /api/v2/card/register", auth(this::cardRegister));
        routes.put("POST /file_service/api/v1/file/upload", this::upload);
        routes.put("POST /user_service/api/v2/user/update", auth(this::updateUser));
        routes.put("POST /api/v2/user/health/pwd/set", auth(this::setHealthPwd));
        routes.put("POST /api/v2/user/health/pwd/auth", auth(this::authHealthPwd));

        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
        executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stub-backend");
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(executor);
        server.createContext("/", this::handle);
    }

    public static StubBackend start() throws IOException {
        StubBackend b = new StubBackend();
        b.server.start();
        log("listening on " + b.baseUrl());
        return b;
    }

    public String baseUrl() { return "http://127.0.0.1:" + server.getAddress().getPort() + "/"; }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
        log("stopped");
    }

    public synchronized User addUser(String mobile, String password) {
        if (usersByMobile.containsKey(mobile)) throw new IllegalArgumentException("already registered: " + mobile);
        return register(mobile, password);
    }

    public synchronized User user(String mobile) { return usersByMobile.get(mobile); }

    public synchronized String lastSmsCode(String mobile) {
        return smsByMobile.containsKey(mobile) ? smsByMobile.get(mobile).code : null;
    }

    public synchronized void setCard(String mobile, int openType, String eHealthCode, String colrTag) {
        User u = usersByMobile.get(mobile);
        if (u == null) throw new IllegalArgumentException("no such user: " + mobile);
        u.cards.put(openType, new Card(eHealthCode, colrTag));
    }

    // ---- HTTP plumbing ----

    private void handle(HttpExchange ex) throws IOException {
        try {
            String method = ex.getRequestMethod().toUpperCase(Locale.ROOT);
            String path = ex.getRequestURI().getPath().replaceAll("/{2,}", "/");
            byte[] body = ex.getRequestBody().readAllBytes();
            int status = 200;
            JsonObject out;
            try {
                if ("GET".equals(method) && path.startsWith(FILES_PREFIX)) {
                    serveFile(ex, path.substring(FILES_PREFIX.length()));
                    return;
                }
                Req r = new Req(ex, method, path, parseQuery(ex.getRequestURI().getRawQuery()), body);
                Handler h = "GET".equals(method) && path.startsWith(SSO_PREFIX) ? this::ssoLogin : routes.get(method + " " + path);
                if (h == null) {
                    status = 404;
                    out = result(404, "接口不存在");
                } else {
                    synchronized (this) {
                        out = h.handle(r);
                    }
                }
            } catch (BadRequest e) {
                status = 400;
                out = result(400, "请求格式错误: " + e.getMessage());
            } catch (Exception e) {
                e.printStackTrace();
                status = 500;
                out = result(500, "服务器内部错误");
            }
            log(method + " " + path + " -> " + status + " code=" + out.get("code"));
            send(ex, status, "application/json; charset=utf-8", out.toString().getBytes(UTF_8));
        } finally {
            ex.close();
        }
    }

    private static void send(HttpExchange ex, int status, String contentType, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", contentType);
        ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(bytes);
        }
    }

    private static Map<String, String> parseQuery(String raw) {
        Map<String, String> q = new HashMap<>();
        if (raw == null || raw.isEmpty()) return q;
        try {
            for (String pair : raw.split("&")) {
                if (pair.isEmpty()) continue;
                int eq = pair.indexOf('=');
                String k = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), UTF_8);
                String v = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), UTF_8);
                q.putIfAbsent(k, v);
            }
        } catch (IllegalArgumentException e) {
            throw new BadRequest("查询参数编码错误");
        }
        return q;
    }

    private Handler auth(AuthHandler h) {
        return r -> {
            String token = r.header("Authorization");
            String id = token == null ? null : sessions.get(token);
            User u = id == null ? null : usersById.get(id);
            return u == null ? result(401, "登录已失效，请重新登录") : h.handle(r, u);
        };
    }

    private static JsonObject result(int code, String message) {
        JsonObject o = new JsonObject();
        o.addProperty("code", code);
        o.addProperty("message", message);
        return o;
    }

    private static JsonObject ok(String message, JsonElement item) {
        JsonObject o = result(0, message);
        o.add("item", item);
        return o;
    }

    private static JsonObject ok(String message, String item) { return ok(message, new JsonPrimitive(item)); }

    private static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e != null && e.isJsonPrimitive() ? e.getAsString() : null;
    }

    private static boolean empty(String s) { return s == null || s.isEmpty(); }

    private static void log(String line) { System.out.println("[backend] " + line); }

    private static String randomToken() { return UUID.randomUUID().toString().replace("-", ""); }

    // ---- state helpers ----

    private User register(String mobile, String password) {
        User u = new User();
        u.id = "u" + (++userSeq);
        u.mobile = mobile;
        u.password = password;
        usersByMobile.put(mobile, u);
        usersById.put(u.id, u);
        log("registered " + u.id + " " + mobile);
        return u;
    }

    private String newSession(String userId) {
        String token = randomToken();
        sessions.put(token, userId);
        return token;
    }

    private static JsonObject loginBean(User u, String token) {
        JsonObject o = result(0, "登录成功");
        o.addProperty("token", token);
        o.addProperty("id", u.id);
        o.addProperty("account", u.mobile);
        o.addProperty("nickName", u.nickName);
        o.addProperty("realName", u.realName);
        o.addProperty("idCard", u.idCard);
        o.addProperty("gender", u.gender);
        o.addProperty("birthDay", u.birthDay);
        o.addProperty("address", u.address);
        o.addProperty("imagePath", u.imagePath);
        o.addProperty("authStatus", !empty(u.realName) && !empty(u.idCard) ? "TRUE" : "FALSE");
        return o;
    }

    private Sms validSms(String mobile, String code, String smsId) {
        Sms s = mobile == null ? null : smsByMobile.get(mobile);
        if (s == null || s.used || !s.code.equals(code)) return null;
        if (!empty(smsId) && !s.id.equals(smsId)) return null;
        return s;
    }

    private String encryptUserCode(String userId) throws GeneralSecurityException {
        Cipher c = Cipher.getInstance("AES/ECB/PKCS5Padding");
        c.init(Cipher.ENCRYPT_MODE, userCodeKey);
        return Base64.getEncoder().encodeToString(c.doFinal(userId.getBytes(UTF_8)));
    }

    private String decryptUserCode(String content) {
        if (empty(content)) return null;
        try {
            Cipher c = Cipher.getInstance("AES/ECB/PKCS5Padding");
            c.init(Cipher.DECRYPT_MODE, userCodeKey);
            return new String(c.doFinal(Base64.getDecoder().decode(content)), UTF_8);
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            return null;
        }
    }

    // ---- endpoints ----

    private JsonObject loginPwd(Req r) {
        JsonObject o = r.json();
        String password = str(o, "password");
        User u = usersByMobile.get(str(o, "account"));
        if (u == null) return result(103, NOT_REGISTERED);
        if (empty(password) || u.password == null || !u.password.equals(password)) return result(1, "账号或密码错误");
        String st = "ST-" + randomToken();
        String cat = randomToken();
        tickets.put(st, new Ticket(cat, u.id));
        JsonObject item = new JsonObject();
        item.addProperty("st", st);
        item.addProperty("cat", cat);
        return ok("成功", item);
    }

    private JsonObject bnLogin(Req r) {
        String st = r.header("st");
        Ticket t = st == null ? null : tickets.get(st);
        if (t == null || !t.cat().equals(r.header("cat"))) return result(2, BAD_TICKET);
        tickets.remove(st);
        return ok("成功", newSession(t.userId()));
    }

    private JsonObject tokenAuth(Req r, User u) {
        return loginBean(u, r.header("Authorization"));
    }

    private JsonObject sendSms(Req r) {
        String mob = r.q("mob");
        if (mob == null || !mob.matches("1\\d{10}")) return result(1, "手机号格式不正确");
        if ("RESET".equalsIgnoreCase(r.q("typ")) && !usersByMobile.containsKey(mob)) return result(103, NOT_REGISTERED);
        Sms s = new Sms(String.format("%06d", random.nextInt(1_000_000)), randomToken());
        smsByMobile.put(mob, s);
        log("SMS to " + mob + ": " + s.code + " (typ=" + r.q("typ") + ", smsId=" + s.id + ")");
        return ok("验证码已发送", s.id);
    }

    private JsonObject smsLogin(Req r) {
        String mob = r.q("mob");
        Sms s = validSms(mob, r.q("code"), r.q("smsId"));
        if (s == null) return result(1, BAD_SMS);
        s.used = true;
        User u = usersByMobile.get(mob);
        if (u == null) u = register(mob, null);
        return loginBean(u, newSession(u.id));
    }

    private JsonObject resetPwd(Req r) {
        JsonObject o = r.json();
        String mobile = str(o, "mobile");
        String password = str(o, "password");
        User u = mobile == null ? null : usersByMobile.get(mobile);
        if (u == null) return result(103, NOT_REGISTERED);
        Sms s = validSms(mobile, str(o, "code"), null);
        if (s == null) return result(1, BAD_SMS);
        if (password == null || password.length() < 6) return result(1, "密码长度不能少于6位");
        s.used = true;
        u.password = password;
        log("password reset for " + u.id);
        return ok("密码修改成功", new JsonPrimitive(true));
    }

    private JsonObject wxClientLogin(Req r) {
        String cd = r.q("cd");
        String userId = cd == null ? null : wechatBindings.get(cd);
        if (userId == null) return result(104, "该微信未绑定账户");
        String sso = randomToken();
        ssoTokens.put(sso, userId);
        return ok("成功", sso);
    }

    private JsonObject ssoLogin(Req r) {
        String id = ssoTokens.remove(r.path.substring(SSO_PREFIX.length()));
        User u = id == null ? null : usersById.get(id);
        if (u == null) return result(2, BAD_TICKET);
        return loginBean(u, newSession(u.id));
    }

    private JsonObject wxRegister(Req r) {
        String mobile = r.q("mobile");
        String wxCode = r.q("code");
        Sms s = validSms(mobile, r.q("mCode"), null);
        if (s == null) return result(1, BAD_SMS);
        if (empty(wxCode)) return result(1, "微信授权码不能为空");
        s.used = true;
        User u = usersByMobile.get(mobile);
        if (u == null) u = register(mobile, null);
        wechatBindings.put(wxCode, u.id);
        log("wechat code " + wxCode + " bound to " + u.id);
        return ok("绑定成功", u.id);
    }

    private JsonObject userCode(Req r, User u) throws GeneralSecurityException {
        JsonObject item = new JsonObject();
        item.addProperty("content", encryptUserCode(u.id));
        return ok("成功", item);
    }

    private JsonObject existQrCode(Req r) {
        String id = decryptUserCode(r.header("token"));
        User u = id == null ? null : usersById.get(id);
        if (u == null) return result(1, "无效的用户码");
        JsonObject item = new JsonObject();
        item.addProperty("exist", u.qrExist);
        return ok("成功", item);
    }

    private JsonObject cardRegister(Req r, User u) {
        Card card;
        try {
            card = u.cards.get(Integer.parseInt(r.header("openType")));
        } catch (NumberFormatException e) {
            return result(1, "openType不正确");
        }
        JsonObject item = new JsonObject();
        if (card != null) {
            item.addProperty("eHealthCode", card.eHealthCode);
            item.addProperty("colrTag", card.colrTag);
        }
        return ok("成功", item);
    }

    private JsonObject upload(Req r) {
        String boundary = boundary(r.header("Content-Type"));
        Part part = boundary == null ? null : findFilePart(r.body, boundary);
        if (part == null) return result(1, "未选择文件");
        String name = randomToken() + extension(part.filename());
        files.put(name, part.data());
        log("stored " + name + " (" + part.data().length + " bytes, from " + part.filename() + ")");
        return ok("上传成功", baseUrl() + "files/" + name);
    }

    private void serveFile(HttpExchange ex, String name) throws IOException {
        byte[] data;
        synchronized (this) {
            data = files.get(name);
        }
        if (data == null) {
            log("GET " + FILES_PREFIX + name + " -> 404");
            send(ex, 404, "application/json; charset=utf-8", result(404, "文件不存在").toString().getBytes(UTF_8));
            return;
        }
        String type = switch (extension(name)) {
            case ".png" -> "image/png";
            case ".jpg", ".jpeg" -> "image/jpeg";
            case ".gif" -> "image/gif";
            default -> "application/octet-stream";
        };
        log("GET " + FILES_PREFIX + name + " -> 200 " + data.length + " bytes");
        send(ex, 200, type, data);
    }

    private JsonObject updateUser(Req r, User u) {
        JsonObject o = r.json();
        if (!u.id.equals(str(o, "id"))) return result(403, "无权修改");
        Map<String, String> changes = new LinkedHashMap<>();
        for (Map.Entry<String, JsonElement> e : o.entrySet()) {
            if (!e.getKey().equals("id")) changes.put(e.getKey(), str(o, e.getKey()));
        }
        if (changes.isEmpty()) return result(1, "不支持修改该字段");
        for (Map.Entry<String, String> c : changes.entrySet()) {
            String error = invalidField(c.getKey(), c.getValue());
            if (error != null) return result(1, error);
        }
        for (Map.Entry<String, String> c : changes.entrySet()) {
            String v = c.getValue();
            switch (c.getKey()) {
                case "nickName" -> u.nickName = v.trim();
                case "gender" -> u.gender = v;
                case "birthDay" -> u.birthDay = v;
                case "address" -> u.address = v.trim();
                case "imagePath" -> u.imagePath = v.trim();
                default -> throw new IllegalStateException(c.getKey());
            }
        }
        log("updated " + u.id + " " + changes.keySet());
        return result(0, "修改成功");
    }

    private static String invalidField(String key, String v) {
        switch (key) {
            case "nickName":
                return v != null && !v.isBlank() && v.trim().codePoints().count() <= 20 ? null : "昵称长度须为1-20个字符";
            case "gender":
                return "MALE".equals(v) || "FEMALE".equals(v) ? null : "性别不正确";
            case "birthDay":
                try {
                    return v != null && !LocalDate.parse(v, BIRTHDAY).isAfter(LocalDate.now()) ? null : "出生日期不正确";
                } catch (DateTimeParseException e) {
                    return "出生日期不正确";
                }
            case "address":
                return v == null || v.isBlank() ? "地址不能为空" : null;
            case "imagePath":
                return v == null || v.isBlank() ? "头像地址不能为空" : null;
            default:
                return "不支持修改该字段";
        }
    }

    private JsonObject setHealthPwd(Req r, User u) {
        String p = str(r.json(), "password");
        if (p == null || !p.matches("\\d{6}")) return result(1, "安全口令须为6位数字");
        u.healthPwd = p;
        log("health password set for " + u.id);
        return ok("设置成功", new JsonObject());
    }

    private JsonObject authHealthPwd(Req r, User u) {
        String p = str(r.json(), "password");
        if (u.healthPwd == null) return result(2, "尚未设置安全口令");
        if (!u.healthPwd.equals(p)) return result(1, "安全口令错误");
        JsonObject item = new JsonObject();
        item.addProperty("authCode", randomToken());
        item.addProperty("validTime", LocalDateTime.now().plusMinutes(30).format(VALID_TIME));
        return ok("验证成功", item);
    }

    // ---- multipart ----

    private static String boundary(String contentType) {
        if (contentType == null || !contentType.toLowerCase(Locale.ROOT).startsWith("multipart/form-data")) return null;
        Matcher m = Pattern.compile("(?i)boundary=(?:\"([^\"]+)\"|([^;\\s]+))").matcher(contentType);
        return m.find() ? (m.group(1) != null ? m.group(1) : m.group(2)) : null;
    }

    private static Part findFilePart(byte[] body, String boundary) {
        byte[] first = ("--" + boundary).getBytes(ISO_8859_1);
        byte[] next = ("\r\n--" + boundary).getBytes(ISO_8859_1);
        byte[] headerEnd = "\r\n\r\n".getBytes(ISO_8859_1);
        int p = indexOf(body, first, 0);
        if (p < 0) return null;
        int start = p + first.length;
        while (start + 1 < body.length && !(body[start] == '-' && body[start + 1] == '-')) {
            int headEnd = indexOf(body, headerEnd, start);
            if (headEnd < 0) return null;
            int dataStart = headEnd + headerEnd.length;
            int end = indexOf(body, next, dataStart);
            if (end < 0) return null;
            String disposition = null;
            for (String line : new String(body, start, headEnd - start, UTF_8).split("\r\n")) {
                if (line.toLowerCase(Locale.ROOT).startsWith("content-disposition:")) disposition = line;
            }
            if (disposition != null && "file".equals(dispositionParam(disposition, "name"))) {
                String filename = dispositionParam(disposition, "filename");
                if (!empty(filename)) return new Part(filename, Arrays.copyOfRange(body, dataStart, end));
            }
            start = end + next.length;
        }
        return null;
    }

    private static String dispositionParam(String disposition, String name) {
        Matcher m = Pattern.compile("(?i)[;:]\\s*" + name + "=(?:\"([^\"]*)\"|([^;\\s]*))").matcher(disposition);
        return m.find() ? (m.group(1) != null ? m.group(1) : m.group(2)) : null;
    }

    private static int indexOf(byte[] hay, byte[] needle, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= hay.length - needle.length; i++) {
            for (int j = 0; j < needle.length; j++) {
                if (hay[i + j] != needle[j]) continue outer;
            }
            return i;
        }
        return -1;
    }

    private static String extension(String filename) {
        String base = filename.substring(Math.max(filename.lastIndexOf('/'), filename.lastIndexOf('\\')) + 1);
        int dot = base.lastIndexOf('.');
        if (dot < 0) return "";
        String ext = base.substring(dot + 1).replaceAll("[^A-Za-z0-9]", "").toLowerCase(Locale.ROOT);
        return ext.isEmpty() || ext.length() > 10 ? "" : "." + ext;
    }
}
