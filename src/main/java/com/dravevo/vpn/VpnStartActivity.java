/*
 * Runs one VPN login from an activity. onCreate reads the shared state from VpnManager, asks for
 * consent when L3VPN needs it, and startLogin then passes the credentials to GarsadexAuthManager.
 * The SDK answers through onNextAuth, onLoginSuccess or onLoginFailed. Success, failure and cancel
 * all pass through the mDone flag, so the listeners hear one outcome and the activity finishes
 * once. Pressing back or refusing consent ends the login as a cancel.
 */
package com.dravevo.vpn;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.garsadex.ssl.GarsadexAuthManager;
import com.garsadex.ssl.IConstants;
import com.garsadex.ssl.service.auth.AuthType;

import java.util.HashMap;
import java.util.Map;

/**
 * Runs one VPN login for VpnManager.startVpn with the current VpnInfo: asks for the vpn consent
 * (L3VPN), logs in through the SDK, answers further auth steps through
 * VpnLoginCallBack.onLoginProcess and reports the outcome to the listeners set on VpnManager. The
 * result for VpnManager.VPN_RESULT is RESULT_OK after a successful login, else RESULT_CANCELED.
 */
public class VpnStartActivity extends Activity implements GarsadexAuthManager.LoginListener {

    private static final int REQUEST_VPN_PERMISSION = 1;

