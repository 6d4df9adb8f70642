/*
 * Handles logout and forced re-login. clearUserData wipes cookies, WebView and Glide caches,
 * ObjectBox tables, local folders, SDK data, VPN and gesture state inside a Flowable. The exit
 * helpers run that work on the io scheduler behind a non-cancelable loading dialog, then switch to
 * the main thread to open LoginActivity. clearSharePreferenceData empties the default
 * SharedPreferences but carries a few values across the wipe. The last-user helpers store the
 * previous account name so that isClearPtUserData can drop PT data when a different account logs
 * in.
 */
package com.dravevo.redcore.tools;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.afollestad.materialdialogs.MaterialDialog;
import com.valtaren.pt.PTUtils;
import com.lanbenia.logger.log.LoggerManager;
import com.dravevo.core.manager.XCloudSDKManager;
import com.dravevo.redcore.R;
import com.dravevo.redcore.common.ConfigManager;
import com.dravevo.redcore.common.GlideApp;
import com.dravevo.redcore.common.RxBus;
import com.dravevo.redcore.data.RStorage;
import com.dravevo.redcore.entity.Company;
import com.dravevo.redcore.entity.DataAware;
import com.dravevo.redcore.entity.Event;
import com.dravevo.redcore.entity.LoginInfo;
import com.dravevo.redcore.entity.SSO;
import com.dravevo.redcore.entity.SWAData;
import com.dravevo.redcore.entity.Strategy;
import com.dravevo.redcore.entity.Token;
import com.dravevo.redcore.entity.User;
import com.dravevo.redcore.lib.net.ApiException;
import com.dravevo.redcore.lock.pattern.Utils;
import com.dravevo.redcore.ui.activity.GestureVerifyActivity;
import com.dravevo.redcore.ui.activity.LoginActivity;
import com.dravevo.redcore.ui.dialog.LoadingDialog;

import io.objectbox.BoxStore;
import io.reactivex.Flowable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;

public class AppExitTool {

    /**
     * This key in the default SharedPreferences holds the user name stored by setLastUser.
     */
    private static final String LASTUSER = "PT_LAST_USER";

    public static Flowable<Boolean> clearUserData(Context context) {

        // The work sits inside map, so nothing runs until the Flowable is subscribed, and any
        // exception thrown here reaches the subscriber's error callback; callers pick the thread
        // with subscribeOn, which matters because Glide's clearDiskCache must not run on the main
        // thread.
        return Flowable.just(context).map(mcontext -> {
            ConfigManager.getInstance().destroy();
            BrowserTool.removeCookie(mcontext);
            BrowserTool.clearWebViewCache();

            BoxStore boxStore = RStorage.getInstance().getBoxStore();
            // The user name is read before the LoginInfo table is emptied so it can be kept as the
            // last user; findUnique yields null when the table has no row.
            LoginInfo loginInfo = boxStore.boxFor(LoginInfo.class).query().build().findUnique();
            String userName = loginInfo != null ? loginInfo.userName : "";
            boxStore.boxFor(LoginInfo.class).removeAll();
            boxStore.boxFor(Company.class).removeAll();
            boxStore.boxFor(User.class).removeAll();
            boxStore.boxFor(Strategy.class).removeAll();
            boxStore.boxFor(SSO.class).removeAll();
            boxStore.boxFor(DataAware.class).removeAll();
            //clear token
            boxStore.boxFor(Token.class).removeAll();
            // for Glide
            GlideApp.get(mcontext.getApplicationContext()).clearDiskCache();
            //清空redCache
            FileTool.deleteFile(new File(mcontext.getFilesDir(), "redCache"));
            // app_webview sits beside the files directory in the app's data folder, so it is
            // reached through the parent of getFilesDir.
            File parentFile = mcontext.getFilesDir().getParentFile();
            //清空webview缓存
            FileTool.deleteFile(new File(parentFile, "app_webview"));
            //清空缓存文件夹
            FileTool.deleteFile(mcontext.getCacheDir());
            //清空web目录
            FileTool.deleteFile(new File(mcontext.getFilesDir(), "web"));
            //清空SDK数据
            XCloudSDKManager.getInstance().clearAllData(mcontext);
            //清除share prefernence数据
            clearSharePreferenceData(mcontext, userName);
            //注销VPN
            VpnHelper.logout();
            //删除VPN信息
            VpnHelper.clearVpnInfo(mcontext);
            //清空手势数据
            GestureVerifyActivity.clearGestureStatus();
            // Emits a single true once all the steps above have run; the value only signals
            // completion.
            return true;
        });
    }

