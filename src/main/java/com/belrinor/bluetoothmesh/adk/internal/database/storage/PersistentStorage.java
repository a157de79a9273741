/*
 * Keeps a map from integer keys to MeshDatabase.StorageData in storage.json, using a plain Gson
 * with no custom adapters.
 */
package com.belrinor.bluetoothmesh.adk.internal.database.storage;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.belrinor.bluetoothmesh.adk.internal.database.DatabaseException;
import com.belrinor.bluetoothmesh.adk.internal.database.MeshDatabase;

import java.lang.reflect.Type;
import java.util.HashMap;

public class PersistentStorage extends StorageBase<HashMap<Integer, MeshDatabase.StorageData>> {

    public static final String FILE_NAME = "storage.json";

    /**
     * The full generic map type is passed to StorageBase along with the file name.
     */
    private static Type TYPE = new TypeToken<HashMap<Integer, MeshDatabase.StorageData>>(){}.getType();

    public PersistentStorage(Context context) {
        super(context, TYPE, FILE_NAME);
    }

    @Override
    public Gson getGson() {
        return new Gson();
    }

    @Override
    public HashMap<Integer, MeshDatabase.StorageData> loadData() throws DatabaseException {
        HashMap<Integer, MeshDatabase.StorageData> data = loadDataFromFile();
        // loadDataFromFile may give null, and an empty map is returned then, so callers never
        // receive null.
        if (data == null) {
            data = new HashMap<>();
        }
        return data;
    }
}
