package com.belrinor.bluetoothmesh.adk_low;

import android.util.Log;

/**
 * Java side of the stack's memory pools, set up by Mesh.init_mesh before anything else. Each
 * method logs under Mesh.TAG and passes its arguments unchanged to PoolNative. Only this package
 * can create an instance.
 */
public class Pool {
    Pool() {}

    /**
     * @return the number of pool objects the stack needs
     */
    public int bg_pool_object_max() {
        int result = PoolNative.bg_pool_object_max();
        Log.d(Mesh.TAG, "bg_pool_object_max result=" + result);
        return result;
    }

    /**
     * Initialize the pool allocator for the given number of pools
     *
     * @throws ApiException
     */
    public void bg_pool_init(int maxObjects) throws ApiException {
        Log.d(Mesh.TAG, "bg_pool_init max_objects=" + maxObjects);
        PoolNative.bg_pool_init(maxObjects);
    }

    /**
     * @return native handle of the buffer pool, to be passed to bg_pool_init_pool
     */
    public long bg_pool_object_bgbuf() {
        long result = PoolNative.bg_pool_object_bgbuf();
        Log.d(Mesh.TAG, "bg_pool_object_bgbuf result=" + result);
        return result;
    }

    /**
     * @return the size of one buffer in the buffer pool
     */
    public int bg_pool_bgbuf_sz() {
        int result = PoolNative.bg_pool_bgbuf_sz();
        Log.d(Mesh.TAG, "bg_pool_bgbuf_sz result=" + result);
        return result;
    }

    /**
     * Set up one pool
     *
     * @param pool native handle of the pool
     * @param objectSize size of one object in bytes
     * @param maxCount highest number of objects
     * @param flags pool flags
     * @throws ApiException
     */
    public void bg_pool_init_pool(long pool, int objectSize, int maxCount, int flags) throws ApiException {
        Log.d(Mesh.TAG, "bg_pool_init_pool pool=" + pool + " size=" + objectSize + " max=" + maxCount + " flags=" + flags);
        PoolNative.bg_pool_init_pool(pool, objectSize, maxCount, flags);
    }

    /**
     * Initialize the buffers, once their pool is set up
     *
     * @throws ApiException
     */
    public void bgbuf_init() throws ApiException {
        Log.d(Mesh.TAG, "bgbuf_init");
        PoolNative.bgbuf_init();
    }
}
