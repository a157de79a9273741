package com.belrinor.bluetoothmesh.adk.internal.flow_control.visitors;

import com.belrinor.bluetoothmesh.adk.internal.flow_control.FlowControlVisitor;
import com.belrinor.bluetoothmesh.adk.internal.node_control.adapter.request.GroupGenericRequest;
import com.belrinor.bluetoothmesh.adk.internal.node_control.jobs.NodeControlAddToGroupJob;

/**
 * Node control where each group carries its own app key: binding a node to a group sends the
 * group's app key to the node first.
 */
public class NodeControlForAppKeyInGroupVisitor extends NodeControlVisitor {

    public NodeControlForAppKeyInGroupVisitor(FlowControlVisitor visitor) {
        super(visitor);
    }

    @Override
    public void visit(NodeControlAddToGroupJob job) {
        adapter.addAppKey(new GroupGenericRequest(job), reportTo(job));
    }
}
