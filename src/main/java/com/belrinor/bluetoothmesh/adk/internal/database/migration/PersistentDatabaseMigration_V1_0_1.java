/*
 * Upgrades the platform persistent store from version 1.0.0 to 1.0.1 by resizing or rewriting
 * store regions so they fit the current memory configuration. migrate loads the database, then
 * runs the steps in a fixed order joined by &&, so the first step that returns false skips all
 * later ones. Most steps treat a region whose handle is missing as nothing to do, take their
 * targets from getMemoryConfig, and reallocate only when the stored count or size differs. The
 * provision-database step runs before the net-key step because it may create the same region that
 * the net-key step later resizes.
 */
package com.belrinor.bluetoothmesh.adk.internal.database.migration;

import com.belrinor.bluetoothmesh.adk.internal.BluetoothMeshImpl;
import com.belrinor.bluetoothmesh.adk.internal.database.DatabaseException;
import com.belrinor.bluetoothmesh.adk.internal.database.MeshDatabase;
import com.belrinor.bluetoothmesh.adk.internal.util.Utils;
import com.belrinor.bluetoothmesh.adk_low.HandleAlreadyExistException;
import com.belrinor.bluetoothmesh.adk_low.HandleDoesNotExistException;
import com.belrinor.bluetoothmesh.adk_low.MemoryConfig;
import com.belrinor.bluetoothmesh.adk_low.ProvisionDatabaseDump;

import java.util.List;

public class PersistentDatabaseMigration_V1_0_1 implements Migration {

    /**
     * Handle ids for the store regions this migration touches.
     */
    static final int MESH_PSTORE_GENERIC_MODEL = 0x02;
    static final int MESH_PSTORE_HEALTH_SERVER = 0x04;
    static final int MESH_PSTORE_TRANS_REPLAYLIST = 0x0c;
    static final int MESH_PSTORE_NODE_PRV_DDB = 0x0f;
    static final int MESH_PSTORE_NODE_PRV_METADATA = 0x10;
    static final int MESH_PSTORE_NODE_PRV_APPKEY_BLACKLIST = 0x11;

    private final MeshDatabase meshDatabase;

    PersistentDatabaseMigration_V1_0_1(MeshDatabase meshDatabase) {
        this.meshDatabase = meshDatabase;
    }

    @Override
    public boolean migrate() {
        // A load failure aborts before any region is touched.
        try {
            meshDatabase.loadDatabase();
        }catch (DatabaseException e){
            return false;
        }

        boolean migrated = migrateNodeProvisionDatabase() &&
                migrateElements() &&
                migrateAppBindsAndSubscriptions() &&
                migrateReplaySize() &&
                migrateProvisionerNetKeys() &&
                migrateProvisionerAppKeys() &&
                migrateProvisionerAppKeysBlacklist();

        return migrated;
    }

    /**
     * Looked up through the global mesh instance on every call, so targets follow the current
     * device configuration.
     */
    MemoryConfig getMemoryConfig(){
        return BluetoothMeshImpl.getInstance().getMesh().getDeviceConfig().getMemoryConfig();
    }

