/*
 * Forwards static GATT requests to one process-wide ConnectionCallback, which each constructor
 * call replaces. Every method checks that a callback is registered before forwarding.
 */
package com.belrinor.bluetoothmesh.adk_low;

class ConnectionCallbackNative {

    private static ConnectionCallback connectionCallback;

    ConnectionCallbackNative(ConnectionCallback connectionCallback) {
        this.connectionCallback = connectionCallback;
    }

    static void mesh_platform_gatt_connect(int handle, int connectionServiceIndex) {
        checkCallback();
        // The int becomes an enum constant by its position in values(); any index other than 0 or
        // 1 throws ArrayIndexOutOfBoundsException before the callback runs.
        connectionCallback.mesh_platform_gatt_connect(handle, ConnectionCallback.CONNECTION_SERVICE.values()[connectionServiceIndex]);
    }

    static void mesh_platform_gatt_send(int handle, byte[] data) {
        checkCallback();
        connectionCallback.mesh_platform_gatt_send(handle, data);
    }

    static void mesh_platform_gatt_close(int handle) {
        checkCallback();
        connectionCallback.mesh_platform_gatt_close(handle);
    }

    static int mesh_platform_gatt_mtu(int handle) {
        checkCallback();
        // The MTU is whatever the registered callback returns, passed back unchanged.
        return connectionCallback.mesh_platform_gatt_mtu(handle);
    }

    private static void checkCallback() {
        if (connectionCallback == null) throw new RuntimeException("Missing ConnectionCallback");
    }
}
