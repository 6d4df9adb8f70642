package com.garsadex.ssl.l3vpn.service;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Fixed ip-to-domain mappings of the network white list; each map takes a name to its List<String>
 * of values. Nothing in this build configures one, so the list is empty.
 */
public class NetworkWhiteListParser
{
    private final List<Map<String, Object>> mIp2Dns = new ArrayList<Map<String, Object>>();

    private static final class NetworkWhiteListParserHolder
    {
        public static final NetworkWhiteListParser INSTANCE = new NetworkWhiteListParser();
    }

    public static NetworkWhiteListParser getInstance()
    {
        return NetworkWhiteListParserHolder.INSTANCE;
    }

    private NetworkWhiteListParser()
    {
    }

    public synchronized List<Map<String, Object>> getIp2Dns()
    {
        // A copy of the list only; the maps in it are the same objects.
        return new ArrayList<Map<String, Object>>(mIp2Dns);
    }
}
