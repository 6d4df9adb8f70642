/*
 * Part of the stand-in server (see StubServer): what the web container SDK (com.dravevo.core) calls. Its
 * device login (the company's profile with the log levels it collects), runtime configuration and
 * application manifests on the app's server, the adapter packages (.pma, zipped
 * from data/pma/<package>/) on the manager server, the document conversion server (it keeps each file it
 * is sent and serves a view page of it), plain files to download, and the upload of the SDK's debug log.
 * Data: data/sdk.json, data/pma/, data/files/.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import stubserver.StubServer.Handler;
import stubserver.StubServer.Request;
import stubserver.StubServer.Response;

public class SdkRoutes {

    /** Documents the conversion server was sent, by id: title, convert type, file name, bytes. */
    public static final Map<String, Object[]> CONVERTED = new ConcurrentHashMap<>();
    /** Debug logs uploaded, in order: the form fields, with "file" decoded from Base64. */
    public static final List<Map<String, String>> DEBUG_LOGS = new ArrayList<>();

    private static final String DOCS = "http://docs.example:8080";

    static List<Handler> all(Data data) {
        List<Handler> handlers = new ArrayList<>();
        handlers.add(r -> sdkApi(data, r));
        handlers.add(SdkRoutes::packages);
        handlers.add(SdkRoutes::convert);
        handlers.add(SdkRoutes::files);
        return handlers;
    }

    private static File dataDir() {
        return new File(System.getProperty("stub.data", "stubs/server/data"));
    }

    private static Response message(int code, String message) {
        JsonObject o = new JsonObject();
        o.addProperty("code", code);
        o.addProperty("message", message);
        return Response.json(code, o.toString());
    }

    /** The SDK's token header: Base64 of one block RSA-encrypted with the platform's 1024-bit key. */
    private static boolean tokenOk(Request r) {
        String token = r.header("token");
        try {
            return token != null && Base64.getDecoder().decode(token).length == 128;
        } catch (IllegalArgumentException e) {
            return false;
        }
    }

    /** The app's server: device login, runtime configuration, manifests of the asked applications, debug log upload. */
    private static Response sdkApi(Data data, Request r) {
        if (!Routes.isPortal(r)) {
            return null;
        }
        JsonObject sdk = data.read("sdk").getAsJsonObject();
        if (r.path.equals("/sdk/v2/newLogin") && r.method.equals("POST")) {
            Map<String, String> form = r.form();
            JsonObject company = Routes.config(data).getAsJsonObject("company");
            if (!company.get("id").getAsString().equals(form.get("companyId"))) {
                return message(403, "公司不存在");
            }
            String deviceId = JsonParser.parseString(String.valueOf(form.get("deviceInfo"))).getAsJsonObject().get("deviceId").getAsString();
            JsonObject profileCompany = new JsonObject();
            profileCompany.add("companyId", company.get("id"));
            profileCompany.add("domain_name", company.get("domainName"));
            profileCompany.add("managerServer", company.get("managerServer"));
            profileCompany.add("logs", sdk.get("companyLogs"));
            JsonObject profile = new JsonObject();
            profile.addProperty("uuid", deviceId);
            profile.addProperty("deviceToken", UUID.nameUUIDFromBytes((form.get("companyId") + deviceId).getBytes(StandardCharsets.UTF_8)).toString());
            profile.addProperty("timestamp", System.currentTimeMillis());
            profile.add("company", profileCompany);
            return Response.json(200, profile.toString());
        }
        if (r.path.equals("/api/client/configuration") && r.method.equals("GET")) {
            if (!tokenOk(r) || !"1".equals(r.query.get("systemPlatform"))) {
                return Response.json(200, "{\"code\":401,\"message\":\"设备令牌无效\"}");
            }
            JsonObject answer = new JsonObject();
            answer.addProperty("code", 200);
            answer.add("body", sdk.get("runtimeConfig"));
            return Response.json(200, answer.toString());
        }
        if (r.path.equals("/api/client/application/manifest") && r.method.equals("POST")) {
            if (!tokenOk(r)) {
                return Response.json(200, "{\"code\":401,\"message\":\"设备令牌无效\"}");
            }
            JsonArray asked = JsonParser.parseString(r.bodyText()).getAsJsonArray();
            JsonArray body = new JsonArray();
            for (JsonElement id : asked) {
                for (JsonElement e : sdk.getAsJsonArray("applications")) {
                    JsonObject app = e.getAsJsonObject();
                    if (app.get("applicationId").getAsString().equals(id.getAsString())) {
                        JsonObject item = new JsonObject();
                        item.add("applicationId", app.get("applicationId"));
                        item.add("manifest", app.get("manifest"));
                        body.add(item);
                    }
                }
            }
            JsonObject answer = new JsonObject();
            answer.addProperty("code", body.size() > 0 ? 200 : 404);
            answer.add("body", body);
            return Response.json(200, answer.toString());
        }
        if (r.path.equals("/sdk/debug/upload") && r.method.equals("POST")) {
            Map<String, String> form = r.form();
            String companyId = Routes.config(data).getAsJsonObject("company").get("id").getAsString();
            if (!companyId.equals(form.get("companyId"))) {
                return message(403, "公司不存在");
            }
            if (!"Android".equals(form.get("platform")) || form.get("filename") == null || !form.get("filename").endsWith(".log")) {
                return message(400, "参数错误");
            }
            String text;
            try {
                text = new String(Base64.getMimeDecoder().decode(String.valueOf(form.get("file"))), StandardCharsets.UTF_8);
            } catch (IllegalArgumentException e) {
                return message(400, "日志内容无法解码");
            }
            if (text.isEmpty()) {
                return message(400, "日志为空");
            }
            Map<String, String> log = new LinkedHashMap<>(form);
            log.put("file", text);
            synchronized (DEBUG_LOGS) {
                DEBUG_LOGS.add(log);
            }
            return Response.json(200, "{\"message\":\"上传成功\"}");
        }
        return null;
    }

    /** The manager server: an adapter package, zipped from the package's folder in data/pma. */
    private static Response packages(Request r) throws IOException {
        if (!r.host.equals("manager.example") || !r.path.startsWith("/pma/") || !r.path.endsWith(".pma")) {
            return null;
        }
        String appId = r.path.substring("/pma/".length(), r.path.length() - ".pma".length());
        JsonObject app = null;
        for (JsonElement e : new Data(dataDir()).read("sdk").getAsJsonObject().getAsJsonArray("applications")) {
            if (e.getAsJsonObject().get("applicationId").getAsString().equals(appId)) {
                app = e.getAsJsonObject();
            }
        }
        File dir = app == null ? null : new File(dataDir(), "pma/" + app.get("package").getAsString());
        if (dir == null || !dir.isDirectory()) {
            return message(404, "适配包不存在");
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            zipDir(zip, dir, "");
        }
        return new Response(200, "application/zip", bytes.toByteArray());
    }

    private static void zipDir(ZipOutputStream zip, File dir, String prefix) throws IOException {
        File[] children = dir.listFiles();
        if (children == null) {
            return;
        }
        for (File f : children) {
            if (f.isDirectory()) {
                zipDir(zip, f, prefix + f.getName() + "/");
            } else {
                zip.putNextEntry(new ZipEntry(prefix + f.getName()));
                zip.write(Files.readAllBytes(f.toPath()));
                zip.closeEntry();
            }
        }
    }

    /**
     * The document conversion server: a file uploaded (/composite/upload) or fetched from the link it is
     * given (/composite/onlinefile) is kept and answered with the address of its view page.
     */
    private static Response convert(Request r) throws IOException {
        if (!r.host.equals("docs.example")) {
            return null;
        }
        if (r.path.startsWith("/composite/view/") && r.method.equals("GET")) {
            Object[] doc = CONVERTED.get(r.path.substring("/composite/view/".length()));
            if (doc == null) {
                return new Response(404, "text/html; charset=utf-8", "<html><body>文档不存在</body></html>".getBytes(StandardCharsets.UTF_8));
            }
            String html = "<html><head><meta charset=\"UTF-8\"><title>" + doc[0] + "</title></head><body><h1>" + doc[0]
                    + "</h1><p>" + ((byte[]) doc[3]).length + " bytes, type " + doc[1] + "</p></body></html>";
            return new Response(200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
        }
        String title;
        String fileName;
        String convertType;
        byte[] file;
        if (r.path.equals("/composite/upload") && r.method.equals("POST")) {
            Map<String, Object[]> parts = multipart(r);
            Object[] filePart = parts.get("file");
            if (filePart == null || ((byte[]) filePart[1]).length == 0) {
                return convertError(1, "没有上传文件");
            }
            title = parts.containsKey("htmlTitle") ? text(parts.get("htmlTitle")) : String.valueOf(filePart[0]);
            fileName = String.valueOf(filePart[0]);
            convertType = parts.containsKey("convertType") ? text(parts.get("convertType")) : "";
            file = (byte[]) filePart[1];
        } else if (r.path.equals("/composite/onlinefile") && r.method.equals("POST")) {
            Map<String, String> form = r.form();
            String link = form.get("downloadUrl");
            if (link == null || !link.startsWith("http")) {
                return convertError(2, "下载地址无效");
            }
            HttpURLConnection c = (HttpURLConnection) new URL(link).openConnection();
            if (form.get("cookie") != null) {
                c.setRequestProperty("Cookie", form.get("cookie"));
            }
            if (c.getResponseCode() != 200) {
                return convertError(3, "文件下载失败:" + c.getResponseCode());
            }
            try (InputStream in = c.getInputStream()) {
                file = readAll(in);
            }
            fileName = link.substring(link.lastIndexOf('/') + 1);
            title = fileName;
            convertType = String.valueOf(form.get("convertType"));
        } else {
            return null;
        }
        if (!convertType.equals(expectedType(fileName)) && !convertType.equals(expectedType(title))) {
            return convertError(4, "转换类型与文件不符");
        }
        String id = UUID.randomUUID().toString().replace("-", "");
        CONVERTED.put(id, new Object[]{title, convertType, fileName, file});
        JsonObject data = new JsonObject();
        data.addProperty("viewUrl", DOCS + "/composite/view/" + id);
        JsonObject answer = new JsonObject();
        answer.addProperty("errorcode", 0);
        answer.addProperty("message", "");
        answer.add("data", data);
        return Response.json(200, answer.toString());
    }

    /** The conversion type a file name asks for: 14 pdf, 23 image, 19 archive, 0 any other document. */
    private static String expectedType(String name) {
        String n = name.toLowerCase();
        if (n.contains(".pdf")) {
            return "14";
        }
        for (String ext : new String[]{".jpg", ".png", ".gif", ".tif", ".jpeg"}) {
            if (n.contains(ext)) {
                return "23";
            }
        }
        for (String ext : new String[]{".zip", ".rar", ".tar", ".7z"}) {
            if (n.contains(ext)) {
                return "19";
            }
        }
        return "0";
    }

    private static Response convertError(int code, String message) {
        JsonObject answer = new JsonObject();
        answer.addProperty("errorcode", code);
        answer.addProperty("message", message);
        return Response.json(200, answer.toString());
    }

    /** Plain files to download: GET one of data/files, or POST a form to /files/export for a CSV of it. */
    private static Response files(Request r) throws IOException {
        if (!r.host.equals("files.example")) {
            return null;
        }
        if (r.path.equals("/files/export") && r.method.equals("POST")) {
            Map<String, Object[]> parts = multipart(r);
            if (parts.isEmpty()) {
                return message(400, "没有导出条件");
            }
            StringBuilder csv = new StringBuilder("key,value\n");
            for (Map.Entry<String, Object[]> e : parts.entrySet()) {
                csv.append(e.getKey()).append(',').append(text(e.getValue())).append('\n');
            }
            return new Response(200, "text/csv; charset=utf-8", csv.toString().getBytes(StandardCharsets.UTF_8))
                    .header("Content-Disposition", "attachment; filename=export.csv");
        }
        if (r.path.startsWith("/files/") && r.method.equals("GET")) {
            String name = r.path.substring("/files/".length());
            File f = new File(dataDir(), "files/" + name);
            if (name.contains("/") || name.contains("..") || !f.isFile()) {
                return message(404, "文件不存在");
            }
            String type = name.endsWith(".pdf") ? "application/pdf" : "text/plain; charset=utf-8";
            return new Response(200, type, Files.readAllBytes(f.toPath()))
                    .header("Content-Disposition", "attachment; filename=\"" + name + "\"");
        }
        return null;
    }

    private static String text(Object[] part) {
        return new String((byte[]) part[1], StandardCharsets.UTF_8);
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n = in.read(buffer); n > 0; n = in.read(buffer)) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    /** The parts of a multipart/form-data body, by field name: the file name (or null) and the bytes. */
    static Map<String, Object[]> multipart(Request r) {
        Map<String, Object[]> parts = new LinkedHashMap<>();
        String type = String.valueOf(r.header("content-type"));
        int b = type.indexOf("boundary=");
        if (b < 0) {
            return parts;
        }
        String boundary = "--" + type.substring(b + "boundary=".length()).split(";")[0].replace("\"", "").trim();
        String body = new String(r.body, StandardCharsets.ISO_8859_1);
        for (String part : body.split(java.util.regex.Pattern.quote(boundary))) {
            int headEnd = part.indexOf("\r\n\r\n");
            if (headEnd < 0) {
                continue;
            }
            String head = new String(part.substring(0, headEnd).getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8);
            String content = part.substring(headEnd + 4);
            if (content.endsWith("\r\n")) {
                content = content.substring(0, content.length() - 2);
            }
            String name = attribute(head, "name");
            if (name != null) {
                parts.put(name, new Object[]{attribute(head, "filename"), content.getBytes(StandardCharsets.ISO_8859_1)});
            }
        }
        return parts;
    }

    private static String attribute(String head, String key) {
        for (String item : head.split("[;\r\n]")) {
            String t = item.trim();
            if (t.startsWith(key + "=")) {
                return t.substring(key.length() + 1).replace("\"", "");
            }
        }
        return null;
    }
}
