package com.garsadex.ssl.service.setting;

import android.text.TextUtils;

import java.net.URL;
import java.util.HashMap;
import java.util.Map;

/**
 * Configuration of the current vpn connection: the gateway address set at login, the session id
 * (twfid) got from authentication, and typed key/value settings. The gateway sends no further
 * settings in this build, so every get() key reads its default.
 */
public class SystemConfiguration {

    private static final SystemConfiguration sInstance = new SystemConfiguration();

    private URL mVpnAddress;
    private String mSessionId;
    private final Map<String, Object> mValues = new HashMap<String, Object>();

    public static SystemConfiguration getInstance() {
        return sInstance;
    }

    private SystemConfiguration() {
    }

    public synchronized void setVpnAddress(URL address) {
        mVpnAddress = address;
    }

    public synchronized void setSessionId(String sessionId) {
        mSessionId = sessionId;
    }

    public synchronized String getSessionId() {
        return mSessionId;
    }

    /** Host name of the gateway, null before login. */
    public synchronized String getVpnHost() {
        return null == mVpnAddress ? null : mVpnAddress.getHost();
    }

    public synchronized String getVpnDomain() {
        return getVpnHost();
    }

    /** Host and port of the gateway, null before login. */
    public synchronized VpnInfo getVpnInfo() {
        if (null == mVpnAddress) {
            return null;
        }
        int port = mVpnAddress.getPort() > 0 ? mVpnAddress.getPort() : mVpnAddress.getDefaultPort();
        return new VpnInfo(mVpnAddress.getHost(), port);
    }

    public synchronized boolean sslProtocolSupported() {
        // True only for an https gateway; false before login.
        return null != mVpnAddress && "https".equalsIgnoreCase(mVpnAddress.getProtocol());
    }

    public boolean isVpnLineEnable() {
        // Reads "1/VPN_LINE_ENABLE"; false unless a Boolean has been stored.
        return (Boolean) get(1, "VPN_LINE_ENABLE", false);
    }

    public boolean isIsolationEnable() {
        return (Boolean) get(1, "ISOLATION_ENABLE", false);
    }

    /** Cipher suite of a link ("L3VPN"), null when the gateway names none. */
    public String getLinkCipher(String link) {
        return (String) get(2, "LINK_CIPHER_" + link, null);
    }

    /** Engine version of a link ("L3VPN"), null when the gateway names none. */
    public String getEnginValue(String link) {
        return (String) get(2, "ENGINE_" + link, null);
    }

    public String getGMVersion() {
        return (String) get(2, "GM_VERSION", null);
    }

    public String getConfigEFlag() {
        return (String) get(2, "EFLAG", "");
    }

    /**
     * A setting of the given type (1 local, 2 from the gateway), or def when it is not set.
     */
    public synchronized Object get(int type, String key, Object def) {
        // Entries are keyed "type/key": get(2, "GM_VERSION", null) reads "2/GM_VERSION".
        Object value = mValues.get(type + "/" + key);
        return null == value ? def : value;
    }

    public static class VpnInfo {
        private String mHost;
        private int mPort;

        public VpnInfo(String host, int port) {
            mHost = host;
            mPort = port;
        }

        public String getHost() {
            return mHost;
        }

        public int getPort() {
            return mPort;
        }
    }
}
