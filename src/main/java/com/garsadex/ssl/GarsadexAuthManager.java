package com.garsadex.ssl;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.garsadex.bugreport.logger.Log;
import com.garsadex.ssl.l3vpn.service.EasyappSvpnService;
import com.garsadex.ssl.l3vpn.service.IVpnStatusChangedListener;
import com.garsadex.ssl.l3vpn.service.LaunchMode;
import com.garsadex.ssl.l3vpn.service.LoginState;
import com.garsadex.ssl.l3vpn.service.VpnServiceManager;
import com.garsadex.ssl.l3vpn.service.VpnStatus;
import com.garsadex.ssl.service.auth.AuthManager;
import com.garsadex.ssl.service.auth.AuthType;
import com.garsadex.ssl.service.setting.SystemConfiguration;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.MalformedURLException;
import java.net.Socket;
import java.net.URL;
import java.util.Map;

/**
 * Facade of the vpn SDK. A login authenticates with the gateway through AuthManager (the native
 * engine); in L3VPN mode it then starts EasyappSvpnService, whose tunnel VpnServiceManager opens,
 * and the login succeeds once the engine reports the tunnel connected. The LoginListener is called
 * on the main thread.
 */
public class GarsadexAuthManager implements AuthManager.AuthResultListener, IVpnStatusChangedListener {

    /**
     * Connect timeout of detectTunnel, and so the longest that call blocks.
     */
    private static final String TAG = "GarsadexAuthManager";
    private static final int DETECT_TIMEOUT_MS = 3000;

    public interface LoginListener {
        /** A further step is needed: answer it with nextAuth(next, info) or end it with cancelLogin(). */
        void onNextAuth(AuthType next);

        void onLoginSuccess();

        void onLoginFailed(int errCode, String errMsg);
    }

    /**
     * Volatile, so the double-checked locking in getInstance never hands out a half-built
     * instance.
     */
    private static volatile GarsadexAuthManager sInstance;

    /**
     * Every LoginListener call and every read of mLoginListener in a callback goes through this
     * handler, so the login state is touched on the main thread only.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private Application mApplication;
    /**
     * Volatile because engine callbacks write it and queryStatus may read it from any thread.
     */
    private volatile IConstants.VPNStatus mStatus = IConstants.VPNStatus.VPNOFFLINE;
    /** Listener of the login in progress, null when none is. Main thread only. */
    private LoginListener mLoginListener;
    private boolean mL3vpn;
    /** Set once the native engine has been loaded; logout leaves it alone before that. */
    private volatile boolean mEngineLoaded;

    public static GarsadexAuthManager getInstance() {
        if (sInstance == null) {
            synchronized (GarsadexAuthManager.class) {
                if (sInstance == null) {
                    sInstance = new GarsadexAuthManager();
                }
            }
        }
        return sInstance;
    }

    private GarsadexAuthManager() {
    }

    public void init(Application application) {
        mApplication = application;
    }

    public Application getmApplication() {
        return mApplication;
    }

    /** The vpn consent Intent, null when the user already agreed. */
    public Intent prepare(Context context) {
        return EasyappSvpnService.prepare(context);
    }

    public IConstants.VPNStatus queryStatus() {
        return mStatus;
    }

    /**
     * Starts a login; main thread, after init(). l3vpn: open the tunnel after authentication (the
     * vpn consent must have been given), else authentication alone.
     */
    public void login(URL address, boolean l3vpn, AuthType type, Map<String, String> authInfo,
                      LoginListener listener) {
        // Listener and mode are set before startAuth, since the engine may call back inside
        // startAuth.
        mLoginListener = listener;
        mL3vpn = l3vpn;
        mStatus = IConstants.VPNStatus.VPNCONNECTING;
        try {
            VpnServiceManager vsm = VpnServiceManager.getInstance();
            // Set only after getInstance returns, so a LinkageError from loading the engine leaves
            // it false and cancel, end and logout then leave the engine alone.
            mEngineLoaded = true;
            if (!vsm.isInit()) {
                vsm.init(mApplication);
            }
            vsm.registerListener(this);
            // The gateway is stored before authentication starts, so its host and port can be read
            // while it runs.
            SystemConfiguration.getInstance().setVpnAddress(address);
            AuthManager am = AuthManager.getInstance();
            am.initAuthInfo(address.toString());
            // Registered before startAuth so results delivered inside startAuth still reach this
            // object.
            am.registerAuthListener(this);
            am.startAuth(type, authInfo);
        } catch (IllegalArgumentException e) {
            Log.error(TAG, "start auth failed", e);
            endLogin(false, -1, "VPN认证信息有误");
        } catch (LinkageError e) {
            Log.error(TAG, "vpn engine not available", e);
            endLogin(false, -1, "VPN组件加载失败");
        }
    }

    /** Answers the step asked for by LoginListener.onNextAuth. */
    public void nextAuth(AuthType type, Map<String, String> authInfo) {
        try {
            AuthManager.getInstance().startAuth(type, authInfo);
        } catch (IllegalArgumentException e) {
            Log.error(TAG, "next auth failed", e);
            endLogin(false, -1, "VPN认证信息有误");
        }
    }

    /** Ends the login in progress without calling its listener again. */
    public void cancelLogin() {
        if (mLoginListener == null) {
            return;
        }
        // Cleared first, so results already posted to the handler find no listener and do nothing.
        mLoginListener = null;
        AuthManager.getInstance().cancel();
        AuthManager.getInstance().unregisterAuthListener(this);
        if (mEngineLoaded && mL3vpn && VpnServiceManager.getInstance().checkServiceRunning()) {
            VpnServiceManager.getInstance().stopService();
        }
        mStatus = IConstants.VPNStatus.VPNOFFLINE;
    }

