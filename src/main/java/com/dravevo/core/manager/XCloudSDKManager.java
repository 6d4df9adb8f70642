/*
 * Holds the SDK's shared state for the whole process: the server config, the login profile,
 * runtime config results, the manifest list and the app lists the app stores here. authRequest and
 * downloadPma fetch the runtime config and then the manifest for the ids given to setAppIdList on
 * the io scheduler, and report to the callback on the main thread. authRequest replaces the
 * manifest list; downloadPma appends to it. A runtime config that lists a runtime sets a flag, and
 * while it is set authRequest answers success at once; shouldReAuthRequest clears it. clearAllData
 * wipes stored preferences, the database, web files and cookies.
 */
package com.dravevo.core.manager;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.webkit.CookieManager;

import com.valtaren.pt.crm.CRMNameBean;
import com.google.gson.Gson;
import com.dravevo.core.common.Callback;
import com.dravevo.core.common.DeviceInfo;
import com.dravevo.core.common.MetaDataParser;
import com.dravevo.core.common.db.DBManager;
import com.dravevo.core.model.AppInfo;
import com.dravevo.core.model.EntityProfile;
import com.dravevo.core.model.NewManifest;
import com.dravevo.core.model.RunTimeConfig;
import com.dravevo.core.model.RuntimesBean;
import com.dravevo.core.model.ServerConfig;
import com.dravevo.core.net.SDKNet;
import com.dravevo.core.utils.FileUtils;
import com.dravevo.core.utils.YspSharePreUtil;

import io.reactivex.Flowable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.reactivestreams.Publisher;

public class XCloudSDKManager {

    /**
     * Set only by setEntityProfile; LogManager.sendLog reads its company id and will not upload
     * while it is missing.
     */
    private EntityProfile mEntityProfile;
    /**
     * Whichever of init or a configServer overload runs last decides this value.
     */
    private ServerConfig mServerConfig;

    /**
     * Replaced by every 200 runtime config that has a body, even when that body lists no runtimes.
     */
    private RunTimeConfig.BodyBean.DocOnlinePreviewBean docOnlinePreview;

    /**
     * Set on the io thread once a 200 runtime config lists at least one runtime; only
     * shouldReAuthRequest clears it.
     */
    private boolean mIsAuthSuccess = false;
    /**
     * Collects authRequest subscriptions so cancelAuthRequest can dispose of them.
     */
    private CompositeDisposable mDisposable = new CompositeDisposable();
    /**
     * The first runtime of the latest runtime config that listed any.
     */
    private RuntimesBean runtimesBean;
    /**
     * authRequest replaces this list and downloadPma extends it; getManifestList hands out the
     * list itself, not a copy.
     */
    private List<NewManifest.BodyBean> manifestList = new ArrayList<>();
    private List<AppInfo> appInfos = new ArrayList<>();
    private List<CRMNameBean.BodyBean> bodyBeans = new ArrayList<>();
    private String bpmUpgrade = "";
    /**
     * Must be set before authRequest or downloadPma; while it is null the manifest step throws and
     * the callback receives the error.
     */
    private List<String> appIds;

    /**
     * Protected, so subclasses can exist, but getInstance always returns the holder's instance of
     * this class.
     */
    protected XCloudSDKManager() {
    }

    public static XCloudSDKManager getInstance() {
        return XCloudSDKManagerHolder.instance;
    }

    public List<CRMNameBean.BodyBean> getBodyBeans() {
        return bodyBeans;
    }

    public void setBodyBeans(List<CRMNameBean.BodyBean> bodyBeans) {
        this.bodyBeans = bodyBeans;
    }

    /**
     * Replaces any server config set by configServer with one parsed from the context.
     */
    public void init(Context context) {
        mServerConfig = new MetaDataParser().parseMetaData(context);
    }

    /**
     * 配置XCloud服务器地址
     *
     * @param context   应用上下文
     * @param host      服务器地址
     * @param appKey    服务器端配置appKey，用于识别服务端, 即请求所用的App-Type
     */
    public void configServer(Context context, String host, String appKey) {
        // Both shorter overloads chain to the seven-argument one, passing empty strings and
        // channel 0 for the arguments they lack.
        configServer(context, host, appKey, "", 0);
    }

    /**
     * 配置XCloud服务大地址
     *
     * @param context 应用上下文
     * @param host    服务器地址
     * @param appKey  服务器端配置appKey，用于识别服务端, 即请求所用的App-Type
     * @param version 版本号
     * @param channel 渠道号
     */
    public void configServer(Context context, String host, String appKey, String version, int channel) {
        configServer(context, host, appKey, version, channel, "", "");
    }

    /**
     * 配置XCloud服务大地址
     *
     * @param context 应用上下文
     * @param host    服务器地址
     * @param appKey  服务器约定好的appKey,用于识别服务端, 即请求所用的App-Type
     * @param version 版本号
     * @param channel 渠道号
     */
    public void configServer(Context context, String host, String appKey, String version, int channel, String brand, String from) {
        mServerConfig = new ServerConfig(host, appKey, version, channel, brand, from);
    }

