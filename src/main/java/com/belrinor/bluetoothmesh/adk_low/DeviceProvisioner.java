/*
 * Starts provisioning a device identified by its UUID, logging the request and handing it to
 * DeviceProvisionerNative with the bearer converted to its int value. Constructing an instance
 * registers the session callbacks through DeviceProvisionerCallbackNative.
 */
package com.belrinor.bluetoothmesh.adk_low;

import android.util.Log;

import java.util.Arrays;

public class DeviceProvisioner {

    private DeviceProvisionerCallbackNative provisionerCallbackNative;

    DeviceProvisioner(DeviceProvisionerCallback provisionerCallback) {
        // The callback is stored in a static field, so the callback from the latest
        // DeviceProvisioner receives every session event.
        this.provisionerCallbackNative = new DeviceProvisionerCallbackNative(provisionerCallback);
    }

    public void mesh_provisioner_provision_device(Provisioner.Bearer bearer, int connectionHandle, byte[] deviceUuid, int netKeyIndex) throws ApiException {
        Log.d(Mesh.TAG, "mesh_provisioner_provision_device:" +
                "bearer=" + bearer +
                ",handle=" + connectionHandle +
                ",uuid=" + Arrays.toString(deviceUuid) +
                ",net_key_index=" + netKeyIndex);
        // Logging runs first and tolerates a null UUID, which Arrays.toString prints as null, but
        // a null bearer throws NullPointerException here when its value is read.
        DeviceProvisionerNative.mesh_provisioner_provision_device(bearer.value, connectionHandle, deviceUuid, netKeyIndex);
    }

    public void mesh_provisioner_provision_device_with_address(Provisioner.Bearer bearer, int connectionHandle, byte[] deviceUuid, int destination, int elementNum, int processTimeoutMs, int netKeyIndex) throws ApiException {
        Log.d(Mesh.TAG, "mesh_provisioner_provision_device_with_address:" +
                "bearer=" + bearer +
                ",handle=" + connectionHandle +
                ",uuid=" + Arrays.toString(deviceUuid) +
                ",address=" + destination +
                ",elements=" + elementNum +
                ",attention_timer=" + processTimeoutMs +
                ",net_key_index=" + netKeyIndex);
        // Differs from the plain variant by also passing a destination address, an element count
        // and a timeout in milliseconds, which the log labels attention_timer.
        DeviceProvisionerNative.mesh_provisioner_provision_device_with_address(bearer.value, connectionHandle, deviceUuid, destination, elementNum, processTimeoutMs, netKeyIndex);
    }
}
