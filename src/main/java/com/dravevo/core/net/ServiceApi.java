package com.dravevo.core.net;

import com.dravevo.core.model.CompanyInfo;
import com.dravevo.core.model.ContainerManifest;
import com.dravevo.core.model.DataProfile;
import com.dravevo.core.model.HeartBeat;
import com.dravevo.core.model.NewManifest;
import com.dravevo.core.model.RunTimeConfig;
import com.dravevo.core.model.SDKMessage;

import io.reactivex.Flowable;

import java.util.List;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.Streaming;
import retrofit2.http.Url;

/**
 * Service API
 */
public interface ServiceApi {

    /**
     * 获取新的manifest
     *
     * @return Flowable<NewManifest>
     */
    @POST("api/client/application/manifest?systemPlatform=1")
    Flowable<NewManifest> getNewManifest(@Header("token") String token, @Body RequestBody jsonBody);

    /**
     * Sends the token as a header. systemPlatform=1 is fixed in the path, so callers cannot pick
     * another platform.
     */
    @GET("api/client/configuration?systemPlatform=1")
    Flowable<RunTimeConfig> getRunTimeConfig(@Header("token") String token);

    /**
     * 认证公司
     *
     * @param cid 公司ID
     * @return Flowable
     */
    @FormUrlEncoded
    @POST("sdk/v2/companyInfo")
    Flowable<CompanyInfo> authCompany(@Field("cid") String cid);

    /**
     * 认证设备
     *
     * @param cid        公司ID
     * @param timestamp  时间戳
     * @param sdkVersion 版本号
     * @return Flowable
     */
    @FormUrlEncoded
    @POST("sdk/v2/newLogin")
    Flowable<DataProfile> authDevice(
            @Field("companyId") String cid,
            @Field("timestamp") long timestamp,
            @Field("deviceInfo") String deviceInfo,
            @Field("sdk_sum") String sdkVersion);

    /**
     * 心跳
     *
     * @param cid         公司ID
     * @param timestamp   时间戳
     * @param deviceToken 设备Token
     * @param uid         uuid
     * @param sdkVersion  sdk版本
     * @return HeartBeat
     */
    @FormUrlEncoded
    @POST("sdk/v2/heartbeat")
    Flowable<HeartBeat> heartBeat(@Field("companyId") String cid,
                                  @Field("timestamp") long timestamp,
                                  @Field("deviceToken") String deviceToken,
                                  @Field("uuid") String uid,
                                  @Field("sdk_sum") String sdkVersion);

    /**
     * 获取manifest
     *
     * @param appId        应用ID
     * @return              manifest
     */
    @FormUrlEncoded
    @POST("sdk/v2/manifest")
    Flowable<List<ContainerManifest>> manifest(@Field("applicationId") String appId);

    /**
     * 下载文件使用
     * @param url 下载地址
     * @return Response<ResponseBody>
     */
    @Streaming @GET
    Flowable<Response<ResponseBody>> downloadFile(@Url String url);

    /**
     * 上传测试日志文件
     * @param jsonObject 测试日志请求体
     * @return SDKMessage
     */
    @POST("sdk/debug/upload")
    Flowable<SDKMessage> uploadLogFile(@Body RequestBody jsonObject);

    @Streaming @POST("/crmapi/zuul/api-ihr-attachment/file/uploadFileToF")
    Call<ResponseBody> ihrFileUpload(@Body RequestBody data);
}
