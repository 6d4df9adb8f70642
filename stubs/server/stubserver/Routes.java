/* Part of the stand-in server (see StubServer): what it answers, host by host and path by path. */
package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

import stubserver.StubServer.Handler;
import stubserver.StubServer.Request;
import stubserver.StubServer.Response;

public class Routes {

    /** Tokens handed out by the manager login. */
    static final Map<String, Long> MANAGER_TOKENS = new ConcurrentHashMap<>();
    /** Log records received, in order. */
    public static final List<JsonObject> LOGS = new ArrayList<>();

    static List<Handler> all(Data data) {
        List<Handler> handlers = new ArrayList<>();
        handlers.addAll(PolicyRoutes.all(data));
        handlers.addAll(SecurityRoutes.all(data));
        handlers.add(r -> portal(data, r));
        handlers.add(r -> managerLogin(data, r));
        handlers.add(r -> ihrLogin(data, r));
        handlers.addAll(CrmRoutes.all(data));
        handlers.addAll(LogRoutes.all(data));
        handlers.addAll(SdkRoutes.all(data));
        handlers.addAll(ContactsRoutes.all(data));
        handlers.addAll(MessagesRoutes.all(data));
        handlers.addAll(HomeRoutes.all(data));
        return handlers;
    }

    /** Devices each user has logged in from and confirmed, by user id. */
    public static final Map<String, List<String>> DEVICES = new ConcurrentHashMap<>();
    /** SMS codes sent, by phone number: the code, when it was sent, and the failed tries. */
    public static final Map<String, String[]> SMS_CODES = new ConcurrentHashMap<>();
    /** Access and refresh tokens handed out, each to its user id. */
    public static final Map<String, String> ACCESS_TOKENS = new ConcurrentHashMap<>();
    public static final Map<String, String> REFRESH_TOKENS = new ConcurrentHashMap<>();

    /** Hosts that reach the app's main server: this machine, and the default addresses in the code. */
    static boolean isPortal(Request r) {
        return r.host.equals("127.0.0.1") || r.host.equals("server.example") || r.host.equals("portal.example");
    }

    static Response ok(JsonElement data) {
        JsonObject o = new JsonObject();
        o.addProperty("errCode", "0");
        o.addProperty("msg", "");
        o.add("data", data == null ? new JsonObject() : data);
        return Response.json(200, o.toString());
    }

    static Response error(String code, String message) {
        JsonObject o = new JsonObject();
        o.addProperty("errCode", code);
        o.addProperty("msg", message);
        return Response.json(200, o.toString());
    }

