package com.garsadex.ssl;

/**
 * Constants of the vpn SDK facade.
 */
public interface IConstants {

    /** Overall vpn state as GarsadexAuthManager.queryStatus() reports it. */
    enum VPNStatus {
        VPNOFFLINE, VPNCONNECTING, VPNONLINE
    }

    /** Keys of the authentication info passed to AuthManager.startAuth (read by the native engine). */
    String AUTH_KEY_USERNAME = "auth.username.key";
    String AUTH_KEY_PASSWORD = "auth.password.key";
    String AUTH_KEY_CERT_PATH = "auth.cert.path.key";
    String AUTH_KEY_CERT_PASSWORD = "auth.cert.password.key";
    /** Answer of a further step (SMS code, token code, ...). */
    String AUTH_KEY_CODE = "auth.code.key";
}
