package com.belrinor.bluetoothmesh.adk.internal.node_control.adapter.request;

import com.belrinor.bluetoothmesh.adk.internal.data_model.group.GroupImpl;
import com.belrinor.bluetoothmesh.adk.internal.data_model.node.NodeImpl;
import com.belrinor.bluetoothmesh.adk.internal.node_control.jobs.NodeControlAddToGroupJob;

/**
 * Parameters for adding a group's app key to a node, copied out of the job at construction.
 */
public class GroupGenericRequest {

    private int deviceKeyIndex;
    private int cryptoSubnetKeyIndex;
    private int devicePrimaryElementIndex;
    private int bindSubnetKeyIndex;
    private int bindAppKeyIndex;

    public GroupGenericRequest(NodeControlAddToGroupJob job) {
        NodeImpl node = job.getNode();
        GroupImpl group = job.getGroup();
        deviceKeyIndex = node.getDevKey().getKeyIndex();
        // As in SubnetGenericRequest, the request is sent with the first subnet the node's
        // collection yields.
        cryptoSubnetKeyIndex = node.getSubnets().iterator().next().getNetKey().getKeyIndex();
        devicePrimaryElementIndex = node.getPrimaryElementAddress();
        // The app key is bound to the network key of the group's own subnet.
        bindSubnetKeyIndex = group.getSubnetImpl().getNetKey().getKeyIndex();
        bindAppKeyIndex = group.getAppKey().getKeyIndex();
    }

    public int getDeviceKeyIndex() {
        return deviceKeyIndex;
    }

    public int getCryptoSubnetKeyIndex() {
        return cryptoSubnetKeyIndex;
    }

    public int getDevicePrimaryElementIndex() {
        return devicePrimaryElementIndex;
    }

    public int getBindSubnetKeyIndex() {
        return bindSubnetKeyIndex;
    }

    public int getBindAppKeyIndex() {
        return bindAppKeyIndex;
    }
}
