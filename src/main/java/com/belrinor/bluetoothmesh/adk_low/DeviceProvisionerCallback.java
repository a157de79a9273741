/*
 * Signals the start and end of a provisioning session by device UUID; the end also carries a
 * status.
 */
package com.belrinor.bluetoothmesh.adk_low;

public interface DeviceProvisionerCallback {

    void cb_mesh_prov_prv_session_start(byte[] deviceUuid);

    void cb_mesh_prov_prv_session_end(byte[] deviceUuid, int status);
}
