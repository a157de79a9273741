package com.belrinor.bluetoothmesh.adk.data_model.key;

import com.belrinor.bluetoothmesh.adk.internal.data_model.keys.NetKeyImpl;
import com.belrinor.bluetoothmesh.adk_low.ApiException;

/**
 * NetKey assigned for network security in mesh network
 *
 */
public abstract class NetKey {

    /** Key index */
    public abstract int getKeyIndex();
    /** NetKey */
    public abstract byte[] getKey();
    /** Old NetKey */
    public abstract byte[] getOldKey();

    /**
     * Removes NetKey.
     *
     * @throws ApiException If there was any problems while removing the key
     */
    public abstract void removeKey() throws ApiException;
/**
     * Factory. Creates NetKey instance.
     * @param key NetKey
     * @param key_index key index
     * @return new instance of NetKey
     */
    public static NetKey createKey( byte[] key, int key_index ) throws ApiException {
        // Unlike AppKey.createKey, no subnet is given. ApiException from the NetKeyImpl
        // constructor reaches the caller unchanged.
        return new NetKeyImpl( key, key_index );
    }
}