    /**
     * The dialog is shown before subscribing and dismissed in both callbacks, so it closes on
     * success and on failure; the returned Disposable lets the caller stop the clearing.
     */
    public static Disposable confirmExit(Context context) {
        LoadingDialog workingDislog = new LoadingDialog(context);
        workingDislog.setMessage(R.string.clearing_local_data);
        workingDislog.setCanceledOnTouchOutside(false);
        workingDislog.setCancelable(false);
        workingDislog.show();
        return AppExitTool.clearUserData(context).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(result -> {
                    workingDislog.dismiss();
                    long startTimeMillis=System.currentTimeMillis();
                    //退出log
                    LoggerManager
                            .get()
                            .lDownloadRuntimePkg("","退出", "退出APP",System.currentTimeMillis(),System.currentTimeMillis()-startTimeMillis,"info","退出成功");
                    // ActivityFinish is posted on RxBus before the login screen starts, so screens
                    // subscribed to that event can close themselves.
                    RxBus.getDefault().post(new Event.ActivityFinish());
                    context.startActivity(new LoginActivity.LoginIntentBuilder(context).getIntent());
                }, error -> {
                    workingDislog.dismiss();
                    long startTimeMillis=System.currentTimeMillis();
                    //退出log
                    LoggerManager
                            .get()
                            .lDownloadRuntimePkg("","退出", "退出APP",System.currentTimeMillis(),System.currentTimeMillis()-startTimeMillis,"error","退出失败"+error.getMessage());
                    // On failure no screen is closed; the toast appends the exception message to
                    // the localized exit-error text.
                    ToastTool.show(context, context.getResources().getString(R.string.safe_exit_exception) + error.getMessage());
                });
    }

