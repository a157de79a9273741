/*
 * Fails an import whose network UUID matches one the mesh instance already holds.
 */
package com.belrinor.bluetoothmesh.adk.importer;

import com.belrinor.bluetoothmesh.adk.internal.BluetoothMeshImpl;
import com.belrinor.bluetoothmesh.adk.internal.data_model.network.NetworkImpl;

import java.util.UUID;

/**
 * Fails when a network with the same UUID already exists.
 */
class NetworkCollisionValidator implements Validating {

    private final UUID uuid;

    NetworkCollisionValidator(UUID uuid) {
        this.uuid = uuid;
    }

    @Override
    public ImportError validate() {
        // Scans every existing network and stops at the first match.
        for (NetworkImpl network : BluetoothMeshImpl.getInstance().getNetworksImpl()) {
            if (uuid.equals(network.getUuid())) {
                return new ImportError("Network.uuid: " + uuid + " already exists");
            }
        }
        // Null means the check passed.
        return null;
    }
}
