/*
 * Read-only record of one device's key, net key index, mesh address and element count.
 * Provisioner.mesh_provisioner_ddb_get returns one, and its constructor is package-private.
 * getDevKey returns the stored array itself, so changes a caller makes to it show up in this
 * object.
 */
package com.belrinor.bluetoothmesh.adk_low;

import java.util.Arrays;

public class ProvisionerDeviceInfo {
    private byte[] devKey;
    private int netKeyIndex;
    private int meshAddress;
    private int numElements;

    ProvisionerDeviceInfo(byte[] devKey, int netKeyIndex, int meshAddress, int numElements) {
        this.devKey = devKey;
        this.netKeyIndex = netKeyIndex;
        this.meshAddress = meshAddress;
        this.numElements = numElements;
    }

    public byte[] getDevKey() {
        return devKey;
    }

    public int getNetKeyIndex() {
        return netKeyIndex;
    }

    public int getMeshAddress() {
        return meshAddress;
    }

    public int getNumElements() {
        return numElements;
    }

    /**
     * Prints devKey byte by byte through Arrays.toString, and prints null when the key is null.
     */
    @Override
    public String toString() {
        return "ProvisionerDeviceInfo{" +
                "devKey=" + Arrays.toString(devKey) +
                ", netKeyIndex=" + netKeyIndex +
                ", meshAddress=" + meshAddress +
                ", numElements=" + numElements +
                '}';
    }
}
