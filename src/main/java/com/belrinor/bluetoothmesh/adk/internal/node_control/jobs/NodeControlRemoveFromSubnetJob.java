/*
 * Carries a node and a subnet for removal, and the node control visitor dispatches it. Once the
 * node confirms the key deletion, the base class runs updateLocalStructure to unlink them.
 */
package com.belrinor.bluetoothmesh.adk.internal.node_control.jobs;

import com.belrinor.bluetoothmesh.adk.internal.data_model.node.NodeImpl;
import com.belrinor.bluetoothmesh.adk.internal.data_model.subnet.SubnetImpl;
import com.belrinor.bluetoothmesh.adk.internal.database.DatabaseException;
import com.belrinor.bluetoothmesh.adk.internal.flow_control.FlowControlVisitor;
import com.belrinor.bluetoothmesh.adk.node_control.NodeControlCallback;

/**
 * Deletes the subnet's network key from a node. Once the node confirms, the node leaves the
 * subnet in the local structure.
 */
public class NodeControlRemoveFromSubnetJob extends NodeControlJobBase {

    private SubnetImpl subnet;

    public NodeControlRemoveFromSubnetJob(NodeImpl node, SubnetImpl subnet, NodeControlCallback callback) {
        super(node, callback);
        this.subnet = subnet;
    }

    public SubnetImpl getSubnet() {
        return subnet;
    }

    @Override
    void updateLocalStructure() throws DatabaseException {
        // The subnet side is unlinked first, so a DatabaseException from removeSubnet leaves the
        // node already gone from the subnet's collection.
        subnet.getNodesImpl().remove(getNode());
        getNode().removeSubnet(subnet);
    }

    @Override
    public void accept(FlowControlVisitor visitor) {
        visitor.getNodeControlVisitor().visit(this);
    }

    @Override
    public NodeControlRemoveFromSubnetJob cloneVisitable() {
        // The clone points at the same node, subnet and callback, so a second attempt reports to
        // the same caller.
        return new NodeControlRemoveFromSubnetJob(getNode(), subnet, getCallback());
    }
}
