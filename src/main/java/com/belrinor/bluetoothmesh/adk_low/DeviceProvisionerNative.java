/*
 * JNI declarations matching the two DeviceProvisioner calls, taking the bearer already converted
 * to an int; both may throw ApiException.
 */
package com.belrinor.bluetoothmesh.adk_low;

class DeviceProvisionerNative {

    static native void mesh_provisioner_provision_device(int bearer, int connectionHandle, byte[] uuid, int netKeyIndex) throws ApiException;

    static native void mesh_provisioner_provision_device_with_address(int bearer, int connectionHandle, byte[] uuid, int destination, int elementNum, int processTimeoutMs, int netKeyIndex) throws ApiException;


}
