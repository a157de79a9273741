/*
 * A queued configuration job that sets a node's network retransmission and, on reply, stores the
 * derived transmit settings on the node and persists them. Visitor dispatch, timeout and result
 * handling follow the same pattern as the other configure jobs, with handleResult as the single
 * exit to the callback.
 */
package com.belrinor.bluetoothmesh.adk.internal.configuration_control.jobs;

import com.belrinor.bluetoothmesh.adk.ErrorType;
import com.belrinor.bluetoothmesh.adk.configuration_control.NodeRetransmissionConfigurationCallback;
import com.belrinor.bluetoothmesh.adk.internal.data_model.node.NetworkTransmitImpl;
import com.belrinor.bluetoothmesh.adk.internal.data_model.node.NodeImpl;
import com.belrinor.bluetoothmesh.adk.internal.flow_control.FlowControlVisitable;
import com.belrinor.bluetoothmesh.adk.internal.flow_control.FlowControlVisitor;

public class ConfigureNodeSetRetransmissionJob extends ConfigureNodeJobBase {

    private NodeRetransmissionConfigurationCallback callback;
    private int retransmitCount;
    private int intervalSteps;

    public ConfigureNodeSetRetransmissionJob(NodeImpl node, int retransmitCount, int intervalSteps, NodeRetransmissionConfigurationCallback callback) {
        super(node);
        this.callback = callback;
        this.retransmitCount = retransmitCount;
        this.intervalSteps = intervalSteps;
    }

    public int getRetransmitCount() {
        return retransmitCount;
    }

    public int getIntervalSteps() {
        return intervalSteps;
    }

    @Override
    public void accept(FlowControlVisitor visitor) {
        visitor.getConfigurationControlVisitor().visit(this);
    }

    @Override
    public void timeout() {
        // Both reply values are null here, so the error branch reports the timeout.
        handleResult(null, null, new ErrorType(ErrorType.TYPE.TIMEOUT));
    }

    @Override
    public FlowControlVisitable cloneVisitable() {
        return new ConfigureNodeSetRetransmissionJob(getNode(), this.retransmitCount, this.intervalSteps, this.callback);
    }

    public void handleResult(Integer retransmitCount, Integer intervalSteps, ErrorType errorType) {
        if (errorType != null) {
            callback.error(getNode(), errorType);
        } else if (retransmitCount != null && intervalSteps != null) {

            // For example, count 0 and steps 0 give one transmission with an interval of 10, and
            // count 3 and steps 9 give 4 and 100.
            int count = retransmitCount + 1;
            int interval = (intervalSteps + 1) * 10;

            getNode().getNodeSettings().setNetworkTransmit(new NetworkTransmitImpl(count, interval));
            updateDatabase();

            // The callback receives the raw reply values, not the derived count and interval
            // stored on the node.
            callback.success(getNode(), retransmitCount, intervalSteps);
        } else {
            callback.error(getNode(), new ErrorType(ErrorType.TYPE.UNKNOWN));
        }
    }

    public NodeRetransmissionConfigurationCallback getCallback() {
        return callback;
    }
}
