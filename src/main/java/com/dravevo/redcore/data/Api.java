/*
 * Declares the client's HTTP endpoints for Retrofit, which generates the implementation at
 * runtime. Every method returns an RxJava Flowable, except the QR-login cancel, which returns a
 * Completable, so a request is sent only when the result is subscribed to. Versioned routes are
 * built by prefixing API_VERSION, while methods taking a full @Url let the same service reach
 * other hosts for location lookup, client IP, cookies, event logs and feedback. Path segments come
 * from @Path, query strings from @Query, form bodies from @Field under @FormUrlEncoded, JSON
 * bodies from @Body and multipart uploads from @Part or @PartMap. A token header is passed
 * explicitly on only two calls, getHomeData and queryUpdate.
 */
package com.dravevo.redcore.data;

import com.valtaren.pt.crm.VCRMPublickey;
import com.google.gson.JsonObject;
import com.dravevo.core.model.AppGroup;
import com.dravevo.core.model.NewAppGroup;
import com.dravevo.core.model.RpaMenuBean;
import com.dravevo.core.model.WenKuBean;
import com.dravevo.redcore.entity.AppSWAInfo;
import com.dravevo.redcore.entity.CompanyConfig;
import com.dravevo.redcore.entity.Device;
import com.dravevo.redcore.entity.Empty;
import com.dravevo.redcore.entity.EventLogResp;
import com.dravevo.redcore.entity.FwknopDomain;
import com.dravevo.redcore.entity.IncrementVersion;
import com.dravevo.redcore.entity.Location;
import com.dravevo.redcore.entity.MangerLogin;
import com.dravevo.redcore.entity.NewUserInfo;
import com.dravevo.redcore.entity.QrAuthResult;
import com.dravevo.redcore.entity.QrRequestAuth;
import com.dravevo.redcore.entity.StrategyConfig;
import com.dravevo.redcore.entity.Update;
import com.dravevo.redcore.entity.UserAvatar;
import com.dravevo.redcore.entity.UserProfile;
import com.dravevo.redcore.entity.VCRMPermissionsBean;

import io.reactivex.Completable;
import io.reactivex.Flowable;

import java.util.ArrayList;
import java.util.Map;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Part;
import retrofit2.http.PartMap;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.Url;

public interface Api {

    /**
     * Because the prefix starts with a slash, the joined paths resolve from the root of the base
     * URL's host, dropping any path the base URL itself carries.
     */
    String API_VERSION = "/client/v3";

    @FormUrlEncoded
    @POST
    io.reactivex.Flowable<Location> getLocation(@Url String url, @Field("ip") String ip);

    /**
     * The body is declared as a String, so the Retrofit instance must have a converter that can
     * produce a plain String from the response.
     */
    @GET
    io.reactivex.Flowable<String> getClientIP(@Url String url);

    /**
     * activeStrategyId fills the path segment and userId is appended as a query value; for
     * example, s1 and u1 give /client/v3/strategy/application/s1?userId=u1.
     */
    @GET(API_VERSION + "/strategy/application/{activeStrategyId}")
    io.reactivex.Flowable<ArrayList<AppGroup>> pullApps(@Path("activeStrategyId") String activeStrategyId,
                                                        @Query("userId") String userId);

    /**
     * 获取 SWA 信息
     */
    @GET(API_VERSION + "/swa/{userID}/{activeStrategyId}")
    io.reactivex.Flowable<ArrayList<AppSWAInfo>> pullSwaInfo(@Path("userID") String userId,
                                                             @Path("activeStrategyId") String activeStrategyId);

    /**
     * Submits the SMS code for the given mobile number, together with device info and a source
     * value, as form fields; it pairs with getAuthCode, which requests the code on the same path
     * by GET. Empty is used because no reply data is read.
     */
    @FormUrlEncoded
    @POST("/sms/authCode")
    io.reactivex.Flowable<Empty> authCode(@Field("mobile") String mobile,
                                          @Field("authCode") String authCode,
                                          @Field("deviceInfo") String deviceInfo,
                                          @Field("source") String source);

