/*
 * Network key identified only by its index. The key bytes are held in the StackKeys singleton: the
 * constructors that take bytes add them there, and the getters read them back by index. removeKey
 * deletes the stack entry but leaves this object and its index unchanged.
 */
package com.belrinor.bluetoothmesh.adk.internal.data_model.keys;

import com.belrinor.bluetoothmesh.adk.data_model.key.NetKey;
import com.belrinor.bluetoothmesh.adk.internal.adapters.StackKeys;
import com.belrinor.bluetoothmesh.adk_low.ApiException;

public class NetKeyImpl extends NetKey {

    private int keyIndex;

    /**
     * Creates no stack entry, so the getters only return something if the stack already holds a
     * key at this index.
     */
    public NetKeyImpl(int keyIndex) {
        this.keyIndex = keyIndex;
    }

    public NetKeyImpl(byte[] key, int keyIndex) throws ApiException {
        this.keyIndex = keyIndex;
        getStackKeys().addNetKey(key, keyIndex);
    }

    /**
     * Hands the old key and the IV index to the stack in the same call as the current key.
     */
    public NetKeyImpl(byte[] key, byte[] oldKey, int keyIndex, int ivIndex) throws ApiException {
        this.keyIndex = keyIndex;
        getStackKeys().addNetKey(key, oldKey, keyIndex, ivIndex);
    }

    public byte[] getKey() {
        return getStackKeys().getCurrentNetKey(getKeyIndex());
    }

    @Override
    public byte[] getOldKey() {
        return getStackKeys().getOldNetKey(getKeyIndex());
    }

    public int getKeyIndex() {
        return keyIndex;
    }

    public void removeKey() throws ApiException {
        getStackKeys().removeNetKey(keyIndex);
    }

    private StackKeys getStackKeys() {
        return StackKeys.getInstance();
    }

}
