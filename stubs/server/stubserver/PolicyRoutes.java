/*
 * Part of the stand-in server (see StubServer): the main server's policy towards a device and a user.
 *   main server   a device its user removed (SecurityRoutes) is refused with E4002 on its next request with a
 *                 token; the strategy config (watermark, screenshots) each user gets: home.json's
 *                 strategyConfig with the user's own policy of "strategyPolicies" laid over it.
 * Which device each token went to is noted by the portal's login and token refresh (Routes).
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import stubserver.StubServer.Handler;
import stubserver.StubServer.Request;
import stubserver.StubServer.Response;

public class PolicyRoutes {

    /** Access and refresh tokens, each to the device it was handed to, as userId + "/" + deviceId. */
    static final Map<String, String> TOKEN_DEVICES = new ConcurrentHashMap<>();

    static List<Handler> all(Data data) {
        List<Handler> handlers = new ArrayList<>();
        handlers.add(PolicyRoutes::removedDevice);
        return handlers;
    }

    /** The login handed this pair of tokens to the device, which is one of its user's devices again. */
    static void loggedIn(JsonObject token, String userId, String deviceId) {
        String device = userId + "/" + deviceId;
        SecurityRoutes.REMOVED.remove(device);
        TOKEN_DEVICES.put(token.get("accessToken").getAsString(), device);
        TOKEN_DEVICES.put(token.get("refreshToken").getAsString(), device);
    }

    /** A refresh: the new pair goes to the device of the refresh token it was given for. */
    static void refreshed(String refreshToken, JsonObject token) {
        String device = TOKEN_DEVICES.remove(refreshToken);
        if (device != null) {
            TOKEN_DEVICES.put(token.get("accessToken").getAsString(), device);
            TOKEN_DEVICES.put(token.get("refreshToken").getAsString(), device);
        }
    }

    /** A request with the token of a removed device (the login and the SMS check pass: they bring none of use). */
    private static Response removedDevice(Request r) {
        String token = r.header("token");
        if (!Routes.isPortal(r) || token == null || r.path.equals("/client/v3/login") || r.path.equals("/sms/authCode")) {
            return null;
        }
        String device = TOKEN_DEVICES.get(token);
        return device != null && SecurityRoutes.REMOVED.contains(device) ? Routes.error("E4002", "设备已被删除") : null;
    }

    /** The user's strategy config; a watermark shows the user's name, account and phone's last four digits. */
    static JsonObject strategyConfig(Data data, String userId) {
        JsonObject home = data.read("home").getAsJsonObject();
        JsonObject config = home.getAsJsonObject("strategyConfig");
        JsonElement policy = home.getAsJsonObject("strategyPolicies").get(userId);
        if (policy != null) {
            for (Map.Entry<String, JsonElement> e : policy.getAsJsonObject().entrySet()) {
                config.add(e.getKey(), e.getValue());
            }
        }
        JsonObject watermark = config.getAsJsonObject("isWatermarkEnabled");
        if (watermark.get("status").getAsBoolean()) {
            JsonObject user = Routes.userById(data, userId);
            String phone = user.get("phone").getAsString();
            JsonArray list = new JsonArray();
            list.add(user.get("name").getAsString());
            list.add(user.get("loginName").getAsString() + " " + phone.substring(phone.length() - 4));
            watermark.add("watermarkList", list);
        }
        return config;
    }
}
