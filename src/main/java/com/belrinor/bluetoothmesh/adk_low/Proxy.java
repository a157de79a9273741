package com.belrinor.bluetoothmesh.adk_low;

import android.util.Log;

import com.belrinor.bluetoothmesh.adk_low.callback.ProxyConnectCallback;

/**
 * Java side of the mesh proxy. Each method logs its arguments under Mesh.TAG and passes them
 * unchanged to ProxyNative. Only this package can create an instance.
 */
public class Proxy {
    Proxy() {}

    /**
     * Initialize the mesh proxy GATT client
     *
     * @throws ApiException
     */
    public void mesh_proxy_gatt_client_init() throws ApiException {
        Log.d(Mesh.TAG, "mesh_proxy_gatt_client_init");
        ProxyNative.mesh_proxy_gatt_client_init();
    }


    /**
     * De-initialize the mesh proxy GATT client
     *
     * @throws ApiException
     */
    public void mesh_proxy_gatt_client_deinit() throws ApiException {
        Log.d(Mesh.TAG, "mesh_proxy_gatt_client_deinit");
        ProxyNative.mesh_proxy_gatt_client_deinit();
    }

    /**
     * Initialize the mesh proxy GATT Server
     *
     * @throws ApiException
     */
    public void mesh_proxy_gatt_server_init() throws ApiException {
        Log.d(Mesh.TAG, "mesh_proxy_gatt_server_init");
        ProxyNative.mesh_proxy_gatt_server_init();
    }

    /**
     * Initialize a GATT connection with a BLE node
     *
     * @param handle the BLE handle of the node to connect
     * @param callback the callback to receive connect operation result
     */
    public void mesh_proxy_gatt_connect(int handle, ProxyConnectCallback callback) {
        // Returns nothing and declares no ApiException, so the result is known only through the
        // callback. The BLE handle is an int, while the proxy handles used by the later methods
        // are long.
        Log.d(Mesh.TAG, "mesh_proxy_gatt_connect handle=" + handle);
        ProxyNative.mesh_proxy_gatt_connect(handle, callback);
    }



    /**
     * Adds an allow filter to the proxy connection
     *
     * @param proxy_handle the proxy connection handle
     * @param addr address matching the filter
     * @param net_key_index network keyindex to which address space is matched
     * @throws ApiException
     */
    public void mesh_proxy_gatt_allow(long proxy_handle, int addr, int net_key_index) throws ApiException {
        Log.d(Mesh.TAG, "mesh_proxy_gatt_allow proxy_handle=" + proxy_handle + " addr=" + addr + " net_key_index=" + net_key_index);
        // Differs from mesh_proxy_gatt_deny only in which native filter call it makes. Both take
        // the same long proxy handle and network key index.
        ProxyNative.mesh_proxy_gatt_allow(proxy_handle, addr, net_key_index);
    }


    /**
     * Adds a deny filter to the proxy connection
     *
     * @param proxy_handle the proxy connection handle
     * @param addr address matching the filter
     * @param net_key_index network keyindex to which address space is matched
     * @throws ApiException
     */
    public void mesh_proxy_gatt_deny(long proxy_handle, int addr, int net_key_index) throws ApiException {
        Log.d(Mesh.TAG, "mesh_proxy_gatt_deny proxy_handle=" + proxy_handle + " addr=" + addr + " net_key_index=" + net_key_index);
        ProxyNative.mesh_proxy_gatt_deny(proxy_handle, addr, net_key_index);
    }



    /**
     * Closes a GATT connection
     *
     * @param proxy_handle the handle to close
     * @throws ApiException
     */
    public void mesh_proxy_gatt_close(long proxy_handle) throws ApiException {
        Log.d(Mesh.TAG, "mesh_proxy_gatt_close proxy_handle=" + proxy_handle);
        // Takes the long proxy handle, not the int BLE handle passed to connect.
        ProxyNative.mesh_proxy_gatt_close(proxy_handle);
    }
}
