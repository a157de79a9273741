package com.belrinor.bluetoothmesh.adk.data_model.key;

import com.belrinor.bluetoothmesh.adk.data_model.subnet.Subnet;
import com.belrinor.bluetoothmesh.adk.internal.data_model.keys.AppKeyImpl;
import com.belrinor.bluetoothmesh.adk_low.ApiException;

/**
 * AppKey assigned for application security in mesh network
 *
 */
public abstract class AppKey {

    /** Key index */
    public abstract int getKeyIndex();
    /** AppKey */
    public abstract byte[] getKey();
    /** Old AppKey */
    public abstract byte[] getOldKey();

    /**
     * Throws AppKeyChangeNameException, wrapping the cause, when the rename fails.
     */
    public abstract void setName(String name) throws AppKeyChangeNameException;
    /** AppKey name */
    public abstract String getName();

    /**
     * Removes AppKey.
     *
     * @throws ApiException If there was any problems while removing the key
     */
    public abstract void removeKey() throws ApiException;

    /**
     * Factory. Creates AppKey instance.
     * @param key AppKey
     * @param key_index key index
     * @param subnet subnet AppKey is bound to
     * @return new instance of AppKey
     */
    public static AppKey createKey( byte[] key, int key_index, Subnet subnet ) throws ApiException {
        // The only concrete type this factory returns. ApiException from the AppKeyImpl
        // constructor reaches the caller unchanged.
        return new AppKeyImpl( key, key_index, subnet );
    }
}
