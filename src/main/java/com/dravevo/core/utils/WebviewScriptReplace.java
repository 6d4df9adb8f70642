/*
 * Builds WebResourceResponse HTML pages for a WebView, rebuilding each page line by line and
 * inserting extra script tags. getHtmlUrlresponse reads a page from the app's engine folder.
 * getHttpUrlresponse fetches a page with GET and a Cookie header chosen by app group, and
 * getGohome fetches one with POST using the form fields held in map. Both network methods also
 * switch English locale script names to Chinese ones. Every method catches its exceptions and
 * returns whatever HTML it has built so far, which may be empty, as text/html labelled with
 * ENCODING.
 */
package com.dravevo.core.utils;

import android.annotation.SuppressLint;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;
import android.webkit.CookieManager;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WebviewScriptReplace {

    /**
     * Used as the charset label on every response and as the charset for URL-encoding POST values.
     */
    private final String ENCODING = "UTF-8";
    /**
     * Form fields for getGohome's POST body. Values are URL-encoded but keys are not, and pairs
     * follow HashMap iteration order.
     */
    private Map<String, String> map = new HashMap<String, String>();
    private List<String> ihrList = new ArrayList<String>();

//-----------------------------------------------------------------------------
    /*
    * 本地html替换逻辑*/
    public WebResourceResponse getHtmlUrlresponse(WebView view, String localUrl) {
        // Pages resolve against <filesDir>/engine/2.+/, with localUrl appended as a relative path.
        String basePath = view.getContext().getFilesDir().getPath() + File.separator + "engine/2.+/";
        String path = basePath + localUrl;
        BufferedReader bufferedReader = null;
        StringBuilder stringBuilder = new StringBuilder();
        // Only a URL naming runtimeEngineWithApp.html uses the runtime tag pair.
        boolean runtimeFlag = localUrl.contains("runtimeEngineWithApp.html");
        // runtime 页面与其他页面的脚本插入位置不同
        String headTag = runtimeFlag ? "src=\"./lib/eapi-all.js\"></script>" : "charset=\"UTF-8\">";
        // The head script is inserted right after headTag, and the body scripts right before
        // bodyTag. For non-runtime pages, this places them ahead of the YSP.YSPRuntime.init()
        // script.
        String bodyTag = runtimeFlag ? "</body>" : "<script>YSP.YSPRuntime.init();</script>";

        try {
            // Canonical paths resolve ".." and symlinks. The appended separator stops a sibling
            // folder such as engine/2.+x from passing the prefix test. A localUrl like ../a.html
            // fails the test, the IOException is caught, and an empty page is returned.
            String canonicalBase = new File(basePath).getCanonicalPath() + File.separator;
            if (!new File(path).getCanonicalPath().startsWith(canonicalBase)) {
                throw new IOException("Path outside engine folder: " + localUrl);
            }
            bufferedReader = new BufferedReader(new InputStreamReader(new FileInputStream(path)));
            String line = null;
            while ((line = bufferedReader.readLine()) != null) {
                // The head tag is tested first, so a line holding both tags only gets the head
                // script. Example: <meta charset="UTF-8"> is split at the end of the tag into the
                // prefix, the ysp_head_init.js tag and the remaining text (here empty), each on
                // its own line.
                if (line.contains(headTag)) {
                    int length = headTag.length();
                    // Uses the first occurrence of the tag on the line.
                    int indexOf = line.indexOf(headTag);
                    stringBuilder.append(line.substring(0, indexOf + length) + "\r\n");
                    stringBuilder.append("<script type=\"text/javascript\" src=\"./ysp_head_init.js\"></script>\r\n");
                    stringBuilder.append(line.substring(indexOf + length, line.length()) + "\r\n");
                } else if (line.contains(bodyTag)) {
                    // The split happens before the tag. For example, x</body> becomes x, then the
                    // ysp_init.js and ysp_body_init.js lines, then </body>.
                    int indexOf = line.indexOf(bodyTag);
                    stringBuilder.append(line.substring(0, indexOf) + "\r\n");
                    stringBuilder.append("<script type=\"text/javascript\" src=\"./ysp_init.js\"></script>\r\n");
                    stringBuilder.append("<script type=\"text/javascript\" src=\"./ysp_body_init.js\"></script>\r\n");
                    stringBuilder.append(line.substring(indexOf, line.length()) + "\r\n");
                } else {
                    // Every line is re-terminated with CRLF, whatever line ending the source file
                    // used.
                    stringBuilder.append(line + "\r\n");
                }
            }

        } catch (Exception e) {
            // After a read failure, the lines collected so far are still returned as the page.
            e.printStackTrace();
        } finally {
            if (bufferedReader != null) {
                try {
                    bufferedReader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        Log.e("bufferedReader", stringBuilder.toString());
        return new WebResourceResponse("text/html", ENCODING, new
                ByteArrayInputStream(stringBuilder.toString().getBytes()));
    }
 //-----------------------------------------------------------------------------
    /*
    * http替换html文件*/

    @SuppressLint("LongLogTag")
    public WebResourceResponse getHttpUrlresponse(WebView view, String getUrl, String appGroupName) {
        Log.d("getHttpUrlresponse", "------------" + getUrl);
        Log.d("appGroupName", "------" + appGroupName);
        // Stored session values feed the Cookie header: pt_bpm_session_id for BPM and
        // pt_session_id for VCRM. Both default to an empty string.
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(view.getContext());
        String sessionId = sp.getString("pt_bpm_session_id", "");
        String vcrmId = sp.getString("pt_session_id", "");
        String[] sessionIds = vcrmId.split(";");

        String urlStr = getUrl;
        BufferedReader bufferedReader = null;
        StringBuilder stringBuilder = new StringBuilder();
        try {

            java.net.URL url = new URL(urlStr);
            //创建 HttpURLConnection对象
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            // appGroupName is matched by substring in the order IHR, BPM, VCRM. A name containing
            // several of these takes the first match, and any other name sends no Cookie header.
            // IHR reuses the cookies the WebView's CookieManager holds for this URL.
            if (appGroupName.contains("IHR")) {
                CookieManager cookieManager = CookieManager.getInstance();
                String CookieStr = cookieManager.getCookie(getUrl);
                conn.setRequestProperty("Cookie", CookieStr);
            } else if (appGroupName.contains("BPM")) {
                // Comma-separated ids are rejoined with semicolons, so "a,b" becomes "a;b". An
                // empty sessionId yields an empty header.
                String[] bpmSessionIds = sessionId.split(",");
                StringBuffer buffer = new StringBuffer();
                for (int i = 0; i < bpmSessionIds.length; i++) {
                    buffer.append(bpmSessionIds[i] + ";");
                    Log.d("setBPMSessionId", "Cookie------");
                }
                conn.setRequestProperty("Cookie", buffer.substring(0, buffer.lastIndexOf(";")));

            } else if (appGroupName.contains("VCRM")) {
                Log.d("VCRMCookie", "-------");
                // Takes the first two semicolon parts of pt_session_id, so "sid=1;tok=2;x" gives
                // "sid=1;tok=2;HttpOnly". With fewer than two parts, the index throws, and the
                // catch returns an empty page.
                conn.setRequestProperty("Cookie", (sessionIds[0] + ";" + sessionIds[1]).trim() + ";HttpOnly");
            }
            // Allows 10 seconds to connect and 40 seconds to read.
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(40000);
            conn.connect();
            conn.getHeaderFields();
            InputStream is = conn.getInputStream();
            bufferedReader = new BufferedReader(new InputStreamReader(is));
            String line = null;
            while ((line = bufferedReader.readLine()) != null) {
                // The branches are exclusive, so a line with <head> or </body> gets no locale
                // rewrite. ysp_init.js is placed after the <head> line and ysp_body_init.js before
                // the </body> line.
                if (line.contains("<head>")) {
                    stringBuilder.append(line + "\r\n");
                    stringBuilder.append("<script type=\"text/javascript\" src=\"./ysp_init.js\"></script>\r\n");
                } else if (line.contains("</body>")) {
                    stringBuilder.append("<script type=\"text/javascript\" src=\"./ysp_body_init.js\"></script>\r\n");
                    stringBuilder.append(line + "\r\n");
                } else if (line.contains("i18n_en_US.js")) {
                    line = line.replace("i18n_en_US.js", "i18n_zh_CN.js");
                    stringBuilder.append(line + "\r\n");
                } else if (line.contains("en_US.js")) {
                    line = line.replace("en_US.js", "zh_CN.js");
                    stringBuilder.append(line + "\r\n");
                } else {
                    stringBuilder.append(line + "\r\n");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (bufferedReader != null) {
                try {
                    bufferedReader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        Log.d("AdapterEnterWebViewClient", "--------------" + stringBuilder.toString());
        return new WebResourceResponse("text/html", ENCODING, new
                ByteArrayInputStream(stringBuilder.toString().getBytes()));
    }
//-----------------------------------------------------------------------------

 /*   POST请求页面并插入脚本
 * */
    public WebResourceResponse getGohome(WebView view, String myUrl) {
        StringBuilder params = new StringBuilder();
        StringBuilder htmlStringBuilder = new StringBuilder();

        try {
            URL url = new URL(myUrl);
            //创建 HttpURLConnection对象
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            //设置 POST方式
            connection.setRequestMethod("POST");
            //设置 请求超时时间和读取超时时间
            connection.setReadTimeout(5000);
            // Uses 5-second connect and read timeouts, shorter than the GET path.
            connection.setConnectTimeout(5000);
            //调用 setDoInput方法，
            connection.setDoInput(true);
            //调用setDoOutput方法
            connection.setDoOutput(true);
            //不使用缓存
            connection.setUseCaches(false);


            //获取 请求参数的键和值,存放到StringBuilder中
            for (Map.Entry<String, String> entry : map.entrySet()) {
                // The body is key=value pairs joined by "&". For example, a map {q: "x y"}
                // produces q=x+y.
                params.append(entry.getKey());
                params.append("=");
                params.append(URLEncoder.encode(entry.getValue(), ENCODING));
                params.append("&");
            }
            // Drops the trailing "&". An empty map sends an empty body.
            if (params.length() > 0) {
                params.deleteCharAt(params.length() - 1);
            }

            //把String转成byte数组
            byte[] bytes = params.toString().getBytes();
            //调用getOutputStream方法,获取OutputStream对象
            OutputStream outputStream = connection.getOutputStream();
            //调用OutputStream的write方法
            outputStream.write(bytes);
            //刷新 OutputStream
            outputStream.flush();
            // getResponseCode sends the request and blocks until the status line arrives.
            int code = connection.getResponseCode();

            // Only status 200 is read. Any other status returns an empty page.
            if (code == 200) {
                InputStream inputStream = connection.getInputStream();
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                byte[] buffer = new byte[1024];
                int len;
                //把输入流的内容保存到输出流中
                while ((len = inputStream.read(buffer)) != -1) {
                    baos.write(buffer, 0, len);
                }
                inputStream.close();
                baos.close();
                // The whole body is buffered, then re-split into lines, using the default charset
                // in both directions.
                String html = new String(baos.toByteArray());

                ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(html.getBytes());
                BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(byteArrayInputStream));
                String line;
                while ((line = bufferedReader.readLine()) != null) {
                    // Uses the same insertion and locale rules as getHttpUrlresponse.
                    if (line.contains("<head>")) {
                        htmlStringBuilder.append(line + "\r\n");
                        htmlStringBuilder.append("<script type=\"text/javascript\" src=\"./ysp_init.js\"></script>\r\n");
                    } else if (line.contains("</body>")) {
                        htmlStringBuilder.append("<script type=\"text/javascript\" src=\"./ysp_body_init.js\"></script>\r\n");
                        htmlStringBuilder.append(line + "\r\n");
                    } else if (line.contains("i18n_en_US.js")) {
                        line = line.replace("i18n_en_US.js", "i18n_zh_CN.js");
                        htmlStringBuilder.append(line + "\r\n");
                    } else if (line.contains("en_US.js")) {
                        line = line.replace("en_US.js", "zh_CN.js");
                        htmlStringBuilder.append(line + "\r\n");
                    } else {
                        htmlStringBuilder.append(line + "\r\n");
                    }
                }
                Log.e("getGohome",htmlStringBuilder.toString());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return new WebResourceResponse("text/html", ENCODING, new
                ByteArrayInputStream(htmlStringBuilder.toString().getBytes()));
    }

}
