/*
 * Coordinates VPN login for an Android app through one shared instance that wraps the auth manager
 * obtained at construction. Callers build a VpnInfo with VpnBuilder and pass it to setVpnInfo,
 * register the login and state callbacks on the main thread, then call startVpn to open
 * VpnStartActivity for a result. Status queries, logout and tunnel probing are delegated to the
 * auth manager, and getAuthString turns numeric authentication codes into display labels.
 */
package com.dravevo.vpn;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.garsadex.ssl.IConstants;
import com.garsadex.ssl.GarsadexAuthManager;

import java.net.MalformedURLException;
import java.net.URL;

public class VpnManager {

    public static final boolean DEALAUTHCODEBYSELF = false;
    /**
     * Request code passed to startActivityForResult, so the launching activity can match the
     * result in its onActivityResult.
     */
    public static int VPN_RESULT = 563;
    private VpnInfo vpnInfo;
    private GarsadexAuthManager mSFManager;
    private static VpnManager vpnManager;
    /**
     * Listeners sit in ThreadLocals, so a value set on one thread is seen only by that thread; the
     * accessors require the main thread, so setters and readers share one slot.
     */
    private ThreadLocal<VpnLoginCallBack> vpnCallBackListener;
    private ThreadLocal<VpnStateChangeCallBack> vpnStateChangeListener;
    /**
     * Returned by detectTunnel only when there is no auth manager; nothing in this class changes
     * it.
     */
    private Boolean detectTunnel = false;
    private Boolean isAlter = false;
    private VpnManager() {
        mSFManager = GarsadexAuthManager.getInstance();
    }

    /**
     * Creates the instance lazily; the second null check inside the lock stops two threads that
     * both saw null from building two instances.
     */
    public static VpnManager getInstance() {
        if (vpnManager == null) {
            synchronized (VpnManager.class) {
                if (vpnManager == null) {
                    vpnManager = new VpnManager();
                }
            }
        }
        return vpnManager;
    }

    public enum VpnMode {EASYAPP, L3VPN}

    public enum VpnAuthType {PASSWORD, CERTIFICATE}

    /**
     * Fluent builder whose defaults are L3VPN mode, password authentication, empty credential
     * strings and no address; every setter returns the same builder for chaining.
     */
    public static class VpnBuilder {

        private URL address;
        private VpnMode mVpnMode = VpnMode.L3VPN;
        private String mUserName = "";
        private String mUserPassword = "";
        private String mCertPath = "";
        private String mCertPassword = "";
        private VpnAuthType authType = VpnAuthType.PASSWORD;
        private boolean isFirst;

        public VpnBuilder setCertPath(String certPath) {
            mCertPath = certPath;
            return this;
        }

        public VpnBuilder setCertPassword(String pwd) {
            mCertPassword = pwd;
            return this;
        }

        public VpnBuilder setUserName(String name) {
            mUserName = name;
            return this;
        }

        public VpnBuilder setPassword(String pwd) {
            mUserPassword = pwd;
            return this;
        }

        /**
         * An unparseable string is only logged and address is left unchanged, so setAddress("not a
         * url") on a fresh builder leaves it null and build() then throws.
         */
        public VpnBuilder setAddress(String url) {
            try {
                address = new URL(url);
            } catch (MalformedURLException e) {
                e.printStackTrace();
            }
            return this;
        }

        public VpnBuilder setVpnMode(VpnMode vpnMode) {
            mVpnMode = vpnMode;
            return this;
        }

        public VpnBuilder setIsFirst(boolean isYes) {
            this.isFirst = isYes;
            return this;
        }

        public VpnBuilder setAuthType(VpnAuthType authType) {
            this.authType = authType;
            return this;
        }

        /**
         * Only the address is checked; empty or null credentials pass to VpnInfo unchanged.
         */
        public VpnInfo build() {
            if (address == null) {
                throw new RuntimeException("地址有误");
            }
            return new VpnInfo(address, mVpnMode, mUserName, mUserPassword, mCertPath, mCertPassword, authType, isFirst);
        }
    }

    public Boolean getIsAlter() {
        return isAlter;
    }

    public void setIsAlter(boolean isAlter) {
        this.isAlter = isAlter;
    }

    /**
     * 启动vpn登录
     *
     * @param context 发起登录的activity
     */
    public void startVpn(Activity context) {
        // The parameter is already an Activity, so this check fails only for a null context, which
        // then throws.
        if (!(context instanceof Activity)) {
            throw new RuntimeException("context为activity context");
        }
        Intent intent = new Intent(context, VpnStartActivity.class);
        context.startActivityForResult(intent, VPN_RESULT);
    }

