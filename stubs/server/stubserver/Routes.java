/* Part of the stand-in server (see StubServer): what it answers, host by host and path by path. */
package stubserver;

import com.google.gson.JsonArray;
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
        handlers.add(r -> managerLogin(data, r));
        handlers.add(r -> ihrLogin(data, r));
        handlers.add(r -> vcrm(data, r));
        handlers.add(r -> logger(data, r));
        return handlers;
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

    /** The VCRM gateway: permission of a user and the public key of the VCRM login. */
    private static Response vcrm(Data data, Request r) {
        if (!r.host.equals("gateway.example")) {
            return null;
        }
        if (r.path.equals("/gateway/internalUser/checkUserExistsByUserCode")) {
            boolean allowed = false;
            for (JsonElement e : data.read("users").getAsJsonArray()) {
                JsonObject u = e.getAsJsonObject();
                if (u.get("userId").getAsString().equals(r.query.get("userCode"))) {
                    allowed = u.get("vcrm").getAsBoolean();
                }
            }
            return Response.json(200, "{\"code\":200,\"ok\":true,\"body\":" + allowed + "}");
        }
        if (r.path.equals("/gateway/api-crm-facade/internalUser/queryVcrmPublickey")) {
            return Response.json(200, "{\"code\":200,\"body\":\"" + config(data).get("vcrmPublicKey").getAsString() + "\"}");
        }
        return null;
    }

    /** The operation log service: its switches, and the records it is sent. */
    private static Response logger(Data data, Request r) {
        if (!r.host.equals("logs.example") && !r.host.equals("203.0.113.10")) {
            return null;
        }
        if (r.path.equals("/client/log/setting")) {
            return Response.json(200, "{\"status\":200,\"message\":\"ok\",\"data\":" + config(data).get("logSetting") + "}");
        }
        if (r.path.equals("/client/log/record") && r.method.equals("POST")) {
            JsonArray records = JsonParser.parseString(r.bodyText()).getAsJsonArray();
            synchronized (LOGS) {
                for (JsonElement e : records) {
                    LOGS.add(e.getAsJsonObject());
                }
            }
            return Response.json(200, "{\"status\":200,\"message\":\"ok\",\"count\":" + records.size() + "}");
        }
        return null;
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
