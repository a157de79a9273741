package com.belrinor.bluetoothmesh.adk_low;

/**
 * JNI declarations behind KeyRefresh. They report failure only through the returned code.
 */
class KeyRefreshNative {
    static native int mesh_provisioner_key_refresh_start(int net_key_index, int[] app_key_indexes, int phase_timeout);

    static native int mesh_provisioner_key_refresh_suspend(int net_key_index);

    static native int mesh_provisioner_key_refresh_resume(int net_key_index);

    static native int mesh_provisioner_key_refresh_blacklist_set(byte[] uuid, int net_key_index, boolean blacklisted);
}
