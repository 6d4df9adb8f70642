/*
 * Stores the signed-in account's data on the device and runs the network calls that a login needs.
 * A portal login writes its answer into one ObjectBox box per entity inside a single transaction,
 * and queryUserProfile reads all of them back together. Saved credentials are kept as one
 * encrypted row. The Manager, VCRM and RPA calls report failures with a toast on the activity they
 * are given. The VCRM and RPA calls turn network errors into empty results, so a caller's chain
 * goes on.
 */
package com.dravevo.redcore.viewmodel;

import android.app.Activity;
import android.app.Application;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.widget.Toast;

import com.valtaren.pt.PTUtils;
import com.valtaren.pt.crm.VCRMPublickey;
import com.lanbenia.logger.log.LoggerManager;
import com.dravevo.core.manager.XCloudSDKManager;
import com.dravevo.redcore.base.BaseRepository;
import com.dravevo.redcore.data.DeviceInfo;
import com.dravevo.redcore.data.Net;
import com.dravevo.redcore.data.RStorage;
import com.dravevo.redcore.entity.Company;
import com.dravevo.redcore.entity.DataAware;
import com.dravevo.redcore.entity.LoginInfo;
import com.dravevo.redcore.entity.MangerLogin;
import com.dravevo.redcore.entity.SSO;
import com.dravevo.redcore.entity.Strategy;
import com.dravevo.redcore.entity.Token;
import com.dravevo.redcore.entity.User;
import com.dravevo.redcore.entity.UserProfile;
import com.dravevo.redcore.entity.VCRMPermissionsBean;
import com.dravevo.redcore.tools.DeviceTool;
import com.dravevo.redcore.tools.EncTool;

import io.objectbox.Box;
import io.objectbox.BoxStore;
import io.reactivex.Flowable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import org.reactivestreams.Publisher;

@SuppressWarnings("all")
class LoginRepository extends BaseRepository {

    /**
     * Each box holds zero or one entity, because login and saveLoginInfo remove every row before
     * putting a new one. The queries rely on this, since ObjectBox findUnique throws when more
     * than one object matches.
     */
    private Box<LoginInfo> mLoginInfoBox;
    private Box<Token> mTokenBox;
    private Box<User> mUserBox;
    private Box<Company> mCompanyBox;
    private Box<Strategy> mStrategyBox;
    private Box<SSO> mSSOBox;
    private Box<DataAware> mDataAwareBox;
    /**
     * Collected once in the constructor and sent with every call to login.
     */
    private String mDeviceInfo = "";
    private BoxStore mBoxStore;
    /**
     * The new-device flag and phone number of this repository's last portal login; they are not
     * stored with the profile, so queryUserProfile adds them.
     */
    private boolean mIsNewDevice = false;
    private String mPhoneNumber;

    LoginRepository(Application application) {
        super(application);
        mDeviceInfo = new DeviceInfo().allInfo(mApplication.getApplicationContext());
        // Every box comes from the one store that RStorage holds, so a transaction on mBoxStore
        // covers all entities that login writes.
        mBoxStore = RStorage.getInstance().getBoxStore();
        mLoginInfoBox = mBoxStore.boxFor(LoginInfo.class);
        mTokenBox = mBoxStore.boxFor(Token.class);
        mUserBox = mBoxStore.boxFor(User.class);
        mCompanyBox = mBoxStore.boxFor(Company.class);
        mStrategyBox = mBoxStore.boxFor(Strategy.class);
        mSSOBox = mBoxStore.boxFor(SSO.class);
        mDataAwareBox = mBoxStore.boxFor(DataAware.class);
    }

    /**
     * Reads every entity within one transaction, so they all come from a single state of the
     * store. A missing entity is passed to UserProfile as null rather than failing. The
     * one-element array carries the result out of the lambda. The in-memory flags are copied
     * afterwards, so they stay false and null until login has succeeded on this instance.
     */
    UserProfile queryUserProfile() {
        final UserProfile[] userProfile = new UserProfile[1];
        mBoxStore.runInTx(() -> {
            User user = mUserBox.query().build().findUnique();
            Company company = mCompanyBox.query().build().findUnique();
            SSO sso = mSSOBox.query().build().findUnique();
            Strategy strategy = mStrategyBox.query().build().findUnique();
            Token token = queryToken();
            DataAware dataAware = mDataAwareBox.query().build().findUnique();
            userProfile[0] = new UserProfile(user, company, sso, strategy, token, dataAware);
        });
        userProfile[0].isNewDevice = mIsNewDevice;
        userProfile[0].phoneNumber = mPhoneNumber;
        return userProfile[0];
    }

