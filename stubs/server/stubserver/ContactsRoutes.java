/*
 * Part of the stand-in server (see StubServer): the contacts of the IM module.
 *   im.example, im-server.example   the IM app server: ".../tl/api/<op>" and ".../api/<op>" under any path
 *                                   prefix (create, getframeworkbyid, getmydeptcustomers, searchList,
 *                                   updategroupicon, getuserinfo); form fields in, {success, msg, obj} out
 *   onlinemanager.example, manager.example, portal.example
 *                                   the address-book service (token header of the manager login):
 *                                   /api/mobile/addressBook/..., /api/file/upload and the uploaded /files/
 * The organisation and its people are in data/directory.json (a person's IM account is the employee id;
 * people whose IM account is not opened yet have none); app logins in data/users.json. Remarks, custom
 * avatars, uploaded files and group icons are kept in memory.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import stubserver.StubServer.Handler;
import stubserver.StubServer.Request;
import stubserver.StubServer.Response;

public class ContactsRoutes {

    /** Address-book additions by employee id: "userRemark" and "customAvatar". */
    public static final Map<String, JsonObject> EXTENDS = new ConcurrentHashMap<>();
    /** Uploaded files by name. */
    public static final Map<String, byte[]> FILES = new ConcurrentHashMap<>();
    /** Group icons made by updategroupicon, by team id. */
    public static final Map<String, String> GROUP_ICONS = new ConcurrentHashMap<>();
    /** IM tokens handed out by create, by IM account. */
    public static final Map<String, String> IM_TOKENS = new ConcurrentHashMap<>();

    private static final Pattern IM_OP = Pattern.compile("/(?:[^/]+/)*api/(create|getframeworkbyid|getmydeptcustomers|searchList|updategroupicon|getuserinfo)");
    private static final List<String> ADDRESS_BOOK_HOSTS = Arrays.asList(
            "onlinemanager.example", "manager.example", "portal.example");

    static List<Handler> all(Data data) {
        List<Handler> handlers = new ArrayList<>();
        handlers.add(r -> imServer(data, r));
        handlers.add(r -> addressBook(data, r));
        return handlers;
    }

    private static JsonObject directory(Data data) {
        return data.read("directory").getAsJsonObject();
    }

    private static JsonObject department(Data data, String id) {
        for (JsonElement e : directory(data).getAsJsonArray("departments")) {
            if (e.getAsJsonObject().get("id").getAsString().equals(id)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    private static JsonObject person(Data data, String employeeId) {
        for (JsonElement e : directory(data).getAsJsonArray("people")) {
            if (e.getAsJsonObject().get("employeeId").getAsString().equalsIgnoreCase(String.valueOf(employeeId))) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    /** Whether department id lies in (or is) department ancestor. */
    private static boolean below(Data data, String id, String ancestor) {
        for (JsonObject d = department(data, id); d != null; d = department(data, d.get("parent").getAsString())) {
            if (d.get("id").getAsString().equals(ancestor)) {
                return true;
            }
        }
        return false;
    }

    private static String str(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : "";
    }

    // ------------------------------------------------------------------ the IM app server

    private static Response imServer(Data data, Request r) {
        if (!r.host.equals("im.example") && !r.host.equals("im-server.example")) {
            return null;
        }
        Matcher m = IM_OP.matcher(r.path);
        if (!m.matches() || !r.method.equals("POST")) {
            return null;
        }
        Map<String, String> form = r.form();
        switch (m.group(1)) {
            case "create":
                return imCreate(data, form.get("username"), form.get("password"));
            case "getframeworkbyid": {
                String parent = form.get("tlDepartmentid");
                JsonArray list = new JsonArray();
                for (JsonElement e : directory(data).getAsJsonArray("departments")) {
                    JsonObject d = e.getAsJsonObject();
                    if (d.get("parent").getAsString().equals(parent)) {
                        list.add(imDepartment(d));
                    }
                }
                JsonObject obj = new JsonObject();
                obj.add("list", list);
                return imAnswer(department(data, parent) != null, department(data, parent) != null ? "" : "部门不存在", obj);
            }
            case "getmydeptcustomers": {
                String office = form.get("officeId");
                JsonArray people = new JsonArray();
                for (JsonElement e : directory(data).getAsJsonArray("people")) {
                    if (e.getAsJsonObject().get("dept").getAsString().equals(office)) {
                        people.add(imPerson(data, e.getAsJsonObject()));
                    }
                }
                return imAnswer(department(data, office) != null, department(data, office) != null ? "" : "部门不存在", people);
            }
            case "searchList": {
                String text = form.get("str");
                String dept = form.get("deptid");
                if (text == null || text.isEmpty() || department(data, dept) == null) {
                    return imAnswer(false, "查询条件错误", new JsonObject());
                }
                JsonArray offices = new JsonArray();
                for (JsonElement e : directory(data).getAsJsonArray("departments")) {
                    JsonObject d = e.getAsJsonObject();
                    if (!d.get("id").getAsString().equals(dept) && below(data, d.get("id").getAsString(), dept)
                            && d.get("name").getAsString().contains(text)) {
                        offices.add(imDepartment(d));
                    }
                }
                JsonArray users = new JsonArray();
                for (JsonElement e : directory(data).getAsJsonArray("people")) {
                    JsonObject p = e.getAsJsonObject();
                    if (below(data, p.get("dept").getAsString(), dept) && p.get("name").getAsString().contains(text)) {
                        users.add(imPerson(data, p));
                    }
                }
                JsonObject obj = new JsonObject();
                obj.add("officeListNew", offices);
                obj.add("userList", users);
                return imAnswer(true, "", obj);
            }
            case "updategroupicon": {
                String tid = form.get("tid");
                JsonObject creator = person(data, form.get("accid"));
                if (tid == null || tid.isEmpty() || creator == null || !creator.get("imOpened").getAsBoolean()) {
                    return imAnswer(false, "群或群主不存在", null);
                }
                String icon = "files/group/" + tid + ".png";
                GROUP_ICONS.put(tid, icon);
                JsonObject obj = new JsonObject();
                obj.addProperty("iconurl", icon);
                return imAnswer(true, "", obj);
            }
            default: { // getuserinfo
                JsonObject p = person(data, form.get("id"));
                if (p == null) {
                    return imAnswer(false, "用户不存在", null);
                }
                JsonArray list = new JsonArray();
                list.add(imPerson(data, p));
                JsonObject obj = new JsonObject();
                obj.add("list", list);
                return imAnswer(true, "", obj);
            }
        }
    }

    /** The IM login of an app user: checks the app credentials and hands out the IM account and a token. */
    private static Response imCreate(Data data, String username, String password) {
        JsonObject user = username == null ? null : data.user(username);
        if (user == null || !user.get("password").getAsString().equals(password)) {
            return imAnswer(false, "用户名或密码错误", null);
        }
        JsonObject p = person(data, user.get("userId").getAsString());
        if (p == null || !p.get("imOpened").getAsBoolean()) {
            return imAnswer(false, "IM账号未开通", null);
        }
        String account = p.get("employeeId").getAsString();
        String token = UUID.randomUUID().toString().replace("-", "");
        IM_TOKENS.put(account, token);
        JsonObject obj = new JsonObject();
        obj.addProperty("accid", account);
        obj.addProperty("token", token);
        JsonArray list = new JsonArray();
        list.add(imPerson(data, p));
        obj.add("list", list);
        return imAnswer(true, "", obj);
    }

    private static Response imAnswer(boolean success, String msg, JsonElement obj) {
        JsonObject o = new JsonObject();
        o.addProperty("success", success);
        o.addProperty("msg", msg);
        o.add("obj", obj == null ? JsonNull.INSTANCE : obj);
        return Response.json(200, o.toString());
    }

    private static JsonObject imDepartment(JsonObject d) {
        JsonObject o = new JsonObject();
        o.addProperty("id", d.get("id").getAsString());
        o.addProperty("name", d.get("name").getAsString());
        o.addProperty("iconurl", "dept/" + d.get("id").getAsString() + ".png");
        return o;
    }

    /** A person as the IM server lists one; accid only once the IM account is opened. */
    private static JsonObject imPerson(Data data, JsonObject p) {
        JsonObject o = new JsonObject();
        String id = p.get("employeeId").getAsString();
        o.addProperty("id", id);
        if (p.get("imOpened").getAsBoolean()) {
            o.addProperty("accid", id);
        }
        o.addProperty("tlmarkid", id);
        o.addProperty("tlusername", p.get("name").getAsString());
        o.addProperty("tlsex", p.get("sex").getAsString());
        o.addProperty("tlphones", p.get("phone").getAsString());
        o.addProperty("tlrmail", p.get("email").getAsString());
        o.addProperty("officeid", p.get("dept").getAsString());
        JsonObject dept = department(data, p.get("dept").getAsString());
        o.addProperty("officename", dept == null ? "" : dept.get("name").getAsString());
        o.addProperty("tlstationname", p.get("post").getAsString());
        return o;
    }

    // ------------------------------------------------------------------ the address-book service

    private static Response addressBook(Data data, Request r) {
        if (!ADDRESS_BOOK_HOSTS.contains(r.host)) {
            return null;
        }
        if (r.path.startsWith("/files/") && r.method.equals("GET")) {
            byte[] file = FILES.get(r.path.substring("/files/".length()));
            return file == null ? null : new Response(200, "image/png", file);
        }
        boolean api = r.path.startsWith("/api/mobile/addressBook/") || r.path.equals("/api/file/upload");
        if (!api) {
            return null;
        }
        String token = r.header("token");
        if (token == null || !Routes.MANAGER_TOKENS.containsKey(token)) {
            return bookAnswer(401, "token无效，请重新登录", null);
        }
        String op = r.path.substring(r.path.lastIndexOf("/api/") + 5);
        if (op.equals("mobile/addressBook/getAddressBookList") && r.method.equals("POST")) {
            JsonObject in = JsonParser.parseString(r.bodyText()).getAsJsonObject();
            String dept = str(in, "deptId").isEmpty() ? directory(data).get("root").getAsString() : str(in, "deptId");
            String name = str(in, "nameDesc");
            if (department(data, dept) == null) {
                return bookAnswer(500, "部门不存在", null);
            }
            JsonArray body = new JsonArray();
            for (JsonElement e : directory(data).getAsJsonArray("departments")) {
                JsonObject d = e.getAsJsonObject();
                String id = d.get("id").getAsString();
                boolean match = name.isEmpty() ? d.get("parent").getAsString().equals(dept)
                        : !id.equals(dept) && below(data, id, dept) && d.get("name").getAsString().contains(name);
                if (match) {
                    JsonObject o = new JsonObject();
                    o.addProperty("dataId", id);
                    o.addProperty("nameDesc", d.get("name").getAsString());
                    o.addProperty("dataType", "dept");
                    body.add(o);
                }
            }
            for (JsonElement e : directory(data).getAsJsonArray("people")) {
                JsonObject p = e.getAsJsonObject();
                boolean match = name.isEmpty() ? p.get("dept").getAsString().equals(dept)
                        : below(data, p.get("dept").getAsString(), dept) && p.get("name").getAsString().contains(name);
                if (match) {
                    JsonObject o = new JsonObject();
                    o.addProperty("dataId", p.get("employeeId").getAsString());
                    o.addProperty("nameDesc", p.get("name").getAsString());
                    o.addProperty("dataType", "user");
                    o.addProperty("postName", p.get("post").getAsString());
                    o.addProperty("headPicture", headPicture(p));
                    body.add(o);
                }
            }
            return bookAnswer(200, "成功", body);
        }
        if ((op.startsWith("mobile/addressBook/getUserDetail/") || op.startsWith("mobile/addressBook/getUserByEmployeeId/"))
                && r.method.equals("GET")) {
            JsonObject p = person(data, op.substring(op.lastIndexOf('/') + 1));
            if (p == null) {
                return bookAnswer(500, "人员不存在", null);
            }
            JsonObject dept = department(data, p.get("dept").getAsString());
            JsonObject extend = EXTENDS.get(p.get("employeeId").getAsString());
            JsonObject o = new JsonObject();
            o.addProperty("employeeId", p.get("employeeId").getAsString());
            o.addProperty("name", p.get("name").getAsString());
            o.addProperty("sex", p.get("sex").getAsString());
            o.addProperty("companyDescription", directory(data).get("company").getAsString());
            o.addProperty("deptAbbreviation", dept == null ? "" : dept.get("name").getAsString());
            o.addProperty("personnelDept", p.get("post").getAsString());
            o.addProperty("emailAddress", p.get("email").getAsString());
            o.addProperty("phone", p.get("phone").getAsString());
            o.addProperty("phone1", p.get("phone1").getAsString());
            o.addProperty("headPicture", headPicture(p));
            o.addProperty("userRemark", extend == null ? "" : str(extend, "userRemark"));
            return bookAnswer(200, "成功", o);
        }
        if (op.equals("mobile/addressBook/updateAddressBookExtend") && r.method.equals("POST")) {
            JsonObject in = JsonParser.parseString(r.bodyText()).getAsJsonObject();
            JsonObject p = person(data, str(in, "personInfoId"));
            if (p == null) {
                return bookAnswer(500, "人员不存在", null);
            }
            String avatar = str(in, "customAvatar");
            if (!avatar.isEmpty() && !FILES.containsKey(avatar.substring(avatar.lastIndexOf('/') + 1))) {
                return bookAnswer(500, "头像文件不存在", null);
            }
            JsonObject extend = EXTENDS.computeIfAbsent(p.get("employeeId").getAsString(), k -> new JsonObject());
            extend.addProperty("userRemark", str(in, "userRemark"));
            if (!avatar.isEmpty()) {
                extend.addProperty("customAvatar", avatar);
            }
            return bookAnswer(200, "修改成功", null);
        }
        if (op.equals("file/upload") && r.method.equals("POST")) {
            byte[] file = filePart(r);
            if (file == null || file.length == 0) {
                return bookAnswer(500, "没有文件", null);
            }
            String name = UUID.randomUUID().toString().replace("-", "") + ".png";
            FILES.put(name, file);
            JsonObject o = new JsonObject();
            o.addProperty("code", 200);
            o.addProperty("message", "上传成功");
            o.addProperty("body", "http://" + r.host + "/files/" + name);
            return Response.json(200, o.toString());
        }
        return null;
    }

    private static String headPicture(JsonObject p) {
        JsonObject extend = EXTENDS.get(p.get("employeeId").getAsString());
        return extend == null ? "" : str(extend, "customAvatar");
    }

    private static Response bookAnswer(int code, String message, JsonElement body) {
        JsonObject o = new JsonObject();
        o.addProperty("code", code);
        o.addProperty("message", message);
        o.add("body", body == null ? JsonNull.INSTANCE : body);
        return Response.json(200, o.toString());
    }

    /** The bytes of the multipart part named "file", or null. */
    private static byte[] filePart(Request r) {
        String type = String.valueOf(r.header("content-type"));
        int b = type.indexOf("boundary=");
        if (b < 0) {
            return null;
        }
        String marker = "--" + type.substring(b + 9).split(";")[0].replace("\"", "").trim();
        String body = new String(r.body, StandardCharsets.ISO_8859_1);
        for (String part : body.split(Pattern.quote(marker))) {
            int headEnd = part.indexOf("\r\n\r\n");
            if (headEnd < 0 || !part.substring(0, headEnd).contains("name=\"file\"")) {
                continue;
            }
            String content = part.substring(headEnd + 4);
            if (content.endsWith("\r\n")) {
                content = content.substring(0, content.length() - 2);
            }
            return content.getBytes(StandardCharsets.ISO_8859_1);
        }
        return null;
    }
}
