/*
 * Brings two storage layers up to version 1.0.1 by running ordered migration steps against each.
 * Callers must pass both storages in through the setters before calling isMigrationNeeded or
 * migrate, because both methods read their versions directly. migrate handles the persistent
 * storage first and stops at the first failed step, so a persistent failure leaves the Bluetooth
 * mesh storage untouched. For each storage, matchMigrations picks the chain of steps that starts
 * at the stored version. After each successful persistent step, the new version is recorded and
 * the database is saved.
 */
package com.belrinor.bluetoothmesh.adk.internal.database.migration;

import com.belrinor.bluetoothmesh.adk.internal.database.MeshDatabase;
import com.belrinor.bluetoothmesh.adk.internal.database.storage.BluetoothMeshStorage;
import com.belrinor.bluetoothmesh.adk.internal.database.storage.PersistentStorage;
import com.belrinor.bluetoothmesh.adk.internal.util.Logger;

import java.util.ArrayList;
import java.util.List;

public class DatabaseMigrator {
    private static final String TAG = DatabaseMigrator.class.getSimpleName();
    private final MeshDatabase meshDatabase;
    private BluetoothMeshStorage bluetoothMeshStorage;
    private PersistentStorage persistentStorage;

    public DatabaseMigrator(MeshDatabase meshDatabase) {
        this.meshDatabase = meshDatabase;
    }

    public void setDatabase(BluetoothMeshStorage bluetoothMeshStorage) {
        this.bluetoothMeshStorage = bluetoothMeshStorage;
    }

    public void setPersistentDatabase(PersistentStorage persistentStorage) {
        this.persistentStorage = persistentStorage;
    }

    /**
     * Steps must be listed in ascending version order, because matchMigrations walks the list once
     * and only follows forward links.
     */
    private List<Migration> getPersistentDatabaseMigrations() {
        List<Migration> migrations = new ArrayList<>();

        migrations.add(new PersistentDatabaseMigration_V1_0_1(meshDatabase));

        return migrations;
    }

    private List<Migration> getBluetoothMeshStorageMigrations() {
        List<Migration> migrations = new ArrayList<>();

        migrations.add(new BluetoothMeshStorageMigration_V1_0_1(bluetoothMeshStorage));

        return migrations;
    }

    /**
     * True when either storage reports a version other than 1.0.1, so both storage fields must
     * already be set.
     */
    public boolean isMigrationNeeded(){
        boolean isMigrationNeeded = isMigrationNeeded(bluetoothMeshStorage.getVersion(), "1.0.1") ||
                isMigrationNeeded(persistentStorage.getVersion(), "1.0.1");

        Logger.d(TAG, "isMigrationNeeded=" + isMigrationNeeded);
        return isMigrationNeeded;
    }

    public void migrate() {
        Logger.d(TAG, "migration started");

        if(!migratePersistentDatabase()){
            return;
        }

        if(!migrateBluetoothMeshStorage()){
            return;
        }

        Logger.d(TAG, "migration finished");
    }

    private boolean migratePersistentDatabase() {
        List<Migration> persistentDatabaseMigrationsToExecute = matchMigrations(getPersistentDatabaseMigrations(), persistentStorage.getVersion());

        for (Migration migration : persistentDatabaseMigrationsToExecute) {
            boolean success = migration.migrate();

            Logger.d(TAG, "persistentStorage migrated=" + success + " from=" + migration.getPreviousVersion() + " to=" + migration.getNewVersion());

            // Recording the version and saving after every step keeps finished steps marked as
            // done even if a later step fails, so the next run's matchMigrations starts from the
            // saved version.
            if(success){
                persistentStorage.setVersion(migration.getNewVersion());
                meshDatabase.savePersistentDatabase();
            } else {
                return false;
            }
        }

        return true;
    }

    private boolean migrateBluetoothMeshStorage() {
        List<Migration> bluetoothMeshStorageMigrationsToExecute = matchMigrations(getBluetoothMeshStorageMigrations(), bluetoothMeshStorage.getVersion());

        for (Migration migration : bluetoothMeshStorageMigrationsToExecute) {
            boolean success = migration.migrate();

            Logger.d(TAG, "bluetoothMeshStorage migrated=" + success + " from=" + migration.getPreviousVersion() + " to=" + migration.getNewVersion());

            if(!success){
                return false;
            }
        }

        return true;
    }

    /**
     * Builds a chain starting at the stored version: each step whose previous version equals the
     * current one is taken, and the current version moves to that step's new version. For example,
     * a stored 1.0.0 matches the V1_0_1 step and moves to 1.0.1, while a stored 1.0.1 matches
     * nothing and yields an empty list.
     */
    private List<Migration> matchMigrations(List<Migration> migrations, String databaseVersion) {
        List<Migration> matchedMigrations = new ArrayList<>();

        String version = databaseVersion;

        for (Migration migration : migrations) {
            if(migration.getPreviousVersion().equals(version)){
                version = migration.getNewVersion();
                matchedMigrations.add(migration);
            }
        }

        return matchedMigrations;
    }

    /**
     * Any difference counts, including a stored version newer than the target.
     */
    private boolean isMigrationNeeded(String version, String dbVersion) {
        return !version.equals(dbVersion);
    }
}
