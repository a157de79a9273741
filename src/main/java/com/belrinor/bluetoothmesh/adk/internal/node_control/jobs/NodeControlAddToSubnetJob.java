/*
 * Carries a node and a subnet through the flow control queue, and the node control visitor
 * dispatches it. The base class runs updateLocalStructure only after the node confirms the key.
 */
package com.belrinor.bluetoothmesh.adk.internal.node_control.jobs;

import com.belrinor.bluetoothmesh.adk.internal.data_model.node.NodeImpl;
import com.belrinor.bluetoothmesh.adk.internal.data_model.subnet.SubnetImpl;
import com.belrinor.bluetoothmesh.adk.internal.database.DatabaseException;
import com.belrinor.bluetoothmesh.adk.internal.flow_control.FlowControlVisitor;
import com.belrinor.bluetoothmesh.adk.node_control.NodeControlCallback;

/**
 * Adds the subnet's network key to a node. Once the node confirms, the node joins the
 * subnet in the local structure.
 */
public class NodeControlAddToSubnetJob extends NodeControlJobBase {

    private SubnetImpl subnet;

    public NodeControlAddToSubnetJob(NodeImpl node, SubnetImpl subnet, NodeControlCallback callback) {
        super(node, callback);
        this.subnet = subnet;
    }

    public SubnetImpl getSubnet() {
        return subnet;
    }

    @Override
    void updateLocalStructure() throws DatabaseException {
        subnet.getNodesImpl().add(getNode());
        // If addSubnet throws a DatabaseException, the subnet's collection already holds the node,
        // and the base class reports CANNOT_SAVE_TO_DATABASE.
        getNode().addSubnet(subnet);
    }

    @Override
    public void accept(FlowControlVisitor visitor) {
        // Passing this with its static type selects the visit overload for this job class, so each
        // subclass overrides accept itself.
        visitor.getNodeControlVisitor().visit(this);
    }

    @Override
    public NodeControlAddToSubnetJob cloneVisitable() {
        return new NodeControlAddToSubnetJob(getNode(), subnet, getCallback());
    }
}
