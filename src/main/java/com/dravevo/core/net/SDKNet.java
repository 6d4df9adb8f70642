/*
 * Process-wide singleton that builds Retrofit clients and wraps their endpoints. init creates the
 * main ServiceApi against the configured server address, using Gson conversion and a client with
 * timeout value 60. downloadHubRuntime lazily creates a separate HubServiceApi with timeout value
 * 5. Every other method calls through mNewServiceApi, so init must run first, and again after
 * destroy. Token-bearing calls encrypt a fresh timestamp via NetConfig for each request.
 */
package com.dravevo.core.net;

import com.dravevo.core.manager.XCloudSDKManager;
import com.dravevo.core.model.DataProfile;
import com.dravevo.core.model.NewManifest;
import com.dravevo.core.model.RunTimeConfig;
import com.dravevo.core.model.SDKMessage;
import com.dravevo.core.net.converter.SDKConverterFactory;

import io.reactivex.Flowable;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import org.json.JSONArray;

import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

public class SDKNet {
    private ServiceApi mNewServiceApi;
    private HubServiceApi mHubServiceApi;

    private SDKNet() {

    }

    public static SDKNet instance() {
        return Holder.instance;
    }

    /**
     * Synchronized and guarded by the null check, so repeated calls keep the first client; the
     * server address is read only at that moment.
     */
    synchronized public void init() {
        if (mNewServiceApi == null) {
            SDKClient sdkClient = new SDKClient().setTimeout(60);
            mNewServiceApi = new Retrofit.Builder()
                    .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                    .addConverterFactory(GsonConverterFactory.create())
                    .client(sdkClient.okHttpClient())
                    .baseUrl(XCloudSDKManager.getInstance().getServerConfig().serverAddress)
                    .build()
                    .create(ServiceApi.class);
        }
    }

    /**
     * Dropping both references makes the next init and downloadHubRuntime rebuild their clients,
     * picking up a changed server address.
     */
    public void destroy() {
        mHubServiceApi = null;
        mNewServiceApi = null;
    }

    /**
     * @param fileUrl 要下载的文件地址
     */
    public Flowable<Response<ResponseBody>> downloadManagerFile(String fileUrl) {
        return mNewServiceApi.downloadFile(fileUrl);
    }

    /**
     * @param hubServerUrl  HubServerUrl
     * @param companyId     companyId
     * @param specVersion   specificVersion(具体版本)
     * @param primeryVerson primaryVersion(主要版本)
     */
    public Flowable<Response<ResponseBody>> downloadHubRuntime(
            String hubServerUrl, String companyId, String specVersion, String primeryVerson) {
        // The hub client is cached on first use, so the hubServerUrl passed to later calls is
        // ignored until destroy clears it.
        if (mHubServiceApi == null) {
            SDKClient sdkClient = new SDKClient().setTimeout(5);
            mHubServiceApi = new Retrofit.Builder()
                    .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                    .addConverterFactory(SDKConverterFactory.create())
                    .client(sdkClient.okHttpClient())
                    .baseUrl(hubServerUrl)
                    .build()
                    .create(HubServiceApi.class);
        }

        // Form fields sent to the runtime-download path; source is always mobile.
        FormBody.Builder builder = new FormBody.Builder();
        builder.add("companyId", companyId);
        builder.add("source", "mobile");
        builder.add("primaryVersion", primeryVerson);
        builder.add("specificVersion", specVersion);

        return mHubServiceApi.downloadRuntime(builder.build());
    }

    public Flowable<SDKMessage> uploadLogs(String userName, String deviceType,
                                           String deviceUDID, String companyId,
                                           String filename, String managerServer,
                                           String file) {
        FormBody.Builder builder = new FormBody.Builder();
        // Sends the log content as the "file" form field string, together with device and user
        // identifiers; platform is fixed to Android.
        FormBody body = builder.add("userName", userName)
                .add("deviceType", deviceType)
                .add("deviceUDID", deviceUDID)
                .add("companyId", companyId)
                .add("filename", filename)
                .add("platform", "Android")
                .add("managerServer", managerServer)
                .add("file", file)
                .build();
        return mNewServiceApi.uploadLogFile(body);
    }


    public Flowable<DataProfile> authDevice(String companyId, String deviceInfo) {
        // Passes the current time in milliseconds and a fixed "4.0.0" alongside the caller's
        // values.
        return mNewServiceApi.authDevice(companyId, System.currentTimeMillis(), deviceInfo, "4.0.0");
    }

    public Flowable<RunTimeConfig> getRunTimeConfig() {
        String TaiLiAccessToken = new NetConfig().RSAString();
        // Strips any carriage returns or line feeds from the encoded token so it is sent as a
        // single line.
        TaiLiAccessToken = TaiLiAccessToken.replaceAll("[\r\n]", "");
        return mNewServiceApi.getRunTimeConfig(TaiLiAccessToken);
    }

    public Flowable<NewManifest> newManifest(JSONArray jsonArray) {
        String TaiLiAccessToken = new NetConfig().RSAString();
        TaiLiAccessToken = TaiLiAccessToken.replaceAll("[\r\n]", "");
        // Sends the array's JSON text as the body with an application/json media type.
        RequestBody body = RequestBody.create(MediaType.parse("application/json"), jsonArray.toString());
        return mNewServiceApi.getNewManifest(TaiLiAccessToken, body);
    }

    /**
     * Holder idiom: the instance is created on first access to instance(), and class
     * initialization makes that thread-safe.
     */
    private static final class Holder {
        private static final SDKNet instance = new SDKNet();
    }
}