    /**
     * Copies the provision database dumps into the PRV_DDB region, one dump per element slot in
     * list order. The element size comes from the first dump, so every dump is expected to have
     * that length. An existing region is reallocated to the target count and size only when its
     * current count or size falls short; otherwise it is kept as is. An empty dump list leaves the
     * region alone and succeeds.
     */
    boolean migrateNodeProvisionDatabase() {
        try{
            List<ProvisionDatabaseDump> provisionDatabaseDumps = meshDatabase.getProvisionStorage().loadData();

            if(!provisionDatabaseDumps.isEmpty()) {
                int newElemCount = getMemoryConfig().getProvisionerMaxDdbEntries();
                int newElemSize = provisionDatabaseDumps.get(0).getData().length;
                // A nonzero result means the handle exists.
                if (!(meshDatabase
                        .mesh_platform_pstore_handle_exists(MESH_PSTORE_NODE_PRV_DDB) == 0)) { //already exists

                    if (meshDatabase.mesh_platform_pstore_elem_count(MESH_PSTORE_NODE_PRV_DDB) < newElemCount
                            || meshDatabase.mesh_platform_pstore_elem_size(MESH_PSTORE_NODE_PRV_DDB) < newElemSize) { //need to reallocate
                        meshDatabase.mesh_platform_pstore_reallocate(MESH_PSTORE_NODE_PRV_DDB, newElemCount,
                                newElemSize, 0);
                    }
                } else {
                    meshDatabase.mesh_platform_pstore_allocate(MESH_PSTORE_NODE_PRV_DDB, newElemCount,
                            newElemSize, 0);
                }

                for (int i = 0; i != provisionDatabaseDumps.size(); i++) {
                    ProvisionDatabaseDump provisionDatabaseDump = provisionDatabaseDumps.get(i);
                    byte[] data = provisionDatabaseDump.getData();
                    meshDatabase.mesh_platform_pstore_write(MESH_PSTORE_NODE_PRV_DDB, i, data);
                }

                provisionDatabaseDumps.clear();
            }
            return true;
        }catch (DatabaseException | HandleDoesNotExistException | HandleAlreadyExistException e){
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Resizes the health-server region to one element per configured maximum element while keeping
     * the existing element size. Any difference in count, up or down, triggers a reallocation.
     */
    boolean migrateElements() {
        try {
            if (meshDatabase
                    .mesh_platform_pstore_handle_exists(MESH_PSTORE_HEALTH_SERVER) == 0) { //does not exist
                return true;
            }

            int newElemCount = getMemoryConfig().getMaxElements();

            int currentElemCount = meshDatabase.mesh_platform_pstore_elem_count(MESH_PSTORE_HEALTH_SERVER);
            int currentElemSize = meshDatabase.mesh_platform_pstore_elem_size(MESH_PSTORE_HEALTH_SERVER);

            if (!(currentElemCount == newElemCount)) { //need to reallocate
                meshDatabase.mesh_platform_pstore_reallocate(MESH_PSTORE_HEALTH_SERVER, newElemCount,
                        currentElemSize, 0);
            }
            return true;
        }catch (HandleDoesNotExistException e){
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Rewrites each generic-model record for new app-bind and subscription limits. In the record
     * layout, bytes 0 to 7 are copied verbatim and byte 8 holds the app-bind count. The binds
     * follow at 2 bytes each from index 9, then a subscription count byte, then 3 bytes per
     * subscription. Lists longer than the new limits keep only their first entries. Example:
     * limits of 4 and 2 give 8 + 1 + 8 + 1 + 6 = 24 bytes, and an old record with 5 binds keeps
     * binds 0 to 3.
     */
    boolean migrateAppBindsAndSubscriptions() {
        try {
            if (meshDatabase
                    .mesh_platform_pstore_handle_exists(MESH_PSTORE_GENERIC_MODEL) == 0) { //does not exist
                return true;
            }

            int newMaxAppBinds = getMemoryConfig().getMaxAppBinds();
            int newMaxSubscriptions = getMemoryConfig().getMaxSubscriptions();

            // 8-byte header, two count bytes, 2 bytes per app bind and 3 bytes per subscription
            int newElemSize = newMaxAppBinds * 2 + 10 + newMaxSubscriptions * 3;

            int currentElemSize = meshDatabase.mesh_platform_pstore_elem_size(MESH_PSTORE_GENERIC_MODEL);

            if (!(currentElemSize == newElemSize)) { //need to reallocate

                // Every record is rebuilt at the new size and written back before the region
                // itself is reallocated. The element count is read again on each pass.
                for(int elementIndex = 0; elementIndex != meshDatabase.mesh_platform_pstore_elem_count(MESH_PSTORE_GENERIC_MODEL); elementIndex++) {
                    int appBindsListIndex = 9;
                    byte[] elem = meshDatabase.mesh_platform_pstore_read(MESH_PSTORE_GENERIC_MODEL, elementIndex);
                    int appBindsCount = elem[8];
                    byte[] appBinds = new byte[2 * appBindsCount];
                    // The subscription count sits right after the last app bind, so its position
                    // depends on the old bind count.
                    int subscriptionsCount = elem[appBindsListIndex + (2 * appBindsCount)];
                    byte[] subscriptions = new byte[3 * subscriptionsCount];
                    System.arraycopy(elem, appBindsListIndex, appBinds, 0, appBinds.length);
                    System.arraycopy(elem, appBindsListIndex + (2 * appBindsCount) + 1, subscriptions, 0, subscriptions.length);
                    int newAppBindsCount = appBindsCount > newMaxAppBinds ? newMaxAppBinds : appBindsCount;
                    int newSubscriptionsCount = subscriptionsCount > newMaxSubscriptions ? newMaxSubscriptions : subscriptionsCount;

                    byte[] newAppBinds = new byte[2 * newAppBindsCount];
                    // Positions in the new record follow the trimmed bind count, not the old one.
                    int newSubscriptionsIndex = appBindsListIndex + (2 * newAppBindsCount);
                    byte[] newSubscriptions = new byte[3 * newSubscriptionsCount];
                    System.arraycopy(appBinds, 0, newAppBinds, 0, newAppBinds.length);
                    System.arraycopy(subscriptions, 0, newSubscriptions, 0, newSubscriptions.length);
                    // Bytes past the copied data stay zero, which pads records that hold fewer
                    // entries than the limits.
                    byte[] newElem = new byte[newElemSize];
                    System.arraycopy(elem, 0, newElem, 0, 8); //8 is constant offset
                    newElem[8] = (byte)newAppBindsCount;
                    System.arraycopy(newAppBinds, 0, newElem, appBindsListIndex, newAppBinds.length);
                    newElem[newSubscriptionsIndex] = (byte)newSubscriptionsCount;
                    System.arraycopy(newSubscriptions, 0, newElem, newSubscriptionsIndex + 1, newSubscriptions.length);

                    meshDatabase.mesh_platform_pstore_write(MESH_PSTORE_GENERIC_MODEL, elementIndex, newElem);
                }

                meshDatabase.mesh_platform_pstore_reallocate(MESH_PSTORE_GENERIC_MODEL, meshDatabase.mesh_platform_pstore_elem_count(MESH_PSTORE_GENERIC_MODEL),
                        newElemSize, 0);
            }

            return true;
        }catch (Exception e){
            e.printStackTrace();
            return false;
        }
    }

    boolean migrateReplaySize() {
        try {
            if (meshDatabase
                    .mesh_platform_pstore_handle_exists(MESH_PSTORE_TRANS_REPLAYLIST) == 0) { //does not exist
                return true;
            }

            int newReplaySize = getMemoryConfig().getReplaySize();

            // One element per 16 replay entries, rounded up. A replay size of 40 gives 40 / 16 = 2
            // with remainder 8, so 3 elements.
            int newElemCount = newReplaySize / 16;
            if (newReplaySize % 16 != 0) { // add extra entry for a replay size not a multiple of 16
                newElemCount++;
            }

            int currentElemCount = meshDatabase.mesh_platform_pstore_elem_count(MESH_PSTORE_TRANS_REPLAYLIST);

            if (!(currentElemCount == newElemCount)) { //need to reallocate
                meshDatabase.mesh_platform_pstore_reallocate(MESH_PSTORE_TRANS_REPLAYLIST, newElemCount,
                        meshDatabase.mesh_platform_pstore_elem_size(MESH_PSTORE_TRANS_REPLAYLIST), 0);
            }
            return true;
        }catch (HandleDoesNotExistException e){
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Resizes each provision-database element to fit the configured net-key limit while keeping
     * the element count.
     */
    boolean migrateProvisionerNetKeys() {
        try {
            if (meshDatabase
                    .mesh_platform_pstore_handle_exists(MESH_PSTORE_NODE_PRV_DDB) == 0) { //does not exist
                return true;
            }

            // 4 bytes per network key plus 46 fixed bytes
            int newElemSize = getMemoryConfig().getProvisionerMaxNodeNetKeys() * 4 + 46;

            // With 3 net keys the target size is 3 * 4 + 46 = 58 bytes.
            int currentElemSize = meshDatabase.mesh_platform_pstore_elem_size(MESH_PSTORE_NODE_PRV_DDB);

            if (!(currentElemSize == newElemSize)) { //need to reallocate
                meshDatabase.mesh_platform_pstore_reallocate(MESH_PSTORE_NODE_PRV_DDB, meshDatabase.mesh_platform_pstore_elem_count(MESH_PSTORE_NODE_PRV_DDB),
                        newElemSize, 0);
            }

            return true;
        }catch (HandleDoesNotExistException e){
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Updates the maximum app-key count, stored as an unsigned 16-bit value at bytes 4 and 5 of
     * element 0 of the metadata region. The rest of the element is written back unchanged, and
     * nothing is written if the value already matches.
     */
    boolean migrateProvisionerAppKeys() {
        try {
            if (meshDatabase
                    .mesh_platform_pstore_handle_exists(MESH_PSTORE_NODE_PRV_METADATA) == 0) { //does not exist
                return true;
            }

            int newMaxAppKeysCount = getMemoryConfig().getProvisionerMaxNodeAppKeys();

            byte[] elem = meshDatabase.mesh_platform_pstore_read(MESH_PSTORE_NODE_PRV_METADATA, 0);

            if(Utils.convertUint16ToInt(elem, 4) != newMaxAppKeysCount) {
                byte[] newMaxAppKeysCountArray = Utils.convertIntToUint16(newMaxAppKeysCount);
                elem[4] = newMaxAppKeysCountArray[0];
                elem[5] = newMaxAppKeysCountArray[1];
                meshDatabase.mesh_platform_pstore_write(MESH_PSTORE_NODE_PRV_METADATA, 0, elem);
            }

            return true;
        }catch (HandleDoesNotExistException e){
            e.printStackTrace();
            return false;
        }
    }

    boolean migrateProvisionerAppKeysBlacklist() {
        try {
            if (meshDatabase
                    .mesh_platform_pstore_handle_exists(MESH_PSTORE_NODE_PRV_APPKEY_BLACKLIST) == 0) { //does not exist
                return true;
            }

            // Two bytes per app key plus two more, so a limit of 8 app keys gives 18 bytes.
            int newMaxAppKeysBlacklistSize = getMemoryConfig().getProvisionerMaxNodeAppKeys() * 2 + 2;

            int currentElemSize = meshDatabase.mesh_platform_pstore_elem_size(MESH_PSTORE_NODE_PRV_APPKEY_BLACKLIST);

            if (!(currentElemSize == newMaxAppKeysBlacklistSize)) { //need to reallocate
                meshDatabase.mesh_platform_pstore_reallocate(MESH_PSTORE_NODE_PRV_APPKEY_BLACKLIST, meshDatabase.mesh_platform_pstore_elem_count(MESH_PSTORE_NODE_PRV_APPKEY_BLACKLIST),
                        newMaxAppKeysBlacklistSize, 0);
            }

            return true;
        }catch (HandleDoesNotExistException e){
            e.printStackTrace();
            return false;
        }
    }

    /**
     * matchMigrations uses this version pair to chain the step: a store at 1.0.0 runs it and ends
     * at 1.0.1.
     */
    @Override
    public String getNewVersion() {
        return "1.0.1";
    }

    @Override
    public String getPreviousVersion() {
        return "1.0.0";
    }
}
