package com.garsadex.ssl;

import com.garsadex.ssl.service.setting.SystemConfiguration;

/**
 * Candidate lines (gateway addresses) the engine may connect through. The gateway lists no extra
 * lines in this build, so the only candidate is the configured gateway.
 */
public class LineSelectionModel {

    private static final LineSelectionModel sInstance = new LineSelectionModel();

    public static LineSelectionModel getInstance() {
        return sInstance;
    }

    private LineSelectionModel() {
    }

    /** ';'-separated "host:port" entries; "" before login. */
    public String getCandidates() {
        SystemConfiguration.VpnInfo info = SystemConfiguration.getInstance().getVpnInfo();
        return null == info ? "" : info.getHost() + ":" + info.getPort();
    }
}
