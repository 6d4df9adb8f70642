package com.garsadex.ssl.l3vpn.service;

import android.util.Pair;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

/**
 * Keeps the L3VPN resources (networks reached through the tunnel) and turns them into tunnel
 * routes. A route is a Pair of (IPv4 address, prefix length as a decimal string). Nothing in this
 * build configures resources, so the tunnel takes the default route.
 */
public class IPRcManager
{
    /**
     * Four dot-separated groups of one to three digits; host names never match.
     */
    private static final Pattern IPV4 = Pattern.compile("^\\d{1,3}(\\.\\d{1,3}){3}$");

    private final List<ResType> mResources = new ArrayList<ResType>();

    private static final class IPRcManagerHolder
    {
        public static final IPRcManager INSTANCE = new IPRcManager();
    }

    public static IPRcManager getInstance()
    {
        return IPRcManagerHolder.INSTANCE;
    }

    private IPRcManager()
    {
    }

    public synchronized List<ResType> getL3vpnResources()
    {
        // A copy, so callers can change it without touching the kept list.
        return new ArrayList<ResType>(mResources);
    }

    /**
     * Routes of the resources; with no resource configured the whole IPv4 space goes through the
     * tunnel. The hosts (tunnel address, vpn gateway) need no route: the engine protects its own link.
     */
    public synchronized List<Pair<String, String>> getVpnRoutes(List<String> hosts)
    {
        // Built fresh on each call; the hosts argument is not read.
        List<Pair<String, String>> routes = resourceRoutes();
        if (routes.isEmpty())
        {
            routes.add(new Pair<String, String>("0.0.0.0", "0"));
        }
        return routes;
    }

    /**
     * Line mode: the routes of the resources plus a host route for each given host that is an IPv4
     * address.
     */
    public synchronized List<Pair<String, String>> getLineRoutes(List<String> hosts)
    {
        List<Pair<String, String>> routes = resourceRoutes();
        if (null != hosts)
        {
            for (String host : hosts)
            {
                if (null != host && IPV4.matcher(host).matches())
                {
                    routes.add(new Pair<String, String>(host, "32"));
                }
            }
        }
        return routes;
    }

    private List<Pair<String, String>> resourceRoutes()
    {
        List<Pair<String, String>> routes = new ArrayList<Pair<String, String>>();
        for (ResType res : mResources)
        {
            routes.add(new Pair<String, String>(res.address, String.valueOf(res.prefixLength)));
        }
        return routes;
    }
}
