/*
 * Runs the login flows that a screen subscribes to and reports progress through mLoadingProcessor.
 * Manual and automatic login both chain the same steps: the Manager login, then the IHR login,
 * then the portal login that stores the profile, then saving the credentials and fetching the VCRM
 * permissions and public key, before mapping the result to true. Manual login first clears data
 * when the account changes and rebuilds the network clients; automatic login starts from the saved
 * credentials. Stored data is read back through the LoginRepository.
 */
package com.dravevo.redcore.viewmodel;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Application;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.valtaren.pt.MangerConfig;
import com.valtaren.pt.PTUtils;
import com.valtaren.pt.crm.VCRMPublickey;
import com.valtaren.pt.ihr.IHRRepository;
import com.lanbenia.logger.log.LoggerManager;
import com.dravevo.core.manager.XCloudSDKManager;
import com.dravevo.core.net.SDKNet;
import com.dravevo.redcore.R;
import com.dravevo.redcore.base.BaseViewModel;
import com.dravevo.redcore.data.Net;
import com.dravevo.redcore.entity.LoginInfo;
import com.dravevo.redcore.entity.LoginInit;
import com.dravevo.redcore.entity.MangerLogin;
import com.dravevo.redcore.entity.UserProfile;
import com.dravevo.redcore.entity.VCRMPermissionsBean;
import com.dravevo.redcore.tools.AppExitTool;
import com.dravevo.redcore.tools.IMUtils;

import io.reactivex.Flowable;
import io.reactivex.annotations.NonNull;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;

import org.reactivestreams.Subscription;

@SuppressLint("ApplySharedPref")
public class LoginViewModel extends BaseViewModel{

    /**
     * Each view model creates its own LoginRepository, so the new-device flag and phone number
     * kept in memory belong to this instance.
     */
    private LoginRepository mLoginRepository;
    private IHRRepository  iHRRepository;

    public LoginViewModel(@NonNull Application application) {
        super(application);
        mLoginRepository = new LoginRepository(application);
        iHRRepository = new IHRRepository(application);

    }

    /**
     * Built on just(0) so the reads happen at subscription, not when this method is called.
     * Tourist mode defaults to false when it was never set.
     */
    public Flowable<LoginInit> getLoginInit(){
        return Flowable
                .just(0)
                .map(new Function<Integer, LoginInit>() {
                    @Override
                    public LoginInit apply(Integer o) throws Exception {
                        LoginInfo loginInfo = mLoginRepository.queryLoginInfo();
                        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(mApplication);
                        boolean isTouristMode = sp.getBoolean("SP_TOURIST_PATTERN", false);
                        return new LoginInit(loginInfo, isTouristMode);
                    }
                });
    }


    public LoginInfo queryLoginInfo() {
        return mLoginRepository.queryLoginInfo();
    }

