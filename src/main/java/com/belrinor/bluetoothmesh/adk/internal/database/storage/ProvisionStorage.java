package com.belrinor.bluetoothmesh.adk.internal.database.storage;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.belrinor.bluetoothmesh.adk.internal.database.DatabaseException;
import com.belrinor.bluetoothmesh.adk_low.ProvisionDatabaseDump;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * It is used for storing and retrieving provisioning data.
 */
public class ProvisionStorage extends StorageBase<List<ProvisionDatabaseDump>>{
	private static String FILE_NAME = "prvStorage.json";
	private static Type TYPE = new TypeToken<List<ProvisionDatabaseDump>>(){}.getType();

	/**
	 * Creates a new instance of this storage.
	 * @param context Android context for reading files
	 */
	public ProvisionStorage(Context context) {
		super(context, TYPE, FILE_NAME);
	}

	@Override
	public Gson getGson() {
		return new Gson();
	}

	public List<ProvisionDatabaseDump> loadData() throws DatabaseException {
		List<ProvisionDatabaseDump> data = loadDataFromFile();
		return data == null ? new ArrayList<>() : data;
	}

}
