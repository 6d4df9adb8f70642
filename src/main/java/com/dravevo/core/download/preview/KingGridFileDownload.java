/*
 * Downloads a document described by a JSON string and extracts the real file from a wrapped
 * response. download() parses the JSON into a URL, a text/plain body of key=value lines, an
 * optional cookie and the target file name. It then builds a fresh OkHttp client with the shared
 * timeouts plus any cookie, NTLMAuthenticator and HTTP proxy, and posts the body. On status 200
 * the body is saved to a temporary file whose 64-byte header holds three lengths. The third
 * segment is copied out under docName+docType in kingGridPath and its path is emitted.
 */
package com.dravevo.core.download.preview;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.dravevo.core.common.XCloudException;
import com.dravevo.core.model.HttpAuthModel;
import com.dravevo.core.net.DownloadApi;
import com.dravevo.core.net.NTLMAuthenticator;
import com.dravevo.core.net.convert.JsonConverterFactory;
import com.dravevo.core.utils.FileUtils;

import io.reactivex.Flowable;
import io.reactivex.functions.Function;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONObject;
import org.reactivestreams.Publisher;

import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;

class KingGridFileDownload {

    /**
     * Holds only the 1200-second (20-minute) connect, read and write timeouts; it is never
     * modified, only copied for each download.
     */
    private static final OkHttpClient.Builder downloadClientBuilder =
            new OkHttpClient.Builder()
                    .connectTimeout(1200, TimeUnit.SECONDS)
                    .readTimeout(1200, TimeUnit.SECONDS)
                    .writeTimeout(1200, TimeUnit.SECONDS);

    protected Context context;
    private HttpAuthModel httpAuthModel;
    /**
     * JSON with downloadUrl, docName and docType, an optional downloadHttpParams array of {key,
     * value} objects, and an optional downloadHttpHeaders object whose cookie entry is used.
     */
    private String downloadData = "";
    private String proxyIP = "";
    private int proxyPort = 0;
    /**
     * Set in the first stage of download() and read in the second, so it holds a meaningful value
     * only while a download is running.
     */
    private String finalFileName = "";
    /**
     * Subdirectory of the app files directory that holds the temporary and extracted files; the
     * subclass deletes it after each preview.
     */
    static final String FILE_STORAGE_PATH = "kingGridPath";

    KingGridFileDownload(Context context, String downloadData, String proxyIP, int proxyPort, HttpAuthModel model) {
        this.context = context;
        this.httpAuthModel = model;
        this.downloadData = downloadData;
        this.proxyIP = proxyIP;
        this.proxyPort = proxyPort;
    }