    private VpnManager mVpnManager;
    private GarsadexAuthManager mAuthManager;
    private VpnInfo mVpnInfo;
    private VpnManager.VpnLoginCallBack mLoginCallBack;
    private VpnManager.VpnStateChangeCallBack mStateChangeCallBack;
    /**
     * Set by whichever of onLoginSuccess, onLoginFailed or cancel runs first; any later call
     * returns at once. For example, a failure after a back press is ignored because the cancel
     * already set it.
     */
    private boolean mDone;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mVpnManager = VpnManager.getInstance();
        mAuthManager = mVpnManager.getAuthManager();
        mVpnInfo = mVpnManager.getVpnInfo();
        // Either callback may be null, and every use checks for that.
        mLoginCallBack = mVpnManager.getVpnCallBackListener().get();
        mStateChangeCallBack = mVpnManager.getVpnStateChangeListener().get();
        // Missing info or a missing address ends through onLoginFailed with code -1 before init,
        // so the SDK is never called.
        if (mVpnInfo == null || mVpnInfo.getAddress() == null) {
            onLoginFailed(-1, "VPN信息为空");
            return;
        }
        mAuthManager.init(getApplication());
        if (mVpnInfo.getmVpnMode() == VpnManager.VpnMode.L3VPN) {
            // A null Intent means consent was already given, so the login starts right away.
            Intent consent = mAuthManager.prepare(this);
            if (consent != null) {
                startActivityForResult(consent, REQUEST_VPN_PERMISSION);
                return;
            }
        }
        startLogin();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results for any other request code are ignored.
        if (requestCode != REQUEST_VPN_PERMISSION) {
            return;
        }
        if (resultCode == RESULT_OK) {
            startLogin();
        } else {
            cancel();
        }
    }

    @Override
    public void onBackPressed() {
        // cancelLogin clears the SDK's listener first, so no SDK callback reaches this activity
        // after the cancel.
        mAuthManager.cancelLogin();
        cancel();
    }

    private void startLogin() {
        Map<String, String> info = new HashMap<>();
        AuthType type;
        // Any auth type other than CERTIFICATE is sent as a local password.
        if (mVpnInfo.authType == VpnManager.VpnAuthType.CERTIFICATE) {
            type = AuthType.AUTH_TYPE_CERT;
            info.put(IConstants.AUTH_KEY_CERT_PATH, mVpnInfo.getmCertPath());
            info.put(IConstants.AUTH_KEY_CERT_PASSWORD, mVpnInfo.getmCertPassword());
        } else {
            type = AuthType.AUTH_TYPE_LOCAL_PASS;
            info.put(IConstants.AUTH_KEY_USERNAME, mVpnInfo.getmUserName());
            info.put(IConstants.AUTH_KEY_PASSWORD, mVpnInfo.getmUserPassword());
        }
        // Connecting is reported before login. SDK results are posted to the main thread, so they
        // arrive after this method returns and always follow this state.
        stateChange(IConstants.VPNStatus.VPNCONNECTING, "VPN连接中");
        mAuthManager.login(mVpnInfo.getAddress(), mVpnInfo.getmVpnMode() == VpnManager.VpnMode.L3VPN,
                type, info, this);
    }

    @Override
    public void onNextAuth(AuthType next) {
        int code = getAuthCode(next);
        // answers[0] holds the user name, certificate path or code, and answers[1] holds the
        // password. A null or empty array, or an empty first answer, cancels the whole login.
        String[] answers = mLoginCallBack == null ? null
                : mLoginCallBack.onLoginProcess(code, mVpnManager.getAuthString(code));
        if (answers == null || answers.length == 0 || TextUtils.isEmpty(answers[0])) {
            mAuthManager.cancelLogin();
            cancel();
            return;
        }
        Map<String, String> info = new HashMap<>();
        // A missing second answer is sent as an empty string.
        String second = answers.length > 1 ? answers[1] : "";
        if (next == AuthType.AUTH_TYPE_LOCAL_PASS) {
            info.put(IConstants.AUTH_KEY_USERNAME, answers[0]);
            info.put(IConstants.AUTH_KEY_PASSWORD, second);
        } else if (next == AuthType.AUTH_TYPE_CERT) {
            info.put(IConstants.AUTH_KEY_CERT_PATH, answers[0]);
            info.put(IConstants.AUTH_KEY_CERT_PASSWORD, second);
        } else {
            // SMS, token and unlabelled steps send answers[0] as the code.
            info.put(IConstants.AUTH_KEY_CODE, answers[0]);
        }
        mAuthManager.nextAuth(next, info);
    }

    @Override
    public void onLoginSuccess() {
        if (mDone) {
            return;
        }
        mDone = true;
        stateChange(IConstants.VPNStatus.VPNONLINE, "VPN已连接");
        if (mLoginCallBack != null) {
            mLoginCallBack.onLoginSuccess();
        }
        setResult(RESULT_OK);
        finish();
    }

    @Override
    public void onLoginFailed(int errCode, String errMsg) {
        if (mDone) {
            return;
        }
        mDone = true;
        stateChange(IConstants.VPNStatus.VPNOFFLINE, errMsg);
        if (mLoginCallBack != null) {
            mLoginCallBack.onLoginFailed(errMsg);
        }
        setResult(RESULT_CANCELED);
        finish();
    }

    private void cancel() {
        if (mDone) {
            return;
        }
        mDone = true;
        stateChange(IConstants.VPNStatus.VPNOFFLINE, "VPN登录已取消");
        if (mLoginCallBack != null) {
            mLoginCallBack.onCancel();
        }
        setResult(RESULT_CANCELED);
        finish();
    }

    private void stateChange(IConstants.VPNStatus status, String info) {
        if (mStateChangeCallBack != null) {
            // Listeners receive the status as its enum ordinal, so reordering IConstants.VPNStatus
            // changes the numbers they see.
            mStateChangeCallBack.stateChange(status.ordinal(), info);
        }
    }

    /**
     * The SDK's auth type as the code VpnManager.getAuthString labels (0 certificate, 1 password,
     * 2 SMS, 7 token); -1 for a step it has no label for.
     */
    private static int getAuthCode(AuthType type) {
        switch (type) {
            case AUTH_TYPE_CERT:
                return 0;
            case AUTH_TYPE_LOCAL_PASS:
                return 1;
            case AUTH_TYPE_SMS:
                return 2;
            case AUTH_TYPE_TOKEN:
                return 7;
            default:
                return -1;
        }
    }
}
