package com.belrinor.bluetoothmesh.adk_low;

/**
 * JNI declarations behind ConfigurationServer, the local node's own configuration server.
 * Accepted heartbeats come back through ConfigurationServerCallbackNative.config_server_hb_cb.
 */
class ConfigurationServerNative {
    static native int mesh_configuration_server_ttl();

    static native void mesh_configuration_server_ttl_set(int ttl) throws ApiException;

    static native void mesh_configuration_server_heartbeat_subscribe_set_log(int src, int dst, int period_log) throws ApiException;

    static native HeartbeatSubscribeResult mesh_configuration_server_heartbeat_subscribe_log();
}