    /**
     * 接口异常时关闭所有页面并返回登录页，部分错误码需先清除本地数据
     *
     * @param context
     * @param apiException
     */
    public static void finishAllPage2Login(Context context, ApiException apiException) {
        // These four error codes trigger a full local wipe before the login screen opens; any
        // other code goes straight to login and keeps local data.
        switch (apiException.mErrorCode) {
            case "E3001":
            case "E3004":
            case "E4001":
            case "E4002":
                LoadingDialog workingDislog = new LoadingDialog(context);
                workingDislog.setMessage(R.string.clearing_local_data);
                workingDislog.setCanceledOnTouchOutside(false);
                workingDislog.setCancelable(false);
                workingDislog.show();
                clearUserData(context).subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread()).subscribe(result -> {
                            workingDislog.dismiss();
                            RxBus.getDefault().post(new Event.ActivityFinish());
                            // The ApiException is passed on to LoginActivity here, unlike in
                            // confirmExit, so the login screen receives the error that caused the
                            // logout.
                            context.startActivity(new LoginActivity.LoginIntentBuilder(context).setApiException(apiException).getIntent());
                        }, error -> {
                            workingDislog.dismiss();
                            ToastTool.show(context, context.getResources().getString(R.string.safe_exit_exception) + error.getMessage());
                        });
                break;
            default:
                RxBus.getDefault().post(new Event.ActivityFinish());
                context.startActivity(new LoginActivity.LoginIntentBuilder(context).setApiException(apiException).getIntent());
                break;
        }
    }

    /**
     * 手势输入错误过多
     *
     * @param context
     */
    public static void gestureErr2Much(Context context) {
        // The dialog cannot be dismissed with back or an outside touch, so re-login is the only
        // way out.
        new MaterialDialog.Builder(context)
                .content(R.string.unavailable_login)
                .positiveText(R.string.relogin)
                .cancelable(false)
                .canceledOnTouchOutside(false)
                .onPositive((dialog, which) -> {
                    AppExitTool.clearDataFinishPage2Login(context);
                })
                .show();
    }

    /**
     * 切换登录方式提示
     *
     * @param context
     */
    public static void switchLoginMethod(Context context, String message) {
        // Unlike gestureErr2Much, this dialog is cancelable and offers a cancel button that leaves
        // all data untouched.
        new MaterialDialog.Builder(context)
                .content(message)
                .positiveText(R.string.green)
                .negativeText(R.string.cancel)
                .onPositive((dialog, which) -> {
                    dialog.dismiss();
                    AppExitTool.clearDataFinishPage2Login(context);
                }).onNegative((dialog, which) -> dialog.dismiss())
                .show();
    }

    /**
     * Performs the same wipe as confirmExit, but instead of posting ActivityFinish it finishes
     * only the calling screen, and does so only when the context is an Activity.
     */
    private static Disposable clearDataFinishPage2Login(Context context) {
        LoadingDialog workingDislog = new LoadingDialog(context);
        workingDislog.setMessage(R.string.clearing_local_data);
        workingDislog.setCanceledOnTouchOutside(false);
        workingDislog.setCancelable(false);
        workingDislog.show();
        return AppExitTool.clearUserData(context).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(result -> {
                    workingDislog.dismiss();
                    context.startActivity(new LoginActivity.LoginIntentBuilder(context)
                            .getIntent());
                    if (context instanceof Activity) {
                        ((Activity) context).finish();
                    }
                }, error -> {
                    workingDislog.dismiss();
                    ToastTool.show(context, context.getResources().getString(R.string.safe_exit_exception) + error.getMessage());
                });
    }

    public static void clearSharePreferenceData(Context context, String userName) {
        // VpnHelper and PTUtils take an Application, hence the cast of the application context.
        Application application = (Application) context.getApplicationContext();
        //登录信息
        String[] loginInfo = VpnHelper.getLoginInfo(application);
        //crm帐号信息
        String[] crmUserInfo = PTUtils.getCrmUserInfo(application);
        //手势
        String gerture = GestureVerifyActivity.getGerture(context);
        //代办权限
        PTUtils.setVcrmPermissions(application, false);
        //清除share prefernence数据
        PreferenceManager.getDefaultSharedPreferences(context).edit().clear().apply();
        // Values read before the wipe are written back afterwards, so the VPN login info, CRM
        // account, gesture and last user name survive it; a null array or an empty string means
        // there was nothing to keep, and each array is read at indexes 0 and 1.
        if (loginInfo != null) {
            VpnHelper.saveLoginInfo(application, loginInfo[0], loginInfo[1]);
        }
        if (crmUserInfo != null) {
            PTUtils.saveCrmUserInfo(application, crmUserInfo[0], crmUserInfo[1]);
        }
        if (!TextUtils.isEmpty(gerture)) {
            GestureVerifyActivity.saveGerture(context, gerture);
        }
        if (!TextUtils.isEmpty(userName)) {
            setLastUser(application, userName);
        }
    }

    /**
     * 获取最后一个用户
     *
     * @param application
     * @return
     */
    public static String getLastUser(Application application) {

        SharedPreferences mPref = PreferenceManager.getDefaultSharedPreferences(application);

        // Returns an empty string when no user has been saved yet.
        return mPref.getString(LASTUSER, "");
    }

    /**
     * 设置最后一个用户
     *
     * @param application
     */
    public static void setLastUser(Application application, String userName) {

        SharedPreferences mPref = PreferenceManager.getDefaultSharedPreferences(application);

        // commit() writes synchronously, so the name is stored before the caller continues.
        mPref.edit().putString(LASTUSER, userName).commit();
    }

    /**
     * 检查新登陆用户，如果用户发生变化就清除ptapp相关数据
     *
     * @param application
     * @param newUser
     * @return
     */
    public static boolean isClearPtUserData(Application application, String newUser) {

        String preUser = getLastUser(application);

        // Nothing is cleared on a first login with no stored user, or when the same user logs in
        // again; e.g. with "a" stored and new user "b", PT data is cleared and true is returned.
        if (!TextUtils.isEmpty(preUser) && !preUser.equals(newUser)) {
            clearPtUserData(application);
            return true;
        }

        return false;
    }

    /**
     * Removes the per-account PT data, VPN info, gesture passwords and the SWAData table, and
     * leaves the rest of the local data that clearUserData would wipe.
     */
    public static void clearPtUserData(Application application) {
        //删除VPN信息
        VpnHelper.clearVpnInfo(application);
        //删除bpm信息
        PTUtils.clearBpmUserInfo(application);
        //删除crm信息
        PTUtils.clearCrmUserInfo(application);
        //清除消息接口cookie
        PTUtils.clearMessageCookie(application);
        //清除代办权限
        PTUtils.setVcrmPermissions(application, false);
        //清除手势密码
        com.dravevo.redcore.lock.pattern.Utils.clearGesturePassword(application);
        // 清除RPA cookie
        PTUtils.setPtRpaCookie(application, "");
        // 清除PT应用手势密码
        GestureVerifyActivity.clearGesture(application);
        // 清除PT应用swa数据表
        RStorage.getInstance().getBoxStore().boxFor(SWAData.class).removeAll();
    }

}
