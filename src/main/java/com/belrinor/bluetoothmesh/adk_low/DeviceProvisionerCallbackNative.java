/*
 * Forwards provisioning session events to one static DeviceProvisionerCallback, which each
 * constructor call replaces.
 */
package com.belrinor.bluetoothmesh.adk_low;

class DeviceProvisionerCallbackNative {

    private static DeviceProvisionerCallback provisionerCallback;

    DeviceProvisionerCallbackNative(DeviceProvisionerCallback provisionerCallback) {
        this.provisionerCallback = provisionerCallback;
    }

    static void cb_mesh_prov_prv_session_start(byte[] deviceUuid) {
        checkCallback();
        provisionerCallback.cb_mesh_prov_prv_session_start(deviceUuid);
    }

    static void cb_mesh_prov_prv_session_end(byte[] deviceUuid, int status) {
        checkCallback();
        provisionerCallback.cb_mesh_prov_prv_session_end(deviceUuid, status);
    }

    private static void checkCallback() {
        // Both session methods throw this before forwarding when no callback has been registered.
        if (provisionerCallback == null) throw new RuntimeException("Missing ProvisionerCallback");
    }
}
