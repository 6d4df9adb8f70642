package com.garsadex.ssl.service.setting;

import java.util.Map;

/**
 * Resources the gateway sends after login. Of them the engine uses the DNS info: keys "dnsserver"
 * (';'-separated), "filter" and "data". The gateway sends none in this build, so getDnsInfo() is
 * null and the tunnel uses the default DNS servers.
 */
public class ResourceManager {

    private static final ResourceManager sInstance = new ResourceManager();

    private Map<String, String> mDnsInfo;

    public static ResourceManager getInstance() {
        return sInstance;
    }

    private ResourceManager() {
    }

    public synchronized Map<String, String> getDnsInfo() {
        // The kept map itself, or null; callers must check for null.
        return mDnsInfo;
    }
}
