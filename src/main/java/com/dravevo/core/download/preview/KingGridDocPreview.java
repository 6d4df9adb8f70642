/*
 * Turns a downloaded document into a preview link. It runs the inherited download() to get a local
 * file, uploads that file as a multipart form to the document conversion server, and emits the
 * viewUrl the server returns. The server URL comes from FilePreviewConfig, is normalised once in
 * the constructor, and is then reused as the Retrofit base URL. Whether a link is emitted or an
 * error occurs, the whole kingGridPath directory under the app's files directory is deleted
 * afterwards, so the downloaded file does not outlive one call to start().
 */
package com.dravevo.core.download.preview;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.dravevo.core.common.XCloudException;
import com.dravevo.core.model.FilePreviewConfig;
import com.dravevo.core.model.HttpAuthModel;
import com.dravevo.core.net.DocConvertApi;
import com.dravevo.core.net.SDKClient;
import com.dravevo.core.net.convert.JsonConverterFactory;
import com.dravevo.core.utils.FileUtils;
import com.dravevo.core.utils.YspLogUtils;

import io.reactivex.Flowable;
import io.reactivex.functions.Function;

import java.io.File;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.RequestBody;

import org.json.JSONObject;
import org.reactivestreams.Publisher;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;

public class KingGridDocPreview extends KingGridFileDownload {

    private FilePreviewConfig filePreviewConfig;
    /**
     * Kept without a trailing slash; the slash is added back when the value becomes the Retrofit
     * base URL.
     */
    private String docConvertServerUrl = "";

    /**
     * The proxy passed here is used only for the download; the upload to the conversion server
     * uses the proxy from the config instead.
     */
    public KingGridDocPreview(Context context, FilePreviewConfig config, String downloadData, String proxyIP, int proxyPort,
                              HttpAuthModel httpAuthModel) {
        super(context, downloadData, proxyIP, proxyPort, httpAuthModel);
        filePreviewConfig = config;
        docConvertServerUrl = filePreviewConfig.getDocConvertServer();
        if (docConvertServerUrl.endsWith("/")) {
            docConvertServerUrl = docConvertServerUrl.substring(0, docConvertServerUrl.length() - 1);
        }
    }

    public Flowable<String> start() {
        // Fails before any download starts when no conversion server is configured.
        if (TextUtils.isEmpty(docConvertServerUrl)) {
            return Flowable.error(new XCloudException("文档服务器的url不正确"));
        } else {
            // Each stage runs only after the previous one emits: the local path from download()
            // feeds the upload, and the JSON reply feeds the link extraction.
            return download().flatMap((Function<String, Publisher<JSONObject>>) filePath -> {
                File file2Convert = new File(filePath);
                if (file2Convert.exists()) {
                    YspLogUtils.d("文件存在——>" + filePath);
                    // The extension checks are case-sensitive, so "a.PDF" keeps the default code
                    // "0". The other codes are sent as given for PDFs, the listed image types and
                    // the listed archive types.
                    String convertType = "0";
                    if (filePath.endsWith(".pdf")) {
                        convertType = "14";
                    } else if (filePath.endsWith(".jpg") || filePath.endsWith(".png") || filePath.endsWith(".gif") || filePath.endsWith(".tif") || filePath.endsWith(".jpeg")) {
                        convertType = "23";
                    } else if (filePath.endsWith(".zip") || filePath.endsWith(".rar") || filePath.endsWith(".tar") || filePath.endsWith(".7z")) {
                        convertType = "19";
                    }
                    RequestBody requestFile = RequestBody.create(MediaType.parse("application/octet-stream"), file2Convert);
                    MultipartBody body = new MultipartBody.Builder().setType(MultipartBody.FORM)
                            .addFormDataPart("convertType", convertType)
                            .addFormDataPart("isDelSrc", "1")
                            .addFormDataPart("isShowTitle", "0")
                            .addFormDataPart("showFooter", "0")
                            .addFormDataPart("noCache", "1")
                            .addFormDataPart("file", Uri.encode(file2Convert.getName()), requestFile)
                            .build();
                    SDKClient sdkClient = new SDKClient().setTimeout(1200L);
                    String proxyIP = filePreviewConfig.getProxyIP();
                    int proxyPort = filePreviewConfig.getProxyPort();
                    // A proxy is set only when both an address and a positive port are configured,
                    // and it is set with empty credentials.
                    if (!TextUtils.isEmpty(proxyIP) && proxyPort > 0) {
                        sdkClient.setProxy(proxyIP, proxyPort, "", "");
                    }
                    OkHttpClient httpClient = sdkClient.okHttpClient();
                    Retrofit retrofit = new Retrofit.Builder()
                            .client(httpClient)
                            .baseUrl(docConvertServerUrl + "/")
                            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                            .addConverterFactory(JsonConverterFactory.create())
                            .build();
                    DocConvertApi pditsService = retrofit.create(DocConvertApi.class);
                    return pditsService.uploadConvert(body);
                } else {
                    return Flowable.error(new XCloudException("文件不存在..."));
                }
            }).flatMap((Function<JSONObject, Publisher<String>>) jsonObject -> {
                YspLogUtils.d("转换服务器返回：" + jsonObject);
                jsonObject.optInt("errorcode");
                // A reply without a data object, or with an empty viewUrl, is treated as a failed
                // conversion.
                JSONObject dataObject = jsonObject.optJSONObject("data");
                String viewUrl = "";
                if (dataObject != null) {
                    viewUrl = dataObject.optString("viewUrl");
                }
                if (!TextUtils.isEmpty(viewUrl)) {
                    return Flowable.just(viewUrl);
                }
                return Flowable.error(new XCloudException("文件转换失败..."));
            }).doOnError(throwable -> FileUtils.deletePathReal(context.getFilesDir().getPath() + File.separator + FILE_STORAGE_PATH)).doOnNext(url -> FileUtils.deletePathReal(context.getFilesDir().getPath() + File.separator + FILE_STORAGE_PATH));
        }

    }
}
