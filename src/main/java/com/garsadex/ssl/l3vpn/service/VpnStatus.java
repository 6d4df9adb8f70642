/*
 * Enumerates tunnel states, each paired with the int used when a status travels as a number, as in
 * VpnServiceManager.dispatchVpnStatusChangedEvent.
 */
package com.garsadex.ssl.l3vpn.service;

/**
 * 描述 vpn service 隧道状态;
 * 
 */
public enum VpnStatus
{
    VPN_STATUS_NONE(-1), VPN_STATUS_INIT(0), VPN_STATUS_CONNECTED(1), VPN_STATUS_RECONNECTING(2), 
    VPN_STATUS_DISCONNECTED(3), VPN_STATUS_EXIT(4);

    private int m_value;

    private VpnStatus(int value)
    {
        m_value = value;
    }

    public int intValue()
    {
        return m_value;
    }

    /**
     * 根据Int值获取VPN状态.
     * 
     * @param value
     */
    public static VpnStatus ValueOf(int value)
    {
        // Maps 0 to 4 back to states; VPN_STATUS_NONE's -1 is not mapped and throws like any other
        // value.
        switch (value)
        {
            case 0:
                return VPN_STATUS_INIT;
            case 1:
                return VPN_STATUS_CONNECTED;
            case 2:
                return VPN_STATUS_RECONNECTING;
            case 3:
                return VPN_STATUS_DISCONNECTED;
            case 4:
                return VPN_STATUS_EXIT;
            default:
                throw new IllegalArgumentException("VpnStatus invalid valueof ,int is " + value);
        }
    }
}
