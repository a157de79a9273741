/*
 * Serves the mesh stack's StorageCallback with two in-memory stores: a handle-keyed map of
 * fixed-shape byte matrices for persistent data, and a handle-keyed list of typed, indexed byte
 * blobs for key material. loadDatabase replaces both maps with what PersistentStorage and
 * SecureStorage return, and every callback that changes a map saves that map straight away. Save
 * failures are caught and printed, so callbacks never see them. clearDatabase empties both maps
 * and deletes both files but leaves ProvisionStorage alone.
 */
package com.belrinor.bluetoothmesh.adk.internal.database;

import com.belrinor.bluetoothmesh.adk.internal.database.storage.PersistentStorage;
import com.belrinor.bluetoothmesh.adk.internal.database.storage.ProvisionStorage;
import com.belrinor.bluetoothmesh.adk.internal.database.storage.SecureStorage;
import com.belrinor.bluetoothmesh.adk_low.HandleAlreadyExistException;
import com.belrinor.bluetoothmesh.adk_low.HandleDoesNotExistException;
import com.belrinor.bluetoothmesh.adk_low.StorageCallback;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public class MeshDatabase implements StorageCallback {
    /**
     * Per handle, entries are told apart by their (type, index) pair; keystorage_save replaces,
     * rather than adds to, an entry with the same pair.
     */
    private HashMap<Integer, List<SecureStorageData>> SECURITY_STORAGE = new HashMap<>();
    /**
     * Each handle maps to a count-by-size byte matrix described by StorageData.
     */
    private HashMap<Integer, StorageData> STORAGE = new HashMap<>();

    private final SecureStorage secureStorage;
    private final PersistentStorage persistentStorage;
    private final ProvisionStorage provisionStorage;

    public MeshDatabase(SecureStorage secureStorage, PersistentStorage persistentStorage, ProvisionStorage provisionStorage) {
        this.secureStorage = secureStorage;
        this.persistentStorage = persistentStorage;
        this.provisionStorage = provisionStorage;
    }

    public ProvisionStorage getProvisionStorage() {
        return provisionStorage;
    }

    public PersistentStorage getPersistentStorage() {
        return persistentStorage;
    }

    /**
     * Persistent data is loaded before secure data; if the first load throws, the second is not
     * attempted.
     */
    public void loadDatabase() throws DatabaseException {
        loadPersistentDatabase();
        loadSecureDatabase();
    }

    public void clearDatabase() {
        SECURITY_STORAGE.clear();
        STORAGE.clear();
        secureStorage.delete();
        persistentStorage.delete();
    }

    private void loadPersistentDatabase() throws DatabaseException {
        STORAGE = persistentStorage.loadData();
    }

    private void loadSecureDatabase() throws DatabaseException {
        SECURITY_STORAGE = secureStorage.loadData();
    }

    public void savePersistentDatabase() {
        try {
            persistentStorage.saveData(STORAGE);
        } catch (DatabaseException e) {
            e.printStackTrace();
        }
    }

    public void saveSecureDatabase() {
        try {
            secureStorage.saveData(SECURITY_STORAGE);
        } catch (DatabaseException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void mesh_platform_pstore_init() {
    }

    @Override
    public void mesh_platform_pstore_cleanup() {
        // Empties the in-memory map and writes the empty map, dropping every handle.
        STORAGE.clear();
        savePersistentDatabase();
    }

    @Override
    public int mesh_platform_pstore_handle_exists(int handle) {
        // Reports presence as 1 or 0 rather than a boolean; count and size below likewise report 0
        // for an unknown handle.
        return STORAGE.containsKey(handle) ? 1 : 0;
    }

    @Override
    public int mesh_platform_pstore_elem_count(int handle) {
        return STORAGE.containsKey(handle) ? STORAGE.get(handle).count : 0;
    }

    @Override
    public int mesh_platform_pstore_elem_size(int handle) {
        return STORAGE.containsKey(handle) ? STORAGE.get(handle).size : 0;
    }


    /**
     * A new handle gets a zero-filled count-by-size matrix and is saved at once. An existing
     * handle is only accepted silently when it is handle 0 with identical count and size, and then
     * nothing changes; any other repeat throws. Example: with handle 5 already 2x16, allocate(5,
     * 2, 16) throws, while with handle 0 already 2x16, allocate(0, 2, 16) returns quietly.
     */
    @Override
    public void mesh_platform_pstore_allocate(int handle, int elem_count, int elem_size, int single_write) throws HandleAlreadyExistException {
        StorageData data = STORAGE.get(handle);

        if (data == null) {

            StorageData addNewData = new StorageData(elem_count, elem_size);

            if (addNewData.buffer == null) {
                addNewData.buffer = new byte[elem_count][elem_size];
            }

            STORAGE.put(handle, addNewData);
            savePersistentDatabase();

        } else {

            boolean isHandleZero = handle == 0;
            boolean countMatches = elem_count == data.count;
            boolean sizeMatches = elem_size == data.size;
            boolean matches = isHandleZero && countMatches && sizeMatches;

            if (!matches) {
                throw new HandleAlreadyExistException();
            }
        }
    }

    /**
     * Builds a fresh zeroed matrix of the new shape and copies the overlapping corner from the old
     * one. Example: old 2x4, new 3x2 gives rows 0-1 with bytes 0-1 copied and row 2 all zero;
     * bytes 2-3 of the old rows are lost.
     */
    @Override
    public void mesh_platform_pstore_reallocate(int handle, int elem_count, int elem_size, int single_write) throws HandleDoesNotExistException {
        if (!STORAGE.containsKey(handle)) {
            throw new HandleDoesNotExistException();
        }

        StorageData restoredData = new StorageData(elem_count, elem_size);
        StorageData oldStorage = STORAGE.remove(handle);

        if (oldStorage != null) {
            for (int i = 0; i < restoredData.count & i < oldStorage.count; i++) {
                for (int j = 0; j < restoredData.size & j < oldStorage.size; j++) {
                    restoredData.buffer[i][j] = oldStorage.buffer[i][j];
                }
            }
        }

        STORAGE.put(handle, restoredData);
        savePersistentDatabase();
    }

    @Override
    public byte[] mesh_platform_pstore_read(int handle, int index) throws HandleDoesNotExistException {
        if (!STORAGE.containsKey(handle)) {
            throw new HandleDoesNotExistException();
        }

        // Returns the stored row array itself, so changes made to it alter the map without being
        // saved.
        return STORAGE.get(handle).buffer[index];
    }

    /**
     * Copies size bytes starting at offset from row index; offset 4 with size 3 returns bytes 4, 5
     * and 6. An index or range outside the row throws ArrayIndexOutOfBoundsException.
     */
    @Override
    public byte[] mesh_platform_pstore_read_chunk(int handle, int index, int offset, int size) throws HandleDoesNotExistException {
        if (!STORAGE.containsKey(handle)) {
            throw new HandleDoesNotExistException();
        }

        byte[] bytes = STORAGE.get(handle).buffer[index];
        byte[] temp = new byte[size];

        for (int i = 0; i < size; i++) {
            temp[i] = bytes[i + offset];
        }

        return temp;
    }

    @Override
    public void mesh_platform_pstore_write(int handle, int index, byte[] buffer) throws HandleDoesNotExistException {
        if (!STORAGE.containsKey(handle)) {
            throw new HandleDoesNotExistException();
        }

        StorageData data = STORAGE.get(handle);
        // Stores the caller's array as the row, so its length, not size, becomes that row's
        // length.
        data.buffer[index] = buffer;

        savePersistentDatabase();
    }

    @Override
    public void mesh_platform_pstore_write_chunk(int handle, int index, byte[] buffer, int offset, int size) throws HandleDoesNotExistException {
        if (!STORAGE.containsKey(handle)) {
            throw new HandleDoesNotExistException();
        }

        StorageData data = STORAGE.get(handle);

        // Copies buffer positions 0 to size-1 into the row starting at offset; offset 2 with size
        // 3 changes row bytes 2 to 4.
        for (int i = 0; i < size; i++) {
            data.buffer[index][offset + i] = buffer[i];
        }
        savePersistentDatabase();
    }

    @Override
    public void mesh_platform_keystorage_init() {
    }

    /**
     * Returns an empty array when the handle or the (type, index) pair is missing; the first
     * matching entry wins.
     */
    @Override
    public byte[] mesh_platform_keystorage_load(int handle, int type, int index) {
        if (SECURITY_STORAGE.containsKey(handle)) {

            List<SecureStorageData> securityStorageDataList = SECURITY_STORAGE.get(handle);
            for (SecureStorageData object : securityStorageDataList) {
                if (object.type == type && object.index == index) {
                    return object.data;
                }
            }
        }

        return new byte[0];
    }

    @Override
    public void mesh_platform_keystorage_save(int handle, int type, int index, byte[] data) {
        SecureStorageData secureStorageData = null;
        // A matching entry is removed and a new one appended, so a replaced pair moves to the end
        // of the list.
        if (SECURITY_STORAGE.containsKey(handle)) {

            List<SecureStorageData> securityStorageDataList = SECURITY_STORAGE.get(handle);

            for (SecureStorageData object : SECURITY_STORAGE.get(handle)) {
                if (object.type == type && object.index == index) {
                    secureStorageData = object;
                }
            }

            if (secureStorageData != null) {
                securityStorageDataList.remove(secureStorageData);
            }

            SecureStorageData ssd = new SecureStorageData(type, index, data);
            securityStorageDataList.add(ssd);

        } else {

            SecureStorageData ssd = new SecureStorageData(type, index, data);
            // Wrapped in an ArrayList because the singleton list cannot grow and later saves add
            // to it.
            List<SecureStorageData> list = new ArrayList<>(Collections.singletonList(ssd));
            SECURITY_STORAGE.put(handle, list);
        }

        saveSecureDatabase();
    }

    @Override
    public void mesh_platform_keystorage_cleanup() {
        SECURITY_STORAGE.clear();
        saveSecureDatabase();
    }

    /**
     * The shape fields record the allocated dimensions; rows written through
     * mesh_platform_pstore_write may differ in length from size.
     */
    public static class StorageData {
        int count;
        int size;
        byte[][] buffer;

        StorageData(int count, int size) {
            this.count = count;
            this.size = size;
            this.buffer = new byte[count][size];
        }
    }

    public static class SecureStorageData {
        int type;
        int index;
        byte[] data;

        SecureStorageData(int type, int index, byte[] data) {
            this.type = type;
            this.index = index;
            this.data = data;
        }
    }
}
