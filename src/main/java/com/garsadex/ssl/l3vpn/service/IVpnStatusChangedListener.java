package com.garsadex.ssl.l3vpn.service;

/**
 * GarsadexAuthManager registers itself here through VpnServiceManager.registerListener at every
 * login.
 */
public interface IVpnStatusChangedListener
{
    /**
     * Tunnel status reported by native code; errcode explains a DISCONNECTED status.
     */
    void onVpnStatusChanged(VpnStatus status, int errcode);

    /**
     * The user or another vpn app took the vpn permission away.
     */
    void onPermissionRevoke();
}
