/*
 * Routes network beacon reports to a single static DeviceCallback, set by the most recent
 * constructor call.
 */
package com.belrinor.bluetoothmesh.adk_low;

public class DeviceCallbackNative {

    private static DeviceCallback deviceCallback;

    public DeviceCallbackNative(DeviceCallback deviceCallback) {
        this.deviceCallback = deviceCallback;
    }

    static void mesh_device_network_beacon_callback(int nodeType, int numberOfElements, int netKeyIndex, int moreBeacons) {
        // All four ints pass through unchanged; if no callback is registered, this throws
        // RuntimeException first.
        checkCallback();
        deviceCallback.mesh_device_network_beacon_callback(nodeType, numberOfElements, netKeyIndex, moreBeacons);
    }

    private static void checkCallback() {
        if (deviceCallback == null) throw new RuntimeException("Missing DeviceCallback");
    }
}