    private void configRxJava() {
        // 配置Rx2的错误处理，防止出现UndeliverableException之类的错误，导致App崩溃
        if (RxJavaPlugins.getErrorHandler() == null) {
            // Installed only when no handler exists, so one the app set earlier is kept. This one
            // prints and swallows every undeliverable error for all of RxJava in the process.
            RxJavaPlugins.setErrorHandler(new Consumer<Throwable>() {
                @Override
                public void accept(Throwable throwable) throws Exception {
                    throwable.printStackTrace();
                }
            });
        }
    }

    /**
     * 配置XCloud SDK核心框架内容
     *
     * @param context 应用上下文
     */
    public void configKernel(Context context) {
        // configKernel does nothing besides configRxJava.
        configRxJava();
    }

    public List<AppInfo> getAppInfos() {
        return appInfos;
    }

    /**
     * Stores the given list itself; getAppInfos returns that same list.
     */
    public void setNewAppGroup(List<AppInfo> appInfos) {
        this.appInfos = appInfos;
    }

    public void authRequest(final Context context, final Callback callback, final String[] iconSelector) {
        // When the flag is already set, the callback succeeds at once and the manifest list is not
        // refreshed.
        if (!mIsAuthSuccess) {
            // The subscription joins mDisposable, so cancelAuthRequest disposes of it and neither
            // callback method then runs.
            mDisposable.add(Flowable.just(0)
                    .flatMap(new Function<Integer, Publisher<RunTimeConfig>>() {
                        @Override
                        public Publisher<RunTimeConfig> apply(Integer integer) throws Exception {
                            return SDKNet.instance().getRunTimeConfig();
                        }
                    })
                    .flatMap(new Function<RunTimeConfig, Publisher<NewManifest>>() {
                        @Override
                        public Publisher<NewManifest> apply(RunTimeConfig runTimeConfig) throws Exception {
                            // A non-200 config, or one with no runtimes, does not stop the chain:
                            // the manifest is still fetched, and the flag, left false, makes the
                            // subscriber report an error. Example: config code 500 and manifest
                            // code 200 give "auth request failed, code 200".
                            int code = runTimeConfig.getCode();
                            if (code == 200) {
                                RunTimeConfig.BodyBean body = runTimeConfig.getBody();
                                if (body != null) {
                                    List<RuntimesBean> runTimes = body.getRuntimes();
                                    docOnlinePreview = body.getDocOnlinePreview();
                                    if (runTimes != null && runTimes.size() > 0) {
                                        mIsAuthSuccess = true;
                                        runtimesBean = runTimes.get(0);
                                    }
                                }
                            }
                            JSONArray appIdList = new JSONArray();
                            // Copies the app ids, in list order, into the JSON array sent with the
                            // manifest request.
                            for(int i = 0 ;i< appIds.size();i++){
                                appIdList.put(appIds.get(i));
                            }
                            return SDKNet.instance().newManifest(appIdList);
                        }
                    })
                    .flatMap(new Function<NewManifest, Publisher<NewManifest>>() {
                        @Override
                        public Publisher<NewManifest> apply(NewManifest newManifest) throws Exception {
                            Gson gson = new Gson();
                            gson.toJson(newManifest);
                            return Flowable.just(newManifest);
                        }
                    })
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Consumer<NewManifest>() {
                        @Override
                        public void accept(NewManifest newManifest) throws Exception {
                            // Success needs a successful auth and a non-empty manifest; anything
                            // else is reported as an error.
                            if (mIsAuthSuccess && newManifest.getCode() == 200) {
                                List<NewManifest.BodyBean> manifest = newManifest.getBody();
                                if (manifest != null && manifest.size() > 0) {
                                    // The response's list becomes the stored list, replacing the
                                    // previous one.
                                    manifestList = manifest;
                                    callback.success();
                                    return;
                                }
                            }
                            callback.error("auth request failed, code " + newManifest.getCode());
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) throws Exception {
                            // Network errors from either request, or a null appIds, arrive here on
                            // the main thread.
                            callback.error(throwable.getMessage());
                        }
                    }));
        } else {
            callback.success();
        }
    }

    /**
     * Same chain as authRequest but always hits the network and appends to the manifest list, so
     * repeated calls can duplicate entries. Failures are reported through the callback's error.
     */
    public void downloadPma(Context context, final Callback callback) {
        // This chain is not added to mDisposable, so cancelAuthRequest does not stop it. It
        // ignores whether auth already succeeded, and it can set the flag itself.
        Flowable.just(0)
                .flatMap(new Function<Integer, Publisher<RunTimeConfig>>() {
                    @Override
                    public Publisher<RunTimeConfig> apply(Integer integer) throws Exception {
                        return SDKNet.instance().getRunTimeConfig();
                    }
                })
                .flatMap(new Function<RunTimeConfig, Publisher<NewManifest>>() {
                    @Override
                    public Publisher<NewManifest> apply(RunTimeConfig runTimeConfig) throws Exception {
                        int code = runTimeConfig.getCode();
                        if (code == 200) {
                            RunTimeConfig.BodyBean body = runTimeConfig.getBody();
                            if (body != null) {
                                List<RuntimesBean> runTimes = body.getRuntimes();
                                docOnlinePreview = body.getDocOnlinePreview();
                                if (runTimes != null && runTimes.size() > 0) {
                                    mIsAuthSuccess = true;
                                    runtimesBean = runTimes.get(0);
                                }
                            }
                        }
                        JSONArray appIdList = new JSONArray();
                        for(int i = 0 ;i< appIds.size();i++){
                            appIdList.put(appIds.get(i));
                        }
                        return SDKNet.instance().newManifest(appIdList);
                    }
                })
                .flatMap(new Function<NewManifest, Publisher<NewManifest>>() {
                    @Override
                    public Publisher<NewManifest> apply(NewManifest newManifest) throws Exception {
                        Gson gson = new Gson();
                        gson.toJson(newManifest);
                        return Flowable.just(newManifest);
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<NewManifest>() {
                    @Override
                    public void accept(NewManifest newManifest) throws Exception {
                        // Only a 200 code with a non-empty body reaches the callback here; other
                        // responses end the chain without calling success or error.
                        if (newManifest.getCode() == 200) {
                            List<NewManifest.BodyBean> manifest = newManifest.getBody();
                            if (manifest != null && manifest.size() > 0) {
                                manifestList.addAll(manifest);
                                callback.success();
                            }
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        callback.error(throwable.getMessage());
                    }
                });
    }

    /**
     * The next authRequest goes to the network again; the stored manifest, runtime and profile are
     * kept until then.
     */
    public void shouldReAuthRequest() {
        mIsAuthSuccess = false;
    }

    /**
     * Same as the three-argument authRequest with no icon selector.
     */
    public void authRequest(final Context context, final Callback callback) {
        authRequest(context, callback, null);
    }


    public List<NewManifest.BodyBean> getManifestList() {
        return manifestList;
    }

    public EntityProfile getEntityProfile() {
        return mEntityProfile;
    }

    /**
     * The login profile, set after the app's login: the SDK's device login answers it for the company the
     * user signed in to, with the log levels the company collects.
     */
    public void setEntityProfile(Context context, String companyId) {
        // blockingFirst waits on the calling thread for authDevice's first item and rethrows its
        // error, so a failed login throws here and leaves the previous profile in place.
        mEntityProfile = new EntityProfile(SDKNet.instance().authDevice(companyId, new DeviceInfo(context).allInfo()).blockingFirst(), null);
    }

    /**
     * The server the SDK talks to: from assets/config.metadata (init), or as configServer set it.
     */
    public ServerConfig getServerConfig() {
        return mServerConfig;
    }

    public RuntimesBean getRuntimesBean() {
        return runtimesBean;
    }

    public String getBpmUpgrade() {
        return bpmUpgrade;
    }

    public void setBpmUpgrade(String bpmUpgrade) {
        this.bpmUpgrade = bpmUpgrade;
    }

    public void setAppIdList(List<String> appIds) {
        this.appIds = appIds;
    }

    public RunTimeConfig.BodyBean.DocOnlinePreviewBean getDocOnlinePreview() {
        return docOnlinePreview;
    }

    /**
     * Only authRequest subscriptions are tracked here; the auth flag and the stored results stay
     * as they are.
     */
    public void cancelAuthRequest() {
        // Clearing the container disposes in-flight auth requests.
        if (mDisposable != null)
            mDisposable.clear();
    }

    /**
     * ApplySharedPref is the lint check that flags commit(). Both preference files are cleared
     * with commit, which writes to disk before it returns.
     */
    @SuppressLint("ApplySharedPref")
    public void clearAllData(Context context) {
        Context applicationContext = context.getApplicationContext();
        SharedPreferences xCloud_config = applicationContext.getSharedPreferences("xCloud_config", Context.MODE_PRIVATE);
        xCloud_config.edit().clear().commit();
        SharedPreferences ysp_rongCloud = applicationContext.getSharedPreferences("ysp_rongCloud", Context.MODE_PRIVATE);
        ysp_rongCloud.edit().clear().commit();
        // Also clears the preferences managed by YspSharePreUtil and the database, then deletes
        // the web folder inside the files directory.
        YspSharePreUtil.getInstance(applicationContext).clear();
        DBManager.getInstance().clear(applicationContext);
        File filesDir = applicationContext.getFilesDir();
        String path = new File(filesDir, "web").getPath();
        FileUtils.deletePathReal(path);
        // clear crosswalk
        String deleteCrossWalkPath = new File(filesDir.getParentFile(), "app_xwalkcore").getPath();
        // This folder sits beside files, in the app's data directory, and is removed with
        // deleteFileHoldPath rather than deletePathReal.
        FileUtils.deleteFileHoldPath(deleteCrossWalkPath);
        // 清理cookie
        CookieManager.getInstance().removeAllCookie();
    }

    /**
     * Created on the first getInstance call through class initialisation, which the JVM runs once
     * and under a lock.
     */
    private static final class XCloudSDKManagerHolder {
        private static final XCloudSDKManager instance = new XCloudSDKManager();
    }
}
