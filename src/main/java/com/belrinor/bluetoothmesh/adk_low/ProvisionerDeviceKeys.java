/*
 * Holds a device key with its device-key and network-key indices, the form in which
 * ProvisionerNative.mesh_provisioner_ddb_keys_by_addr returns a node's keys.
 */
package com.belrinor.bluetoothmesh.adk_low;

import java.util.Arrays;

public class ProvisionerDeviceKeys {

    private byte[] dev_key;
    private int devkey_index, netkey_index;

    /**
     * Stores the given array by reference, so getDev_key returns that same array.
     */
    ProvisionerDeviceKeys(byte[] dev_key, int devkey_index, int netkey_index) {
        this.dev_key = dev_key;
        this.devkey_index = devkey_index;
        this.netkey_index = netkey_index;
    }

    public byte[] getDev_key() {
        return dev_key;
    }

    public int getDevkey_index() {
        return devkey_index;
    }

    public int getNetkey_index() {
        return netkey_index;
    }

    @Override
    public String toString() {
        return "ProvisionerDeviceKeys{" +
                "dev_key=" + Arrays.toString(dev_key) +
                ", devkey_index=" + devkey_index +
                ", netkey_index=" + netkey_index +
                '}';
    }
}
