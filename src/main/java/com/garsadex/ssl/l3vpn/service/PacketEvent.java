package com.garsadex.ssl.l3vpn.service;

/**
 * Packet events reported by native code through VpnServiceManager.dispatchPacketEvent.
 */
public enum PacketEvent
{
    /**
     * The int values match native code's event codes.
     */
    PACKET_EVENT_NONE(0), PACKET_EVENT_GET_APPINFO(1);

    private int m_value;

    private PacketEvent(int value)
    {
        m_value = value;
    }

    public int intValue()
    {
        return m_value;
    }
}
