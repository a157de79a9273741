package com.belrinor.bluetoothmesh.adk_low;

/**
 * Receiver of the network beacons the stack sees, which arrive through DeviceCallbackNative.
 */
public class DeviceClient {

    private DeviceCallbackNative deviceCallbackNative;

    /**
     * The callback lands in a static field of DeviceCallbackNative, so the last instance built
     * receives every beacon.
     */
    DeviceClient(DeviceCallback callback) {
        this.deviceCallbackNative = new DeviceCallbackNative(callback);
    }
}
