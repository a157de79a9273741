package com.belrinor.bluetoothmesh.adk_low;

/**
 * Receives secure network beacons through DeviceCallbackNative.
 */
public interface DeviceCallback {

    void mesh_device_network_beacon_callback(int nodeType, int numberOfElements, int netKeyIndex, int moreBeacons);
}
