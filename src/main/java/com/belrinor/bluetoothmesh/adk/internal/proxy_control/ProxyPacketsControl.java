/*
 * Sets the proxy filter of a connected proxy node so that it allows packets from the addresses of
 * the node's groups or from the provisioner's local address. The node is looked up once from the
 * connection's device, at construction. When no node is found, each method logs and returns. Both
 * methods hand the work to ProxyGattControl and only log the outcome.
 */
package com.belrinor.bluetoothmesh.adk.internal.proxy_control;

import androidx.core.util.Pair;

import com.belrinor.bluetoothmesh.adk.ErrorType;
import com.belrinor.bluetoothmesh.adk.connectable_device.ProxyConnection;
import com.belrinor.bluetoothmesh.adk.internal.BluetoothMeshImpl;
import com.belrinor.bluetoothmesh.adk.internal.adapters.StackUtilsAdapter;
import com.belrinor.bluetoothmesh.adk.internal.data_model.group.GroupImpl;
import com.belrinor.bluetoothmesh.adk.internal.data_model.node.NodeImpl;
import com.belrinor.bluetoothmesh.adk.internal.data_model.subnet.SubnetImpl;
import com.belrinor.bluetoothmesh.adk.internal.proxy_control.jobs.ProxyGattAllowPacketsSetJob;
import com.belrinor.bluetoothmesh.adk.internal.util.Logger;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class ProxyPacketsControl {
    private final static String TAG = "ProxyPacketsControl";
    /**
     * Built around the same connection that is passed to the constructor.
     */
    ProxyGattControl proxyGattControl;
    NodeImpl node;
    StackUtilsAdapter stackUtilsAdapter = new StackUtilsAdapter();

    public ProxyPacketsControl(ProxyConnection proxyConnection) {
        proxyGattControl = new ProxyGattControl(proxyConnection);
        // May be null when the device matches no known node; both methods check this before use.
        node = BluetoothMeshImpl.getInstance().getConnectableDeviceHelper().findNode(proxyConnection.getConnectableDevice());
    }

    /**
     * Allow packets from the addresses of all groups in the node's subnets
     */
    public void allowPacketsSentViaGroups() {

        if (node == null) {
            Logger.d(TAG, "allowPacketsSentViaGroups:node=null");
            return;
        }

        // The set drops duplicate groups, so each group gets one job. An empty set makes
        // ProxyGattControl queue nothing, and then no result line is logged.
        Set<GroupImpl> groups = new HashSet<>();

        for (SubnetImpl subnet : node.getSubnetsImpl()) {
            groups.addAll(subnet.getGroupsImpl());
        }
        proxyGattControl.allowPacketsFromGroups(groups, new ProxyGattControlAllowCompositeCallback() {
            @Override
            public void success(List<Pair<ProxyGattAllowPacketsSetJob, Object>> results) {
                Logger.d(TAG, "allowPacketsSentViaGroups:successes=" + results.size());
            }

            @Override
            public void error(List<Pair<ProxyGattAllowPacketsSetJob, ErrorType>> errors) {
                Logger.d(TAG, "allowPacketsSentViaGroups:errors=" + errors.size());
            }
        });
    }

    /**
     * Allow packets from the provisioner's local address
     */
    public void allowPacketsSentViaProvisioner() {

        if (node == null) {
            Logger.d(TAG, "allowPacketsSentViaProvisioner:node=null");
            return;
        }

        // Needs the node to have at least one subnet: the first one the collection yields is used
        // as the default subnet, and next() on an empty iterator throws.
        int provisionerAddress = stackUtilsAdapter.getLocalAddress(0);
        SubnetImpl defaultSubnet = node.getSubnetsImpl().iterator().next();

        proxyGattControl.allowPacketsFromAddress(provisionerAddress, defaultSubnet, new ProxyGattControlCallback() {
            @Override
            public void success() {
                Logger.d(TAG, "allowPacketsSentViaProvisioner:success");
            }

            @Override
            public void error(ErrorType error) {
                Logger.d(TAG, "allowPacketsSentViaProvisioner:error");
            }
        });
    }
}
