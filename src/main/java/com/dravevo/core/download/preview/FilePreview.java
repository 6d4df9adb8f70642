/*
 * Turns the file described by an XDownloadModel into a preview URL by sending it to one of two
 * remote services, either the view endpoint set in a WPSPreviewConfig or the document conversion
 * server set in a FilePreviewConfig. start picks the service from whichever config the constructor
 * received. The file then reaches that service either as a URL the server fetches itself or as
 * bytes this class downloads through downloadFile and uploads. Every path is a lazy Flowable, so
 * no request is sent until subscription. The view-endpoint paths call OkHttp's blocking execute
 * and poll the job status through parseApi.
 */
package com.dravevo.core.download.preview;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Base64;

import com.lanbenia.logger.log.LoggerManager;
import com.dravevo.core.common.XCloudException;
import com.dravevo.core.model.FilePreviewConfig;
import com.dravevo.core.model.HttpAuthModel;
import com.dravevo.core.model.WPSPreviewConfig;
import com.dravevo.core.model.XDownloadModel;
import com.dravevo.core.net.DocConvertApi;
import com.dravevo.core.net.DownloadApi;

import com.dravevo.core.net.LoggingInterceptor;
import com.dravevo.core.net.NTLMAuthenticator;
import com.dravevo.core.net.ReceivedFileTypeInterceptor;
import com.dravevo.core.net.SDKClient;
import com.dravevo.core.net.convert.JsonConverterFactory;
import com.dravevo.core.utils.FileUtils;
import com.dravevo.core.utils.MD5;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;
import io.reactivex.FlowableEmitter;
import io.reactivex.FlowableOnSubscribe;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import javax.crypto.Mac;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

import okhttp3.FormBody;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.reactivestreams.Publisher;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;

/**
 * Each instance holds exactly one preview config, because each public constructor sets just one of
 * the two config fields. The download model and the optional NTLM credentials are shared by all
 * paths.
 */
public class FilePreview {

    /**
     * Matched against WPSPreviewConfig.getGetFileWay() to pick a path. The same value is also sent
     * back to the server as "getFileWay" in the file info JSON.
     */
    public static final String LOCAL_FILE_WAY = "localfile";
    public static final String DOWNLOAD_FILE_WAY = "download";
    private FilePreviewConfig filePreviewConfig;
    private WPSPreviewConfig wpsPreviewConfig;
    private String downloadProxyIP = "";
    private int downloadProxyPort = 0;
    private XDownloadModel xDownloadModel;
    private HttpAuthModel httpAuthModel;

    private StringBuilder disposition;

    /**
     * Shared by both public constructors, so the model, proxy and auth fields get set the same way
     * whichever preview config is passed.
     */
    private FilePreview(XDownloadModel downloadModel, String proxyIP, int proxyPort, HttpAuthModel httpAuthModel) {
        this.xDownloadModel = downloadModel;
        this.downloadProxyIP = proxyIP;
        this.downloadProxyPort = proxyPort;
        this.httpAuthModel = httpAuthModel;
    }

    public FilePreview(XDownloadModel downloadModel, FilePreviewConfig filePreviewConfig, String proxyIP, int proxyPort, HttpAuthModel httpAuthModel) {
        this(downloadModel, proxyIP, proxyPort, httpAuthModel);
        this.filePreviewConfig = filePreviewConfig;
    }

    public FilePreview(XDownloadModel downloadModel, WPSPreviewConfig wpsPreviewConfig, String proxyIP, int proxyPort, HttpAuthModel httpAuthModel) {
        this(downloadModel, proxyIP, proxyPort, httpAuthModel);
        this.wpsPreviewConfig = wpsPreviewConfig;
    }

    /**
     * The view-endpoint config is checked first, but at most one config is ever non-null, so the
     * order only matters for the error case. When neither is set, the error is returned as a
     * Flowable instead of being thrown, and it reaches the subscriber.
     */
    public Flowable<String> start(Context context) {
        if (wpsPreviewConfig != null)//使用WPS预览
            return wpsPreview(context);
        else if (filePreviewConfig != null)//使用文档转换服务预览
            return dcsPreview();
        else
            return Flowable.error(new RuntimeException("无法确定您要使用的预览选项，请出入预览配置信息"));
    }

