/*
 * Handles IM login and related settings. LoginIM posts credentials to a Retrofit endpoint. If the
 * reply carries an object, it saves the IM username and logs into the IM SDK with the returned
 * accid and token, and the resulting Flowable emits true or false. The volatile isLogin flag is
 * set from outside through setIMStatus and read by startUserInfo and isIMLoginSucess. Default
 * preferences hold the IM username and the notification flag. The remaining helpers clear chat
 * history, toggle push notifications and create the contacts and session fragments.
 */
package com.dravevo.redcore.tools;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.widget.Toast;

import com.valtaren.pt.Net;
import com.netease.nim.avchatkit.teamavchat.holder.MyUserInfo;
import com.netease.nim.uikit.api.NimUIKit;
import com.netease.nim.uikit.business.team.activity.PeopleInfoActivity;
import com.netease.nim.uikit.business.team.bean.PeopleInfoBean;
import com.netease.nim.uikit.common.ui.dialog.EasyAlertDialogHelper;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.auth.AuthService;
import com.netease.nimlib.sdk.auth.LoginInfo;
import com.netease.nimlib.sdk.lucene.LuceneService;
import com.netease.nimlib.sdk.mixpush.MixPushService;
import com.netease.nimlib.sdk.msg.MsgService;
import com.lanbenia.logger.log.LoggerManager;
import com.tallatix.im.DemoCache;
import com.tallatix.im.config.preference.Preferences;
import com.tallatix.im.main.fragment.TXLFragment;
import com.dravevo.redcore.R;
import com.dravevo.redcore.ui.fragment.SessionFragment;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

/**
 * IM初始化相关
 * 存储用户名
 * 判断是否初始化完成
 */
public class IMUtils {

    private static final String IM_USER_NAME = "IM_USER_NAME";
    /**
     * Volatile because setIMStatus writes it while isIMLoginSucess polls it on an io thread.
     */
    private static  volatile   boolean isLogin=false;
    private static final String IM_MESSAGE_NOTIFY = "IM_MESSAGE_NOTIFY";
    public static void clearLast(){
        NIMClient.getService(AuthService.class).logout();
    }
    /**
     * Only the scheme and authority of the parsed URI are kept. The leading slash in the IMLogin
     * path makes Retrofit resolve it from the host root.
     */
    public static Flowable<Boolean> LoginIM(Application application, String userName, String password) {
        Uri apiURI = Uri.parse("http://im.example/im/");
        String baseUrl = apiURI.getScheme() + "://" + apiURI.getAuthority();
        OkHttpClient okHttpClient = Net.getClient();
        Retrofit.Builder retrofitBuilder =
                new Retrofit.Builder()
                        .baseUrl(baseUrl)
                        .client(okHttpClient)
                        .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                        .addConverterFactory(GsonConverterFactory.create());
        // Used to log how many milliseconds passed from the request to the reply.
        final long begin = System.currentTimeMillis();
        return retrofitBuilder.build().create(IMLogin.class)
                .login(userName, password)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .flatMap(
                peopleInfoBean -> {
                    // A null object means no IM account: the failure is logged, a toast is shown
                    // and false is emitted without an SDK login.
                    if (peopleInfoBean.getObj() == null) {
                        LoggerManager.get().lLoginIM(userName,"IM","IHR登录",System.currentTimeMillis(),System.currentTimeMillis()-begin,"info","IM登陆失败");
                        ToastTool.show(application, "您的IM账号暂未开通,暂时无法使用通讯等功能,请次日再尝试！");
                        return Flowable.just(false);
                    }
                    LoggerManager.get().lLoginIM(userName,"IM","IHR登录",System.currentTimeMillis(), System.currentTimeMillis()-begin,"info","IM登陆成功");
                    // The reply's list must be non-empty, because its first entry supplies the
                    // username.
                    saveIMUsername(application,peopleInfoBean.getObj().getList().get(0).getTlusername());
                    MyUserInfo.saveUserName(application,peopleInfoBean.getObj().getAccid(),peopleInfoBean.getObj().getList().get(0).getTlusername());
                    // flatMap runs after observeOn(main), so the SDK login starts on the main
                    // thread.
                    return login(application, peopleInfoBean.getObj().getAccid(), peopleInfoBean.getObj().getToken());
                }
        );
    }

