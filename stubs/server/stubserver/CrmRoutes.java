/*
 * Part of the stand-in server (see StubServer): the CRM (VCRM) back office and its neighbours.
 *   gateway.example      VCRM permission of a user, the VCRM login's SM2 public key
 *   crm.example,         the CRM login (SM2-encrypted password; sets the CRM session cookie), the
 *   crm-portal.example   sub-accounts of the session's user, and the SOAP authentication
 *   auth.example         the middle platform: its SM2 key, the uuid login, the sub-account token and menus
 * Accounts, sub-accounts, menus and key pairs are in data/crm.json; people in data/users.json.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.bouncycastle.asn1.gm.GMNamedCurves;
import org.bouncycastle.asn1.x9.X9ECParameters;
import org.bouncycastle.crypto.engines.SM2Engine;
import org.bouncycastle.crypto.params.ECDomainParameters;
import org.bouncycastle.crypto.params.ECPrivateKeyParameters;
import org.bouncycastle.util.encoders.Hex;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import stubserver.StubServer.Handler;
import stubserver.StubServer.Request;
import stubserver.StubServer.Response;

public class CrmRoutes {

    static final String SESSION_COOKIE = "CRM_SESSION";
    /** CRM sessions: cookie value to CRM login name. */
    public static final Map<String, String> SESSIONS = new ConcurrentHashMap<>();
    /** Middle-platform uuids handed out by the uuid login, each to its user id. */
    static final Map<String, String> UUIDS = new ConcurrentHashMap<>();

    static List<Handler> all(Data data) {
        List<Handler> handlers = new ArrayList<>();
        handlers.add(r -> gateway(data, r));
        handlers.add(r -> crm(data, r));
        handlers.add(r -> middlePlatform(data, r));
        return handlers;
    }

    private static JsonObject crmData(Data data) {
        return data.read("crm").getAsJsonObject();
    }

    /** The CRM account with this login name, or null. */
    private static JsonObject account(Data data, String loginName) {
        for (JsonElement e : crmData(data).getAsJsonArray("accounts")) {
            if (e.getAsJsonObject().get("loginName").getAsString().equals(loginName)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    /** SM2 decryption (C1C2C3, hex) with the private key of crm.json's key pair NAME; null if it is not a cipher text of that key. */
    static String sm2Decrypt(Data data, String keyName, String cipherHex) {
        try {
            X9ECParameters curve = GMNamedCurves.getByName("sm2p256v1");
            ECDomainParameters domain = new ECDomainParameters(curve.getCurve(), curve.getG(), curve.getN(), curve.getH());
            BigInteger d = new BigInteger(crmData(data).getAsJsonObject(keyName).get("private").getAsString(), 16);
            SM2Engine engine = new SM2Engine(SM2Engine.Mode.C1C2C3);
            engine.init(false, new ECPrivateKeyParameters(d, domain));
            byte[] cipher = Hex.decode(cipherHex);
            return new String(engine.processBlock(cipher, 0, cipher.length), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return null;
        }
    }

    private static JsonObject json(Request r) {
        try {
            JsonElement e = JsonParser.parseString(r.bodyText());
            return e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
        } catch (Exception e) {
            return new JsonObject();
        }
    }

    private static String string(JsonObject o, String name) {
        return o.has(name) && !o.get(name).isJsonNull() ? o.get(name).getAsString() : "";
    }

    /** An answer of the CRM facade: {code, message, body, ok}. */
    private static Response facade(int code, String message, JsonElement body) {
        JsonObject o = new JsonObject();
        o.addProperty("code", code);
        o.addProperty("message", message);
        o.add("body", body == null ? JsonNull.INSTANCE : body);
        o.addProperty("ok", code == 200);
        return Response.json(200, o.toString());
    }

    /** An answer of the middle platform: {code, msg, data}. */
    private static Response platform(int code, String msg, JsonElement data) {
        JsonObject o = new JsonObject();
        o.addProperty("code", code);
        o.addProperty("msg", msg);
        o.add("data", data == null ? JsonNull.INSTANCE : data);
        return Response.json(200, o.toString());
    }

    /** The VCRM gateway: permission of a user and the public key of the VCRM login. */
    private static Response gateway(Data data, Request r) {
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
            return Response.json(200, "{\"code\":200,\"body\":\"" + crmData(data).getAsJsonObject("vcrmKey").get("public").getAsString() + "\"}");
        }
        return null;
    }

    /** The CRM itself: login, the session's sub-accounts, the SOAP authentication. */
    private static Response crm(Data data, Request r) {
        if (!r.host.equals("crm.example") && !r.host.equals("crm-portal.example")) {
            return null;
        }
        if (r.path.equals("/crmapi/api-crm-facade/internalUser/login") && r.method.equals("POST")) {
            JsonObject body = json(r);
            String loginName = string(body, "loginName");
            String password = sm2Decrypt(data, "vcrmKey", string(body, "loginPassword"));
            if (loginName.isEmpty() || password == null) {
                return facade(400, "账号或密码为空", null);
            }
            JsonObject account = account(data, loginName);
            if (account == null || !account.get("password").getAsString().equals(password)) {
                return facade(401, "账号或密码错误", null);
            }
            String session = UUID.randomUUID().toString().replace("-", "");
            SESSIONS.put(session, loginName);
            JsonObject user = new JsonObject();
            user.addProperty("loginName", loginName);
            user.addProperty("userName", account.get("name").getAsString());
            return facade(200, "登录成功", user).header("Set-Cookie", SESSION_COOKIE + "=" + session + "; Path=/; HttpOnly");
        }
        if (r.path.equals("/crmapi/api-crm-facade/internalUser/queryLoginVO") && r.method.equals("POST")) {
            String loginName = SESSIONS.get(String.valueOf(cookie(r.header("cookie"), SESSION_COOKIE)));
            if (loginName == null) {
                return facade(401, "未登录或会话已过期", null);
            }
            JsonArray subAccounts = new JsonArray();
            for (JsonElement e : account(data, loginName).getAsJsonArray("subAccounts")) {
                JsonObject sub = new JsonObject();
                sub.addProperty("loginName", e.getAsJsonObject().get("loginName").getAsString());
                sub.addProperty("majorRoleName", e.getAsJsonObject().get("majorRoleName").getAsString());
                subAccounts.add(sub);
            }
            return facade(200, "", subAccounts);
        }
        if (r.path.equals("/eai_anon_chs/start.swe") && r.method.equals("POST")
                && "SecureWebService".equals(r.query.get("SWEExtSource")) && "Execute".equals(r.query.get("SWEExtCmd"))) {
            String soap = r.bodyText();
            JsonObject account = account(data, xmlText(soap, "UserName"));
            if (account == null || !account.get("password").getAsString().equals(xmlText(soap, "Password"))) {
                return new Response(500, "text/xml; charset=utf-8", soapFault("用户名或密码错误").getBytes(StandardCharsets.UTF_8));
            }
            String ok = "<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\"><soapenv:Body>"
                    + "<ns:Authentication_Output xmlns:ns=\"http://siebel.com/Loyalty/PTTLAuthentication\"><Result>OK</Result>"
                    + "</ns:Authentication_Output></soapenv:Body></soapenv:Envelope>";
            return new Response(200, "text/xml; charset=utf-8", ok.getBytes(StandardCharsets.UTF_8));
        }
        return null;
    }

    /** The middle platform (物流): its public key, the uuid login with the IHR account, the token of a sub-account. */
    private static Response middlePlatform(Data data, Request r) {
        if (!r.host.equals("auth.example") || !r.path.startsWith("/pttlbdrcApis/pttlbdrc-core/common/")) {
            return null;
        }
        String call = r.path.substring("/pttlbdrcApis/pttlbdrc-core/common/".length());
        if (call.equals("getKey") && r.method.equals("GET")) {
            JsonObject key = new JsonObject();
            key.addProperty("key", crmData(data).getAsJsonObject("ztKey").get("public").getAsString());
            return platform(200, "success", key);
        }
        if (call.equals("thirdPartLogin") && r.method.equals("POST")) {
            JsonObject body = json(r);
            String password = sm2Decrypt(data, "ztKey", string(body, "password"));
            JsonObject user = Routes.userById(data, string(body, "account"));
            if (!"mobile".equals(string(body, "source")) || user == null || password == null
                    || !user.get("password").getAsString().equals(password)) {
                return platform(500, "账号或密码错误", null);
            }
            String uuid = UUID.randomUUID().toString();
            UUIDS.put(uuid, user.get("userId").getAsString());
            return platform(200, "success", new com.google.gson.JsonPrimitive(uuid));
        }
        if (call.equals("thirdPartGetLoginToken") && r.method.equals("POST")) {
            JsonObject body = json(r);
            String userId = UUIDS.get(string(body, "uuid"));
            if (userId == null) {
                return platform(401, "uuid无效，请重新登录", null);
            }
            String subAccount = string(body, "subAccount");
            for (JsonElement a : crmData(data).getAsJsonArray("accounts")) {
                if (!a.getAsJsonObject().get("userId").getAsString().equals(userId)) {
                    continue;
                }
                for (JsonElement s : a.getAsJsonObject().getAsJsonArray("subAccounts")) {
                    JsonObject sub = s.getAsJsonObject();
                    if ((sub.get("loginName").getAsString() + "-vcrm").equals(subAccount)) {
                        JsonObject token = new JsonObject();
                        token.addProperty("authKey", UUID.randomUUID().toString().replace("-", ""));
                        token.addProperty("bdrcToken", UUID.randomUUID().toString());
                        token.add("menus", sub.get("menus"));
                        return platform(200, "success", token);
                    }
                }
            }
            return platform(403, "该账号无此子账号", null);
        }
        return null;
    }

    /** The value of cookie NAME in a Cookie header ("a=1; b=2"), or null. */
    static String cookie(String header, String name) {
        if (header == null) {
            return null;
        }
        for (String part : header.split(";")) {
            String p = part.trim();
            if (p.startsWith(name + "=")) {
                return p.substring(name.length() + 1);
            }
        }
        return null;
    }

    /** The unescaped text of the first element TAG of an XML text, or null. */
    private static String xmlText(String xml, String tag) {
        Matcher m = Pattern.compile("<" + tag + "(?:\\s[^>]*)?>([^<]*)</" + tag + ">").matcher(xml);
        if (!m.find()) {
            return null;
        }
        return m.group(1).replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"")
                .replace("&#39;", "'").replace("&amp;", "&");
    }

    private static String soapFault(String message) {
        return "<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\"><soapenv:Body><soapenv:Fault>"
                + "<faultcode>soapenv:Client</faultcode><faultstring>" + message + "</faultstring>"
                + "</soapenv:Fault></soapenv:Body></soapenv:Envelope>";
    }
}
