/*
 * Holds the settings for one VPN login: server URL, mode, user name and password, certificate path
 * and password, authentication type and a first-use flag. The constructor sets them all, and
 * package-level accessors read or replace them.
 */
package com.dravevo.vpn;

import java.net.URL;

public class VpnInfo {
    protected URL address;
    /**
     * These initializers are always overwritten, because the constructor assigns every field, so a
     * null argument replaces these defaults with null.
     */
    protected VpnManager.VpnMode mVpnMode = VpnManager.VpnMode.L3VPN;
    protected String mUserName = "";
    protected String mUserPassword = "";
    protected String mCertPath = "";
    protected String mCertPassword = "";
    protected VpnManager.VpnAuthType authType;
    protected boolean isFirst;

    /**
     * Arguments are stored as given, with no checks; VpnManager.VpnBuilder.build rejects a missing
     * URL before it calls this.
     */
    public VpnInfo(URL url, VpnManager.VpnMode mode, String userName, String password, String certPath, String certPwd, VpnManager.VpnAuthType authType, boolean first) {
        this.address = url;
        this.mVpnMode = mode;
        this.mUserName = userName;
        this.mUserPassword = password;
        this.mCertPath = certPath;
        this.mCertPassword = certPwd;
        this.authType = authType;
        this.isFirst = first;
    }

    /**
     * Accessors are protected, so only this package and subclasses can read or change the stored
     * login.
     */
    protected URL getAddress() {
        return address;
    }

    protected void setAddress(URL address) {
        this.address = address;
    }

    protected VpnManager.VpnMode getmVpnMode() {
        return mVpnMode;
    }

    protected void setmVpnMode(VpnManager.VpnMode mVpnMode) {
        this.mVpnMode = mVpnMode;
    }

    protected String getmUserName() {
        return mUserName;
    }

    protected void setmUserName(String mUserName) {
        this.mUserName = mUserName;
    }

    protected String getmUserPassword() {
        return mUserPassword;
    }

    protected void setmUserPassword(String mUserPassword) {
        this.mUserPassword = mUserPassword;
    }

    protected String getmCertPath() {
        return mCertPath;
    }

    protected void setmCertPath(String mCertPath) {
        this.mCertPath = mCertPath;
    }

    protected String getmCertPassword() {
        return mCertPassword;
    }

    protected void setmCertPassword(String mCertPassword) {
        this.mCertPassword = mCertPassword;
    }


}