    public interface IMLogin {
        @FormUrlEncoded
        @POST("/putian-IM/tl/api/create")
        Flowable<PeopleInfoBean> login(@Field("username") String username, @Field("password") String password);
    }
    /**
     * commit writes synchronously, so the name can be read straight away.
     */
    public static void saveIMUsername(Application ctx, String name){
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(ctx);
        sp.edit().putString(IM_USER_NAME,name).commit();
    }
    public static String getIMUserName(Application ctx) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(ctx);
        return sp.getString(IM_USER_NAME,"");
    }
    public static void setIMStatus(boolean status){
        isLogin=status;
    }
    public static boolean getIMStatus(){
        return isLogin;
    }
    /**
     * Turns the SDK callback into a Flowable that emits one true or false per callback and never
     * completes. On success the account is cached and the account and token are saved to
     * preferences.
     */
    private static Flowable<Boolean> login(Application application,final String account, final String token) {
        return Flowable.create(emitter -> NimUIKit.login(new LoginInfo(account, token), new RequestCallback<LoginInfo>() {
            @Override
            public void onSuccess(LoginInfo param) {
                DemoCache.setAccount(account);
                Preferences.saveUserAccount(account);
                Preferences.saveUserToken(token);
                emitter.onNext(true);
            }
            @Override
            public void onFailed(int code) {
                // Codes 302 and 404 get the wrong-credentials message; every other failure code
                // gets a generic failure toast.
                if (code == 302 || code == 404) {
                    ToastTool.show(application, "账号或密码错误");
                } else {
                    ToastTool.show(application, "登录失败");
                }
                emitter.onNext(false);
            }

            @Override
            public void onException(Throwable exception) {
                ToastTool.show(application, exception.getMessage());
                emitter.onNext(false);
            }
        }), BackpressureStrategy.BUFFER);
    }
    /**
     * 清空聊天记录
     */
    public static void clearIMData(final Context context) {
        // OK clears both the message database and the message-search cache; Cancel does nothing.
        EasyAlertDialogHelper.createOkCancelDiolag(context, null, "确定要清空吗？", true,
                new EasyAlertDialogHelper.OnDialogActionListener() {

                    @Override
                    public void doOkAction() {
                        // 清空消息历史
                        NIMClient.getService(MsgService.class).clearMsgDatabase(true);

                        // 清空消息搜索历史
                        NIMClient.getService(LuceneService.class).clearCache();
                    }

                    @Override
                    public void doCancelAction() {
                    }
                }).show();
    }


    public static void setMessageNotifyStatus( Application application,boolean status){
        PreferenceManager.getDefaultSharedPreferences(application).edit().putBoolean(IM_MESSAGE_NOTIFY,status).commit();
    }
    /**
     * Defaults to true when the flag has never been saved.
     */
    public static boolean getMessageNotifyStatus(Application application) {
        return PreferenceManager.getDefaultSharedPreferences(application).getBoolean(IM_MESSAGE_NOTIFY,true);
    }
    /**
     * Only switches push in the SDK and does not save the flag, which setMessageNotifyStatus
     * stores separately. Code 416 shows "too frequent", code 2 shows nothing, other codes show the
     * failure text, and exceptions are ignored.
     */
    public static void setMessageNotify(final Context context, final boolean checkState) {
        // 设置新消息通知
        NIMClient.getService(MixPushService.class).enable(checkState).setCallback(new RequestCallback<Void>() {
            @Override
            public void onSuccess(Void param) {
                Toast.makeText(context, R.string.user_info_update_success, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFailed(int code) {
                if (code == 416) {
                    Toast.makeText(context, R.string.operation_too_frequent, Toast.LENGTH_SHORT).show();
                } else if(code == 2){

                }else {
                    Toast.makeText(context, R.string.user_info_update_failed, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onException(Throwable exception) {
            }
        });
    }

    /**
     * Gives "" when the cached account is null or empty.
     */
    public static String getAccount(){
        DemoCache.getAccount();
        return  TextUtils.isEmpty(DemoCache.getAccount())?"":DemoCache.getAccount();
    }

    /**
     * Prefers the SDK account and falls back to the saved IM username when the account is empty.
     */
    public static String getID(Application application){
        getIMUserName(application);
        getAccount();
        if(TextUtils.isEmpty(getAccount())){
            return getIMUserName(application);
        }else{
            return getAccount();
        }
    }

    /**
     * When not logged in it still opens the activity after the toast, and passes "" as the account
     * if none is cached.
     */
    public static void startUserInfo(Fragment fragment, int requestCode){
        if(!getIMStatus()){
            ToastTool.show(fragment.getContext(),"正在初始化");
        }
        Intent intent=new Intent(fragment.getContext(), PeopleInfoActivity.class);
        intent.putExtra("isTeam",0);
        intent.putExtra("account",TextUtils.isEmpty(DemoCache.getAccount())?"":DemoCache.getAccount());
        fragment.startActivityForResult(intent,requestCode);
    }

    /**
     * Checks the flag, then sleeps one second, up to five times on an io thread, and emits true
     * either way. A flag set at 2.3 s ends the wait at about 3 s; a flag never set ends it after
     * about 5 s. The value does not show whether login finished.
     */
    public static Flowable<Boolean> isIMLoginSucess(){
       return Flowable.just(1).flatMap(integer -> {
            long begin=System.currentTimeMillis();
            int i=0;
            while (!getIMStatus()){
                Thread.sleep(1000);
                i++;
                if(i==5) {
                    return Flowable.just(true);
                }
            }
            return Flowable.just(true);
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Both factories return a new fragment on each call.
     */
    public static Fragment makeContactsFragment() {
        return new TXLFragment();
    }

    public static Fragment makeIMFragment() {
        return new SessionFragment();
    }
}
