/*
 * Carries a node's raw device key for import, and pairs that key with the device key index the
 * provisioner's device database reports for the node's address.
 */
package com.belrinor.bluetoothmesh.adk.importer;

import com.belrinor.bluetoothmesh.adk.internal.BluetoothMeshImpl;
import com.belrinor.bluetoothmesh.adk.internal.data_model.keys.DevKeyImpl;
import com.belrinor.bluetoothmesh.adk_low.ApiException;
import com.belrinor.bluetoothmesh.adk_low.Provisioner;

public class DevKeyImport extends Validatable {

    private final byte[] key;

    @Override
    void setValidators() {
        validators.add(new NotNullValidator(key, "Device key value"));
    }

    public DevKeyImport(byte[] key) {
        this.key = key;
    }

    public byte[] getKey() {
        return key;
    }

    /**
     * Must run after the node has been added to the device database at this address, because the
     * index is read back from that entry.
     */
    DevKeyImpl performImport(int address) throws ApiException {
        int devkey_index = getProvisioner().mesh_provisioner_ddb_keys_by_addr(address).getDevkey_index();
        return new DevKeyImpl(key,devkey_index);
    }

    Provisioner getProvisioner() {
        return BluetoothMeshImpl.getInstance().getMesh().getProvisioner();
    }
}
