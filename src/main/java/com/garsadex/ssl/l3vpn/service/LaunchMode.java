package com.garsadex.ssl.l3vpn.service;

/**
 * How the vpn service runs, as exchanged with native code; LAUNCH_TYPE_LAST is a sentinel meaning
 * "not running".
 */
public enum LaunchMode
{
    /**
     * The int values are what native code sees; keep them when adding modes.
     */
    NET_TYPE_VPN(0), LAUNCH_TYPE_LAST(1);

    private int m_value;

    private LaunchMode(int value)
    {
        m_value = value;
    }

    public int intValue()
    {
        return m_value;
    }
}