    /**
     * Any way other than the two constants, including null, ends in an error Flowable. The
     * comparison starts from the constant, so a null way does not throw.
     */
    private Flowable<String> wpsPreview(Context context) {
        String way = wpsPreviewConfig.getGetFileWay();
        if (LOCAL_FILE_WAY.equals(way))//下载文件到本地预览
            return localWpsFilePreview(context);
        else if (DOWNLOAD_FILE_WAY.equals(way))//WPS服务下载文件预览
            return serverDownloadWpsFilePreview();
        return Flowable.error(new RuntimeException("不支持的预览方式"));
    }

    /**
     * Wrapping the work in Flowable.just(1).map delays every step, including the blocking execute
     * call, until subscription. The work then runs on whatever scheduler the caller subscribes on.
     */
    private Flowable<String> serverDownloadWpsFilePreview() {
        return Flowable.just(1).map(new Function<Integer, String>() {
            @Override
            public String apply(Integer integer) throws Exception {
                String downloadUrl = xDownloadModel.getUrl();
                String fileName = xDownloadModel.getFileName();
                // TextUtils.isEmpty treats null and "" the same, so either field missing fails the
                // stream before any request is made.
                if (TextUtils.isEmpty(downloadUrl) || TextUtils.isEmpty(fileName))
                    throw new RuntimeException("缺少下载链接或者文件名称");
                String server = wpsPreviewConfig.getServer();
                if (server.endsWith("/"))
                    server = server.substring(0, server.length() - 1);
                String appId = wpsPreviewConfig.getAppId();
                String appSecret = wpsPreviewConfig.getAppSecret();

                // Both call sites pass an empty map, so the signature covers only appId and
                // appSecret and is the same for every request made with one config.
                String url = server + "/v1/view?appid=" + appId + "&signature=" + getSignature(new HashMap<String, Object>(), appId, appSecret);

                JSONObject jObj = new JSONObject();
                jObj.put("password", wpsPreviewConfig.getPassword());
                JSONObject fileObj = new JSONObject();
                // Hashing the encoded download URL gives the same uniqueId each time the same URL
                // is previewed. If MD5 returns an empty result, the current time in milliseconds
                // is used, and that value differs on every call.
                String uniqueId = MD5.getMD5(Uri.encode(downloadUrl));
                fileObj.put("uniqueId", TextUtils.isEmpty(uniqueId) ? String.valueOf(System.currentTimeMillis()) : uniqueId);
                fileObj.put("fname", Uri.encode(fileName));
                fileObj.put("getFileWay", wpsPreviewConfig.getGetFileWay());
                fileObj.put("url", downloadUrl);
                fileObj.put("enableCopy", wpsPreviewConfig.isEnableCopy());
                fileObj.put("watermarkType", wpsPreviewConfig.getWatermarkType());
                fileObj.put("watermark", wpsPreviewConfig.getWatermark());
                // watermarkSetting is left out of the JSON entirely when it is null. It is never
                // sent as a JSON null.
                if (wpsPreviewConfig.getWpsWatermarkSetting() != null)
                    fileObj.put("watermarkSetting", wpsPreviewConfig.getWpsWatermarkSetting());
                fileObj.put("enablePrint", wpsPreviewConfig.isEnablePrint());
                fileObj.put("size", xDownloadModel.getContentLength());
                fileObj.put("enableScreenShot", wpsPreviewConfig.isEnableScreenShot());
                // The download headers object is attached only when a cookie or user agent is
                // present. When neither is present, "downloadheader" is absent and not sent as an
                // empty object.
                JSONObject downloadHeader = new JSONObject();
                String cookie = xDownloadModel.getCookie();
                String userAgent = xDownloadModel.getUserAgent();
                if (!TextUtils.isEmpty(cookie))
                    downloadHeader.put("Cookie", cookie);
                if (!TextUtils.isEmpty(userAgent))
                    downloadHeader.put("User-Agent", userAgent);
                if (downloadHeader.length() > 0)
                    fileObj.put("downloadheader", downloadHeader);
                jObj.put("fileInfo3rd", fileObj);

                String entity = jObj.toString();
                RequestBody body = RequestBody.create(MediaType.parse("application/json"), entity);
                Request request = new Request.Builder()
                        .method("POST", body)
                        .url(url).build();
                // Each request builds a fresh SDKClient with timeout 60. execute blocks the
                // calling thread until the response arrives or the call fails.
                Response response = new SDKClient()
                        .setTimeout(60)
                        .okHttpClient()
                        .newCall(request)
                        .execute();
                return parseApi(response);
            }
        });
    }

