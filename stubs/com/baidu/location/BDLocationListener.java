/* Stand-in for the Baidu location SDK (not served by any registry): only the members this app calls. */
package com.baidu.location;

/** Receives located positions on the main thread. */
public interface BDLocationListener {
    void onReceiveLocation(BDLocation location);

    void onConnectHotSpotMessage(String connectWifiMac, int hotSpotState);
}