    /**
     * Returns null when nothing was saved. Otherwise it returns a new LoginInfo whose password has
     * been decrypted with this device's ID, the same key saveLoginInfo encrypts with, so callers
     * get the plain password.
     */
    LoginInfo queryLoginInfo() {
        LoginInfo loginInfo = mLoginInfoBox.query().build().findUnique();
        if (loginInfo != null) {
            String deviceID = DeviceTool.getDevicesID(mApplication.getApplicationContext());
            loginInfo = new LoginInfo(loginInfo.userName, EncTool.decrypt(deviceID, loginInfo.password));
        }
        return loginInfo;
    }

    private Token queryToken() {
        return mTokenBox.query().build().findUnique();
    }

    /**
     * Public entry for the Manager login. subscribeOn moves the subscription to Net.login onto the
     * io scheduler.
     */
    Flowable<MangerLogin> userLogin(Activity activity) {
        return userLogin(activity, false)
                .subscribeOn(Schedulers.io());
    }

    private Flowable<MangerLogin> userLogin(final Activity activity, boolean needCheck) {
        // Captured when the Flowable is built, so the logged duration counts from the call to
        // userLogin, not from subscription.
        long startTime = System.currentTimeMillis();
        return Net.login()
                .doOnError(new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // The toast has to be shown on the main thread, while the error may arrive
                        // on an io thread. The error itself still reaches the subscriber, because
                        // doOnError does not consume it.
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(activity,"登录Manager失败",Toast.LENGTH_SHORT).show();
                            }
                        });
                        LoggerManager.get().lDownloadRuntimePkg("test", "Manager", "Manager登录", System.currentTimeMillis(), System.currentTimeMillis() - startTime, "error", "登录接口异常" + throwable.getMessage());
                    }
                });
    }


    /**
     * Portal login: the profile it answers replaces the stored one box by box in one transaction,
     * and its token goes to the network layer.
     */
    Flowable<UserProfile> login(String userName, String password) {
        // The map runs only after the network call has emitted a profile, so on error nothing
        // stored is touched.
        return Net.login(userName, password, mDeviceInfo)
                .map(profile -> {
                    // Every box is cleared even when the new entity is null, so a part missing
                    // from the response removes the old data instead of leaving a stale copy.
                    mBoxStore.runInTx(() -> {
                        replace(mUserBox, profile.user);
                        replace(mCompanyBox, profile.company);
                        replace(mSSOBox, profile.sso);
                        replace(mStrategyBox, profile.strategy);
                        replace(mTokenBox, profile.token);
                        replace(mDataAwareBox, profile.dataAware);
                    });
                    // A profile without a user resets the token with an empty user ID. In the same
                    // way, a missing company gives the SDK an empty company ID.
                    Net.resetToken(profile.token, profile.user != null ? profile.user.userID : "");
                    XCloudSDKManager.getInstance().setEntityProfile(mApplication, profile.company != null ? profile.company.companyId : "");
                    mIsNewDevice = profile.isNewDevice;
                    mPhoneNumber = profile.phoneNumber;
                    return profile;
                });
    }

    /**
     * Removes all rows before the put, which keeps the box at zero or one entity. A null entity
     * simply leaves the box empty.
     */
    private static <T> void replace(Box<T> box, T entity) {
        box.removeAll();
        if (entity != null) {
            box.put(entity);
        }
    }

    /**
     * Only code 200 uses the body's flag as the stored permission. Any other code, and any error,
     * stores false and shows a toast.
     */
    public Flowable<VCRMPermissionsBean> vcrmPermissions(final Activity activity, String userId) {
        return Net.getVcrmPermissions(userId)
                .map(new Function<VCRMPermissionsBean, VCRMPermissionsBean>() {
                    @Override
                    public VCRMPermissionsBean apply(VCRMPermissionsBean bean) throws Exception {
                        if (bean.getCode() == 200) {
                            // Stored on the current thread here, while the false value in the
                            // other branches is stored later on the UI thread.
                            PTUtils.setVcrmPermissions(mApplication, bean.isBody());
                        } else {
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    PTUtils.setVcrmPermissions(mApplication, false);
                                    Toast.makeText(activity,"获取VCRM权限接口失败",Toast.LENGTH_SHORT).show();
                                }
                            });
                        }
                        return bean;
                    }
                })
                .onErrorResumeNext(new Function<Throwable, Publisher<? extends VCRMPermissionsBean>>() {
                    @Override
                    public Publisher<? extends VCRMPermissionsBean> apply(Throwable throwable) throws Exception {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                PTUtils.setVcrmPermissions(mApplication, false);
                                Toast.makeText(activity,"获取VCRM权限接口失败",Toast.LENGTH_SHORT).show();
                            }
                        });
                        // Resuming with a default bean stops a failed call from ending the
                        // subscriber's chain.
                        return Flowable.just(new VCRMPermissionsBean());
                    }
                });
    }

    /**
     * A null or empty body counts as failure: the stored key is set to an empty string and a toast
     * is shown. A network error does the same and resumes with an empty VCRMPublickey.
     */
    public Flowable<VCRMPublickey> getVcrmPublicKey(final Activity activity) {
        return Net.getVcrmKey()
                .map(new Function<VCRMPublickey, VCRMPublickey>() {
                    @Override
                    public VCRMPublickey apply(VCRMPublickey publickey) throws Exception {
                        String key = publickey.getBody();
                        if (!TextUtils.isEmpty(key)) {
                            PTUtils.setVcrmPublicKey(mApplication, key);
                        } else {
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    PTUtils.setVcrmPublicKey(mApplication, "");
                                    Toast.makeText(activity,"获取VCRM publicKey失败",Toast.LENGTH_SHORT).show();
                                }
                            });
                        }
                        return publickey;
                    }
                })
                .onErrorResumeNext(new Function<Throwable, Publisher<? extends VCRMPublickey>>() {
                    @Override
                    public Publisher<? extends VCRMPublickey> apply(Throwable throwable) throws Exception {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                PTUtils.setVcrmPublicKey(mApplication, "");
                                Toast.makeText(activity,"获取VCRM publicKey失败",Toast.LENGTH_SHORT).show();
                            }
                        });
                        return Flowable.just(new VCRMPublickey());
                    }
                });
    }

    /**
     * Works like getVcrmPublicKey, but the key comes from Net.getRpaPublickey and is stored
     * through setRpaPublicKey.
     */
    public Flowable<VCRMPublickey> getRpaPublicKey(final Activity activity) {
        return Net.getRpaPublickey()
                .map(new Function<VCRMPublickey, VCRMPublickey>() {
                    @Override
                    public VCRMPublickey apply(VCRMPublickey publickey) throws Exception {
                        String key = publickey.getBody();
                        if (!TextUtils.isEmpty(key)) {
                            PTUtils.setRpaPublicKey(mApplication, key);
                        } else {
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    PTUtils.setRpaPublicKey(mApplication, "");
                                    Toast.makeText(activity,"获取RPA publicKey失败",Toast.LENGTH_SHORT).show();
                                }
                            });
                        }
                        return publickey;
                    }
                })
                .onErrorResumeNext(new Function<Throwable, Publisher<? extends VCRMPublickey>>() {
                    @Override
                    public Publisher<? extends VCRMPublickey> apply(Throwable throwable) throws Exception {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                PTUtils.setRpaPublicKey(mApplication, "");
                                Toast.makeText(activity,"获取RPA publicKey失败",Toast.LENGTH_SHORT).show();
                            }
                        });
                        return Flowable.just(new VCRMPublickey());
                    }
                });
    }

    /**
     * Encrypts the password with the device ID as the key and replaces any earlier saved login, so
     * at most one account is remembered. queryLoginInfo reverses this with the same ID.
     */
    public void saveLoginInfo(String userName, String password) {
        String encodePwd;
        String deviceID = DeviceTool.getDevicesID(mApplication.getApplicationContext());
        encodePwd = EncTool.encrypt(deviceID, password);

        LoginInfo loginInfo = new LoginInfo(userName, encodePwd);
        mLoginInfoBox.removeAll();
        mLoginInfoBox.put(loginInfo);
    }

    protected void setAuthLogin(boolean isAuthLogin) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(mApplication);
        // commit writes synchronously, so a read made right afterwards sees the new value.
        preferences.edit().putBoolean("SP_CLIENT_IS_AUTH_LOGIN", isAuthLogin).commit();
    }

    protected boolean getAuthLogin() {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(mApplication);
        // Defaults to true when the flag has never been written.
        return preferences.getBoolean("SP_CLIENT_IS_AUTH_LOGIN", true);
    }
}