    /**
     * Downloads the file, saves it under the app's files directory, uploads it as a multipart form
     * to the view endpoint, and then deletes the local copy. The two map steps run in that order
     * on the same subscription.
     */
    private Flowable<String> localWpsFilePreview(final Context context) {
        return downloadFile()
                .map(new Function<retrofit2.Response<ResponseBody>, File>() {

                    @Override
                    public File apply(retrofit2.Response<ResponseBody> response) throws Exception {
                        // Only an exact 200 counts as success. For example, a 206 partial response
                        // is rejected even though it carries a body.
                        if (response.code() != 200)
                            throw new RuntimeException("文件下载失败，" + response.message());
                        if (response.body() == null)
                            throw new RuntimeException("文件下载失败，文件为空");
                        // All files share one folder, "wps_preview_file" inside getFilesDir(). Two
                        // files with the same name therefore write to the same path.
                        String filesDir = context.getFilesDir().getPath() + File.separator + "wps_preview_file";
                        File localFile = new File(filesDir);
                        if (!localFile.exists())
                            localFile.mkdirs();
                        // The body stream is consumed here, so the response cannot be read again
                        // later.
                        boolean write = FileUtils.writeToFile(filesDir, xDownloadModel.getFileName(), response.body().byteStream());
                        if (!write)
                            throw new RuntimeException("文件保存失败");
                        // The returned path is built from the same directory and file name that
                        // writeToFile received, which lets the next step find the saved file.
                        return new File(filesDir + File.separator + xDownloadModel.getFileName());
                    }
                })
                .map(new Function<File, String>() {
                    @Override
                    public String apply(File file) throws Exception {
                        if (!file.exists())
                            throw new RuntimeException("文件不存在");
                        String server = wpsPreviewConfig.getServer();
                        if (server.endsWith("/"))
                            server = server.substring(0, server.length() - 1);
                        String appId = wpsPreviewConfig.getAppId();
                        String appSecret = wpsPreviewConfig.getAppSecret();

                        String url = server + "/v1/view?appid=" + appId + "&signature=" + getSignature(new HashMap<String, Object>(), appId, appSecret);
                        // The file part is always labelled "application/msword", whatever the real
                        // file type is.
                        RequestBody fileBody = RequestBody.create(MediaType.parse("application/msword"), file);
                        JSONObject jObj = new JSONObject();
                        jObj.put("password", wpsPreviewConfig.getPassword());
                        JSONObject fileObj = new JSONObject();
                        // Unlike the server-download path, the uniqueId here comes from the file
                        // contents, so identical bytes map to the same id even when they come from
                        // different URLs.
                        String fileMD5 = MD5.getFileMD5(file);
                        fileObj.put("uniqueId", TextUtils.isEmpty(fileMD5) ? String.valueOf(System.currentTimeMillis()) : fileMD5);
                        fileObj.put("fname", Uri.encode(file.getName()));
                        fileObj.put("getFileWay", wpsPreviewConfig.getGetFileWay());
                        fileObj.put("enableCopy", wpsPreviewConfig.isEnableCopy());
                        fileObj.put("watermarkType", wpsPreviewConfig.getWatermarkType());
                        fileObj.put("watermark", wpsPreviewConfig.getWatermark());
                        if (wpsPreviewConfig.getWpsWatermarkSetting() != null)
                            fileObj.put("watermarkSetting", wpsPreviewConfig.getWpsWatermarkSetting());
                        fileObj.put("enablePrint", wpsPreviewConfig.isEnablePrint());
                        fileObj.put("size", file.length());
                        fileObj.put("enableScreenShot", wpsPreviewConfig.isEnableScreenShot());
                        jObj.put("fileInfo3rd", fileObj);
                        String fileInfo = jObj.toString();

                        // The multipart form carries the raw file under "file" and the JSON
                        // settings as a plain text part named "fileInfo".
                        MultipartBody multipartBody = new MultipartBody.Builder()
                                .setType(MultipartBody.FORM)
                                .addFormDataPart("file", Uri.encode(file.getName()), fileBody)
                                .addFormDataPart("fileInfo", fileInfo)
                                .build();
                        Request request = new Request.Builder()
                                .method("POST", multipartBody)
                                .url(url).build();
                        Response response = new SDKClient()
                                .setTimeout(60)
                                .okHttpClient()
                                .newCall(request)
                                .execute();
                        // The local copy is deleted once the request returns, before the response
                        // is parsed. A failed parse or a polling error therefore still leaves no
                        // file behind.
                        FileUtils.deleteFile(file);
                        return parseApi(response);
                    }
                });
    }

