/*
 * Holds a key, its previous value and its key index. The getters hand out copies of the arrays,
 * and equality and hashing look only at the current key bytes, ignoring the index and the old key.
 */
package com.belrinor.bluetoothmesh.adk.internal.data_model.keys;

import java.util.Arrays;

public class BaseKey {
    private byte[] key;
    private byte[] oldKey;

    private int keyIndex;

    /**
     * Built through the other key's getters, so the new object gets copies of the arrays rather
     * than sharing them.
     */
    public BaseKey(BaseKey baseKey) {
        this(baseKey.getKey(), baseKey.getOldKey(), baseKey.getKeyIndex());
    }

    public BaseKey(byte[] key, int keyIndex) {
        this(key, null, keyIndex);
    }

    public BaseKey(byte[] key, byte[] oldKey, int keyIndex) {
        this.key = key;
        this.oldKey = oldKey;

        this.keyIndex = keyIndex;
    }

    /**
     * Rotates the key: the current bytes become the old key, and the earlier old key is discarded.
     */
    void setNewKey(byte[] key) {
        oldKey = this.key;
        this.key = key;
    }

    public byte[] getKey() {
        return key != null ? Arrays.copyOf(key, key.length) : null;
    }

    public byte[] getOldKey() {
        return oldKey != null ? Arrays.copyOf(oldKey, oldKey.length) : null;
    }

    public int getKeyIndex() {
        return keyIndex;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        BaseKey baseKey = (BaseKey) o;
        return Arrays.equals(key, baseKey.key);
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(key);
    }
}
