package com.garsadex.ssl.service.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.LinkProperties;
import android.net.Network;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;

/**
 * DNS servers of the active network, as the system knows them.
 */
public class AndroidDnsServer {

    /** Never null; empty when there is no active network. */
    public List<InetAddress> getDnsServer(Context context) {
        List<InetAddress> servers = new ArrayList<InetAddress>();
        // getActiveNetwork needs API 23 and the ACCESS_NETWORK_STATE permission.
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (null == cm) {
            return servers;
        }
        Network network = cm.getActiveNetwork();
        // With no active network or no link properties, the empty list is returned.
        LinkProperties lp = null == network ? null : cm.getLinkProperties(network);
        if (null != lp) {
            servers.addAll(lp.getDnsServers());
        }
        return servers;
    }
}