    /**
     * Reads a view-service reply and returns its "path". Code 0 is success, code 1 means the job
     * is still running, and any other code throws. A reply with no "code" field reads as 0 through
     * optInt, so it returns "path" or "".
     */
    private String parseApi(Response response) throws IOException, JSONException, InterruptedException {
        if (response.code() != 200 || response.body() == null)
            throw new RuntimeException(response.message());
        String apiResult = response.body().string();
        JSONObject jObj = new JSONObject(apiResult);
        int errCode = jObj.optInt("code");
        switch (errCode) {
            case 0://转换成功
                return jObj.optString("path", "");
            case 1://需要继续查询进度
                // "wait" goes straight to Thread.sleep, so it is taken as milliseconds. A missing
                // value gives 0 and the status is queried at once.
                int wait = jObj.optInt("wait", 0);
                Thread.sleep(wait);
                // getString throws JSONException when "statusUrl" is missing, which ends the
                // stream with an error instead of polling a null URL.
                String statusUrl = jObj.getString("statusUrl");
                OkHttpClient client = new SDKClient().setTimeout(60).okHttpClient();
                Request request = new Request.Builder().url(statusUrl).build();
                Response queryResponse = client.newCall(request).execute();
                // Polling is recursive. Each code 1 reply adds one sleep, one GET and one stack
                // frame, and the recursion ends only when the server answers with code 0 or
                // another code.
                return parseApi(queryResponse);
            default:
                // The numeric code is put into the exception message, so callers can see the
                // server's code in the error.
                throw new RuntimeException("转换失败，错误码：" + errCode);
        }
    }

    /**
     * Builds a string from appId, then each map key and value sorted by key (skipping "appid" and
     * "signature"), then appSecret. It HMACs that string, Base64-encodes the result and
     * URL-encodes it for use in the query string.
     */
    private static String getSignature(Map<String, Object> map, String appId, String appSecret) throws NoSuchAlgorithmException, InvalidKeyException {
        List<String> names = new ArrayList<>();
        for (Map.Entry entry : map.entrySet())
            names.add((String) entry.getKey());
        // Plain String.compareTo orders keys by UTF-16 code unit, so upper-case keys sort before
        // lower-case ones. For example "B" comes before "a".
        Collections.sort(names, new Comparator<String>() {
            @Override
            public int compare(String param1, String param2) {
                return param1.compareTo(param2);
            }
        });

        // With the empty map passed by both callers, the loop adds nothing. For appId "a1" and
        // secret "s", the string is "a1s".
        StringBuilder sb = new StringBuilder(appId);
        for (String key : names) {
            if (!key.equals("appid") && !key.equals("signature")) {
                sb.append(key).append(map.get(key));
                System.out.println("key:" + key + ",value:" + map.get(key));
            }
        }
        sb.append(appSecret);

        // Base64.DEFAULT ends its output with a newline. An HMAC-SHA1 result is 20 bytes, which
        // becomes 28 Base64 characters with one "=" pad, followed by that newline.
        String sig = Base64.encodeToString(encodeHmacSHA(appSecret.getBytes(), sb.toString().getBytes()), Base64.DEFAULT);
        try {
            // URL encoding turns "+", "/", "=" and the trailing newline into percent escapes, so
            // the signature survives as a query parameter. If UTF-8 were reported missing, the
            // unencoded Base64 string would be returned instead.
            sig = URLEncoder.encode(sig, "UTF-8");
        } catch (UnsupportedEncodingException ex) {
            ex.printStackTrace();
        }
        return sig;
    }

