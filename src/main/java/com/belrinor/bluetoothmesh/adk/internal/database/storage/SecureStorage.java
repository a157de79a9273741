package com.belrinor.bluetoothmesh.adk.internal.database.storage;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.belrinor.bluetoothmesh.adk.internal.database.DatabaseException;
import com.belrinor.bluetoothmesh.adk.internal.database.MeshDatabase;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;

/**
 * Storage for secure storage data.
 * This storage holds lists of secure storage data keyed by an integer index.
 */
public class SecureStorage extends StorageBase<HashMap<Integer, List<MeshDatabase.SecureStorageData>>>{

	private static String FILE_NAME = "ssStorage.json";
	private static Type TYPE = new TypeToken<HashMap<Integer, List<MeshDatabase.SecureStorageData>>>(){}.getType();

	/**
	 * Creates a new instance of this storage.
	 * @param context Android context for reading files
	 */
	public SecureStorage(Context context) {
		super(context, TYPE, FILE_NAME);
	}

	@Override
	public Gson getGson(){
		return new Gson();
	}

	public HashMap<Integer, List<MeshDatabase.SecureStorageData>> loadData() throws DatabaseException {
		HashMap<Integer, List<MeshDatabase.SecureStorageData>> data = loadDataFromFile();
		return data == null ? new HashMap<>():data;
	}

}
