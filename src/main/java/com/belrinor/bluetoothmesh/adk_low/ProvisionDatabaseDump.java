/*
 * Read-only holder that pairs a byte array with an entry count. The array is stored as given, and
 * the two values are never checked against each other.
 */
package com.belrinor.bluetoothmesh.adk_low;

public class ProvisionDatabaseDump {
    private byte[] data;
    private int entries;

    public ProvisionDatabaseDump(byte[] data, int entries) {
        this.data = data;
        this.entries = entries;
    }

    public byte[] getData() {
        return data;
    }

    public int getEntries() {
        return entries;
    }
}
