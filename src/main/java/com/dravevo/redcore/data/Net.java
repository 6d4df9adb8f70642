/*
 * Holds every network service of the client as static state, so init must run once before any
 * other method; each one until then sees null fields and throws NullPointerException. init first
 * restores the saved token and user from RStorage's BoxStore, so RStorage.init has to run before
 * it. It then wires a token-refresh callback into the shared Client and builds several Retrofit
 * services, each with its own base URL and OkHttp client. The remaining methods build JSON,
 * multipart or encrypted request bodies and hand back the service call as a Flowable, so nothing
 * is sent until a caller subscribes.
 */
package com.dravevo.redcore.data;

import android.app.Application;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import cn.finalteam.rxgalleryfinal.bean.MediaBean;

import com.valtaren.pt.PTUtils;
import com.valtaren.pt.ReceivedCookiesInterceptor;
import com.valtaren.pt.WenKuReceivedCookiesInterceptor;
import com.valtaren.pt.crm.CRMNameBean;
import com.valtaren.pt.crm.CRMRepositoryBean;
import com.valtaren.pt.crm.PtCrmAuthService;
import com.valtaren.pt.crm.VCRMPublickey;
import com.valtaren.pt.crm.VCRMToken;
import com.valtaren.pt.crm.VCRMUuidBean;
import com.valtaren.pt.crm.ZhongTaiKey;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.netease.nim.avchatkit.teamavchat.holder.encrypt.rsa.RSACrypt;
import com.netease.nim.avchatkit.teamavchat.holder.encrypt.sm.SM2Utils;
import com.netease.nim.avchatkit.teamavchat.holder.encrypt.sm.Util;

import com.dravevo.core.model.AppGroup;
import com.dravevo.core.model.NewAppGroup;
import com.dravevo.core.model.WenKuBean;
import com.dravevo.core.net.NetConfig;
import com.dravevo.redcore.common.RxBus;
import com.dravevo.redcore.entity.AppSWAInfo;
import com.dravevo.redcore.entity.CompanyConfig;
import com.dravevo.redcore.entity.Device;
import com.dravevo.redcore.entity.Empty;
import com.dravevo.redcore.entity.Event;
import com.dravevo.redcore.entity.EventLogResp;
import com.dravevo.redcore.entity.FwknopDomain;
import com.dravevo.redcore.entity.IncrementVersion;
import com.dravevo.redcore.entity.Location;
import com.dravevo.redcore.entity.MangerLogin;
import com.dravevo.redcore.entity.NewToken;
import com.dravevo.redcore.entity.NewUserInfo;
import com.dravevo.redcore.entity.QrAuthResult;
import com.dravevo.redcore.entity.QrRequestAuth;
import com.dravevo.redcore.entity.StrategyConfig;
import com.dravevo.redcore.entity.Token;
import com.dravevo.redcore.entity.Update;
import com.dravevo.redcore.entity.User;
import com.dravevo.redcore.entity.UserAvatar;
import com.dravevo.redcore.entity.UserProfile;
import com.dravevo.redcore.entity.VCRMPermissionsBean;
import com.dravevo.redcore.lib.net.Client;
import com.dravevo.redcore.lib.net.ResponseStatus;
import com.dravevo.redcore.lib.net.converter.CoreConverterFactory;
import com.dravevo.redcore.lib.tools.NetTool;
import com.dravevo.redcore.tools.MLog;

import io.objectbox.Box;
import io.objectbox.BoxStore;
import io.reactivex.Completable;
import io.reactivex.Flowable;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.RequestBody;

import org.json.JSONObject;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

public class Net {

    /**
     * Main portal service. It is the only service that uses CoreConverterFactory, and it runs on
     * the Client's OkHttp configuration, which carries the token handling.
     */
    private static Api mApi;
    public static String sCurrentURL;
    public static final String DEFAULT_SERVER = "http://portal.example";
    /**
     * Not final: uploadEventLog and getLocation read this on every call, so reassigning it
     * redirects those two requests without another init.
     */
    public static String LOG_COLLECT_SERVER = "http://logs-test.example";
    public static final String TOURIST_SERVER = "https://guest.example";
    /**
     * Created in init; both resetToken overloads and getHttpClient use it directly.
     */
    private static Client mClient;
    /**
     * Uses a fresh OkHttpClient, so unlike mApi it shares none of the Client's interceptors or
     * callbacks.
     */
    private static Api mNewApi;
    private static Api upgradeApi;
    private static Api mManagerLoginApi;
    private static Api mVcrmApi;
    /**
     * Both this and crmAuthService implement PtCrmAuthService but point at different hosts; only
     * crmAuthService's client adds the logging and received-cookie interceptors.
     */
    private static PtCrmAuthService ptCrmAuthService;
    private static Application mApplication;
    private static PtCrmAuthService crmAuthService;
    /**
     * Built on its own OkHttpClient with the WenKu cookie interceptor, independent of the token
     * Client.
     */
    private static Api WenKuApi;

