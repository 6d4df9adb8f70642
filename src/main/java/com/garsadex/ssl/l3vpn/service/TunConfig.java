package com.garsadex.ssl.l3vpn.service;

import android.util.Pair;

import java.util.List;

/**
 * Settings of the tun interface. A route is (IPv4 address, prefix length); whiteList names the
 * packages whose traffic uses the tunnel, blackList the packages kept out of it.
 */
public class TunConfig
{
    public String virIp;
    public List<Pair<String, String>> routes;
    public List<String> dnsServer;
    /**
     * Passed to Builder.setMtu; description becomes the vpn session name. openTunnel skips null
     * lists.
     */
    public int mtu;
    public String description;
    public LaunchMode launchMode;
    public List<String> whiteList;
    public List<String> blackList;
}
