package com.belrinor.bluetoothmesh.adk_low;

/**
 * JNI declaration behind Connection. state is the ordinal of Connection.State: CONNECTED=0,
 * DISCONNECTED=1, DATA=2; data carries the received bytes for DATA.
 */
class ConnectionNative {
    static native void mesh_gatt_event(int handle, int state, byte[] data);
}