    /**
     * 获取短信认证码
     *
     * @param mobile 手机号
     */
    @GET("/sms/authCode")
    io.reactivex.Flowable<Empty> getAuthCode(@Query("mobile") String mobile);

    /**
     * 获取应用商店data 首页
     */
    @GET("/api/client/application")
    Flowable<NewAppGroup> getHomeData(@Query("systemPlatform") String systemPlatform, @Header("token") String token);


    /**
     * 获取 WenKu cookie
     */
    @GET
    Flowable<WenKuBean> getWenKuCookie(@Url String WenKuCookieUrl);

    /**
     * 获取 RPA 菜单
     */
    @POST("/gateway/api-crm-facade/internalMenu/queryBMPMenuByUserRole")
    Flowable<RpaMenuBean> getRpaMenu();

    /**
     * Uses the same CRM facade as getRpaMenu and returns the same public key type as
     * getVcrmPublickey.
     */
    @GET("/gateway/api-crm-facade/internalUser/queryBmpPublickey")
    Flowable<VCRMPublickey> getRpaPublickey();

    /**
     * 获取vcrm权限
     */
    @GET("/gateway/internalUser/checkUserExistsByUserCode")
    Flowable<VCRMPermissionsBean> getVcrmPermission(@Query("userCode") String userCode);

    /**
     * 获取vcrm公钥
     */
    @GET("/gateway/api-crm-facade/internalUser/queryVcrmPublickey")
    Flowable<VCRMPublickey> getVcrmPublickey();

    /**
     * 当前版本的最新更新
     *
     * @param appType App 类型
     * @param operatingSystem system 操作系统
     */
    @GET("/api/client/release/lastversion")
    io.reactivex.Flowable<Update> queryUpdate(@Query("type") String appType,
                                              @Query("operatingSystem") String operatingSystem, @Header("token") String token);

    /**
     * Sends the caller-built JSON object as the request body; this route is not under API_VERSION.
     */
    @POST("/api/mobile/login")
    Flowable<MangerLogin> getMangerLogin(@Body JsonObject object);

    /**
     * Form login under the versioned path; the boolean is written into the form as the text true
     * or false.
     */
    @FormUrlEncoded
    @POST(API_VERSION + "/login")
    io.reactivex.Flowable<UserProfile> login(@Field("loginName") String loginName,
                                             @Field("password") String password, @Field("isTouristPattern") boolean isTouristPattern, @Field("deviceInfo") String deviceInfo);

    /**
     * 获取版本信息
     *
     * @param companyId 公司 ID
     * @param userId 用户 ID
     * @param activeStrategyId 激活策略 ID
     * @param clientVersion Redcore 版本号
     */
    @GET(API_VERSION + "/version/{companyID}/2/{userID}/{activeID}/{version}")
    io.reactivex.Flowable<IncrementVersion> pullIncrementVersion(@Path("companyID") String companyId,
                                                                 @Path("userID") String userId, @Path("activeID") String activeStrategyId,
                                                                 @Path("version") int clientVersion);

    /**
     * 获取公司相关设置
     *
     * @param companyID 公司 ID
     */
    @GET(API_VERSION + "/configuration/mobile/{companyID}")
    io.reactivex.Flowable<CompanyConfig> fetchCompanyConfig(@Path("companyID") String companyID);

    /**
     * 获取客户端相关设置
     *
     * @param userID 用户 ID
     * @param strategyInfoId 策略信息 ID
     */
    @GET(API_VERSION + "/strategy/mobile/configuration/{userID}/{strategyID}")
    io.reactivex.Flowable<StrategyConfig> fetchStrategyConfig(@Path("userID") String userID,
                                                              @Path("strategyID") String strategyInfoId);


