/*
 * Drives key refresh for subnets: callers start, suspend or resume a refresh for a network key
 * index, and the low-level KeyRefresh object reports progress back through keyRefreshCallback. The
 * callbacks map links each net key index to the caller's callback, and isStarted treats the
 * presence of an entry as a running refresh. Stack calls are posted to the main looper, so they
 * run after the public method returns, while the map entries are added on the calling thread.
 * Progress events update the phase, the timestamp and the per-node updated flags on every matching
 * subnet across all networks. Completion removes the map entry and reports success or error.
 */
package com.belrinor.bluetoothmesh.adk.internal.adapters;

import android.os.Handler;
import android.os.Looper;

import com.belrinor.bluetoothmesh.adk.ErrorType;
import com.belrinor.bluetoothmesh.adk.internal.BluetoothMeshImpl;
import com.belrinor.bluetoothmesh.adk.internal.data_model.group.GroupImpl;
import com.belrinor.bluetoothmesh.adk.internal.data_model.network.NetworkImpl;
import com.belrinor.bluetoothmesh.adk.internal.data_model.node.NodeAppKeyImpl;
import com.belrinor.bluetoothmesh.adk.internal.data_model.node.NodeImpl;
import com.belrinor.bluetoothmesh.adk.internal.data_model.node.NodeNetKeyImpl;
import com.belrinor.bluetoothmesh.adk.internal.data_model.subnet.SubnetImpl;
import com.belrinor.bluetoothmesh.adk.internal.data_model.subnet.SubnetSecurityImpl;
import com.belrinor.bluetoothmesh.adk.internal.util.Logger;
import com.belrinor.bluetoothmesh.adk.internal.util.Utils;
import com.belrinor.bluetoothmesh.adk_low.KeyRefresh;
import com.belrinor.bluetoothmesh.adk_low.KeyRefreshCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class KeyRefreshAdapter {

    private static final String TAG = "KeyRefreshAdapter";
    private static KeyRefreshAdapter keyRefreshAdapter = new KeyRefreshAdapter();
    /**
     * Keyed by net key index, with at most one caller callback per index. An entry exists from the
     * moment start or resume is called until completion, suspend, or a failed start or resume
     * removes it.
     */
    private Map<Integer, com.belrinor.bluetoothmesh.adk.key_refresh.KeyRefreshCallback> callbacks = new HashMap<>();
    private KeyRefresh keyRefresh;
    private Handler uiThreadHandler = new Handler(Looper.getMainLooper());
    private final BluetoothMeshImpl bluetoothMesh;
    /**
     * Assigned in a field initializer, which runs before the constructor body, so it is already
     * set when the constructor passes it to createKeyRefresh.
     */
    private KeyRefreshCallback keyRefreshCallback = new KeyRefreshCallback() {
        @Override
        public void keyRefreshUpdate(int netkeyIndex, int phase) {
            Logger.d(TAG, String.format("keyRefreshUpdate for network index: %d, phase: %d", netkeyIndex, phase));
            // Phase and timestamp are written to every subnet using this net key index in any
            // network; if none match, the event changes nothing.
            for (SubnetImpl subnetImpl : getSubnets(netkeyIndex)) {
                SubnetSecurityImpl subnetSecurity = subnetImpl.getSubnetSecurity();
                subnetSecurity.setKeyRefreshPhase(phase);
                subnetSecurity.setKeyRefreshTimestamp(System.currentTimeMillis());
            }
        }

        @Override
        public void keyRefreshNodeUpdate(int netkeyIndex, byte[] nodeId, int phase) {
            Logger.d(TAG, String.format("keyRefreshNodeUpdate for network index: %d, node: %s, phase: %d", netkeyIndex, Utils.convertByteToHex(nodeId), phase));
            // The node id and phase are only logged. Every node in the matching subnets is flagged
            // as updated, not just the reported node.
            setNodeSecurityKeyUpdate(netkeyIndex, true);
        }

        @Override
        public void keyRefreshCompleted(int netkeyIndex, int result) {
            Logger.d(TAG, String.format("keyRefreshCompleted for network index: %d, status: %d", netkeyIndex, result));
            // Flags are cleared before the caller's callback runs, so a callback that inspects
            // node keys already sees them reset.
            setNodeSecurityKeyUpdate(netkeyIndex, false);
            processCompletionCallback(netkeyIndex, result);
        }
    };

    /**
     * Runs when the class initialises its static instance, so
     * BluetoothMeshImpl.getInstance().getMesh() must be usable by the time getInstance is first
     * called.
     */
    private KeyRefreshAdapter() {
        bluetoothMesh = BluetoothMeshImpl.getInstance();
        keyRefresh = bluetoothMesh.getMesh().createKeyRefresh(keyRefreshCallback);
    }

    /**
     * Every app key of each node is flagged, whichever net key it belongs to, while a net key is
     * flagged only when its index matches the refreshed one.
     */
    private void setNodeSecurityKeyUpdate(int netkeyIndex, boolean keyRefreshActive) {
        for (SubnetImpl subnet : getSubnets(netkeyIndex)) {
            for (NodeImpl nodeImpl : subnet.getNodesImpl()) {
                for (NodeAppKeyImpl nodeAppKeyImpl : nodeImpl.getNodeSecurity().getAppKeysImpl()) {
                    nodeAppKeyImpl.setUpdated(keyRefreshActive);
                }
                for (NodeNetKeyImpl nodeNetKeyImpl : nodeImpl.getNodeSecurity().getNetKeysImpl()) {
                    if (nodeNetKeyImpl.getNetKeyIndex() == netkeyIndex) {
                        nodeNetKeyImpl.setUpdated(keyRefreshActive);
                    }
                }
            }
        }
    }

    /**
     * Collects every subnet, from all networks, whose net key has this index. The list may be
     * empty, which turns the callers' loops into no-ops.
     */
    private List<SubnetImpl> getSubnets(int netkeyIndex) {
        List<SubnetImpl> subnetImpls = new ArrayList<>();
        for (NetworkImpl network : bluetoothMesh.getNetworksImpl()) {
            for (SubnetImpl subnet : network.getSubnetsImpl()) {
                if (subnet.getNetKey().getKeyIndex() == netkeyIndex) {
                    subnetImpls.add(subnet);
                }
            }
        }
        return subnetImpls;
    }

    public static KeyRefreshAdapter getInstance() {
        return keyRefreshAdapter;
    }

    public void startForSubnet(int netkeyIndex, Set<GroupImpl> groups, Set<NodeImpl> blacklist, int phaseTimeout, com.belrinor.bluetoothmesh.adk.key_refresh.KeyRefreshCallback keyRefreshCallback) {
        // If a refresh is already registered for this index the call does nothing, and the new
        // callback is neither stored nor called.
        if (isStarted(netkeyIndex)) {
            return;
        }
        // Blacklisting is recorded in the data model and saved before the stack is told, so the
        // flag is persisted even if the stack start later fails.
        for (NodeImpl nodeImpl : blacklist) {
            nodeImpl.getNodeSecurity().setBlacklisted(true);
        }
        bluetoothMesh.saveDatabaseNoException();
        // Registered before posting, so isStarted is true at once and a repeated call returns
        // early even while the start is still queued.
        callbacks.put(netkeyIndex, keyRefreshCallback);
        uiThreadHandler.post(new Runnable() {
            @Override
            public void run() {
                for (NodeImpl nodeImpl : blacklist) {
                    // The return code of each blacklist call is ignored, and the start goes ahead
                    // regardless.
                    blacklistNode(nodeImpl.getUuid(), netkeyIndex);
                }

                // Example: groups whose app keys have indices 2 and 5 give [2, 5], in the set's
                // iteration order.
                int[] appKeysData = getAppKeysData(groups);
                int result = keyRefresh.mesh_provisioner_key_refresh_start(netkeyIndex, appKeysData, phaseTimeout);
                // A nonzero code means the stack rejected the start. Success is not reported here;
                // it arrives later through keyRefreshCompleted and processCompletionCallback.
                if (result != 0) {
                    Logger.e(TAG, "resume mesh_provisioner_key_refresh_start error: " + result);
                    callbacks.remove(netkeyIndex);
                    keyRefreshCallback.error(new ErrorType(result));
                }
            }
        });
    }

    public void suspendForSubnet(int netkeyIndex) {
        if (!isStarted(netkeyIndex)) {
            return;
        }
        uiThreadHandler.post(new Runnable() {
            @Override
            public void run() {
                int result = keyRefresh.mesh_provisioner_key_refresh_suspend(netkeyIndex);
                if (result != 0) {
                    Logger.e(TAG, "resume mesh_provisioner_key_refresh_suspend error: " + result);
                }
            }
        });
        // Removed straight away, before the posted suspend runs, so isStarted turns false
        // immediately. A completion event arriving afterwards finds no callback to notify, and a
        // suspend failure is only logged.
        callbacks.remove(netkeyIndex);
    }

    /**
     * On a resume failure the callback is removed and told of the error, so isStarted becomes false.
     */
    public void resumeForSubnet(int netkeyIndex, com.belrinor.bluetoothmesh.adk.key_refresh.KeyRefreshCallback keyRefreshCallback) {
        if (isStarted(netkeyIndex)) {
            return;
        }
        // As in startForSubnet, registration comes before the posted stack call so that duplicate
        // resumes are ignored; only the index is sent, with no blacklist or app key data.
        callbacks.put(netkeyIndex, keyRefreshCallback);
        uiThreadHandler.post(new Runnable() {
            @Override
            public void run() {
                int result = keyRefresh.mesh_provisioner_key_refresh_resume(netkeyIndex);
                if (result != 0) {
                    Logger.e(TAG, "resume mesh_provisioner_key_refresh_resume error: " + result);
                    callbacks.remove(netkeyIndex);
                    keyRefreshCallback.error(new ErrorType(result));
                }
            }
        });
    }

    /**
     * Reflects only this adapter's map, not the stack's own state: it is true from registration
     * until removal, even while the queued stack call has not run yet.
     */
    public boolean isStarted(int netkeyIndex) {
        return callbacks.get(netkeyIndex) != null;
    }

    private int blacklistNode(byte[] uuid, int netkeyIndex) {
        return keyRefresh.mesh_provisioner_key_refresh_blacklist_set(
                uuid,
                netkeyIndex,
                true);
    }

    private int[] getAppKeysData(Set<GroupImpl> groups) {
        // The array is sized from the set, so every slot gets filled. Two groups sharing an app
        // key put that index in twice, and an empty set gives an empty array.
        int[] appKeysData = new int[groups.size()];
        int i = 0;
        for (GroupImpl group : groups) {
            appKeysData[i++] = group.getAppKey().getKeyIndex();
        }
        return appKeysData;
    }

    private void processCompletionCallback(int netkeyIndex, int status) {
        // remove both fetches and unregisters, so a completion is delivered at most once. A
        // completion for an index with no callback (never started, or already suspended) is
        // dropped; status 0 means success, and any other value is wrapped in an ErrorType.
        com.belrinor.bluetoothmesh.adk.key_refresh.KeyRefreshCallback callback = callbacks.remove(netkeyIndex);
        if (callback != null) {
            if (status == 0) {
                callback.success();
            } else {
                callback.error(new ErrorType(status));
            }
        }
    }
}
