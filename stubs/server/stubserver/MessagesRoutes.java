/*
 * Part of the stand-in server (see StubServer): what the messages and mine tabs and the IM module's own screens call.
 *   crm.example, crm-api.example   the CRM notice facade: categories with unread counts, the notices of a category,
 *                                  search, read state, the push device of the user. The session is the CRM login's
 *                                  cookie (CrmRoutes); a missing or unknown cookie is answered with HTTP 401.
 *   im.example, im.host.example,   the IM app server: news (getattachmsg), favourites (getcollection, and
 *   api.example                    removecollection at each base the code names) and the files they point at
 *   203.0.113.10                   the document conversion service (dcs.web/onlinefile) and the pages it makes
 *   onlinemanager.company.example  the address book under the name the mine tab gives it: a user by employee id,
 *                                  answered by the address book of ContactsRoutes
 * Notices, news, favourites and files are in data/messages.json; people (IM account = user id) in data/users.json.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import stubserver.StubServer.Handler;
import stubserver.StubServer.Request;
import stubserver.StubServer.Response;

public class MessagesRoutes {

    /** Notice records (noticeUserId) marked read since the start. */
    public static final Set<String> READ = ConcurrentHashMap.newKeySet();
    /** Favourites (tlId) removed since the start. */
    public static final Set<String> REMOVED = ConcurrentHashMap.newKeySet();
    /** Push device of each CRM login name, as the app last bound it. */
    public static final Map<String, String> DEVICE_TOKENS = new ConcurrentHashMap<>();

    private static final String FACADE = "/crmapi/api-crm-facade/";
    private static final String FILES = "/im/files/";
    private static final List<String> REMOVE_BASES = Arrays.asList(
            "im.example/im/tl/api/", "im.example/app-IM/tl/api/", "im.host.example/im-server/tl/api/", "api.example/im/api/");

    static List<Handler> all(Data data) {
        List<Handler> handlers = new ArrayList<>();
        handlers.add(r -> notices(data, r));
        handlers.add(r -> imServer(data, r));
        handlers.add(r -> conversion(data, r));
        handlers.add(r -> addressBook(data, r));
        return handlers;
    }

    private static JsonObject messages(Data data) {
        return data.read("messages").getAsJsonObject();
    }

    private static String string(JsonObject o, String name) {
        return o.has(name) && !o.get(name).isJsonNull() ? o.get(name).getAsString() : "";
    }

    private static int number(String text, int fallback) {
        try {
            return Integer.parseInt(text);
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    /** An answer of the CRM facade: {code, message, body}. */
    private static Response facade(int status, int code, String message, JsonElement body) {
        JsonObject o = new JsonObject();
        o.addProperty("code", code);
        o.addProperty("message", message);
        o.add("body", body == null ? JsonNull.INSTANCE : body);
        return Response.json(status, o.toString());
    }

    /** An answer of the IM app server: {success, msg, obj}. */
    private static Response im(boolean success, String msg, JsonElement obj) {
        JsonObject o = new JsonObject();
        o.addProperty("success", success);
        o.addProperty("msg", msg);
        o.add("obj", obj == null ? JsonNull.INSTANCE : obj);
        return Response.json(200, o.toString());
    }

    // ---------------------------------------------------------------- notices

    /** The notice facade, on both names the code gives it. */
    private static Response notices(Data data, Request r) throws Exception {
        if (!(r.host.equals("crm.example") || r.host.equals("crm-api.example")) || !r.path.startsWith(FACADE)) {
            return null;
        }
        String call = r.path.substring(FACADE.length());
        if (call.equals("internalUser/login") && r.host.equals("crm-api.example")) {
            // the same CRM behind its other name: the CRM's own login answers
            return first(CrmRoutes.all(data), copy(r, "crm.example"));
        }
        if (!call.startsWith("notice/") && !call.equals("internalUser/updateUserVirtualDevice")) {
            return null;
        }
        String user = CrmRoutes.SESSIONS.get(String.valueOf(CrmRoutes.cookie(r.header("cookie"), CrmRoutes.SESSION_COOKIE)));
        if (user == null) {
            return facade(401, 401, "未登录或会话已过期", null);
        }
        JsonObject messages = messages(data);
        if (call.equals("internalUser/updateUserVirtualDevice") && r.method.equals("POST")) {
            String token = r.form().get("deviceToken");
            if (token == null || token.isEmpty()) {
                return facade(200, 400, "deviceToken为空", null);
            }
            DEVICE_TOKENS.put(user, token);
            return facade(200, 200, "绑定成功", null);
        }
        if (call.equals("notice/noticeTypeList") && r.method.equals("GET")) {
            JsonArray types = new JsonArray();
            for (JsonElement e : messages.getAsJsonArray("noticeTypes")) {
                JsonObject type = e.getAsJsonObject();
                int unread = 0;
                for (JsonObject n : noticesOf(messages, user, type.get("id").getAsInt())) {
                    if (!n.get("isRead").getAsBoolean()) {
                        unread++;
                    }
                }
                JsonObject summary = new JsonObject();
                summary.addProperty("id", type.get("id").getAsInt());
                summary.addProperty("typeIcon", string(type, "typeIcon"));
                summary.addProperty("typeName", string(type, "typeName"));
                summary.addProperty("readState", unread > 0);
                summary.addProperty("unreadCount", unread);
                types.add(summary);
            }
            return facade(200, 200, "", types);
        }
        if (call.equals("notice/noticeList") && r.method.equals("GET")) {
            int typeId = number(r.query.get("noticeTypeId"), -1);
            if (typeName(messages, typeId) == null) {
                return facade(200, 400, "通知类型不存在", null);
            }
            List<JsonObject> page = page(noticesOf(messages, user, typeId), r);
            return page == null ? facade(200, 400, "分页参数错误", null) : facade(200, 200, "", array(page));
        }
        if (call.equals("notice/searchNotice") && r.method.equals("GET")) {
            String keyword = r.query.get("keyword");
            if (keyword == null || keyword.trim().isEmpty()) {
                return facade(200, 400, "请输入关键字", null);
            }
            List<JsonObject> found = new ArrayList<>();
            for (JsonObject n : noticesOf(messages, user, -1)) {
                if (n.get("title").getAsString().contains(keyword.trim())) {
                    found.add(n);
                }
            }
            List<JsonObject> page = page(found, r);
            if (page == null) {
                return facade(200, 400, "分页参数错误", null);
            }
            JsonObject body = new JsonObject();
            body.add("list", array(page));
            body.addProperty("total", found.size());
            return facade(200, 200, "", body);
        }
        if (call.equals("notice/setNoticeReadState") && r.method.equals("POST")) {
            String noticeUserId = r.form().get("noticeUserId");
            for (JsonObject n : noticesOf(messages, user, -1)) {
                if (n.get("noticeUserId").getAsString().equals(noticeUserId)) {
                    READ.add(noticeUserId);
                    return facade(200, 200, "", null);
                }
            }
            return facade(200, 404, "通知不存在", null);
        }
        return null;
    }

    private static Request copy(Request r, String host) {
        Request forwarded = new Request();
        forwarded.method = r.method;
        forwarded.host = host;
        forwarded.path = r.path;
        forwarded.query.putAll(r.query);
        forwarded.headers.putAll(r.headers);
        forwarded.body = r.body;
        return forwarded;
    }

    private static String typeName(JsonObject messages, int typeId) {
        for (JsonElement e : messages.getAsJsonArray("noticeTypes")) {
            if (e.getAsJsonObject().get("id").getAsInt() == typeId) {
                return e.getAsJsonObject().get("typeName").getAsString();
            }
        }
        return null;
    }

    /** The notices sent to the user (of one category, or of all for -1), newest first, as the app gets them. */
    private static List<JsonObject> noticesOf(JsonObject messages, String user, int typeId) {
        List<JsonObject> list = new ArrayList<>();
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        for (JsonElement e : messages.getAsJsonArray("notices")) {
            JsonObject n = e.getAsJsonObject();
            JsonObject recipients = n.getAsJsonObject("recipients");
            if (!recipients.has(user) || (typeId != -1 && n.get("typeId").getAsInt() != typeId)) {
                continue;
            }
            String noticeUserId = n.get("id").getAsString() + "-" + user;
            String type = typeName(messages, n.get("typeId").getAsInt());
            // the content is the message record of the notice system, as text
            JsonObject detail = new JsonObject();
            detail.addProperty("MessageId", n.get("id").getAsString());
            detail.addProperty("MessageTitle", n.get("title").getAsString());
            detail.addProperty("MessageContent", n.get("content").getAsString());
            detail.addProperty("CreateDate", format.format(new Date(n.get("createTime").getAsLong())));
            detail.addProperty("FirstType", type);
            JsonObject notice = new JsonObject();
            notice.addProperty("id", n.get("id").getAsString());
            notice.addProperty("noticeUserId", noticeUserId);
            notice.addProperty("title", n.get("title").getAsString());
            notice.addProperty("content", detail.toString());
            notice.addProperty("createTime", n.get("createTime").getAsLong());
            notice.addProperty("isRead", recipients.get(user).getAsBoolean() || READ.contains(noticeUserId));
            notice.addProperty("typeName", type);
            list.add(notice);
        }
        list.sort((a, b) -> Long.compare(b.get("createTime").getAsLong(), a.get("createTime").getAsLong()));
        return list;
    }

    /** Page pageNum (from 1) of pageSize records; null when the paging is not valid. */
    private static List<JsonObject> page(List<JsonObject> all, Request r) {
        int pageNum = number(r.query.get("pageNum"), 0);
        int pageSize = number(r.query.get("pageSize"), 0);
        if (pageNum < 1 || pageSize < 1) {
            return null;
        }
        int from = Math.min(all.size(), (pageNum - 1) * pageSize);
        return all.subList(from, Math.min(all.size(), from + pageSize));
    }

    private static JsonArray array(List<JsonObject> list) {
        JsonArray array = new JsonArray();
        for (JsonObject o : list) {
            array.add(o);
        }
        return array;
    }

    // ---------------------------------------------------------------- IM app server

    private static Response imServer(Data data, Request r) {
        String hostAndPath = r.host + r.path;
        if (r.host.equals("im.example") && r.path.startsWith(FILES) && r.method.equals("GET")) {
            return file(data, r.path.substring(FILES.length()));
        }
        if (!r.method.equals("POST")) {
            return null;
        }
        Map<String, String> form = r.form();
        if (hostAndPath.equals("im.example/im-api/tl/api/getattachmsg")) {
            if (!"tl007".equals(form.get("type"))) {
                return im(false, "不支持的消息类型", null);
            }
            String accid = form.get("accid");
            if (accid == null || Routes.userById(data, accid) == null) {
                return im(false, "用户不存在", null);
            }
            JsonArray news = new JsonArray();
            for (JsonElement e : messages(data).getAsJsonArray("news")) {
                JsonObject n = e.getAsJsonObject();
                JsonObject detail = new JsonObject();
                detail.addProperty("MessageId", n.get("id").getAsString());
                detail.addProperty("MessageTitle", n.get("title").getAsString());
                detail.addProperty("MessageContent", n.get("content").getAsString());
                detail.addProperty("CreateDate", n.get("createDate").getAsString());
                JsonObject item = new JsonObject();
                item.addProperty("id", n.get("id").getAsString());
                item.addProperty("title", n.get("title").getAsString());
                item.addProperty("content", detail.toString());
                item.addProperty("createDate", n.get("createDate").getAsString());
                item.addProperty("remarks", n.getAsJsonArray("readBy").contains(new JsonPrimitive(accid)) ? "1" : "0");
                news.add(item);
            }
            JsonObject obj = new JsonObject();
            obj.add("oaNotifies", news);
            return im(true, "", obj);
        }
        if (hostAndPath.equals("im.example/im/tl/api/getcollection")) {
            String accid = form.get("accid");
            if (accid == null || Routes.userById(data, accid) == null) {
                return im(false, "用户不存在", null);
            }
            JsonArray list = new JsonArray();
            for (JsonElement e : messages(data).getAsJsonArray("favourites")) {
                JsonObject f = e.getAsJsonObject();
                if (f.get("tlUserid").getAsString().equals(accid) && !REMOVED.contains(f.get("tlId").getAsString())) {
                    f.addProperty("isNewRecord", false);
                    list.add(f);
                }
            }
            return im(true, "", list);
        }
        for (String base : REMOVE_BASES) {
            if (hostAndPath.equals(base + "removecollection")) {
                String tlid = form.get("tlid");
                for (JsonElement e : messages(data).getAsJsonArray("favourites")) {
                    if (e.getAsJsonObject().get("tlId").getAsString().equals(tlid) && REMOVED.add(tlid)) {
                        return im(true, "删除成功", null);
                    }
                }
                return im(false, "收藏不存在", null);
            }
        }
        return null;
    }

    /** A stored file of the IM server: its bytes (as many as data/messages.json says) and the type of its name. */
    private static Response file(Data data, String name) {
        JsonObject files = messages(data).getAsJsonObject("files");
        if (!files.has(name)) {
            return Response.json(404, "{\"success\":false,\"msg\":\"文件不存在\"}");
        }
        byte[] bytes = new byte[files.get(name).getAsInt()];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) (name.hashCode() + i);
        }
        String type = name.endsWith(".png") ? "image/png" : name.endsWith(".jpg") ? "image/jpeg"
                : name.endsWith(".mp4") ? "video/mp4" : name.endsWith(".pdf") ? "application/pdf" : "application/octet-stream";
        return new Response(200, type, bytes);
    }

    // ---------------------------------------------------------------- document conversion

    private static Response conversion(Data data, Request r) {
        if (!r.host.equals("203.0.113.10") || !r.path.startsWith("/dcs.web/")) {
            return null;
        }
        if (r.path.equals("/dcs.web/onlinefile") && r.method.equals("POST")) {
            Map<String, String> form = r.form();
            String url = String.valueOf(form.get("downloadUrl"));
            String prefix = "http://im.example" + FILES;
            String name = url.startsWith(prefix) ? url.substring(prefix.length()) : "";
            JsonObject answer = new JsonObject();
            if (!messages(data).getAsJsonObject("files").has(name)) {
                answer.addProperty("result", 1);
                answer.addProperty("message", "文件下载失败");
            } else if (!Arrays.asList("0", "1", "14").contains(form.get("convertType"))) {
                answer.addProperty("result", 2);
                answer.addProperty("message", "不支持的转换类型");
            } else {
                answer.addProperty("result", 0);
                answer.addProperty("message", "转换成功");
                JsonArray pages = new JsonArray();
                pages.add("http://203.0.113.10:8080/dcs.web/view/" + name + ".html?convertType=" + form.get("convertType")
                        + ("0".equals(form.get("isShowTitle")) ? "&title=0" : ""));
                answer.add("data", pages);
            }
            return Response.json(200, answer.toString());
        }
        if (r.path.startsWith("/dcs.web/view/") && r.method.equals("GET")) {
            String name = r.path.substring("/dcs.web/view/".length()).replace(".html", "");
            String page = "<html><body><h3>" + name + "</h3><p>在线预览</p></body></html>";
            return new Response(200, "text/html; charset=utf-8", page.getBytes(StandardCharsets.UTF_8));
        }
        return null;
    }

    // ---------------------------------------------------------------- address book

    /** The mine tab's name of the address-book service: the same service (ContactsRoutes) answers. */
    private static Response addressBook(Data data, Request r) throws Exception {
        if (!r.host.equals("onlinemanager.company.example")
                || !r.path.startsWith("/api/mobile/addressBook/getUserByEmployeeId/")) {
            return null;
        }
        return first(ContactsRoutes.all(data), copy(r, "onlinemanager.example"));
    }

    private static Response first(List<Handler> handlers, Request r) throws Exception {
        for (Handler h : handlers) {
            Response answer = h.handle(r);
            if (answer != null) {
                return answer;
            }
        }
        return null;
    }
}