    /**
     * Must run on the main thread; the ThreadLocal is created on first use, and the listener
     * replaces any earlier one in the main thread's slot.
     */
    public void setVpnLoginListerner(VpnLoginCallBack listerner) {
        if (Thread.currentThread() != Looper.getMainLooper().getThread()) {
            throw new RuntimeException("需要在主线程设置listener");
        }
        if (this.vpnCallBackListener == null) {
            this.vpnCallBackListener = new ThreadLocal<>();
        }
        this.vpnCallBackListener.set(listerner);
    }

    /**
     * Returns the holder rather than the listener, creating it if needed; get() on it yields null
     * until a listener has been set.
     */
    protected ThreadLocal<VpnLoginCallBack> getVpnCallBackListener() {
        if (Thread.currentThread() != Looper.getMainLooper().getThread()) {
            throw new RuntimeException("需要在主线程获取listener");
        }
        if (this.vpnCallBackListener == null) {
            this.vpnCallBackListener = new ThreadLocal<>();
        }
        return this.vpnCallBackListener;
    }

    /**
     * Same main-thread rule and lazy creation as the login listener holder.
     */
    protected ThreadLocal<VpnStateChangeCallBack> getVpnStateChangeListener() {
        if (Thread.currentThread() != Looper.getMainLooper().getThread()) {
            throw new RuntimeException("需要在主线程获取listener");
        }
        if (this.vpnStateChangeListener == null) {
            this.vpnStateChangeListener = new ThreadLocal<>();
        }
        return this.vpnStateChangeListener;
    }

    public void setVpnStateChangeListener(VpnStateChangeCallBack vpnStateChangeListener) {
        if (Thread.currentThread() != Looper.getMainLooper().getThread()) {
            throw new RuntimeException("需要在主线程设置listener");
        }
        if (this.vpnStateChangeListener == null) {
            this.vpnStateChangeListener = new ThreadLocal<>();
        }
        this.vpnStateChangeListener.set(vpnStateChangeListener);
    }

    public GarsadexAuthManager getAuthManager() {
        return mSFManager;
    }

    public void setVpnInfo(VpnInfo info) {
        this.vpnInfo = info;
    }

    protected VpnInfo getVpnInfo() {
        return this.vpnInfo;
    }

    /**
     * True only when the auth manager reports VPNONLINE; any other status, or no manager, gives
     * false.
     */
    public boolean getVpnState() {
        if (mSFManager != null) {
            return mSFManager.queryStatus() == IConstants.VPNStatus.VPNONLINE ? true : false;
        }
        return false;
    }

    public void logout() {
        if (mSFManager != null) {
            mSFManager.vpnLogout();
        }
    }

    /**
     * The probe runs on a new thread and the method waits for it, so the value returned is the
     * result for this vpnHost (false if the probe fails or the wait is interrupted).
     */
    public boolean detectTunnel(final String vpnHost) {

        if (mSFManager != null) {
            // The one-element array lets the anonymous thread store a result that this method
            // reads after join; it starts false, and stays false if the probe throws.
            final boolean[] result = new boolean[1];
            Thread probe = new Thread() {
                @Override
                public void run() {
                    try {
                        // Written from the probe thread; join() below makes it visible to the caller.
                        result[0] = mSFManager.detectTunnel(vpnHost);
                    } catch (MalformedURLException e) {
                        e.printStackTrace();
                    }
                }
            };
            probe.start();
            try {
                probe.join();
            } catch (InterruptedException e) {
                // Restores the interrupt flag so callers can still see it, then returns result[0]
                // without waiting any longer for the probe.
                Thread.currentThread().interrupt();
            }
            return result[0];
        }
        return detectTunnel;
    }


    /**
     * 根据认证方式返回描述
     *
     * @param authCode 认证方式。
     * @return String描述
     */
    protected String getAuthString(int authCode) {
        // Unlisted codes get the default label, and 18 and 20 share one label, so
        // getAuthString(20) equals getAuthString(18) and getAuthString(3) gives the default.
        String ret = "";
        switch (authCode) {
            case 0:
                ret = "证书认证";
                break;
            case 1:
                ret = "密码认证";
                break;
            case 2:
                ret = "短信认证";
                break;
            case 6:
                ret = "挑战认证";
                break;
            case 7:
                ret = "令牌认证";
                break;
            case 22:
                ret = "图形校验码";
                break;
            case 18:
            case 20:
                ret = "修改密码";
                break;
            default:
                ret = "VPN认证";
        }
        return ret;
    }

    /**
     * Implemented by the app and registered with setVpnLoginListerner; it reports login progress,
     * cancellation, success and failure with a message.
     */
    public interface VpnLoginCallBack {
        String[] onLoginProcess(int authId, String authName);

        void onCancel();

        void onLoginSuccess();

        void onLoginFailed(String errMsg);
    }

    public interface VpnStateChangeCallBack {
        void stateChange(int code, String info);
    }
}
