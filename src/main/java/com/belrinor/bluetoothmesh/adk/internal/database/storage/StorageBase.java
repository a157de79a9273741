package com.belrinor.bluetoothmesh.adk.internal.database.storage;

import android.content.Context;

import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;
import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;
import com.belrinor.bluetoothmesh.adk.internal.database.DatabaseException;
import com.belrinor.bluetoothmesh.adk.internal.util.Exclude;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;

/**
 * This is a base class for a storage for the MeshDatabase.
 * It holds common functionality such as saving and loading data to and from files.
 * @param <T> Class of the stored data
 */
public abstract class StorageBase<T> {
	private Context context;
	private Type type;
	private String version = "1.0.0";
	private static final String VERSION_KEY = "databaseVersion";
	private String fileName;
	
	public StorageBase(Context context, Type type, String fileName) {
		this.context = context;
		this.type = type;
		this.fileName = fileName;
	}

	/**
	 * Abstract method to get the Gson used for serializing and deserializing the data.
	 * @return concrete Gson instance
	 */
	public abstract Gson getGson();

	/**
	 * Loads the stored data; each storage decides what a missing file gives.
	 */
	public abstract T loadData() throws DatabaseException;

	/**
	 * Saves data to the internal storage.
	 * @param data data to save
	 * @throws DatabaseException if the data could not be saved
	 */
	public void saveData(T data) throws DatabaseException {
		VersionedDatabase versionedDatabase = new VersionedDatabase();
		versionedDatabase.databaseVersion = version;
		Gson gson = getGson();
		String databaseJson = gson.toJson(data);
		versionedDatabase.database = databaseJson;
		String versionJson = gson.toJson(versionedDatabase);
		saveStringDataToFile(versionJson);
	}

	/**
	 * Deletes the storage.
	 */
	public void delete(){
		context.deleteFile(fileName);
	}

	/**
	 * Getter for the version of the storage.
	 * @return version of the storage
	 */
	public String getVersion() {
		return version;
	}

	/**
	 * Setter for the version of the storage.
	 * @param version version of the storage
	 */
	public void setVersion(String version) {
		this.version = version;
	}

	/**
	 * Load and parse data from the internal storage.
	 * @return parsed data if successful, null if the file does not exist
	 * @throws DatabaseException if the data could not be loaded
	 */
	public T loadDataFromFile() throws DatabaseException {
		try (FileInputStream fin = context.openFileInput(fileName)) {
			return parseData(fin);
		} catch (FileNotFoundException e) {
			return null;
		} catch (IOException e){
			throw new DatabaseException(e);
		}
	}

	/**
	 * Loads only the version of the database.
	 */
	public void loadVersionFromFile()  {
		try (FileInputStream fin = context.openFileInput(fileName)) {
			loadVersionedStringData(fin);
		} catch (IOException e){
			e.printStackTrace();
		}
	}

	private T parseData(InputStream source) throws IOException {
		String json = loadVersionedStringData(source);
		Gson gson = getGson();
		return gson.fromJson(json, type);
	}

	private String loadVersionedStringData(InputStream source) throws IOException {
		String json = loadStringDataFromStream(source);
		if(json.contains(VERSION_KEY)){
			Gson gson = getGson();
			VersionedDatabase versionedDatabase = gson.fromJson(json, VersionedDatabase.TYPE);
			version = versionedDatabase.databaseVersion;
			json = versionedDatabase.database;
		}
		return json;
	}

	private String loadStringDataFromStream(InputStream source) throws IOException {
		BufferedReader in = new BufferedReader(new InputStreamReader(source, StandardCharsets.UTF_8));
		StringBuilder sb = new StringBuilder();
		String line;
		while ((line = in.readLine()) != null) {
			sb.append(line).append("\n");
		}
		return sb.toString();
	}

	private void saveStringDataToFile(String json) throws DatabaseException {
		try (FileOutputStream fos = context.openFileOutput(fileName, Context.MODE_PRIVATE)) {
			fos.write(json.getBytes());
		} catch (IOException e){
			throw new DatabaseException(e);
		}
	}

	/**
	 * Wrapper class for the database to later load the version separately.
	 */
	private static class VersionedDatabase {
		static java.lang.reflect.Type TYPE = new TypeToken<VersionedDatabase>() {}.getType();
        String database;
        @SerializedName(VERSION_KEY)
        String databaseVersion;
    }

	/**
	 * Strategy for skipping fields with the annotation @Exclude.
	 */
	static class AnnotationExclusionStrategy implements ExclusionStrategy{
		@Override
		public boolean shouldSkipField(FieldAttributes f) {
			return (f.getAnnotation(Exclude.class) != null);
		}

		@Override
		public boolean shouldSkipClass(Class<?> clazz) {
			return false;
		}
	}

}