    /** Closes the tunnel and forgets the session; any thread. */
    public void vpnLogout() {
        Log.info(TAG, "vpn logout");
        if (mEngineLoaded) {
            VpnServiceManager vsm = VpnServiceManager.getInstance();
            if (vsm.checkServiceRunning()) {
                vsm.stopService();
            }
        }
        // The session id is dropped even when the engine was never loaded.
        SystemConfiguration.getInstance().setSessionId(null);
        mStatus = IConstants.VPNStatus.VPNOFFLINE;
    }

    /**
     * Whether host (a URL) answers a TCP connect while the vpn is online. Blocks up to 3 s.
     */
    public boolean detectTunnel(String host) throws MalformedURLException {
        // The URL is parsed before the status check, so a malformed host throws even while
        // offline.
        URL url = new URL(host);
        if (mStatus != IConstants.VPNStatus.VPNONLINE) {
            return false;
        }
        int port = url.getPort() > 0 ? url.getPort() : url.getDefaultPort();
        Socket socket = new Socket();
        try {
            socket.connect(new InetSocketAddress(url.getHost(), port), DETECT_TIMEOUT_MS);
            return true;
        } catch (IOException e) {
            Log.info(TAG, "detect " + host + " failed: " + e.getMessage());
            return false;
        } finally {
            try {
                // Runs on success and on failure, so the socket is always released.
                socket.close();
            } catch (IOException ignored) {
            }
        }
    }

    // AuthManager.AuthResultListener: called by the engine, possibly inside startAuth.

    @Override
    public void onAuthSuccess(AuthType type, AuthManager.AuthResult result) {
        Log.info(TAG, "auth success, type = " + type);
        // Stored on the engine's thread before the post, so it is kept even if the login has been
        // cancelled meanwhile.
        SystemConfiguration.getInstance().setSessionId(result.twfid);
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mLoginListener == null) {
                    return;
                }
                // Authentication alone completes an auth-only login; no tunnel status follows.
                if (!mL3vpn) {
                    mStatus = IConstants.VPNStatus.VPNONLINE;
                    endLogin(true, 0, null);
                    return;
                }
                // the tunnel comes up in the service; the login ends with the engine's status
                Intent intent = new Intent(mApplication, EasyappSvpnService.class);
                intent.putExtra(VpnServiceManager.LAUNCH_TYPE_KEY, LaunchMode.NET_TYPE_VPN);
                intent.putExtra(VpnServiceManager.LOGIN_STATE_KEY, LoginState.LOGIN_STATE_ONLINE);
                mApplication.startService(intent);
            }
        });
    }

    @Override
    public void onShouldNextAuth(AuthType current, final AuthType next) {
        Log.info(TAG, "auth " + current + " done, next is " + next);
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mLoginListener != null) {
                    mLoginListener.onNextAuth(next);
                }
            }
        });
    }

    @Override
    public void onAuthFailed(AuthType type, final int error, final String notes) {
        Log.info(TAG, "auth failed, type = " + type + ", error = " + error + ", " + notes);
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // Empty or null notes become the generic failure message.
                endLogin(false, error, TextUtils.isEmpty(notes) ? "VPN认证失败" : notes);
            }
        });
    }

    // IVpnStatusChangedListener: tunnel status from the engine.

    @Override
    public void onVpnStatusChanged(VpnStatus status, final int errcode) {
        // CONNECTED maps to online, RECONNECTING to connecting, DISCONNECTED and EXIT to offline;
        // any other status changes nothing.
        final boolean connected = status == VpnStatus.VPN_STATUS_CONNECTED;
        if (connected) {
            mStatus = IConstants.VPNStatus.VPNONLINE;
        } else if (status == VpnStatus.VPN_STATUS_RECONNECTING) {
            mStatus = IConstants.VPNStatus.VPNCONNECTING;
        } else if (status == VpnStatus.VPN_STATUS_DISCONNECTED || status == VpnStatus.VPN_STATUS_EXIT) {
            mStatus = IConstants.VPNStatus.VPNOFFLINE;
        } else {
            return;
        }
        // A reconnect only updates the status; it neither ends nor fails the login.
        if (status == VpnStatus.VPN_STATUS_RECONNECTING) {
            return;
        }
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // An auth-only login ignores tunnel status, and once a login has ended a status
                // change only updates mStatus.
                if (mLoginListener == null || !mL3vpn) {
                    return;
                }
                if (connected) {
                    endLogin(true, 0, null);
                } else {
                    endLogin(false, errcode, "VPN隧道连接失败(" + errcode + ")");
                }
            }
        });
    }

    @Override
    public void onPermissionRevoke() {
        Log.info(TAG, "vpn permission revoked");
        // Only the status changes here; a login in progress is not ended by this call.
        mStatus = IConstants.VPNStatus.VPNOFFLINE;
    }

    private void endLogin(boolean success, int errCode, String errMsg) {
        // Copied and cleared before the call, so each login reaches its listener at most once.
        LoginListener listener = mLoginListener;
        if (listener == null) {
            return;
        }
        mLoginListener = null;
        if (mEngineLoaded) {
            AuthManager.getInstance().unregisterAuthListener(this);
        }
        if (success) {
            listener.onLoginSuccess();
        } else {
            // a tunnel that failed to come up leaves the service started; stop it
            if (mEngineLoaded && mL3vpn && VpnServiceManager.getInstance().checkServiceRunning()) {
                VpnServiceManager.getInstance().stopService();
            }
            mStatus = IConstants.VPNStatus.VPNOFFLINE;
            listener.onLoginFailed(errCode, errMsg);
        }
    }
}