    /**
     * The second argument becomes the HMAC-SHA1 key and the first argument is the data that gets
     * signed. The output is always 20 bytes.
     */
    private static byte[] encodeHmacSHA(byte[] text, byte[] keyBytes) throws NoSuchAlgorithmException, InvalidKeyException {
        SecretKey sk = new SecretKeySpec(keyBytes, "HmacSHA1");
        Mac mac = Mac.getInstance(sk.getAlgorithm());
        mac.init(sk);
        return mac.doFinal(text);
    }

    /**
     * Builds an OkHttp client from the download model (cookie, user agent, optional NTLM) and
     * returns the Retrofit download response as a Flowable. The rest of the class reads the status
     * code, body and headers from that response.
     */
    private Flowable<retrofit2.Response<ResponseBody>> downloadFile() {
        // The create step emits an inner Flowable, and the flatMap below subscribes to it.
        // Building the client and the request is therefore delayed until subscription, like the
        // download itself.
        return Flowable.create(new FlowableOnSubscribe<Flowable<retrofit2.Response<ResponseBody>>>() {
            @Override
            public void subscribe(FlowableEmitter<Flowable<retrofit2.Response<ResponseBody>>> e) throws Exception {
                OkHttpClient.Builder okBuilder = new OkHttpClient.Builder().addInterceptor(new ReceivedFileTypeInterceptor());
                final String cookieStr = xDownloadModel.getCookie();
                final String userAgent = xDownloadModel.getUserAgent();
                // The header interceptor is registered only when there is something to add. Inside
                // it, each header is checked again, so a cookie alone or a user agent alone both
                // work.
                if (!TextUtils.isEmpty(cookieStr) || !TextUtils.isEmpty(userAgent)) {
                    okBuilder.addInterceptor(new Interceptor() {
                        @Override
                        public Response intercept(Chain chain) throws IOException {
                            Request.Builder requestBuilder = chain.request().newBuilder();
                            if (!TextUtils.isEmpty(cookieStr))
                                requestBuilder.addHeader("Cookie", cookieStr);
                            if (!TextUtils.isEmpty(userAgent))
                                requestBuilder.addHeader("User-Agent", userAgent);
                            return chain.proceed(requestBuilder.build());
                        }
                    });
                }
                // Without an HttpAuthModel, no authenticator is set. An NTLM challenge then
                // reaches the caller as a failed response.
                if (httpAuthModel != null)
                    okBuilder.authenticator(new NTLMAuthenticator(httpAuthModel.getUserName(), httpAuthModel.getPassword()));
                String url = xDownloadModel.getUrl();
                Flowable<retrofit2.Response<ResponseBody>> responseFlowable = null;
                // Retrofit.Builder.build needs a base URL. Every download call here passes the
                // model's full URL, which is the address actually requested.
                DownloadApi downloadApi = new Retrofit.Builder()
                        .client(okBuilder.build())
                        .baseUrl("http://127.0.0.1:8080")
                        .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                        .build()
                        .create(DownloadApi.class);
                // The method string is upper-cased first, so "get" and "Get" both match. Any other
                // method leaves responseFlowable null, and RxJava 2 turns a null onNext into an
                // error.
                switch (xDownloadModel.getMethod().toUpperCase()) {
                    case "GET":
                        responseFlowable = downloadApi.get(url);
                        break;
                    case "POST":
                        MultipartBody.Builder multiBuilder = new MultipartBody.Builder().setType(MultipartBody.FORM);
                        // The form data must be a JSON array of objects with "key" and "value".
                        // Entries that are not objects are skipped, and a missing key or value is
                        // sent as "". For example [{"key":"id","value":"7"}] becomes one form
                        // field, id=7.
                        JSONArray jArray = new JSONArray(xDownloadModel.getFormData());
                        for (int i = 0; i < jArray.length(); i++) {
                            JSONObject jObj = jArray.optJSONObject(i);
                            if (jObj != null)
                                multiBuilder.addFormDataPart(jObj.optString("key"), jObj.optString("value"));
                        }
                        responseFlowable = downloadApi.post(url, multiBuilder.build());
                        break;
                }
                // Only one item is emitted and onComplete is never called.
                e.onNext(responseFlowable);
            }
        }, BackpressureStrategy.BUFFER)
                .flatMap(new Function<Flowable<retrofit2.Response<ResponseBody>>, Publisher<retrofit2.Response<ResponseBody>>>() {
                    @Override
                    public Publisher<retrofit2.Response<ResponseBody>> apply(Flowable<retrofit2.Response<ResponseBody>> responseFlowable) throws Exception {
                        return responseFlowable;
                    }
                });
    }