    /** The user with this user id, or null. */
    static JsonObject userById(Data data, String userId) {
        for (JsonElement e : data.read("users").getAsJsonArray()) {
            if (e.getAsJsonObject().get("userId").getAsString().equals(userId)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    /** The user that the request's access token belongs to, or null. */
    static String tokenUser(Request r) {
        String token = r.header("token");
        return token == null ? null : ACCESS_TOKENS.get(token);
    }

    /** The app's main server: login and profile, SMS check of a new device, token refresh. */
    private static Response portal(Data data, Request r) {
        if (!isPortal(r)) {
            return null;
        }
        if (r.path.equals("/client/v3/login") && r.method.equals("POST")) {
            Map<String, String> form = r.form();
            JsonObject user = data.user(form.get("loginName"));
            if (user == null || !user.get("password").getAsString().equals(form.get("password"))) {
                return error("E3002", "用户名或密码错误");
            }
            String deviceId = JsonParser.parseString(form.get("deviceInfo")).getAsJsonObject().get("deviceId").getAsString();
            List<String> devices = DEVICES.computeIfAbsent(user.get("userId").getAsString(), k -> new ArrayList<>());
            boolean newDevice = user.get("newDevice").getAsBoolean() && !devices.contains(deviceId);
            if (!newDevice && !devices.contains(deviceId)) {
                devices.add(deviceId);
            }
            JsonObject answer = profile(data, user, newDevice);
            PolicyRoutes.loggedIn(answer.getAsJsonObject("token"), user.get("userId").getAsString(), deviceId);
            return ok(answer);
        }
        if (r.path.equals("/sms/authCode") && r.method.equals("GET")) {
            String mobile = r.query.get("mobile");
            if (mobile == null || mobile.isEmpty()) {
                return error("ESMS5001", "手机号为空");
            }
            String code = String.valueOf(1000 + new java.util.Random().nextInt(9000));
            SMS_CODES.put(mobile, new String[]{code, String.valueOf(System.currentTimeMillis()), "0"});
            System.out.println("[stand-in server] SMS to " + mobile + ": " + code);
            return ok(null);
        }
        if (r.path.equals("/sms/authCode") && r.method.equals("POST")) {
            Map<String, String> form = r.form();
            String[] sent = SMS_CODES.get(form.get("mobile"));
            if (sent == null || System.currentTimeMillis() - Long.parseLong(sent[1]) > 5 * 60 * 1000) {
                return error("ESMS5004", "验证码已过期");
            }
            if (Integer.parseInt(sent[2]) >= 5) {
                return error("ESMS5007", "验证错误次数达到上限");
            }
            if (!sent[0].equals(form.get("authCode"))) {
                sent[2] = String.valueOf(Integer.parseInt(sent[2]) + 1);
                return error("ESMS5003", "验证码错误");
            }
            SMS_CODES.remove(form.get("mobile"));
            String deviceId = JsonParser.parseString(form.get("deviceInfo")).getAsJsonObject().get("deviceId").getAsString();
            for (JsonElement e : data.read("users").getAsJsonArray()) {
                JsonObject u = e.getAsJsonObject();
                if (u.get("phone").getAsString().equals(form.get("mobile"))) {
                    DEVICES.computeIfAbsent(u.get("userId").getAsString(), k -> new ArrayList<>()).add(deviceId);
                }
            }
            return ok(null);
        }
        if (r.path.startsWith("/client/v3/user/") && r.method.equals("GET")) {
            String userId = tokenUser(r);
            if (userId == null) {
                return error("E1002", "访问令牌已过期");
            }
            JsonObject user = userById(data, userId);
            JsonObject answer = profile(data, user, false);
            answer.remove("token");
            return ok(answer);
        }
        if (r.path.startsWith("/client/v3/auth/token/") && r.method.equals("POST")) {
            String refreshToken = String.valueOf(r.form().get("refreshToken"));
            String userId = REFRESH_TOKENS.remove(refreshToken);
            if (userId == null) {
                return error("E1003", "刷新令牌已过期，请重新登录");
            }
            JsonObject token = token(userId);
            PolicyRoutes.refreshed(refreshToken, token);
            return ok(token);
        }
        return null;
    }

    /** A fresh pair of tokens for the user. */
    static JsonObject token(String userId) {
        JsonObject token = new JsonObject();
        String access = UUID.randomUUID().toString();
        String refresh = UUID.randomUUID().toString();
        ACCESS_TOKENS.put(access, userId);
        REFRESH_TOKENS.put(refresh, userId);
        token.addProperty("accessToken", access);
        token.addProperty("refreshToken", refresh);
        token.addProperty("expiryDate", System.currentTimeMillis() + 2 * 3600 * 1000L);
        return token;
    }

    /** The profile the login answers: the user, the company, a new token, the strategy. */
    static JsonObject profile(Data data, JsonObject user, boolean newDevice) {
        JsonObject company = config(data).getAsJsonObject("company");
        JsonObject u = new JsonObject();
        u.addProperty("id", user.get("userId").getAsString());
        u.addProperty("name", user.get("name").getAsString());
        u.addProperty("loginName", user.get("loginName").getAsString());
        u.addProperty("email", user.get("email").getAsString());
        u.addProperty("mobile", user.get("phone").getAsString());
        u.addProperty("title", user.has("title") ? user.get("title").getAsString() : "");
        u.addProperty("departmentId", user.has("departmentId") ? user.get("departmentId").getAsString() : "");
        JsonObject profile = new JsonObject();
        profile.addProperty("isNewDevice", newDevice);
        profile.addProperty("mobile", user.get("phone").getAsString());
        profile.add("user", u);
        profile.add("company", company);
        profile.add("token", token(user.get("userId").getAsString()));
        profile.add("strategy", config(data).get("strategy"));
        return profile;
    }

    static JsonObject config(Data data) {
        return data.read("config").getAsJsonObject();
    }

    /** The fixed service account of the app signs in to the push/manager platform. */
    private static Response managerLogin(Data data, Request r) {
        if (!r.host.equals("push-login.example") || !r.path.equals("/api/mobile/login")) {
            return null;
        }
        JsonObject body = JsonParser.parseString(r.bodyText()).getAsJsonObject();
        String account = new String(Base64.getMimeDecoder().decode(body.get("userName").getAsString()), StandardCharsets.UTF_8);
        byte[] password = Base64.getMimeDecoder().decode(body.get("password").getAsString());
        // the password comes RSA-encrypted with the platform's 1024-bit key: one block of 128 bytes
        if (!account.equals(config(data).get("managerAccount").getAsString()) || password.length != 128) {
            return Response.json(200, "{\"code\":401,\"message\":\"账号或密码错误\"}");
        }
        String token = UUID.randomUUID().toString();
        MANAGER_TOKENS.put(token, System.currentTimeMillis());
        return Response.json(200, "{\"code\":200,\"body\":{\"token\":\"" + token + "\"}}");
    }

    /** The HR system's login check: signed header, DES-encrypted credentials. */
    private static Response ihrLogin(Data data, Request r) throws Exception {
        if (!r.host.equals("hr-gateway.example") || !r.path.equals("/gateway-0268/LoginCheck")) {
            return null;
        }
        JsonObject ihr = config(data).getAsJsonObject("ihr");
        JsonObject request = JsonParser.parseString(r.bodyText()).getAsJsonObject();
        JsonObject header = request.getAsJsonObject("Header");
        JsonObject body = request.getAsJsonObject("Body");
        String ts = header.get("TIMESTAMP").getAsString();
        String token = md5Hex(ihr.get("appId").getAsString() + ihr.get("tokenKey").getAsString() + ts);
        if (!ihr.get("appId").getAsString().equals(header.get("APP_ID").getAsString())
                || !token.equalsIgnoreCase(header.get("TOKEN").getAsString())) {
            return ihrAnswer("1", "签名错误", null);
        }
        String key = ihr.get("desKey").getAsString();
        String loginName = des(Cipher.DECRYPT_MODE, key, body.get("UserId").getAsString());
        String password = des(Cipher.DECRYPT_MODE, key, body.get("Password").getAsString());
        JsonObject user = data.user(loginName);
        if (user == null || !user.get("password").getAsString().equals(password)) {
            return ihrAnswer("1", "用户名或密码错误", null);
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("UserId", des(Cipher.ENCRYPT_MODE, key, user.get("userId").getAsString()));
        answer.addProperty("Email", user.get("email").getAsString());
        answer.addProperty("PunchType", user.get("punchType").getAsString());
        return ihrAnswer("0", "", answer);
    }

    private static Response ihrAnswer(String code, String message, JsonObject answer) {
        JsonObject o = answer == null ? new JsonObject() : answer;
        o.addProperty("ResultCode", code);
        o.addProperty("ResultMsg", message);
        return Response.json(200, o.toString());
    }

    static String md5Hex(String text) throws Exception {
        StringBuilder sb = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
            sb.append(String.format("%02x", b));
        }
        return sb.toString();
    }

    /** DES/CBC/PKCS5Padding with the key's first 8 bytes as key and vector, Base64 text: the HR system's scheme. */
    static String des(int mode, String key, String text) throws Exception {
        DESKeySpec spec = new DESKeySpec(key.getBytes(StandardCharsets.UTF_8));
        SecretKey secret = SecretKeyFactory.getInstance("DES").generateSecret(spec);
        Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
        cipher.init(mode, secret, new IvParameterSpec(spec.getKey()));
        if (mode == Cipher.ENCRYPT_MODE) {
            return Base64.getEncoder().encodeToString(cipher.doFinal(text.getBytes(StandardCharsets.UTF_8)));
        }
        return new String(cipher.doFinal(Base64.getDecoder().decode(text)), StandardCharsets.UTF_8);
    }
}
