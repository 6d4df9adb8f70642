/*
 * Callback contract through which PacketInfo records are delivered to a listener.
 */
package com.garsadex.ssl.l3vpn.service.networkInfo;

public interface IPacketInfoListener {
    void onPacketInfoCallback(PacketInfo info);
}
