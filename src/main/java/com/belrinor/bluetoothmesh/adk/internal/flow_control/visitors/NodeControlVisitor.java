package com.belrinor.bluetoothmesh.adk.internal.flow_control.visitors;

import com.belrinor.bluetoothmesh.adk.ErrorType;
import com.belrinor.bluetoothmesh.adk.internal.flow_control.FlowControl;
import com.belrinor.bluetoothmesh.adk.internal.flow_control.FlowControlVisitor;
import com.belrinor.bluetoothmesh.adk.internal.node_control.adapter.NodeControlAdapter;
import com.belrinor.bluetoothmesh.adk.internal.node_control.adapter.request.SubnetGenericRequest;
import com.belrinor.bluetoothmesh.adk.internal.node_control.jobs.NodeControlAddToGroupJob;
import com.belrinor.bluetoothmesh.adk.internal.node_control.jobs.NodeControlAddToSubnetJob;
import com.belrinor.bluetoothmesh.adk.internal.node_control.jobs.NodeControlJobBase;
import com.belrinor.bluetoothmesh.adk.internal.node_control.jobs.NodeControlRemoveFromSubnetJob;

/**
 * Adds nodes to subnets and removes them by sending or deleting the subnet's network key. Here a
 * group has no key of its own, so binding a node to a group changes only the local structure.
 */
public class NodeControlVisitor extends FlowControlSubVisitor {

    NodeControlAdapter adapter = new NodeControlAdapter();

    public NodeControlVisitor(FlowControlVisitor visitor) {
        super(visitor);
    }

    public void visit(NodeControlAddToSubnetJob job) {
        adapter.addNetKey(new SubnetGenericRequest(job), reportTo(job));
    }

    public void visit(NodeControlRemoveFromSubnetJob job) {
        adapter.deleteNetKey(new SubnetGenericRequest(job), reportTo(job));
    }

    public void visit(NodeControlAddToGroupJob job) {
        reportTo(job).result(null);
    }

    /**
     * Reads the flow control before the request is sent, so the answer is reported to the instance
     * that dispatched the job.
     */
    NodeControlAdapter.RequestCallback reportTo(final NodeControlJobBase job) {
        final FlowControl flowControl = getVisitor().getFlowControl();
        return new NodeControlAdapter.RequestCallback() {
            @Override
            public void result(final ErrorType error) {
                flowControl.jobDone(job, error, new Runnable() {
                    @Override
                    public void run() {
                        job.handle(error);
                    }
                });
            }
        };
    }
}
