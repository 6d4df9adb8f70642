/*
 * Logs the VPN in and out and keeps its credentials. loginVpn returns at once when already
 * connected; otherwise it builds a VpnInfo from Config's address and the given credentials and
 * installs a listener that forwards to the caller's callback before starting. On success that
 * listener saves the user name and the password, passed through EncTool.encrypt with the device
 * ID, under two keys of the default SharedPreferences. getLoginInfo reads those keys back through
 * EncTool.decrypt, and clearVpnInfo removes them and clears VpnManager's settings.
 */
package com.dravevo.redcore.tools;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.dravevo.redcore.common.constant.Config;
import com.dravevo.vpn.VpnInfo;
import com.dravevo.vpn.VpnManager;

/**
 * 类描述：VPN 登录、注销与登录信息保存（密码以设备 ID 为种子加密后存入默认 SharedPreferences）。
 */
public class VpnHelper {

    private static final String SP_VPN_USER = "SP_VPN_USER";
    private static final String SP_VPN_PASSWORD = "SP_VPN_PASSWORD";

    /**
     * 已保存的 VPN 登录信息
     *
     * @return {用户名, 密码}，未保存时返回 null
     */
    public static String[] getLoginInfo(Application application) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(application);
        String userName = sp.getString(SP_VPN_USER, "");
        String encPassword = sp.getString(SP_VPN_PASSWORD, "");
        // Both stored values must be non-empty; a missing one means nothing is saved.
        if (TextUtils.isEmpty(userName) || TextUtils.isEmpty(encPassword)) {
            return null;
        }
        String password = EncTool.decrypt(DeviceTool.getDevicesID(application), encPassword);
        // An empty decryption result is also treated as nothing saved.
        if (TextUtils.isEmpty(password)) {
            return null;
        }
        return new String[]{userName, password};
    }

    public static void saveLoginInfo(Application application, String userName, String password) {
        String encPassword = EncTool.encrypt(DeviceTool.getDevicesID(application), password);
        // commit writes synchronously, so the values are stored when the method returns.
        PreferenceManager.getDefaultSharedPreferences(application).edit()
                .putString(SP_VPN_USER, userName)
                .putString(SP_VPN_PASSWORD, encPassword)
                .commit();
    }

    /**
     * 删除保存的 VPN 登录信息和当前的 VPN 连接设置
     */
    public static void clearVpnInfo(Context context) {
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .remove(SP_VPN_USER)
                .remove(SP_VPN_PASSWORD)
                .commit();
        // Passing null also drops the settings VpnManager currently holds.
        VpnManager.getInstance().setVpnInfo(null);
    }

    /**
     * 注销 VPN，可在任意线程调用
     */
    public static void logout() {
        VpnManager.getInstance().logout();
    }

    /**
     * 登录 VPN（主线程）。已在线时直接回调成功；登录成功后保存用户名和密码。
     *
     * @param vpnMode 0 为 EASYAPP，其余为 L3VPN
     * @param isFirst 是否首次登录
     */
    public static void loginVpn(Activity activity, String userName, String password,
                                VpnManager.VpnLoginCallBack callBack, int vpnMode, boolean isFirst) {
        VpnManager vpnManager = VpnManager.getInstance();
        // When already connected, success is reported at once, and nothing is rebuilt or saved.
        if (vpnManager.getVpnState()) {
            callBack.onLoginSuccess();
            return;
        }
        VpnInfo vpnInfo = new VpnManager.VpnBuilder()
                .setAddress(Config.mVpnAddress)
                .setUserName(userName)
                .setPassword(password)
                .setVpnMode(vpnMode == 0 ? VpnManager.VpnMode.EASYAPP : VpnManager.VpnMode.L3VPN)
                .setAuthType(VpnManager.VpnAuthType.PASSWORD)
                .setIsFirst(isFirst)
                .build();
        vpnManager.setVpnInfo(vpnInfo);
        // Captured now so the success callback can save the credentials through the Application
        // rather than the Activity.
        Application application = activity.getApplication();
        // The wrapper passes every event through unchanged, except that success first saves the
        // credentials.
        vpnManager.setVpnLoginListerner(new VpnManager.VpnLoginCallBack() {
            @Override
            public String[] onLoginProcess(int authId, String authName) {
                return callBack.onLoginProcess(authId, authName);
            }

            @Override
            public void onCancel() {
                callBack.onCancel();
            }

            @Override
            public void onLoginSuccess() {
                // Saving happens before the caller is notified, so the caller's success handler
                // can already read them through getLoginInfo.
                saveLoginInfo(application, userName, password);
                callBack.onLoginSuccess();
            }

            @Override
            public void onLoginFailed(String errMsg) {
                callBack.onLoginFailed(errMsg);
            }
        });
        // Called last, after the VpnInfo and the listener are set on the manager.
        vpnManager.startVpn(activity);
    }
}