    public Flowable<String> download() {
         // Starting from just(true) defers JSON parsing and request building until subscription,
         // so a malformed downloadData arrives as an error signal rather than a thrown exception.
         return Flowable.just(true).flatMap((Function<Boolean, Publisher<Response<ResponseBody>>>) aBoolean -> {
             JSONObject jDownloadData = new JSONObject(downloadData);
             String downloadUrl;
             downloadUrl = jDownloadData.optString("downloadUrl");
             // For example docName "report" and docType ".pdf" give "report.pdf"; missing fields
             // contribute empty strings.
             finalFileName = jDownloadData.optString("docName", "")+ jDownloadData.optString("docType", "");
             JSONArray downloadHttpParamArray = jDownloadData.optJSONArray("downloadHttpParams");
             String downloadParams = "";
             if (downloadHttpParamArray != null) {
                 int len = downloadHttpParamArray.length();
                 for (int i = 0; i < len; i++) {
                     JSONObject param = downloadHttpParamArray.optJSONObject(i);
                     if (param != null) {
                         String key = param.optString("key");
                         String val = param.optString("value", "");
                         if (!TextUtils.isEmpty(key)) {
                             // Each literal "!@#$" in a key becomes a space. For example, key
                             // "doc!@#$id" with value "7" adds the line "doc id=7\r\n". Entries
                             // with empty keys or non-object elements are skipped.
                             downloadParams += key.replaceAll("\\!\\@\\#\\$", " ") + "=" + val + "\r\n";
                         }
                     }
                 }
             }
             // Percent escapes are decoded only here, after the lines are joined, so "%20" in a
             // value is sent as a space.
             RequestBody bodyParams = RequestBody.create(MediaType.parse("text/plain"), Uri.decode(downloadParams));
             String cookie = "";
             JSONObject downHttpHeaders = jDownloadData.optJSONObject("downloadHttpHeaders");
             if (downHttpHeaders != null) {
                 cookie = downHttpHeaders.optString("cookie", "");
             }
             // 每次下载使用独立的构建器，避免上次的 cookie、认证和代理残留
             OkHttpClient.Builder clientBuilder = downloadClientBuilder.build().newBuilder();
             final String finalCookie = cookie;
             // The cookie is added as a header to each request made through this client.
             if (!TextUtils.isEmpty(finalCookie)) {
                 clientBuilder.addInterceptor(new Interceptor() {
                     @Override
                     public okhttp3.Response intercept(Chain chain) throws IOException {
                         Request.Builder requestBuilder = chain.request().newBuilder();
                         requestBuilder.addHeader("Cookie", finalCookie);
                         return chain.proceed(requestBuilder.build());
                     }
                 });
             }
             if(httpAuthModel != null) {
                 clientBuilder.authenticator(new NTLMAuthenticator(httpAuthModel.getUserName(), httpAuthModel.getPassword()));
             }
             // Both an address and a positive port are needed; otherwise the client connects
             // directly.
             if (!TextUtils.isEmpty(proxyIP) && proxyPort > 0) {
                 InetSocketAddress addr = new InetSocketAddress(proxyIP, proxyPort);
                 Proxy proxy = new Proxy(Proxy.Type.HTTP, addr);
                 clientBuilder.proxy(proxy);
             }
             OkHttpClient okHttpClient = clientBuilder.build();
             // Retrofit requires a base URL in order to build; downloadUrl is handed to post
             // together with the body.
             Retrofit  retrofit = new Retrofit.Builder().client(okHttpClient)
                        .baseUrl("http://127.0.0.1:8080")
                        .addConverterFactory(JsonConverterFactory.create())
                        .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                        .build();
             DownloadApi downloadApi = retrofit.create(DownloadApi.class);
             return downloadApi.post(downloadUrl, bodyParams);
        }).flatMap((Function<Response<ResponseBody>, Publisher<String>>) response -> {
            int statusCode = response.code();
            // Any other code, including other 2xx codes, ends the stream with an error that
            // carries the code.
            if (statusCode == 200) { //下载成功
                File dir = new File(context.getFilesDir() + File.separator + FILE_STORAGE_PATH);
                if (!dir.exists() || !dir.isDirectory()) dir.mkdirs();
                String storageFilePath = dir.getPath();
                // The timestamped name keeps the raw response separate from the extracted file.
                String tempFileName = "temp_" + System.currentTimeMillis();
                FileUtils.writeToFile(storageFilePath, tempFileName, response.body().byteStream());
                //前64字节为文件头，其中包含各段的长度
                String head64Bytes = FileUtils.readFile(storageFilePath + File.separator + tempFileName).substring(0, 64);
                // Captures three whitespace-separated numbers, so a header " 120 300 4096 " gives
                // 120, 300 and 4096. A group that matches no digits makes parseInt throw, which
                // ends the stream with an error.
                Pattern pattern = Pattern.compile("\\s+(\\d*)\\s+(\\d*)\\s+(\\d*)\\s+");
                Matcher matcher = pattern.matcher(head64Bytes);
                if (matcher.find()) {
                    int xinLen = Integer.parseInt(matcher.group(1));    //int型
                    int viLen = Integer.parseInt(matcher.group(2));     //int型
                    int imgLen = Integer.parseInt(matcher.group(3));    //int型
                    // Rejects names that resolve outside kingGridPath, such as "../x", and an
                    // empty name, which resolves to the directory itself. In both cases the
                    // temporary file is removed first.
                    if (!isInsideDir(dir, new File(storageFilePath + File.separator + finalFileName))) {
                        (new File(storageFilePath + File.separator + tempFileName)).delete();
                        return Flowable.error(new XCloudException("文件名不正确:" + finalFileName));
                    }
                    FileInputStream in = new FileInputStream(storageFilePath + File.separator + tempFileName);
                    // With the example header this skips 64 + 120 + 300 = 484 bytes, then copies
                    // the next 4096 bytes into the final file.
                    in.skip(xinLen + viLen + 64);
                    OutputStream out = new FileOutputStream(storageFilePath + File.separator + finalFileName);
                    byte[] imageBytes = new byte[imgLen];
                    in.read(imageBytes, 0, imgLen);
                    out.write(imageBytes);
                    in.close();
                    out.close();
                    (new File(storageFilePath + File.separator + tempFileName)).delete();
                    // This path is what the subclass uploads for conversion.
                    return Flowable.just(storageFilePath + File.separator + finalFileName);
                } else {
                    return Flowable.error(new XCloudException("提取文件失败:" + statusCode));
                }
            } else {
                return Flowable.error(new XCloudException("下载失败,错误状态码:" + statusCode));
            }
        });
    }

    /**
     * Compares canonical paths, so "..", "." and symbolic links are resolved before the prefix
     * check.
     */
    private static boolean isInsideDir(File dir, File file) throws IOException {
        String dirPath = dir.getCanonicalPath();
        // The trailing separator stops a sibling such as "kingGridPath2/a" from matching the
        // prefix "kingGridPath".
        if (!dirPath.endsWith(File.separator)) {
            dirPath = dirPath + File.separator;
        }
        return file.getCanonicalPath().startsWith(dirPath);
    }

}
