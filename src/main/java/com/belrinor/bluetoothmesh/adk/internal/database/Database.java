/*
 * Loads, saves, clears and migrates the mesh SDK's stored state by coordinating two stores: a
 * BluetoothMeshStorage holding the network object graph, and a MeshDatabase holding low-level
 * persistent and key storage. The public constructor builds every storage from one Context and
 * wires the migrator to both files. loadDatabase then fills the in-memory network set that
 * getNetworks exposes.
 */
package com.belrinor.bluetoothmesh.adk.internal.database;

import android.content.Context;

import com.belrinor.bluetoothmesh.adk.internal.data_model.network.NetworkImpl;
import com.belrinor.bluetoothmesh.adk.internal.database.migration.DatabaseMigrator;
import com.belrinor.bluetoothmesh.adk.internal.database.storage.BluetoothMeshStorage;
import com.belrinor.bluetoothmesh.adk.internal.database.storage.PersistentStorage;
import com.belrinor.bluetoothmesh.adk.internal.database.storage.ProvisionStorage;
import com.belrinor.bluetoothmesh.adk.internal.database.storage.SecureStorage;

import java.util.HashSet;
import java.util.Set;

public class Database {

    private final Set<NetworkImpl> networks = new HashSet<>();

    private BluetoothMeshStorage bluetoothMeshStorage;
    private MeshDatabase meshDatabase;
    private DatabaseMigrator databaseMigrator;

    public static final String DATABASE_VERSION = "1.0.1";
    public static final String PERSISTENT_DATABASE_VERSION = "1.0.1";

    /**
     * Storages are created before MeshDatabase and the migrator because each later object takes
     * the earlier ones; the migrator is given the same PersistentStorage instance that
     * MeshDatabase holds.
     */
    public Database(Context context, DatabaseKeystore keystore) {
        SecureStorage secureStorage = new SecureStorage(context);
        PersistentStorage persistentStorage = new PersistentStorage(context);
        ProvisionStorage provisionStorage = new ProvisionStorage(context);
        bluetoothMeshStorage = new BluetoothMeshStorage(context, keystore);
        meshDatabase = new MeshDatabase(secureStorage, persistentStorage, provisionStorage);
        databaseMigrator = new DatabaseMigrator(meshDatabase);
        setupDatabaseMigrator(bluetoothMeshStorage, persistentStorage);
    }

    /**
     * Takes ready-made parts and skips setupDatabaseMigrator, so the given migrator is used
     * exactly as it was configured.
     */
    Database(BluetoothMeshStorage bluetoothMeshStorage, MeshDatabase meshDatabase, DatabaseMigrator databaseMigrator) {
        this.bluetoothMeshStorage = bluetoothMeshStorage;
        this.meshDatabase = meshDatabase;
        this.databaseMigrator = databaseMigrator;
    }

    public void loadVersions() {
        bluetoothMeshStorage.loadVersionFromFile();
        meshDatabase.getPersistentStorage().loadVersionFromFile();
    }

    void setupDatabaseMigrator(BluetoothMeshStorage bluetoothMeshStorage, PersistentStorage persistentStorage) {
        databaseMigrator.setDatabase(bluetoothMeshStorage);
        databaseMigrator.setPersistentDatabase(persistentStorage);
    }

    public Set<NetworkImpl> getNetworks() {
        return networks;
    }

    /**
     * Loads the low-level store first; if either load throws, the network set keeps its previous
     * contents, because it is only cleared after both loads return.
     */
    public void loadDatabase() throws DatabaseException {
        meshDatabase.loadDatabase();
        DatabaseStructure structure = bluetoothMeshStorage.loadData();
        networks.clear();
        networks.addAll(structure.getNetworkSet());
    }

    /**
     * Writes the passed set, not the field; the field is only refreshed by loadDatabase.
     */
    public void saveDatabase(Set<NetworkImpl> networks) throws DatabaseException {
        bluetoothMeshStorage.saveData(new DatabaseStructure(networks));
    }

    public void clearDatabase() {
        networks.clear();
        meshDatabase.clearDatabase();
        bluetoothMeshStorage.delete();
    }

    public void migrateIfNeeded() {
        if (databaseMigrator.isMigrationNeeded()) {
            databaseMigrator.migrate();
        }
    }

    public MeshDatabase getMeshDatabase() {
        return meshDatabase;
    }
}
