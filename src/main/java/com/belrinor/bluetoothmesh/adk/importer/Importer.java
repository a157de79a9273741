/*
 * Validates a NetworkImport tree, builds its NetworkImpl, adds that to the mesh's network list and
 * saves the database. A caller first gets a NetworkImport from createNetwork, fills it, and then
 * calls performImport.
 */
package com.belrinor.bluetoothmesh.adk.importer;

import com.belrinor.bluetoothmesh.adk.internal.BluetoothMeshImpl;
import com.belrinor.bluetoothmesh.adk.internal.database.DatabaseException;
import com.belrinor.bluetoothmesh.adk.internal.util.ApiExceptionThrowingRunnable;
import com.belrinor.bluetoothmesh.adk.internal.util.MainThreadRunner;
import com.belrinor.bluetoothmesh.adk_low.ApiException;

import java.util.UUID;

/**
 * <p>
 * Importer builds NetworkImpl object from declared NetworkImport object and
 * inserts imported NetworkImpl to NetworksImpl list.
 * </p><p>
 * Validation is also performed.
 * </p>
 */
public class Importer extends Validatable {

    /**
     * Null until createNetwork runs; each later call replaces the earlier network.
     */
    NetworkImport network;

    @Override
    void setValidators() {
        validators.add(new NotNullValidator(network, "Importer.network"));
        validators.add(new Validator(network));
    }

    public NetworkImport createNetwork(UUID uuid) {
        this.network = new NetworkImport(uuid);
        return this.network;
    }

    public NetworkImport getNetwork() {
        return network;
    }

    public void performImport() throws ImportException {
        // Validation runs first, so an invalid tree throws before anything is built or added.
        ImportError e = validate();
        if (e != null) throw new ImportException(e.getMessage());
        try {
            MainThreadRunner mainThreadRunner = new MainThreadRunner();
            mainThreadRunner.forceRunnableInMainThread(new ApiExceptionThrowingRunnable() {
                @Override
                public void run() throws ApiException {
                    BluetoothMeshImpl.getInstance().getNetworksImpl().add(network.performImport());
                }
            });
            // Saving comes after the new network is in the list, so the saved data includes it.
            BluetoothMeshImpl.getInstance().saveDatabase();
        } catch (ApiException | DatabaseException exception) {
            throw new ImportException(exception);
        }
    }
}