    /**
     * 管理 App 上架/下架
     *
     * @param userId 用户 ID
     * @param clientAppId APP ID
     * @param status 上架状态
     */
    @PUT(API_VERSION + "/strategy/application/market/{userID}/{applicationID}")
    @FormUrlEncoded
    Flowable<Empty> manageApp(@Path("userID") String userId, @Path("applicationID") String clientAppId,
                              @Field("status") int status);


    /**
     * 删除登录设备
     *
     * @param userId 用户 ID
     * @param deviceIds 登录设备 ID
     */
    @PUT(API_VERSION + "/sdp/device/{userID}/{deviceID}")
    Flowable<Empty> deleteDevice(@Path("userID") String userId, @Path("deviceID") String deviceIds);

    /**
     * 获取当前用户的登录设备列表
     *
     * @param userId 用户 ID
     */
    @GET(API_VERSION + "/sdp/device/{userID}")
    Flowable<ArrayList<Device>> fetchLoginDevices(@Path("userID") String userId);

    /**
     * 获取公司所有的 fwknop 列表
     *
     * @param companyId 公司 ID
     * @param platform 平台
     */
    @GET(API_VERSION + "/gateway/application/domain/{companyID}")
    Flowable<ArrayList<FwknopDomain>> getFwknopList(@Path("companyID") String companyId,@Query("platform") int platform);


    /**
     * Argument order matters: companyID fills the first path segment and userID the second.
     */
    @GET(API_VERSION + "/user/{companyID}/{userID}")
    Flowable<NewUserInfo> reGetUserInfo(@Path("companyID") String companyID, @Path("userID") String userID);

    /**
     * Each map entry becomes one multipart part named by its key, so the caller sets the field
     * names and, through each RequestBody, the content types.
     */
    @Multipart
    @POST(API_VERSION + "/user/avatar")
    Flowable<UserAvatar> modifyUserAvatar(@PartMap Map<String, RequestBody> params);

    /**
     * 修改登录密码
     */
    @PUT(API_VERSION + "/device/password")
    @FormUrlEncoded
    Flowable<Empty> modifyPassword(@Field("id") String userId,
                                   @Field("oldPassword") String oldPassword,
                                   @Field("newPassword") String newPassword);

    /**
     * 取消扫码登录
     */
    @PUT(API_VERSION + "/push/qrlogin/cancel")
    Completable cancelQrCodeAuth(@Query("deviceId") String deviceId);

    /**
     * Posts a caller-built JSON body, while the related cancel and allow calls identify the
     * request by a deviceId query value.
     */
    @POST(API_VERSION + "/push/qrlogin")
    Flowable<QrRequestAuth> requestQrCodeAuth(@Body JsonObject requestBody);

    /**
     * 允许扫码登录
     */
    @POST(API_VERSION + "/push/qrlogin/allow")
    Flowable<QrAuthResult> qrAllowAuth(@Query("deviceId") String deviceId, @Body JsonObject requestBody);

    /**
     * Sends the whole event batch as one form string to a caller-chosen URL, together with
     * company, user, device and location strings.
     */
    @FormUrlEncoded
    @POST
    Flowable<EventLogResp> uploadEventLog(@Url String uploadUrl,
                                          @Field("companyId") String companyId,
                                          @Field("userId") String userId,
                                          @Field("deviceInfo") String deviceInfo,
                                          @Field("clientLocation") String clientLocation,
                                          @Field("events") String events);

    @Multipart
    @POST
    Flowable<Empty> feedBack(@Url String url,
                             @Part("companyId") RequestBody companyId,
                             @Part("companyName") RequestBody companyName,
                             @Part("userId") RequestBody userId,
                             @Part("userName") RequestBody userName,
                             @Part("userEmail") RequestBody userEmail,
                             @Part("userMobile") RequestBody userMobile,
                             @Part("version") RequestBody version,
                             @Part("type") RequestBody type,
                             @Part("osVersion") RequestBody osVersion,
                             @Part("label") RequestBody label,
                             @Part("opinion") RequestBody opinion,
                             @Part MultipartBody.Part[] files);

}
