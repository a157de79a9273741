package com.belrinor.bluetoothmesh.adk_low;

/**
 * JNI declarations behind Pool. The pool handle is a native pointer held in a long.
 */
class PoolNative {
    static native int bg_pool_object_max();

    static native void bg_pool_init(int max_objects) throws ApiException;

    static native long bg_pool_object_bgbuf();

    static native int bg_pool_bgbuf_sz();

    static native void bg_pool_init_pool(long pool, int object_size, int max_count, int flags) throws ApiException;

    static native void bgbuf_init() throws ApiException;
}