    /**
     * Asks the conversion server for a view URL. It either sends the download URL (online preview
     * type) or downloads the file and uploads its bytes. Both branches produce a JSONObject reply,
     * and the shared flatMap at the end turns that reply into the URL.
     */
    private Flowable<String> dcsPreview() {
        final String convertServer;
        String docConvertServer = filePreviewConfig.getDocConvertServer();
        // Removing one trailing slash here and adding "/" in baseUrl later means the Retrofit base
        // URL always ends in exactly one slash, as Retrofit requires.
        if (docConvertServer.endsWith("/"))
            convertServer = docConvertServer.substring(0, docConvertServer.length() - 1);
        else
            convertServer = docConvertServer;
        // This one SDKClient is shared by whichever branch runs, so a proxy set on it inside the
        // lambda applies to the client built right after.
        final SDKClient uploadSdkClient = new SDKClient();
        Flowable<JSONObject> previewFlowable;
        if (filePreviewConfig.getType() == FilePreviewConfig.TYPE_ONLINE_PREVIEW) {

            // Here the conversion server fetches the file itself. The download URL and cookie are
            // posted as form fields, and nothing is downloaded on the device.
            previewFlowable = Flowable.just(xDownloadModel)
                    .flatMap(new Function<XDownloadModel, Publisher<JSONObject>>() {
                        @Override
                        public Publisher<JSONObject> apply(XDownloadModel xDownloadModel) throws Exception {
                            String fileName = xDownloadModel.getFileName();
                            // The type code comes from the file name's ending, for example
                            // "report.pdf" gives "14" and "a.png" gives "23". Unmatched names keep
                            // "0". endsWith is case-sensitive, so "A.PDF" also gives "0".
                            String convertType = "0";
                            if (fileName.endsWith(".pdf"))
                                convertType = "14";
                            else if (fileName.endsWith(".jpg")
                                    || fileName.endsWith(".png")
                                    || fileName.endsWith(".gif")
                                    || fileName.endsWith(".tif")
                                    || fileName.endsWith(".jpeg"))
                                convertType = "23";
                            else if (fileName.endsWith(".zip")
                                    || fileName.endsWith(".rar")
                                    || fileName.endsWith(".tar")
                                    || fileName.endsWith(".7z"))
                                convertType = "19";
                            FormBody.Builder formBuilder = new FormBody.Builder();
                            String cookie = xDownloadModel.getCookie();
                            if (!TextUtils.isEmpty(cookie))
                                formBuilder.add("cookie", cookie);
                            // The cookie is added only when present. The other fields are always
                            // sent with these fixed values.
                            formBuilder.add("downloadUrl", xDownloadModel.getUrl())
                                    .add("convertType", convertType)
                                    .add("isShowTitle", "0")
                                    .add("noCache", "1")
                                    .add("showFooter", "0");
                            FormBody formBody = formBuilder.build();
                            String proxyIP = filePreviewConfig.getProxyIP();
                            int proxyPort = filePreviewConfig.getProxyPort();
                            // A proxy is used only when both an IP and a positive port are set.
                            // Otherwise the client keeps its default settings.
                            if (!TextUtils.isEmpty(proxyIP) && proxyPort > 0)
                                uploadSdkClient.setProxy(proxyIP, proxyPort, "", "");
                            OkHttpClient client = uploadSdkClient.okHttpClient();
                            Retrofit retrofit = new Retrofit.Builder()
                                    .client(client)
                                    .baseUrl(convertServer + "/")
                                    .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                                    .addConverterFactory(JsonConverterFactory.create())
                                    .build();
                            DocConvertApi api = retrofit.create(DocConvertApi.class);
                            return api.docServerConvert(formBody);
                        }
                    });
        } else {
            // Taken before the download starts, so the first failure log records the time spent
            // from setup to the failed download.
            long start = System.currentTimeMillis();
            previewFlowable = downloadFile()
                    .flatMap(new Function<retrofit2.Response<ResponseBody>, Publisher<JSONObject>>() {
                        // 120 seconds is applied below to the connect, write and read timeouts of
                        // the upload client.
                        private static final long DEFAULT_TIMEOUT = 120;
                        private String convertType;

                        @Override
                        public Publisher<JSONObject> apply(retrofit2.Response<ResponseBody> response) throws Exception {
                            int code = response.code();
                            // A bad download is logged and returned as an XCloudException inside
                            // the stream, so the subscriber gets it through onError.
                            if (code != 200 || response.body() == null) {
                                LoggerManager.get().lDownloadRuntimePkg("", "文件预览", "文件下载失败", System.currentTimeMillis(), System.currentTimeMillis() - start, "error", "错误状态码" + code);
                                return Flowable.error(new XCloudException("文件下载失败，错误状态码:" + code));
                            }
                            String name = xDownloadModel.getFileName();
                            String fileType = xDownloadModel.getDocType();
                            convertType = "0";
                            // The whole body is read into memory here, and these bytes become the
                            // upload part below.
                            byte[] bytes = response.body().bytes();
                            // When the model has a doc type, the type code comes from its ending,
                            // using the same mapping as the file name in the online branch.
                            // Otherwise the response's Content-Type header is checked.
                            if (!TextUtils.isEmpty(fileType)) {
                                ReceivedFileTypeInterceptor.setFileType();
                                if (!TextUtils.isEmpty(fileType)) {
                                    if (fileType.endsWith(".pdf"))
                                        convertType = "14";
                                    else if (fileType.endsWith(".jpg")
                                            || fileType.endsWith(".png")
                                            || fileType.endsWith(".gif")
                                            || fileType.endsWith(".tif")
                                            || fileType.endsWith(".jpeg"))
                                        convertType = "23";
                                    else if (fileType.endsWith(".zip")
                                            || fileType.endsWith(".rar")
                                            || fileType.endsWith(".tar")
                                            || fileType.endsWith(".7z"))
                                        convertType = "19";
                                } else {
                                    if (name.endsWith(".pdf"))
                                        convertType = "14";
                                    else if (name.endsWith(".jpg")
                                            || name.endsWith(".png")
                                            || name.endsWith(".gif")
                                            || name.endsWith(".tif")
                                            || name.endsWith(".jpeg"))
                                        convertType = "23";
                                    else if (name.endsWith(".zip")
                                            || name.endsWith(".rar")
                                            || name.endsWith(".tar")
                                            || name.endsWith(".7z"))
                                        convertType = "19";
                                }
                            } else {
                                // Substring checks run in order and the first match wins. For
                                // example "application/x-rar-compressed" gives fileType ".rar" and
                                // code "19". A "pdf" match sets only the code and leaves fileType
                                // unchanged.
                                String fileTypeResult = response.headers().get("Content-Type");
                                if (!TextUtils.isEmpty(fileTypeResult)) {
                                    if (fileTypeResult.contains("pdf")) {
                                        convertType = "14";
                                    } else if (fileTypeResult.contains("jpg")) {
                                        fileType = ".jpg";
                                        convertType = "23";
                                    } else if (fileTypeResult.contains("png")) {
                                        fileType = ".png";
                                        convertType = "23";
                                    } else if (fileTypeResult.contains("gif")) {
                                        fileType = ".gif";
                                        convertType = "23";
                                    } else if (fileTypeResult.contains("tif")) {
                                        fileType = ".tif";
                                        convertType = "23";
                                    } else if (fileTypeResult.contains("jpeg")) {
                                        fileType = ".jpeg";
                                        convertType = "23";
                                    } else if (fileTypeResult.contains("zip")) {
                                        fileType = ".zip";
                                        convertType = "19";
                                    } else if (fileTypeResult.contains("rar")) {
                                        fileType = ".rar";
                                        convertType = "19";
                                    } else if (fileTypeResult.contains("tar")) {
                                        fileType = ".tar";
                                        convertType = "19";
                                    } else if (fileTypeResult.contains("7z")) {
                                        fileType = ".7z";
                                        convertType = "19";
                                    }
                                }
                            }

                            // The bytes are always sent as application/octet-stream. The
                            // conversion type travels separately in the "convertType" field.
                            RequestBody fileBody = RequestBody.create(MediaType.parse("application/octet-stream"), bytes);
                            // MediaType.parse returns null for input it cannot parse. The fallback
                            // keeps the multipart builder from receiving null.
                            MediaType mediaType = MediaType.parse("multipart/form-data;charset=utf-8");
                            if (mediaType == null)
                                mediaType = MultipartBody.FORM;
                            // The uploaded file name is the model's name with fileType added after
                            // it. For example "report" with ".pdf" becomes "report.pdf".
                            MultipartBody multiBody = new MultipartBody.Builder()
                                    .setType(mediaType)
                                    .addFormDataPart("convertType", convertType)
                                    .addFormDataPart("htmlTitle", name)
                                    .addFormDataPart("isShowTitle", "0")
                                    .addFormDataPart("showFooter", "0")
                                    .addFormDataPart("noCache", "1")
                                    .addFormDataPart("file", name + fileType, fileBody)
                                    .build();

                            String proxyIP = filePreviewConfig.getProxyIP();
                            int proxyPort = filePreviewConfig.getProxyPort();
                            if (!TextUtils.isEmpty(proxyIP) && proxyPort > 0)
                                uploadSdkClient.setProxy(proxyIP, proxyPort, "", "");
                            OkHttpClient client = uploadSdkClient.okHttpClient();
                            long startTime = System.currentTimeMillis();
                            // A derived client takes the longer 120-second timeouts and a
                            // LoggingInterceptor, and the shared uploadSdkClient keeps its own
                            // settings.
                            Retrofit retrofit = new Retrofit.Builder()
                                    .client(client.newBuilder().connectTimeout(DEFAULT_TIMEOUT, TimeUnit.SECONDS)
                                            .writeTimeout(DEFAULT_TIMEOUT, TimeUnit.SECONDS)
                                            .readTimeout(DEFAULT_TIMEOUT, TimeUnit.SECONDS)
                                            .addInterceptor(new LoggingInterceptor())
                                            .build()) //打印api请求参数日志
                                    .baseUrl(convertServer + "/")
                                    .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                                    .addConverterFactory(JsonConverterFactory.create())
                                    .build();
                            DocConvertApi api = retrofit.create(DocConvertApi.class);

                            // Upload failures are logged with the time since startTime and then
                            // passed on unchanged. doOnError does not recover from the error.
                            return api.uploadConvert(multiBody).doOnError(new Consumer<Throwable>() {
                                @Override
                                public void accept(Throwable throwable) throws Exception {
                                    LoggerManager.get().lDownloadRuntimePkg("", "文件预览", "文件上传永中", System.currentTimeMillis(), System.currentTimeMillis() - startTime, "error", "上传失败" + throwable.getMessage());
                                }
                            });
                        }


                    });
        }
        // Both branches feed this step. A reply counts as success only when data.viewUrl is
        // non-empty.
        return previewFlowable
                .flatMap(new Function<JSONObject, Publisher<String>>() {
                    @Override
                    public Publisher<String> apply(JSONObject jsonObject) throws Exception {
                        long start = System.currentTimeMillis();
                        String previewUrl = "";
                        // errorcode is only logged and does not decide success. A reply with a
                        // non-zero code still succeeds if it carries a viewUrl.
                        int errorCode = jsonObject.optInt("errorcode");
                        JSONObject dataObj = jsonObject.optJSONObject("data");
                        if (dataObj != null) {
                            String viewUrl = dataObj.optString("viewUrl");
                            if (!TextUtils.isEmpty(viewUrl))
                                previewUrl = viewUrl;
                        }
                        // When the URL is missing, the server's "message" becomes the error text.
                        // If there is no message, a fixed default text is used.
                        if (TextUtils.isEmpty(previewUrl)) {
                            LoggerManager.get().lDownloadRuntimePkg("", "文件预览", "文件转换失败", System.currentTimeMillis(), System.currentTimeMillis() - start, "error", errorCode + "");
                            return Flowable.error(new XCloudException(jsonObject.optString("message", "文件转换失败...")));
                        }
                        return Flowable.just(previewUrl);
                    }
                });
    }
}
