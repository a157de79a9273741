package com.belrinor.bluetoothmesh.adk.internal.database.migration;

import com.belrinor.bluetoothmesh.adk.internal.database.DatabaseException;
import com.belrinor.bluetoothmesh.adk.internal.database.DatabaseStructure;
import com.belrinor.bluetoothmesh.adk.internal.database.storage.BluetoothMeshStorage;

/**
 * Moves the mesh storage from 1.0.0 to 1.0.1. Reading accepts the old "uuid_database" names, so
 * the data is read and written back, now with "databaseUuid" and the new version.
 */
public class BluetoothMeshStorageMigration_V1_0_1 implements Migration {

    private final BluetoothMeshStorage bluetoothMeshStorage;

    BluetoothMeshStorageMigration_V1_0_1(BluetoothMeshStorage bluetoothMeshStorage) {
        this.bluetoothMeshStorage = bluetoothMeshStorage;
    }

    /**
     * The version is set after loading, because loading sets it from the file.
     */
    @Override
    public boolean migrate() {
        try {
            DatabaseStructure databaseStructure = bluetoothMeshStorage.loadData();
            bluetoothMeshStorage.setVersion(getNewVersion());
            bluetoothMeshStorage.saveData(databaseStructure);
            return true;
        } catch (DatabaseException e) {
            e.printStackTrace();
            return false;
        }
    }

    @Override
    public String getNewVersion() {
        return "1.0.1";
    }

    @Override
    public String getPreviousVersion() {
        return "1.0.0";
    }
}
