package com.garsadex.ssl.l3vpn.service;

/**
 * One L3VPN resource: an IPv4 network reached through the tunnel, handed to native code and turned
 * into a tunnel route.
 */
public class ResType
{
    public String address;
    /**
     * Used as the route prefix: 24 becomes the string "24".
     */
    public int prefixLength;

    public ResType(String address, int prefixLength)
    {
        this.address = address;
        this.prefixLength = prefixLength;
    }
}
