/*
 * Collects the four integers that a subnet add or remove call needs from a node-control job. These
 * are the node's device key index, a net key index to encrypt with, the node's primary element
 * address, and the net key index of the target subnet. Both constructors delegate to initialize,
 * so the values are set once and afterwards only read through getters.
 */
package com.belrinor.bluetoothmesh.adk.internal.node_control.adapter.request;

import com.belrinor.bluetoothmesh.adk.internal.data_model.node.NodeImpl;
import com.belrinor.bluetoothmesh.adk.internal.data_model.subnet.SubnetImpl;
import com.belrinor.bluetoothmesh.adk.internal.node_control.jobs.NodeControlAddToSubnetJob;
import com.belrinor.bluetoothmesh.adk.internal.node_control.jobs.NodeControlRemoveFromSubnetJob;

public class SubnetGenericRequest {

    private int deviceKeyIndex;
    private int cryptoSubnetKeyIndex;
    private int devicePrimaryElementIndex;
    private int bindSubnetKeyIndex;

    public SubnetGenericRequest(NodeControlAddToSubnetJob job) {
        initialize(job.getNode(), job.getSubnet());
    }

    public SubnetGenericRequest(NodeControlRemoveFromSubnetJob job) {
        initialize(job.getNode(), job.getSubnet());
    }

    private void initialize(NodeImpl node, SubnetImpl subnet) {
        deviceKeyIndex = node.getDevKey().getKeyIndex();
        // This takes the net key of whichever subnet the node's collection yields first, not the
        // target subnet. A node with no subnets makes next() throw NoSuchElementException.
        cryptoSubnetKeyIndex = node.getSubnets().iterator().next().getNetKey().getKeyIndex();
        // The value stored here is the node's primary element address.
        devicePrimaryElementIndex = node.getPrimaryElementAddress();
        bindSubnetKeyIndex = subnet.getNetKey().getKeyIndex();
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
}