    /**
     * The steps must run in this order: the Client must exist before resetToken and setCallback
     * touch it, and okHttpClient is taken from the Client only after the callback is set. Every
     * Retrofit service below depends on that client or on fresh ones.
     */
    public static void init(Application application, String currentDefaultURL) {
        sCurrentURL = currentDefaultURL;
        mApplication = application;
        mClient = new Client(application,currentDefaultURL + "/client/v3/auth/token/");
        final BoxStore boxStore = RStorage.getInstance().getBoxStore();
        final Box<Token> tokenBox = boxStore.boxFor(Token.class);
        // Takes only the first stored User; with none, the token is restored with an empty user
        // id.
        User user = boxStore.boxFor(User.class).query().build().findFirst();
        resetToken(tokenBox.query().build().findFirst(), user != null ? user.userID : "");
        mClient.setCallback(new Client.Callback() {
            @Override
            public void onTokenError(String error) {
                // A failed refresh is only broadcast on RxBus; subscribers decide what to do with
                // the expired session.
                RxBus.getDefault().post(new Event.RefreshTokenExpired(error));
            }

            @Override
            public void onTokenUpdate(String response) {
                Gson gson = new Gson();
                // The response is parsed twice, first as a status envelope and then as NewToken,
                // so an error response never overwrites the stored tokens.
                boolean error = gson.fromJson(response, ResponseStatus.class).isError();
                if (!error) {
                    NewToken newToken = gson.fromJson(response, NewToken.class);
                    // The new pair is saved only when both the access token and the refresh token
                    // are non-empty.
                    if (newToken != null
                            && !TextUtils.isEmpty(newToken.token.accessToken)
                            && !TextUtils.isEmpty(newToken.token.refreshToken)) {
                        // The read, remove and put run in one transaction. removeAll followed by
                        // put keeps at most one Token row, which the findFirst reads here and in
                        // init rely on. If no token is stored yet, nothing is written.
                        boxStore.runInTx(() -> {
                            Token token = tokenBox.query().build().findFirst();
                            if (token != null) {
                                token.accessToken = newToken.token.accessToken;
                                token.refreshToken = newToken.token.refreshToken;
                                tokenBox.removeAll();
                                tokenBox.put(token);
                            }
                        });
                    }
                }

            }

            @Override
            public void beforeIntercept() {
                // The knock target is derived from the current base URL. A knock is sent only when
                // an IP is found and the port is not -1, the value the check treats as no port.
                String ipAddr = NetTool.getFwknopIP(currentDefaultURL);
                int portAddr = NetTool.getFwknopPort(currentDefaultURL);
                if (!TextUtils.isEmpty(ipAddr) && portAddr != -1) {
                    MLog.s("okHttp_knock:" + ipAddr + ":" + portAddr);
                    new Fwknop(application, ipAddr, portAddr, 0).knock();
                }
            }
        });
        MLog.s("client_init_thread:" + Thread.currentThread().toString());
        // Derived from the Client's OkHttp client, so every service built on it shares the
        // Client's interceptors and the knock callback.
        OkHttpClient okHttpClient = mClient.getClient().newBuilder().build();
        mApi = new Retrofit.Builder()
                .addConverterFactory(CoreConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .client(okHttpClient)
                .baseUrl(currentDefaultURL)
                .build()
                .create(Api.class);


        // Serves only the no-argument login(), with Gson conversion over the shared client.
        mManagerLoginApi = new Retrofit.Builder()
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .client(okHttpClient)
                .baseUrl("http://push-login.example")
                .build()
                .create(Api.class);
        /**
         * 检查更新接口使用
         */

        upgradeApi = new Retrofit.Builder()
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .client(okHttpClient)
                .baseUrl("https://update.example")
                .build()
                .create(Api.class);

        /**
         * 获取rpa加密公钥接口使用
         */

        mVcrmApi = new Retrofit.Builder()
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .client(okHttpClient)
                .baseUrl("https://gateway.example")
                .build()
                .create(Api.class);


        /**
         * 获取uuid及token接口使用
         */
        ptCrmAuthService = new Retrofit.Builder().baseUrl("https://auth.example")
                .client(okHttpClient)
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .build().create(PtCrmAuthService.class);


        /**
         * 获取crm免密登录接口使用
         */
        OkHttpClient.Builder crmClient = okHttpClient.newBuilder()
                .addInterceptor(new com.valtaren.pt.LoggingInterceptor())
                .addInterceptor(new ReceivedCookiesInterceptor(mApplication));
        // Its client is the shared one plus a logging interceptor and ReceivedCookiesInterceptor,
        // so cookies on CRM responses pass through that interceptor.
        crmAuthService = new Retrofit.Builder().baseUrl("http://crm.example")
                .client(crmClient.build())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .build().create(PtCrmAuthService.class);

        // A client unrelated to mClient, so calls through mNewApi carry none of the token
        // handling.
        OkHttpClient newHttpClient = new OkHttpClient.Builder()
                .build();
        OkHttpClient.Builder newManagerClient = newHttpClient.newBuilder();


        // Same host as upgradeApi, but on the standalone client.
        mNewApi = new Retrofit.Builder()
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .client(newManagerClient.build())
                .baseUrl("https://update.example")
                .build()
                .create(Api.class);


        /**
         * wenku
         */
        OkHttpClient httpClient = new OkHttpClient.Builder()
                .build();
        // A separate client whose only addition is the WenKu cookie interceptor.
        OkHttpClient.Builder wenkuBuilder = httpClient.newBuilder()

                .addInterceptor(new WenKuReceivedCookiesInterceptor(application));


        // getWebkuCookie passes a full URL, which overrides this base URL for that call.
        WenKuApi = new Retrofit.Builder()
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .client(wenkuBuilder.build())
                .baseUrl("http://docs.example:8088")
                .build()
                .create(Api.class);


    }

    /*
    * token 刷新
    * */
    public static void resetToken(Token token) {
        // A null token becomes empty access and refresh strings; the user id is always sent as
        // empty here.
        mClient.resetToken(token == null ? "" : token.accessToken, token == null ? "" : token.refreshToken, "");
    }

    public static Client getHttpClient() {
        return mClient;
    }

    /**
     * Same as the single-argument overload but forwards the given user id; init calls this one at
     * startup.
     */
    public static void resetToken(Token token, String userId) {
        mClient.resetToken(token == null ? "" : token.accessToken, token == null ? "" : token.refreshToken, userId);
    }

    /**
     * 接口联合登录
     */
    public static Flowable<MangerLogin> login() {
        // The user name is Base64-encoded. The password is RSA-encrypted with the embedded public
        // key and then encoded.
        String accountStr = "demo-user";
        String accountStr64 = RSACrypt.Base64UserName(accountStr);
        JsonObject jsonObject1 = new JsonObject();
        try {
            String pwdStr = "PASSWORD_PLACEHOLDER";
            byte[] pwdStrEncrypted = RSACrypt.encryptByPublicKey(pwdStr.getBytes(), "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQDHqtzxyXB4KGAQbssXaDekERWRZAEO7ZjE10uZ8ptGwj7JdvNX959jtF5B8ixf3uVLpGWZC6mHg2ssARXXP53ZL9qzv0Dq+v9BBcphWNBBvC8myIOaU9BSMXyHZ+0k5xIh/9glIVBB6ITUWyNlDVavjXbr1qbPzSR7liOiuCVKyQIDAQAB");
            String pwdStrEncrypted64 = RSACrypt.encode(pwdStrEncrypted);
            jsonObject1.addProperty("password", pwdStrEncrypted64);
            jsonObject1.addProperty("userName", accountStr64);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return mManagerLoginApi.getMangerLogin(jsonObject1);
    }

    /**
     * 门户登录：返回用户资料（用户、公司、令牌、策略等）
     */
    public static Flowable<UserProfile> login(String loginName, String password, String deviceInfo) {
        // The third argument is always false.
        return mApi.login(loginName, password, false, deviceInfo);
    }

    public static Flowable<VCRMPermissionsBean> getVcrmPermissions(String uuid) {
        return mVcrmApi.getVcrmPermission(uuid);
    }


    /**
     * 检查更新接口
     */
    public static Flowable<Update> queryUpdate() {

        Config config = new Config();
        // Any carriage returns and line feeds are removed from the RSAString result so the token
        // is sent as one line.
        String deviceToken = config.RSAString().replaceAll("[\r\n]", "");
        Log.d("updata", "token fetched");

        // Both leading arguments are the fixed string "1".
        return upgradeApi.queryUpdate("1", "1", deviceToken);
    }

    public static Flowable<VCRMPublickey> getVcrmKey() {
        return mVcrmApi.getVcrmPublickey();
    }

    public static Flowable<ZhongTaiKey> getKey() {
        return ptCrmAuthService.getKey();
    }

    public static Flowable<VCRMPublickey> getRpaPublickey() {
        return mVcrmApi.getRpaPublickey();
    }

    public static Flowable<ArrayList<AppGroup>> pullApps(String userId, String activeStrategyId) {
        // The argument order is swapped here: the strategy id goes first, while pullSwaInfo passes
        // the user id first. Each must match its Api method's parameter order.
        return mApi.pullApps(activeStrategyId, userId);
    }

    public static Flowable<ArrayList<AppSWAInfo>> pullSwaInfo(String userId, String activeStrategyId) {
        return mApi.pullSwaInfo(userId, activeStrategyId);
    }

    public static Flowable<CompanyConfig> fetchCompanyConfig(String companyId) {
        return mApi.fetchCompanyConfig(companyId);
    }

    public static Flowable<IncrementVersion> pullIncrementVersion(String companyId, String userId, String activeStrategyId, int clientVersion) {
        return mApi.pullIncrementVersion(companyId, userId, activeStrategyId, clientVersion);
    }

    /**
     * 门户接口
     */
    public static Flowable<NewAppGroup> getNewAppGroup() {
        NetConfig netConfig = new NetConfig();
        // Same line-break stripping as queryUpdate, but the token comes from NetConfig instead of
        // Config.
        String deviceToken = netConfig.RSAString().replaceAll("[\r\n]", "");
        Log.d("mainToken", "token fetched");
        return mNewApi.getHomeData("1", deviceToken);
    }


    /**
     * The stored user id, password and public key are all read from PTUtils. The password is
     * SM2-encrypted with the hex-decoded key and sent as JSON, through the client with the cookie
     * interceptor.
     */
    public static Flowable<CRMRepositoryBean> getVcrmLogin() {
        String userName = PTUtils.getUserId(mApplication);
        String password = PTUtils.getIHRPassWord(mApplication);
        JSONObject jsonObject = new JSONObject();
        try {
            String pwdStrEncrypted = SM2Utils.encrypt(Util.hexToByte(PTUtils.getVcrmPublicKey(mApplication)), password.getBytes());
            jsonObject.put("loginName", userName);
            jsonObject.put("loginPassword", pwdStrEncrypted);
        } catch (Exception e) {
            e.printStackTrace();
        }
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"),
                jsonObject.toString());
        return crmAuthService.authLogin(body);
    }

    public static Flowable<CRMNameBean> getCrmName() {
        // The session id read from PTUtils is passed as is; nothing here checks whether one is
        // stored.
        String sessionId = com.valtaren.pt.PTUtils.getSessionId(mApplication);
        return crmAuthService.getCrmName(sessionId);
    }

    /**
     * 获取uuid
     */
    public static Flowable<VCRMUuidBean> getUuid() {
        // Follows the same pattern as getVcrmLogin, but it encrypts with the stored ZhongTai
        // public key and adds source "mobile". Only IOException is caught, so any other exception
        // from encryption reaches the caller synchronously.
        String userId = PTUtils.getUserId(mApplication);
        String ihrPassWord = PTUtils.getIHRPassWord(mApplication);
        JsonObject body = new JsonObject();
        String key = PTUtils.getZtPublicKey(mApplication);
        try {
            String pwdStrEncrypted = SM2Utils.encrypt(Util.hexToByte(key), ihrPassWord.getBytes());
            body.addProperty("account", userId);
            body.addProperty("password", pwdStrEncrypted);
            body.addProperty("source", "mobile");
        } catch (IOException e) {
            e.printStackTrace();
        }
        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), body.toString());
        return ptCrmAuthService.getVcrmUuid(requestBody);
    }

    /**
     * 获取token
     */
    public static Flowable<VCRMToken> getToken(String uuid, String subAccount) {

        // No encryption here: the uuid and sub-account go in as given, with the same "mobile"
        // source as getUuid.
        JsonObject body = new JsonObject();

        body.addProperty("source", "mobile");
        body.addProperty("subAccount", subAccount);
        body.addProperty("uuid", uuid);

        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), body.toString());
        return ptCrmAuthService.getVcrmToken(requestBody);
    }

    /**
     * 获取文库cookie
     */
    public static Flowable<WenKuBean> getWebkuCookie() {
        String username = PTUtils.getIHRLoginUserName(mApplication);
        // If DES encryption throws, the bare base URL is requested instead of the auto-login URL.
        String str = "http://docs.example:8088";
        try {
            String shtoken = PTUtils.DESEncryptTS(username, "DES_KEY_PLACEHOLDER");
            // The encrypted user name is appended as the token query value without further
            // encoding.
            str = "http://docs.example:8088/login/autoLogin?token=" + shtoken;
        } catch (Exception e) {
            e.printStackTrace();
        }


        return WenKuApi.getWenKuCookie(str);
    }


    public static Flowable<UserAvatar> modifyUserAvatar(String companyId, String userId, String avatarPath) {
        // The file check runs inside map, so a missing file reaches the subscriber as an onError
        // with a RuntimeException instead of being thrown when this method is called. The upload
        // is chained with flatMap only after the parts are built.
        return Flowable.just(0).map((integer -> {
            File file = new File(avatarPath);
            if (!file.exists()) {
                throw new RuntimeException("文件不存在");
            } else {
                Map<String, RequestBody> map = new HashMap<>();
                RequestBody fileRBody = RequestBody.create(MediaType.parse("image/*"), file);
                RequestBody companyIdRBody = RequestBody.create(MediaType.parse("text/plain"), companyId);
                RequestBody userIdRBody = RequestBody.create(MediaType.parse("text/plain"), userId);
                map.put("companyId", companyIdRBody);
                map.put("id", userIdRBody);
                // Retrofit writes a PartMap key into the Content-Disposition name, so this key
                // yields name="photo"; filename="…". For a file "my pic.jpg", Uri.encode gives
                // filename "my%20pic.jpg".
                map.put("photo\"; filename=\"" + Uri.encode(file.getName()), fileRBody);
                return map;
            }
        })).flatMap(map -> mApi.modifyUserAvatar(map));
    }

    public static Flowable<QrRequestAuth> requestQrAuth(String deviceId, String randomId, String companyId) {
        // All three values go into a JSON body; the Api method decides how it is sent.
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("deviceId", deviceId);
        jsonObject.addProperty("randomId", randomId);
        jsonObject.addProperty("companyId", companyId);
        return mApi.requestQrCodeAuth(jsonObject);
    }

    public static Flowable<QrAuthResult> requestAllowQrAuth(String qrCodeToken, String deviceId, String companyId) {
        JsonObject jsonObject = new JsonObject();
        // The device id is sent under the key "identity", not "deviceId".
        jsonObject.addProperty("identity", deviceId);
        jsonObject.addProperty("companyId", companyId);
        return mApi.qrAllowAuth(qrCodeToken, jsonObject);
    }

    public static Flowable<StrategyConfig> fetchStrategyConfig(String userId, String activeStrategyId) {
        return mApi.fetchStrategyConfig(userId, activeStrategyId);
    }

    public static Flowable<ArrayList<Device>> fetchLoginDevice(String userId) {
        return mApi.fetchLoginDevices(userId);
    }

    public static Flowable<Empty> deleteDevice(String userId, String deviceId) {
        return mApi.deleteDevice(userId, deviceId);
    }

    public static Completable cancelQrCodeAuth(String qrCodeToken) {
        return mApi.cancelQrCodeAuth(qrCodeToken);
    }

    public static Flowable<NewUserInfo> reGetUserInfo(String companyId, String userId) {
        return mApi.reGetUserInfo(companyId, userId);
    }

    public static Flowable<Empty> manageApp(String userId, String appId, int status) {
        return mApi.manageApp(userId, appId, status);
    }

    public static Flowable<ArrayList<FwknopDomain>> getFwknopDomainList(String companyId) {
        // The second argument is always 2.
        return mApi.getFwknopList(companyId, 2);
    }

    /**
     * 提交反馈
     *
     * @param deviceToken 设备token
     * @param title       标题
     * @param type        类型
     * @param system      系统
     * @param sys_ver     系统版本
     * @param phone_ver   设备版本
     * @param user_type   用户类型
     * @param priority    优先级
     * @param phone_brand 设备品牌
     * @param company     公司
     * @param mail        邮箱
     * @param user_work   就职单位
     * @param selectFiles 文件相关信息
     */
    public static Flowable<Empty> feedBack(String deviceToken, String title, String type, String system, String sys_ver, String phone_ver, String user_type, String priority, String phone_brand, String company, String mail, String user_work, List<MediaBean> selectFiles) {
        // Each text field becomes its own text/plain part; the device token is passed on
        // unwrapped.
        RequestBody _title = RequestBody.create(MediaType.parse("text/plain"), title);
        RequestBody _type = RequestBody.create(MediaType.parse("text/plain"), type);
        RequestBody _system = RequestBody.create(MediaType.parse("text/plain"), system);
        RequestBody _sys_ver = RequestBody.create(MediaType.parse("text/plain"), sys_ver);
        RequestBody _phone_ver = RequestBody.create(MediaType.parse("text/plain"), phone_ver);
        RequestBody _user_type = RequestBody.create(MediaType.parse("text/plain"), user_type);
        RequestBody _priority = RequestBody.create(MediaType.parse("text/plain"), priority);
        RequestBody _phone_brand = RequestBody.create(MediaType.parse("text/plain"), phone_brand);
        RequestBody _company = RequestBody.create(MediaType.parse("text/plain"), company);
        RequestBody _mail = RequestBody.create(MediaType.parse("text/plain"), mail);
        RequestBody _user_work = RequestBody.create(MediaType.parse("text/plain"), user_work);
        // The array has one slot per selected file, so an empty list sends no attachments. Every
        // file goes under the repeated field name "attachment[]".
        MultipartBody.Part[] parts = new MultipartBody.Part[selectFiles.size()];
        for (int index = 0; index < selectFiles.size(); index++) {
            // The attachment is read from each MediaBean's big-thumbnail path, not from any other
            // path it holds.
            File file = new File(selectFiles.get(index).getThumbnailBigPath());
            RequestBody requestFile = RequestBody.create(MediaType.parse("multipart/form-data"), file);
            parts[index] = MultipartBody.Part.createFormData("attachment[]", file.getName(), requestFile);
        }
        return mApi.feedBack(deviceToken, _title, _type, _system, _sys_ver, _phone_ver, _user_type, _priority, _phone_brand, _company, _mail, _user_work, parts);
    }

    /**
     * 修改用户的新密码
     *
     * @param userId      用户id
     * @param oldPassword 旧密码
     * @param newPassword 新密码
     */
    public static Flowable<Empty> modifyPassword(String userId, String oldPassword, String newPassword) {
        return mApi.modifyPassword(userId, oldPassword, newPassword);
    }

    // 上报打点事件
    public static Flowable<EventLogResp> uploadEventLog(String companyId, String userId, String deviceInfo, String clientLocation, String events) {
        // The full URL is built on each call from LOG_COLLECT_SERVER, so these requests go to that
        // host instead of the portal base URL.
        String api = Net.LOG_COLLECT_SERVER + "/client/v3/log/batchEventLog";
        return mApi.uploadEventLog(api, companyId, userId, deviceInfo, clientLocation, events);
    }

    /**
     * 根据IP获取用户的位置信息
     */
    public static Flowable<Location> getLocation(String clientIp) {
        String api = Net.LOG_COLLECT_SERVER + "/client/v3/log/getLocation";
        return mApi.getLocation(api, clientIp);
    }

    /**
     * 获取公网ip
     */
    public static Flowable<String> getClientIP(String url) {
        // The caller supplies the complete URL.
        return mApi.getClientIP(url);
    }

    public static Flowable<Empty> getAuthCode(String mobile) {
        return mApi.getAuthCode(mobile);
    }

    public static Flowable<Empty> authCode(String mobile, String authCode, String deviceInfo) {
        // Sends the fixed purpose value "untieDevice" along with the code.
        return mApi.authCode(mobile, authCode, deviceInfo, "untieDevice");
    }
}
