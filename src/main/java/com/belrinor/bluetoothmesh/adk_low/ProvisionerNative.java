/*
 * Declares the provisioner's native entry points as static package-private methods whose bodies
 * come from the native library. The ddb_ methods manage a device database: ddb_add stores a key
 * with its UUID, address and key indices. Delete, exists and get look entries up by device key,
 * and ddb_keys_by_addr looks them up by address, returning ProvisionerDeviceKeys.
 */
package com.belrinor.bluetoothmesh.adk_low;

class ProvisionerNative {
    static native int mesh_provisioner_init(ProvisionerConfig provisionerConfig) throws ApiException;

    static native void mesh_provisioner_deinit(int handle) throws ApiException;

    static native int mesh_provisioner_create_network(byte[] netKey) throws ApiException;

    static native int mesh_provisioner_create_appkey(int netKeyIndex, byte[] netkey) throws ApiException;

    static native void mesh_provisioner_initialize_network(int netkey_index, int init_ivindex) throws ApiException;

    /**
     * Along with mesh_provisioner_ddb_size, one of only two declarations here with no ApiException
     * in the throws clause.
     */
    static native void mesh_provisioner_set_oob_requirements(int auth_method, int auth_action, int auth_size, int natural_ib, int output_ib, int static_ib);

    static native void mesh_provisioner_oob_pkey(byte[] pkey, byte[] uuid) throws ApiException;

    static native void mesh_provisioner_oob_auth(byte[] auth, byte[] uuid) throws ApiException;

    static native void mesh_provisioner_gatt_service_event(byte[] data, int handle, byte[] uuid, int event) throws ApiException;

    static native void mesh_provisioner_ddb_add(byte[] dev_key, byte[] uuid, int uaddr, int devkey_index, int netkey_index) throws ApiException;

    static native void mesh_provisioner_ddb_delete(byte[] dev_key) throws ApiException;

    static native int mesh_provisioner_ddb_exists(byte[] dev_key) throws ApiException;

    static native ProvisionerDeviceInfo mesh_provisioner_ddb_get(byte[] dev_key) throws ApiException;

    static native ProvisionerDeviceKeys mesh_provisioner_ddb_keys_by_addr(int addr) throws ApiException;

    static native int mesh_provisioner_ddb_size();
}
