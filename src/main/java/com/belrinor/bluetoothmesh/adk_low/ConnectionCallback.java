/*
 * Lists the GATT operations the platform must provide: connect, send, close and MTU lookup.
 */
package com.belrinor.bluetoothmesh.adk_low;

public interface ConnectionCallback {

    void mesh_platform_gatt_connect(int handle, CONNECTION_SERVICE connectionService);

    void mesh_platform_gatt_send(int handle, byte[] data);

    void mesh_platform_gatt_close(int handle);

    int mesh_platform_gatt_mtu(int handle);

    /**
     * Order matters because ConnectionCallbackNative maps index 0 to PROXY and index 1 to
     * PROVISIONING.
     */
    enum CONNECTION_SERVICE {
        PROXY,
        PROVISIONING
    }
}
