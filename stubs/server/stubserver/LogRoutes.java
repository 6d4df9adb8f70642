/*
 * Part of the stand-in server (see StubServer): the operation log service (logs.example, and 203.0.113.10 that a
 * debuggable build uses). It answers its switches (config.json "logSetting") and keeps the records it is sent in
 * Routes.LOGS, in order. A test can take it down for a while (UNAVAILABLE) to see the app cache and re-send.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.List;

import stubserver.StubServer.Handler;
import stubserver.StubServer.Request;
import stubserver.StubServer.Response;

public class LogRoutes {

    /** While true the service answers 503, as when it is down. */
    public static volatile boolean UNAVAILABLE;

    /** Fields every record must carry. */
    private static final String[] REQUIRED = {"platform", "source", "module", "type", "occurTime"};

    static List<Handler> all(Data data) {
        List<Handler> handlers = new ArrayList<>();
        handlers.add(r -> logs(data, r));
        return handlers;
    }

    private static Response logs(Data data, Request r) {
        if (!r.host.equals("logs.example") && !r.host.equals("203.0.113.10")) {
            return null;
        }
        if (UNAVAILABLE) {
            return Response.json(503, "{\"status\":503,\"message\":\"服务暂不可用\"}");
        }
        if (r.path.equals("/client/log/setting") && r.method.equals("GET")) {
            return Response.json(200, "{\"status\":200,\"message\":\"ok\",\"data\":" + Routes.config(data).get("logSetting") + "}");
        }
        if (r.path.equals("/client/log/record") && r.method.equals("POST")) {
            JsonElement body;
            try {
                body = JsonParser.parseString(r.bodyText());
            } catch (Exception e) {
                body = null;
            }
            if (body == null || !body.isJsonArray() || body.getAsJsonArray().size() == 0) {
                return Response.json(400, "{\"status\":400,\"message\":\"需要非空的日志数组\"}");
            }
            JsonArray records = body.getAsJsonArray();
            for (JsonElement e : records) {
                for (String field : REQUIRED) {
                    if (!e.isJsonObject() || !e.getAsJsonObject().has(field)) {
                        return Response.json(400, "{\"status\":400,\"message\":\"日志缺少字段" + field + "\"}");
                    }
                }
            }
            synchronized (Routes.LOGS) {
                for (JsonElement e : records) {
                    Routes.LOGS.add(e.getAsJsonObject());
                }
            }
            return Response.json(200, "{\"status\":200,\"message\":\"ok\",\"count\":" + records.size() + "}");
        }
        return null;
    }
}
