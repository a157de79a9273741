/*
 * Exposes node-side configuration server calls as instance methods that log their arguments under
 * Mesh.TAG and delegate to static ConfigurationServerNative functions. Constructing an instance
 * registers the heartbeat callback through ConfigurationServerCallbackNative.
 */
package com.belrinor.bluetoothmesh.adk_low;

import android.util.Log;

public class ConfigurationServer {

    private ConfigurationServerCallbackNative callbackNative;

    /**
     * The callback is stored in a static field of ConfigurationServerCallbackNative, so a second
     * construction replaces the first one's callback for every instance.
     */
    ConfigurationServer(ConfigurationServerCallback callback) {
        this.callbackNative = new ConfigurationServerCallbackNative(callback);
    }

    public int mesh_configuration_server_ttl() {
        int response = ConfigurationServerNative.mesh_configuration_server_ttl();
        // Logged after the native call, so the value appears in the log only once it has been
        // read.
        Log.d(Mesh.TAG, "mesh_configuration_server_ttl response=" + response);
        return response;
    }

    public void mesh_configuration_server_ttl_set(int ttl) throws ApiException {
        // Logged before the call, so the requested ttl is recorded even when the native side
        // throws ApiException.
        Log.d(Mesh.TAG, "mesh_configuration_server_ttl_set ttl=" + ttl);
        ConfigurationServerNative.mesh_configuration_server_ttl_set(ttl);
    }

    public void mesh_configuration_server_heartbeat_subscribe_set_log(int src, int dst, int periodLog) throws ApiException {
        Log.d(Mesh.TAG, "mesh_configuration_server_heartbeat_subscribe_set_log" +
                " src=" + src +
                " dst=" + dst +
                " period_log=" + periodLog);
        ConfigurationServerNative.mesh_configuration_server_heartbeat_subscribe_set_log(src, dst, periodLog);
    }

    public HeartbeatSubscribeResult mesh_configuration_server_heartbeat_subscribe_log() {
        Log.d(Mesh.TAG, "mesh_configuration_server_heartbeat_subscribe_log");
        return ConfigurationServerNative.mesh_configuration_server_heartbeat_subscribe_log();
    }
}
