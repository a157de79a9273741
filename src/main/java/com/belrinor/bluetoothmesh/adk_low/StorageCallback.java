/*
 * Interface an app implements to give the mesh stack persistent storage. The pstore keeps
 * handle-addressed areas, each with an element count and element size, that are read and written
 * whole or in chunks. A separate keystorage loads and saves key bytes under three int indices.
 * Missing or duplicate handles are reported through checked exceptions.
 */
package com.belrinor.bluetoothmesh.adk_low;

public interface StorageCallback {
	
	public void mesh_platform_pstore_init();
	
	public void mesh_platform_pstore_cleanup();
	
	public int mesh_platform_pstore_handle_exists(int handle);
	
	public int mesh_platform_pstore_elem_count(int handle);
	
	public int mesh_platform_pstore_elem_size(int handle);
	
	/**
	 * Throws HandleAlreadyExistException when the handle is already allocated; reallocate instead
	 * needs an existing handle.
	 */
	public void mesh_platform_pstore_allocate(int handle, int count, int size, int writeInterval) throws HandleAlreadyExistException;
	
	public void mesh_platform_pstore_reallocate(int handle, int count, int size, int writeInterval) throws HandleDoesNotExistException;
	
	public void mesh_platform_pstore_write(int handle, int position, byte[] data) throws HandleDoesNotExistException;
	
	/**
	 * Writes length bytes of data starting at offset into the element at position.
	 */
	public void mesh_platform_pstore_write_chunk(int handle, int position, byte[] data, int offset, int length) throws HandleDoesNotExistException;
	
	public byte[] mesh_platform_pstore_read(int handle, int position) throws HandleDoesNotExistException;
	
	public byte[] mesh_platform_pstore_read_chunk(int handle, int position, int offset, int length) throws HandleDoesNotExistException;
	
	public void mesh_platform_keystorage_init();
	
    public  byte[] mesh_platform_keystorage_load(int key, int  keyIndex_NetId, int  keyIndex_AppId);
	
    public  void mesh_platform_keystorage_save(int key, int  keyIndex_NetId, int  keyIndex_AppId, byte[] keyContent);
	
    public  void mesh_platform_keystorage_cleanup();
}
