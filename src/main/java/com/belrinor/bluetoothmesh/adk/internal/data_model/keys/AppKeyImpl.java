/*
 * Represents an application key by its index and name, while the key bytes live in the StackKeys
 * singleton and are looked up by that index on every read. The constructors that take key bytes
 * register the key with the stack while building the object, so a failing registration throws
 * ApiException and no object is returned. removeKey drops the entry from the stack again. Renaming
 * saves the whole mesh database.
 */
package com.belrinor.bluetoothmesh.adk.internal.data_model.keys;

import com.belrinor.bluetoothmesh.adk.data_model.key.AppKey;
import com.belrinor.bluetoothmesh.adk.data_model.key.AppKeyChangeNameException;
import com.belrinor.bluetoothmesh.adk.data_model.subnet.Subnet;
import com.belrinor.bluetoothmesh.adk.internal.BluetoothMeshImpl;
import com.belrinor.bluetoothmesh.adk.internal.adapters.StackKeys;
import com.belrinor.bluetoothmesh.adk.internal.data_model.group.GroupImpl;
import com.belrinor.bluetoothmesh.adk.internal.data_model.subnet.SubnetImpl;
import com.belrinor.bluetoothmesh.adk.internal.database.DatabaseException;
import com.belrinor.bluetoothmesh.adk.internal.util.Exclude;
import com.belrinor.bluetoothmesh.adk_low.ApiException;

import java.util.Set;

public class AppKeyImpl extends AppKey {

    private String name;
    private int keyIndex;
    @Exclude
    public BluetoothMeshImpl bluetoothMesh = BluetoothMeshImpl.getInstance();

    AppKeyImpl() {}

    public AppKeyImpl(int keyIndex) {
        this();
        this.keyIndex = keyIndex;
    }

    public AppKeyImpl(byte[] key, int keyIndex, Subnet subnet) throws ApiException {
        this();
        this.keyIndex = keyIndex;
        // The subnet is cast to SubnetImpl, so only that implementation can be passed here.
        getStackKeys().addAppKey(key, (SubnetImpl) subnet, keyIndex);
    }

    public AppKeyImpl(byte[] key, byte[] oldKey, int keyIndex, SubnetImpl subnet, String name ) throws ApiException {
        this();
        this.keyIndex = keyIndex;
        this.name = name;

        getStackKeys().addAppKey(key, oldKey, subnet, keyIndex);
    }

    public String getName() {
        return name;
    }

    /**
     * The name is changed in memory before saving, so if saving fails with
     * AppKeyChangeNameException this object still carries the new name.
     */
    public void setName(String name) throws AppKeyChangeNameException {
        this.name = name;

        try {
            bluetoothMesh.saveDatabase();
        } catch (DatabaseException e) {
            throw new AppKeyChangeNameException(e);
        }
    }

    public byte[] getKey() {
        return getStackKeys().getCurrentAppKey(getKeyIndex());
    }

    @Override
    public byte[] getOldKey() {
        return getStackKeys().getOldAppKey(getKeyIndex());
    }

    public int getKeyIndex() {
        return keyIndex;
    }

    public void removeKey() throws ApiException {
        getStackKeys().removeAppKey(keyIndex);
    }

    private StackKeys getStackKeys() {
        return StackKeys.getInstance();
    }

    /**
     * Counts the groups whose app key has this key's index and reports true only for two or more
     * matches, so a key used by one group or by none is not shared. Example: group key indexes 3,
     * 3, 5 checked against keyIndex 3 give a count of 2, so the result is true.
     */
    public boolean isSharedBetweenGroups(Set<GroupImpl> groupImpls) {
        int keySharedBySubnetsCount = 0;
        for(GroupImpl group : groupImpls) {
            if ( group.getAppKeyImpl().getKeyIndex() == keyIndex) {
                keySharedBySubnetsCount++;
            }
        }
        return keySharedBySubnetsCount > 1;
    }
}
