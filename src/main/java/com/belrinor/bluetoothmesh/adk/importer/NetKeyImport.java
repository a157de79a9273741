package com.belrinor.bluetoothmesh.adk.importer;

import com.belrinor.bluetoothmesh.adk.internal.data_model.keys.NetKeyImpl;
import com.belrinor.bluetoothmesh.adk_low.ApiException;

/**
 * A network key with its index.
 */
public class NetKeyImport {

    private final int index;
    private final byte[] key;

    public NetKeyImport(int index, byte[] key) {
        this.index = index;
        this.key = key;
    }

    public int getIndex() {
        return index;
    }

    byte[] getKey() {
        return key;
    }

    /**
     * Adds the key to the stack under its index.
     */
    NetKeyImpl performImport() throws ApiException {
        return new NetKeyImpl(key, index);
    }
}
