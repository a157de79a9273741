/*
 * Declares the proxy's native entry points as static package-private methods; Proxy logs, then
 * forwards to each one.
 */
package com.belrinor.bluetoothmesh.adk_low;

import com.belrinor.bluetoothmesh.adk_low.callback.ProxyConnectCallback;

class ProxyNative {
    static native void mesh_proxy_gatt_client_init() throws ApiException;

    static native void mesh_proxy_gatt_client_deinit() throws ApiException;

    static native void mesh_proxy_gatt_server_init() throws ApiException;

    /**
     * The only declaration here without ApiException; the connect result goes to the
     * ProxyConnectCallback instead.
     */
    static native void mesh_proxy_gatt_connect(int handle, ProxyConnectCallback

            callback);

    static native void mesh_proxy_gatt_allow(long proxy_handle, int addr, int net_key_index) throws ApiException;

    static native void mesh_proxy_gatt_deny(long proxy_handle, int addr, int net_key_index) throws ApiException;

    static native void mesh_proxy_gatt_close(long proxy_handle) throws ApiException;
}
