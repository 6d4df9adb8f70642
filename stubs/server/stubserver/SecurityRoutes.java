/*
 * Part of the stand-in server (see StubServer): the account screens of the main server and the report hub.
 *   main server      the user's login devices (list, delete), the password change; it also notes what each
 *                    device says about itself when it logs in or passes the SMS check
 *   hub.portal.example, hubtest.portal.example   the feedback reports (multipart, with attachments)
 * Devices the users have besides this one are in data/devices.json, the hub's rules in data/feedback.json;
 * the devices this one logged in from are Routes.DEVICES.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import stubserver.StubServer.Handler;
import stubserver.StubServer.Request;
import stubserver.StubServer.Response;

public class SecurityRoutes {

    /**
     * Passwords changed through the app, by user id; users.json keeps the first ones, which the logins of
     * every system (portal, HR, IM, ...) go on checking.
     */
    public static final Map<String, String> PASSWORDS = new ConcurrentHashMap<>();
    /** What a device said about itself (the deviceInfo of its login or SMS check), by device id. */
    static final Map<String, JsonObject> DEVICE_INFO = new ConcurrentHashMap<>();
    /** Devices of devices.json their user removed, as userId + "/" + deviceId. */
    static final Set<String> REMOVED = ConcurrentHashMap.newKeySet();
    /** Feedback reports received, in order: each part's text, and "attachments" as file name to size. */
    public static final List<JsonObject> REPORTS = new ArrayList<>();

    private static final String DEVICE_PATH = "/client/v3/sdp/device/";
    /** The new password's rule, as the app words it: 8 or more, not only letters, digits or symbols, no blank. */
    private static final Pattern PASSWORD_RULE = Pattern.compile("^(?![a-zA-Z]*$)(?![0-9]*$)(?![^a-zA-Z0-9]*$)\\S{8,}$");
    private static final Pattern PART_NAME = Pattern.compile("[;\\s]name=\"([^\"]*)\"");
    private static final Pattern PART_FILE_NAME = Pattern.compile("filename=\"([^\"]*)\"");
    private static final String[] REPORT_FIELDS = {"companyId", "companyName", "userId", "userName", "userEmail",
            "userMobile", "version", "type", "osVersion", "label", "opinion"};

    static List<Handler> all(Data data) {
        List<Handler> handlers = new ArrayList<>();
        handlers.add(SecurityRoutes::deviceInfo);
        handlers.add(r -> devices(data, r));
        handlers.add(r -> password(data, r));
        handlers.add(r -> report(data, r));
        return handlers;
    }

    /**
     * Sees the login and the SMS check before the portal answers them (this returns null to let it), and
     * notes what the device says about itself.
     */
    private static Response deviceInfo(Request r) {
        if (!Routes.isPortal(r) || !r.method.equals("POST")
                || !(r.path.equals("/client/v3/login") || r.path.equals("/sms/authCode"))) {
            return null;
        }
        try {
            JsonObject info = JsonParser.parseString(r.form().get("deviceInfo")).getAsJsonObject();
            DEVICE_INFO.put(info.get("deviceId").getAsString(), info);
        } catch (RuntimeException e) {
            // no description: the portal answers what is missing
        }
        return null;
    }

    /** GET .../device/{userId}: the user's devices; PUT .../device/{userId}/{deviceId}: removes one. */
    private static Response devices(Data data, Request r) {
        if (!Routes.isPortal(r) || !r.path.startsWith(DEVICE_PATH)) {
            return null;
        }
        String[] ids = r.path.substring(DEVICE_PATH.length()).split("/");
        Response refused = checkUser(r, ids[0]);
        if (refused != null) {
            return refused;
        }
        String userId = ids[0];
        if (r.method.equals("GET") && ids.length == 1) {
            JsonArray list = new JsonArray();
            for (JsonObject device : devicesOf(data, userId)) {
                list.add(device);
            }
            return Routes.ok(list);
        }
        if (r.method.equals("PUT") && ids.length == 2) {
            String deviceId = ids[1];
            boolean known = false;
            for (JsonObject device : devicesOf(data, userId)) {
                known |= device.get("id").getAsString().equals(deviceId);
            }
            if (!known) {
                return Routes.error("E4004", "设备不存在");
            }
            List<String> loggedIn = Routes.DEVICES.get(userId);
            if (loggedIn != null) {
                synchronized (loggedIn) {
                    loggedIn.remove(deviceId);
                }
            }
            REMOVED.add(userId + "/" + deviceId);
            return Routes.ok(null);
        }
        return null;
    }

    /** devices.json's devices of the user that are not removed, then those this one logged in from. */
    private static List<JsonObject> devicesOf(Data data, String userId) {
        List<JsonObject> devices = new ArrayList<>();
        JsonElement others = data.read("devices").getAsJsonObject().get(userId);
        if (others != null) {
            for (JsonElement e : others.getAsJsonArray()) {
                if (!REMOVED.contains(userId + "/" + e.getAsJsonObject().get("id").getAsString())) {
                    devices.add(e.getAsJsonObject());
                }
            }
        }
        List<String> loggedIn = Routes.DEVICES.get(userId);
        if (loggedIn != null) {
            synchronized (loggedIn) {
                for (String deviceId : loggedIn) {
                    devices.add(describe(deviceId));
                }
            }
        }
        return devices;
    }

    /** A logged-in device as the list gives it, from what it said about itself. */
    private static JsonObject describe(String deviceId) {
        JsonObject info = DEVICE_INFO.get(deviceId);
        JsonObject device = new JsonObject();
        device.addProperty("id", deviceId);
        if (info != null) {
            device.addProperty("platform", info.has("platform") ? info.get("platform").getAsInt() : 0);
            device.addProperty("model", text(info, "model"));
            device.addProperty("operatingSystem", text(info, "systemVersion"));
            device.addProperty("operatingSystemArchitecture", text(info, "architecture"));
            device.addProperty("clientVersion", text(info, "appVersion"));
        }
        device.addProperty("lastLoginTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ROOT).format(new Date()));
        return device;
    }

    private static String text(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : "";
    }

    /** Null when the request's token belongs to this user, else the refusal. */
    private static Response checkUser(Request r, String userId) {
        String tokenUser = Routes.tokenUser(r);
        if (tokenUser == null) {
            return Routes.error("E1002", "访问令牌已过期");
        }
        if (!tokenUser.equals(userId)) {
            return Routes.error("E4003", "无权操作其他用户的数据");
        }
        return null;
    }

    /** PUT /client/v3/device/password, form id, oldPassword, newPassword. */
    private static Response password(Data data, Request r) {
        if (!Routes.isPortal(r) || !r.path.equals("/client/v3/device/password") || !r.method.equals("PUT")) {
            return null;
        }
        Map<String, String> form = r.form();
        String userId = String.valueOf(form.get("id"));
        Response refused = checkUser(r, userId);
        if (refused != null) {
            return refused;
        }
        JsonObject user = Routes.userById(data, userId);
        String current = PASSWORDS.containsKey(userId) ? PASSWORDS.get(userId) : user.get("password").getAsString();
        String newPassword = form.get("newPassword");
        if (!current.equals(form.get("oldPassword"))) {
            return Routes.error("E3005", "原密码错误");
        }
        if (newPassword == null || !PASSWORD_RULE.matcher(newPassword).matches()) {
            return Routes.error("E3006", "新密码至少8位，不能全为字母、数字或符号，且不能含空白字符");
        }
        if (newPassword.equals(current)) {
            return Routes.error("E3007", "新密码不能与原密码相同");
        }
        PASSWORDS.put(userId, newPassword);
        return Routes.ok(null);
    }

    /** POST /api/report/ of the report hub: a multipart report with at most maxAttachments files. */
    private static Response report(Data data, Request r) {
        if (!(r.host.equals("hub.portal.example") || r.host.equals("hubtest.portal.example"))
                || !r.path.equals("/api/report/") || !r.method.equals("POST")) {
            return null;
        }
        JsonObject rules = data.read("feedback").getAsJsonObject();
        JsonObject report = new JsonObject();
        JsonObject attachments = new JsonObject();
        for (Part part : multipart(r)) {
            if (part.fileName != null) {
                if (part.bytes.length == 0) {
                    return Routes.error("E5003", "附件为空：" + part.fileName);
                }
                attachments.addProperty(part.fileName, part.bytes.length);
            } else if (part.name != null) {
                report.addProperty(part.name, new String(part.bytes, StandardCharsets.UTF_8));
            }
        }
        for (String field : REPORT_FIELDS) {
            if (!report.has(field)) {
                return Routes.error("E5001", "缺少字段" + field);
            }
        }
        String opinion = report.get("opinion").getAsString();
        if (opinion.trim().isEmpty() || opinion.length() > rules.get("maxOpinionLength").getAsInt()) {
            return Routes.error("E5001", "反馈内容为空或过长");
        }
        if (Routes.userById(data, report.get("userId").getAsString()) == null
                || !Routes.config(data).getAsJsonObject("company").get("id").getAsString()
                .equals(report.get("companyId").getAsString())) {
            return Routes.error("E5001", "未知的公司或用户");
        }
        String label = report.get("label").getAsString();
        if (!label.isEmpty()) {
            for (String key : label.split(",")) {
                if (!rules.getAsJsonArray("labels").contains(new JsonPrimitive(key))) {
                    return Routes.error("E5002", "未知的反馈标签：" + key);
                }
            }
        }
        if (attachments.size() > rules.get("maxAttachments").getAsInt()) {
            return Routes.error("E5003", "附件过多");
        }
        report.add("attachments", attachments);
        synchronized (REPORTS) {
            REPORTS.add(report);
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("id", REPORTS.size());
        return Routes.ok(answer);
    }

    private static final class Part {
        String name;
        String fileName;
        byte[] bytes;
    }

    /** The parts of a multipart/form-data body, in order. */
    private static List<Part> multipart(Request r) {
        List<Part> parts = new ArrayList<>();
        String type = String.valueOf(r.header("content-type"));
        int at = type.indexOf("boundary=");
        if (!type.startsWith("multipart/form-data") || at < 0) {
            return parts;
        }
        String boundary = "--" + type.substring(at + "boundary=".length()).split(";")[0].replace("\"", "").trim();
        // ISO-8859-1 keeps every byte as one char, so the files come back unchanged
        String body = new String(r.body, StandardCharsets.ISO_8859_1);
        for (String chunk : body.split(Pattern.quote(boundary))) {
            int headEnd = chunk.indexOf("\r\n\r\n");
            if (chunk.startsWith("--") || headEnd < 0) {
                continue;
            }
            String head = chunk.substring(0, headEnd);
            String content = chunk.substring(headEnd + 4);
            if (content.endsWith("\r\n")) {
                content = content.substring(0, content.length() - 2);
            }
            Part part = new Part();
            Matcher name = PART_NAME.matcher(head);
            part.name = name.find() ? name.group(1) : null;
            Matcher fileName = PART_FILE_NAME.matcher(head);
            part.fileName = fileName.find() ? fileName.group(1) : null;
            part.bytes = content.getBytes(StandardCharsets.ISO_8859_1);
            parts.add(part);
        }
        return parts;
    }
}
