/*
 * Relays storage requests from native mesh code to a single StorageCallback held in a static
 * field, logging most calls under Mesh.TAG first. Constructing an instance installs the callback
 * for all static methods, so the constructor must run before native code calls in; otherwise each
 * method dereferences a null field and throws NullPointerException. Exceptions thrown by the
 * callback propagate unchanged to the native caller.
 */
package com.belrinor.bluetoothmesh.adk_low;

class StorageCallbackNative {

	/**
	 * Static so the static relay methods can reach it; each new instance replaces the callback for
	 * all of them.
	 */
	private static StorageCallback meshStorageCallback;

	StorageCallbackNative(StorageCallback meshStorageCallback) {
		StorageCallbackNative.meshStorageCallback = meshStorageCallback;
	}

	/**
	 * PSTORE operations provide storage for use by Bluetooth Mesh components
	 */
	static void mesh_platform_pstore_init() {
		android.util.Log.d(Mesh.TAG, "mesh_platform_pstore_init");
		meshStorageCallback.mesh_platform_pstore_init();
	}

	static void mesh_platform_pstore_cleanup() {
		android.util.Log.d(Mesh.TAG, "mesh_platform_pstore_cleanup");
		meshStorageCallback.mesh_platform_pstore_cleanup();
	}

	static int mesh_platform_pstore_handle_exists(int handle) {
		// Calls the callback before logging so the log line can include its response.
		int meshPlatformPstoreHandleExist = meshStorageCallback.mesh_platform_pstore_handle_exists(handle);
		android.util.Log.d(Mesh.TAG, "mesh_platform_pstore_handle_exists " + 
				" handle=" + handle + 
				" response=" + meshPlatformPstoreHandleExist);
		
		return  meshPlatformPstoreHandleExist;
	}

	static int mesh_platform_pstore_elem_count(int handle) {
		int meshPlatformPstoreElemCount = meshStorageCallback.mesh_platform_pstore_elem_count(handle);
		android.util.Log.d(Mesh.TAG, "mesh_platform_pstore_elem_count " + 
				" handle=" + handle + 
				" response=" + meshPlatformPstoreElemCount);
		
		return meshPlatformPstoreElemCount;
	}

	/**
	 * Forwards without a log line, unlike its neighbours.
	 */
	static int mesh_platform_pstore_elem_size(int handle) {
		return meshStorageCallback.mesh_platform_pstore_elem_size(handle);
	}

	static void mesh_platform_pstore_allocate(int handle, int count,
			int size, int writeInterval) throws HandleAlreadyExistException {
		android.util.Log.d(Mesh.TAG, "mesh_platform_pstore_allocate " + 
				" count=" + count + 
				" handle=" + handle + 
				" size=" + size + 
				" writeInterval=" + writeInterval);
		
		meshStorageCallback.mesh_platform_pstore_allocate(handle, count, size, writeInterval);
	}

	static void mesh_platform_pstore_reallocate(int handle, int count, int size,
			int writeInterval) throws HandleDoesNotExistException {
		android.util.Log.d(Mesh.TAG, "mesh_platform_pstore_reallocate " + 
				" handle=" + handle + 
				" count=" + count + 
				" size=" + size + 
				" writeInterval=" + writeInterval);
		
		meshStorageCallback.mesh_platform_pstore_reallocate(handle, count,	size, writeInterval);
	}

	/**
	 * The index argument is passed to the callback as its position parameter.
	 */
	static byte[] mesh_platform_pstore_read(int handle, int index) throws HandleDoesNotExistException {
		android.util.Log.d(Mesh.TAG, "mesh_platform_pstore_read " + 
				" handle=" + handle + 
				" index=" + index);
		
		return meshStorageCallback.mesh_platform_pstore_read(handle, index);
	}

	static byte[] mesh_platform_pstore_read_chunk(int handle, int index, int offset, int length) throws HandleDoesNotExistException {
		android.util.Log.d(Mesh.TAG, "mesh_platform_pstore_read_chunk " + 
				" handle=" + handle + 
				" index=" + index + 
				" offset=" + offset + 
				" length=" + length);
		
		return meshStorageCallback.mesh_platform_pstore_read_chunk(handle, index, offset, length);
	}

	/**
	 * Forwards without a log line, so neither the index nor the data appears in the log.
	 */
	static void mesh_platform_pstore_write(int handle, int index, byte[] byteData) throws HandleDoesNotExistException {
		meshStorageCallback.mesh_platform_pstore_write(handle, index, byteData);
	}

	static void mesh_platform_pstore_write_chunk(int handle, int position, byte[] data, int offset, int length) throws HandleDoesNotExistException {
		// Logs the handle under the label key= and logs the offset and length but not the data
		// bytes.
		android.util.Log.d(Mesh.TAG, "mesh_platform_pstore_write_chunk " + 
				" key=" + handle + 
				" position=" + position + 
				" offset=" + offset + 
				" length=" + length);
		
		meshStorageCallback.mesh_platform_pstore_write_chunk(handle, position, data, offset, length);
	}

	/**
	 * KEYSTORAGE operations for storing some provisioning parameters.
	 */
	static void mesh_platform_keystorage_init() {
		android.util.Log.d(Mesh.TAG, "mesh_platform_keystorage_init ");
		meshStorageCallback.mesh_platform_keystorage_init();
	}

	static byte[] mesh_platform_keystorage_load(int key, int keyIndex_NetId,
			int keyIndex_AppId) {

		// Log labels differ from parameter names: keyIndex_NetId is logged as type= and
		// keyIndex_AppId as index=.
		android.util.Log.d(Mesh.TAG, "mesh_platform_keystorage_load " + 
				" key=" + key + 
				" type=" + keyIndex_NetId + 
				" index=" + keyIndex_AppId);
		
		// Returns whatever the callback returns, null included, with no check.
		return meshStorageCallback.mesh_platform_keystorage_load(key,
				keyIndex_NetId, keyIndex_AppId);
	}

	static void mesh_platform_keystorage_save(int key, int keyIndex_NetId,
			int keyIndex_AppId, byte[] keyContent) {
		// keyContent is left out of the log; only the three indices are written.
		android.util.Log.d(Mesh.TAG, "mesh_platform_keystorage_save " + 
				" key=" + key + 
				" type=" + keyIndex_NetId + 
				" index=" + keyIndex_AppId);
		
		meshStorageCallback.mesh_platform_keystorage_save(key, keyIndex_NetId, keyIndex_AppId, keyContent);
	}

	static void mesh_platform_keystorage_cleanup() {
		android.util.Log.d(Mesh.TAG, "mesh_platform_keystorage_cleanup ");
		meshStorageCallback.mesh_platform_keystorage_cleanup();
	}
}
