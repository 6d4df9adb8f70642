/*
 * Calls the ncgConnection SOAP 1.1 operation and hands the caller a JSON result on the main
 * thread. ncgConnection builds the envelope, and call posts it asynchronously through one shared
 * OkHttpClient. The response handler parses the body with parseResponse and maps it, or any
 * failure, to an errCode object. deliver then posts that object to the main looper. An error
 * object carries errCode and errMsg; success carries errCode 0 and data.
 */
package com.dravevo.redcore.tools;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

import java.io.IOException;
import java.io.StringReader;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * 类描述：WebService（SOAP 1.1）调用工具。
 * <p>
 * 请求：POST 到传入的 WSDL 地址，Content-Type 为 text/xml; charset=utf-8，SOAPAction 为
 * "http://tempuri.org/ncgConnection"，报文为
 * <pre>
 * &lt;soapenv:Envelope xmlns:soapenv="http://schemas.xmlsoap.org/soap/envelope/"&gt;
 *   &lt;soapenv:Body&gt;
 *     &lt;ns:ncgConnection xmlns:ns="http://tempuri.org/"&gt;&lt;account&gt;账号&lt;/account&gt;&lt;/ns:ncgConnection&gt;
 *   &lt;/soapenv:Body&gt;
 * &lt;/soapenv:Envelope&gt;
 * </pre>
 * 应答：Body 下的 ncgConnectionResponse（任意名称）中第一个子元素（如 &lt;return&gt;）的内容即结果，
 * 通常是转义后的 XML 文本（其中含 &lt;ReturenBody&gt;）。
 * <p>
 * 回调（主线程）收到的 JSONObject：成功为 {"errCode":0,"data":"结果"}；
 * 出错时 errCode 非 0 并带 "errMsg"：-1 网络错误，-2 报文无法解析，-3 SOAP Fault（errMsg 为 faultstring），
 * 其余 HTTP 错误为 HTTP 状态码。
 */
public class WebServiceUtils {

    private static final String TAG = "WebServiceUtils";
    private static final String NAMESPACE = "http://tempuri.org/";
    private static final String METHOD_NCG_CONNECTION = "ncgConnection";
    private static final MediaType TEXT_XML = MediaType.parse("text/xml; charset=utf-8");
    /**
     * The error codes are negative so they never collide with HTTP status codes, which can also
     * appear as errCode.
     */
    private static final int ERR_NETWORK = -1;
    private static final int ERR_RESPONSE = -2;
    private static final int ERR_FAULT = -3;

