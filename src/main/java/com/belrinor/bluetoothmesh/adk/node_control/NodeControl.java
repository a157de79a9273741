package com.belrinor.bluetoothmesh.adk.node_control;

import com.belrinor.bluetoothmesh.adk.data_model.group.Group;
import com.belrinor.bluetoothmesh.adk.data_model.node.Node;
import com.belrinor.bluetoothmesh.adk.data_model.subnet.Subnet;
import com.belrinor.bluetoothmesh.adk.internal.data_model.group.GroupImpl;
import com.belrinor.bluetoothmesh.adk.internal.data_model.node.NodeImpl;
import com.belrinor.bluetoothmesh.adk.internal.data_model.subnet.SubnetImpl;
import com.belrinor.bluetoothmesh.adk.internal.flow_control.FlowControl;
import com.belrinor.bluetoothmesh.adk.internal.node_control.jobs.NodeControlAddToGroupJob;
import com.belrinor.bluetoothmesh.adk.internal.node_control.jobs.NodeControlAddToSubnetJob;
import com.belrinor.bluetoothmesh.adk.internal.node_control.jobs.NodeControlRemoveFromSubnetJob;
import com.belrinor.bluetoothmesh.adk.internal.util.Logger;

/**
 * Node Control adds a node to groups and subnets, and removes it from subnets. Calls return once
 * the job is queued on the network's flow control; the result arrives only through the callback.
 */
public class NodeControl {

    private static final String TAG = NodeControl.class.getSimpleName();

    private NodeImpl node;
    private FlowControl flowControl;

    /**
     * @param node node to control; it must be a NodeImpl that belongs to a network
     */
    public NodeControl(Node node) {
        Logger.v(TAG, "NodeControl: " + node);
        this.node = (NodeImpl) node;
        this.flowControl = this.node.getNetworkImpl().getFlowControl();
    }

    /**
     * Binds the node to the group: the node gets the group's AppKey.
     *
     * @param group group to bind the node to
     * @param callback to be called when binding finishes
     */
    public void bind(Group group, NodeControlCallback callback) {
        Logger.d(TAG, "bind: " + group);
        flowControl.enqueueJob(new NodeControlAddToGroupJob(node, (GroupImpl) group, callback));
    }

    /**
     * Binds the node to the subnet: the node gets the subnet's NetKey.
     *
     * @param subnet subnet to bind the node to
     * @param callback to be called when binding finishes
     */
    public void bind(Subnet subnet, NodeControlCallback callback) {
        Logger.d(TAG, "bind: " + subnet);
        flowControl.enqueueJob(new NodeControlAddToSubnetJob(node, (SubnetImpl) subnet, callback));
    }

    /**
     * Unbinds the node from the subnet: the node's copy of the subnet's NetKey is deleted.
     *
     * @param subnet subnet to unbind the node from
     * @param callback to be called when unbinding finishes
     */
    public void unbind(Subnet subnet, NodeControlCallback callback) {
        Logger.d(TAG, "unbind: " + subnet);
        flowControl.enqueueJob(new NodeControlRemoveFromSubnetJob(node, (SubnetImpl) subnet, callback));
    }
}
