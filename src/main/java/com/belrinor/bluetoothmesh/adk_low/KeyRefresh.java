package com.belrinor.bluetoothmesh.adk_low;

import android.util.Log;

import java.util.Arrays;

/**
 * Java side of the provisioner key refresh procedure. Each method logs under Mesh.TAG and passes
 * its arguments on to KeyRefreshNative. Results are int codes, 0 meaning success; progress arrives
 * through KeyRefreshCallbackNative.
 */
public class KeyRefresh {

    private KeyRefreshCallbackNative callbackNative;

    /**
     * The callback lands in a static field of KeyRefreshCallbackNative, so the last instance built
     * receives every key refresh event.
     */
    KeyRefresh(KeyRefreshCallback callback) {
        this.callbackNative = new KeyRefreshCallbackNative(callback);
    }

    /**
     * Start a key refresh of one network key together with the given application keys
     *
     * @param netKeyIndex the network key index
     * @param appKeyIndexes the indexes of the application keys refreshed with it
     * @param phaseTimeout the time allowed for each phase
     * @return 0 on success, otherwise the error code
     */
    public int mesh_provisioner_key_refresh_start(int netKeyIndex, int[] appKeyIndexes, int phaseTimeout) {
        Log.d(Mesh.TAG, "mesh_provisioner_key_refresh_start net_key_index=" + netKeyIndex + " app_keys=" + Arrays.toString(appKeyIndexes) + " phase_timeout=" + phaseTimeout);
        return KeyRefreshNative.mesh_provisioner_key_refresh_start(netKeyIndex, appKeyIndexes, phaseTimeout);
    }

    public int mesh_provisioner_key_refresh_suspend(int netKeyIndex) {
        Log.d(Mesh.TAG, "mesh_provisioner_key_refresh_suspend net_key_index=" + netKeyIndex);
        return KeyRefreshNative.mesh_provisioner_key_refresh_suspend(netKeyIndex);
    }

    public int mesh_provisioner_key_refresh_resume(int netKeyIndex) {
        Log.d(Mesh.TAG, "mesh_provisioner_key_refresh_resume net_key_index=" + netKeyIndex);
        return KeyRefreshNative.mesh_provisioner_key_refresh_resume(netKeyIndex);
    }

    /**
     * Mark a node as excluded from (or included in) the refresh of a network key
     *
     * @param uuid the node's device UUID
     * @param netKeyIndex the network key index
     * @param blacklisted true to exclude the node
     * @return 0 on success, otherwise the error code
     */
    public int mesh_provisioner_key_refresh_blacklist_set(byte[] uuid, int netKeyIndex, boolean blacklisted) {
        Log.d(Mesh.TAG, "mesh_provisioner_key_refresh_blacklist_set uuid=" + Arrays.toString(uuid) + " net_key_index=" + netKeyIndex + " blacklisted=" + blacklisted);
        return KeyRefreshNative.mesh_provisioner_key_refresh_blacklist_set(uuid, netKeyIndex, blacklisted);
    }
}
