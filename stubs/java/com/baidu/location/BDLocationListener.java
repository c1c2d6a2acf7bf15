package com.baidu.location;

/** Stand-in for Baidu location's listener (a device service, not served). */
public interface BDLocationListener {
    void onReceiveLocation(BDLocation location);

    void onConnectHotSpotMessage(String connectWifiMac, int hotSpotState);
}