    /**
     * One client is shared by all calls, so connections and its dispatcher threads are reused;
     * connecting may take 15 seconds and each read 30.
     */
    private static final OkHttpClient sClient = new OkHttpClient.Builder()
            .connectTimeout(15, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
            .build();

    public interface WebServiceCallBack {
        void callBack(JSONObject jsonObject);
    }

    /**
     * 以账号调用 ncgConnection 方法（查询 BPM 角色等）。
     */
    public static void ncgConnection(String wsdlUrl, String account, WebServiceCallBack callBack) {
        // The account is escaped so characters such as '<' or '&' cannot break the envelope: "a&b"
        // is sent as "a&amp;b".
        String envelope = "<?xml version=\"1.0\" encoding=\"utf-8\"?>"
                + "<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\">"
                + "<soapenv:Body>"
                + "<ns:" + METHOD_NCG_CONNECTION + " xmlns:ns=\"" + NAMESPACE + "\">"
                + "<account>" + escapeXml(account) + "</account>"
                + "</ns:" + METHOD_NCG_CONNECTION + ">"
                + "</soapenv:Body>"
                + "</soapenv:Envelope>";
        call(wsdlUrl, METHOD_NCG_CONNECTION, envelope, callBack);
    }

    private static void call(String url, String method, String envelope, WebServiceCallBack callBack) {
        Request request;
        try {
            request = new Request.Builder()
                    .url(url)
                    .header("SOAPAction", "\"" + NAMESPACE + method + "\"")
                    .post(RequestBody.create(TEXT_XML, envelope))
                    .build();
        } catch (IllegalArgumentException e) {
            // OkHttp rejects a malformed URL with IllegalArgumentException; it is reported as a
            // network error through the same main-thread delivery.
            deliver(callBack, error(ERR_NETWORK, e.getMessage()));
            return;
        }
        // enqueue runs the callbacks on OkHttp's own threads, so both paths go through deliver.
        sClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.e(TAG, method + " failed", e);
                deliver(callBack, error(ERR_NETWORK, e.getMessage()));
            }

            @Override
            public void onResponse(Call call, Response response) {
                JSONObject result;
                try {
                    String body = response.body() == null ? "" : response.body().string();
                    // SOAP 1.1 的 Fault 以 HTTP 500 返回，先按报文解析，取得 faultstring
                    result = parseResponse(body);
                    // On an HTTP error status the parsed result is kept only if it is a SOAP
                    // Fault. Example: a 500 with a Fault keeps -3 and the faultstring, while a 404
                    // whose body parses otherwise becomes errCode 404 with the status message.
                    if (!response.isSuccessful() && result.optInt("errCode") != ERR_FAULT) {
                        result = error(response.code(), response.message());
                    }
                } catch (Exception e) {
                    // A body that cannot be parsed gives -2 on a success status and the HTTP
                    // status code otherwise.
                    result = error(response.isSuccessful() ? ERR_RESPONSE : response.code(), e.getMessage());
                } finally {
                    // Runs after parsing errors too, so the response is always closed.
                    response.close();
                }
                deliver(callBack, result);
            }
        });
    }

    /**
     * 取出 Body → 方法应答元素 → 第一个子元素的内容；遇到 Fault 时返回 faultstring。
     */
    static JSONObject parseResponse(String xml) throws Exception {
        XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
        // Namespace awareness makes getName return local names, so "Body" and "Fault" match
        // whatever prefix the server uses.
        factory.setNamespaceAware(true);
        XmlPullParser parser = factory.newPullParser();
        parser.setInput(new StringReader(xml));
        // A value of -1 means Body has not been reached, so Envelope and Header elements before it
        // are ignored.
        int bodyDepth = -1;
        boolean fault = false;
        for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
            if (event != XmlPullParser.START_TAG) {
                continue;
            }
            String name = parser.getName();
            if (bodyDepth < 0) {
                if ("Body".equals(name)) {
                    bodyDepth = parser.getDepth();
                }
            } else if ("Fault".equals(name)) {
                // The flag keeps Fault's children from being read as data: faultcode sits two
                // levels below Body and comes before faultstring.
                fault = true;
            } else if (fault && "faultstring".equals(name)) {
                return error(ERR_FAULT, parser.nextText());
            } else if (!fault && parser.getDepth() == bodyDepth + 2) {
                JSONObject ok = new JSONObject();
                ok.put("errCode", 0);
                ok.put("data", readContent(parser));
                return ok;
            }
        }
        // Reached only when the document ends without a faultstring or a result element.
        return fault ? error(ERR_FAULT, "SOAP Fault") : error(ERR_RESPONSE, "empty SOAP response");
    }

    /**
     * 读取当前元素的内容：转义的文本原样取出；未转义的子元素按 XML 重新拼出，两种写法得到同样的结果。
     */
    private static String readContent(XmlPullParser parser) throws Exception {
        StringBuilder sb = new StringBuilder();
        // The result element's own depth; the matching END_TAG at this depth ends the read.
        int depth = parser.getDepth();
        while (true) {
            int event = parser.next();
            if (event == XmlPullParser.END_TAG && parser.getDepth() == depth) {
                return sb.toString().trim();
            } else if (event == XmlPullParser.START_TAG) {
                // Child tags are rebuilt by local name only, without attributes or prefixes.
                sb.append('<').append(parser.getName()).append('>');
            } else if (event == XmlPullParser.END_TAG) {
                sb.append("</").append(parser.getName()).append('>');
            } else if (event == XmlPullParser.TEXT) {
                boolean nested = parser.getDepth() > depth;
                // The parser already unescapes text, so direct text is appended as is, while text
                // inside child elements is escaped again. Example:
                // "<return>&lt;a&gt;x&lt;/a&gt;</return>" and "<return><a>x</a></return>" both
                // yield "<a>x</a>".
                sb.append(nested ? escapeXml(parser.getText()) : parser.getText());
            } else if (event == XmlPullParser.END_DOCUMENT) {
                // A truncated document throws here, and onResponse turns the exception into an
                // error result.
                throw new IOException("unexpected end of SOAP response");
            }
        }
    }

    private static JSONObject error(int errCode, String message) {
        JSONObject json = new JSONObject();
        try {
            json.put("errCode", errCode);
            // A null message becomes "" so errMsg is always present; the catch cannot fire,
            // because both keys are non-null.
            json.put("errMsg", message == null ? "" : message);
        } catch (JSONException ignored) {
        }
        return json;
    }

    /**
     * A null callback drops the result. Every result is posted, even from the main thread, so the
     * callback always runs later on the main looper.
     */
    private static void deliver(WebServiceCallBack callBack, JSONObject result) {
        if (callBack != null) {
            new Handler(Looper.getMainLooper()).post(() -> callBack.callBack(result));
        }
    }

    private static String escapeXml(String value) {
        if (value == null) {
            return "";
        }
        // '&' is replaced first so the ampersands added by the later replacements are not escaped
        // again: '<' becomes "&lt;", not "&amp;lt;".
        return value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
                .replace("\"", "&quot;").replace("'", "&apos;");
    }
}