    /**
     * Order matters: user data is cleared when the account switches, then Manager login supplies
     * the token for the IHR login, then the portal login stores the profile, and only after both
     * succeed are the credentials saved and the VCRM permissions and key fetched. A failure in the Manager or IHR step ends the chain, while
     * the VCRM steps never fail it.
     */
    public Flowable<Boolean> login(Activity activity,String userName, String password) {

        final long startTime = System.currentTimeMillis();
        LoggerManager.get().init(mApplication, userName, startTime);

        // The account check runs first, at subscription and on the subscribing thread, before any
        // network work starts.
        return isNeedClearAppData(userName)
                .flatMap(new Function<Boolean, Flowable<MangerLogin>>() {
                    @Override
                    public Flowable<MangerLogin> apply(Boolean needClear) throws Exception {
                        // An empty user name or password fails the chain with the
                        // R.string.cfg_error message, and every network call is skipped.
                        if (!TextUtils.isEmpty(userName) && !TextUtils.isEmpty(password)) {
                            try {
                                // A failure here is only printed, so it cannot stop the login.
                                IMUtils.clearLast();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            AppExitTool.isClearPtUserData(mApplication, userName);
                            // The network layers, the app's and the web container SDK's, are
                            // re-created on each attempt so they pick up the current server URL,
                            // and the old token is dropped before the new login.
                            Net.init(mApplication, getBaseURL());
                            XCloudSDKManager.getInstance().configServer(mApplication, getBaseURL(), "");
                            SDKNet.instance().destroy();
                            SDKNet.instance().init();
                            Net.resetToken(null);//清空token

                            return mLoginRepository.userLogin(activity);
                        } else {
                            return Flowable.error(new RuntimeException(mApplication.getString(R.string.cfg_error)));
                        }
                    }
                })
                .flatMap(login -> {
                    // A Manager reply without a body is turned into an error, so LoginIHR is never
                    // reached without a token being set.
                    if(login.getBody()==null){
                        return Flowable.error(new Throwable("Manger登录失败"));
                    }
                    MangerLogin.BodyBean body = login.getBody();
                    String token = body.getToken();
                    MangerConfig.getInstance().setToken(token);
                    return iHRRepository.LoginIHR(activity,userName,password);
                })
                .flatMap(ihrBean -> mLoginRepository.login(userName, password))
                .flatMap(ihrBean -> {
                    // Runs only after the portal login has succeeded. The last user, the encrypted
                    // credentials and the end of tourist mode are recorded here, with commit so
                    // the flag is written before the VCRM calls. At this step the value is the
                    // portal UserProfile; the user ID is taken from PTUtils.
                    AppExitTool.setLastUser(mApplication, userName);
                    mLoginRepository.saveLoginInfo(userName, password);
                    SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(mApplication);
                    sp.edit().putBoolean("SP_TOURIST_PATTERN", false).commit();
                    return mLoginRepository.vcrmPermissions(activity,PTUtils.getUserId(mApplication));
                })
                .flatMap(new Function<VCRMPermissionsBean, Flowable<VCRMPublickey>>() {
                    @Override
                    public Flowable<VCRMPublickey> apply(@NonNull VCRMPermissionsBean vcrmPermissionsBean) throws Exception {
                        return mLoginRepository.getVcrmPublicKey(activity);
                    }
                })
                .map(new Function<VCRMPublickey, Boolean>() {
                    @Override
                    public Boolean apply(@NonNull VCRMPublickey vcrmPublickey) throws Exception {
                        return true;
                    }
                })
                .doOnSubscribe(new Consumer<Subscription>() {
                    @Override
                    public void accept(@NonNull Subscription subscription) throws Exception {
                        mLoadingProcessor.onNext(true);
                    }
                })
                .doOnError(new Consumer<Throwable>() {
                    @Override
                    public void accept(@NonNull Throwable throwable) throws Exception {
                        mLoadingProcessor.onNext(false);
                    }
                })
                .doOnNext(new Consumer<Boolean>() {
                    @Override
                    public void accept(@NonNull Boolean aBoolean) throws Exception {
                        mLoadingProcessor.onNext(false);
                    }
                });
    }

    /**
     * Compares the typed user name with the saved one. If a saved login exists and differs, for
     * example saved userA and typed userB, user data is cleared through AppExitTool.clearUserData
     * and its result is passed on. Otherwise the result is false, which includes the case where no
     * login was ever saved.
     */
    private Flowable<Boolean> isNeedClearAppData(final String userName) {
        return getLoginInit()
                .flatMap(new Function<LoginInit, Flowable<Boolean>>() {
                    @Override
                    public Flowable<Boolean> apply(@NonNull LoginInit result) throws Exception {
                        if (result != null && result.loginInfo != null && (!userName.equals(result.loginInfo.userName))) {
                            // 切换账户了, 清除用户数据
                            return AppExitTool.clearUserData(mApplication);
                        }
                        return Flowable.just(false);
                    }
                });
    }

    /**
     * Returns the stored server URL. The built-in default is used both when the key is absent and
     * when it holds an empty string.
     */
    private String getBaseURL() {
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(mApplication);
            String baseServerUrl = preferences.getString("SP_SERVER_URL", "http://server.example");
            if (!TextUtils.isEmpty(baseServerUrl))
                return baseServerUrl;
        return "http://server.example";
    }
      /**
       * Runs the same chain as login, using the saved credentials; queryLoginInfo returns them
       * with the password already decrypted. It skips the account check, the rebuild of the
       * network clients and the tourist flag. It also logs success or failure with the time
       * elapsed since the call.
       */
      public Flowable<Boolean> autoLogin(Activity activity) {
        String userName = "";
        String password = "";

        final long startTime = System.currentTimeMillis();
        LoginInfo info = mLoginRepository.queryLoginInfo();
        if (info != null) {
            userName = info.userName;
            password = info.password;
        }
        LoggerManager.get().init(mApplication, userName, startTime);
        // Without a saved name and password, the returned Flowable errors at once with an empty
        // message. No loading state is signalled, because doOnSubscribe is attached only to the
        // chain below.
        if (TextUtils.isEmpty(userName) || TextUtils.isEmpty(password))
        {
            return Flowable.error(new RuntimeException(""));
        }
        final String finalUserName = userName;
        final String finalPassword = password;
        // just(1) defers the Manager login until subscription time.
        return Flowable.just(1)
                .flatMap(integer -> mLoginRepository.userLogin(activity))
                .flatMap(login -> {
                    MangerLogin.BodyBean body = login.getBody();
                    if (body == null) {
                        return Flowable.error(new Throwable("Manger登录失败"));
                    }
                    String token = body.getToken();
                    MangerConfig.getInstance().setToken(token);
                    return iHRRepository.LoginIHR(activity, finalUserName, finalPassword);
                })
                .flatMap(ihrBean -> mLoginRepository.login(finalUserName, finalPassword))
                .flatMap(ihrBean -> {
                    // Saving again re-encrypts the same credentials under the current device ID
                    // and rewrites the single stored row.
                    mLoginRepository.saveLoginInfo(finalUserName, finalPassword);
                    return mLoginRepository.vcrmPermissions(activity, PTUtils.getUserId(mApplication));
                })
                .flatMap(new Function<VCRMPermissionsBean, Flowable<VCRMPublickey>>() {
                    @Override
                    public Flowable<VCRMPublickey> apply(@NonNull VCRMPermissionsBean vcrmPermissionsBean) throws Exception {
                        return mLoginRepository.getVcrmPublicKey(activity);
                    }
                })
                .map(new Function<VCRMPublickey, Boolean>() {
                    @Override
                    public Boolean apply(@NonNull VCRMPublickey vcrmPublickey) throws Exception {
                        return true;
                    }
                })
                .doOnError(new Consumer<Throwable>() {
                    @Override
                    public void accept(@NonNull Throwable throwable) throws Exception {
                        mLoadingProcessor.onNext(false);
                        // The duration counts from the call to autoLogin, including any time
                        // before subscription.
                        LoggerManager.get().lDownloadRuntimePkg(finalUserName, "IHR", "IHR自动登录", System.currentTimeMillis(), System.currentTimeMillis() - startTime, "error","登录失败" + throwable.getMessage());
                    }
                })
                .doOnSubscribe(new Consumer<Subscription>() {
                    @Override
                    public void accept(@NonNull Subscription subscription) throws Exception {
                        mLoadingProcessor.onNext(true);
                    }
                })
                .doOnNext(new Consumer<Boolean>() {
                    @Override
                    public void accept(@NonNull Boolean aBoolean) throws Exception {
                        mLoadingProcessor.onNext(false);
                        LoggerManager.get().lDownloadRuntimePkg(finalUserName, "IHR", "IHR自动登录", System.currentTimeMillis(), System.currentTimeMillis() - startTime, "info","登录成功");
                    }
                });

    }

    // 多因素登录
    public Flowable<UserProfile> multiFactorLogin() {
        // Does no network work: it emits the profile read from storage, and errors only if
        // queryUserProfile returns null.
        return Flowable
                .just(1)
                .flatMap(new Function<Integer, Flowable<UserProfile>>() {
                    @Override
                    public Flowable<UserProfile> apply(Integer integer) throws Exception {
                        UserProfile profile = mLoginRepository.queryUserProfile();
                        if (profile == null) {
                            return Flowable.error(new RuntimeException("用户数据获取失败"));
                        } else {
                            return Flowable.just(profile);
                        }
                    }
                });

    }

    /**
     * Delegates to the repository, which keeps the flag in the default shared preferences.
     */
    public void setAuthLogin(boolean isAuthLogin) {
        mLoginRepository.setAuthLogin(isAuthLogin);
    }

    public boolean getAuthLogin() {
        return mLoginRepository.getAuthLogin();
    }
}
