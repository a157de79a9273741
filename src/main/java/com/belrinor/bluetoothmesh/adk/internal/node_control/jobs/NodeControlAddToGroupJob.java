/*
 * Carries a node and a group through the flow control queue, and the node control visitor
 * dispatches it. When the node confirms, the base class calls updateLocalStructure to link both
 * sides.
 */
package com.belrinor.bluetoothmesh.adk.internal.node_control.jobs;

import com.belrinor.bluetoothmesh.adk.internal.data_model.group.GroupImpl;
import com.belrinor.bluetoothmesh.adk.internal.data_model.node.NodeImpl;
import com.belrinor.bluetoothmesh.adk.internal.database.DatabaseException;
import com.belrinor.bluetoothmesh.adk.internal.flow_control.FlowControlVisitor;
import com.belrinor.bluetoothmesh.adk.node_control.NodeControlCallback;

/**
 * Binds a node to a group. Once done, the node and the group are linked in the local structure.
 */
public class NodeControlAddToGroupJob extends NodeControlJobBase {

    private GroupImpl group;

    public NodeControlAddToGroupJob(NodeImpl node, GroupImpl group, NodeControlCallback callback) {
        super(node, callback);
        this.group = group;
    }

    public GroupImpl getGroup() {
        return group;
    }

    @Override
    void updateLocalStructure() throws DatabaseException {
        group.getNodesImpl().add(getNode());
        // If addGroup throws a DatabaseException, the group's collection already holds the node,
        // and the base class reports CANNOT_SAVE_TO_DATABASE.
        getNode().addGroup(group);
    }

    @Override
    public void accept(FlowControlVisitor visitor) {
        visitor.getNodeControlVisitor().visit(this);
    }

    @Override
    public NodeControlAddToGroupJob cloneVisitable() {
        // The clone shares the same node, group and callback, so its result reaches the original
        // caller.
        return new NodeControlAddToGroupJob(getNode(), group, getCallback());
    }
}
