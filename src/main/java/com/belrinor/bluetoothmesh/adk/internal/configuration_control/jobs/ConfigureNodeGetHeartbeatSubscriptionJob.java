/*
 * accept hands this job to the configuration control visitor. The reply, or a timeout, arrives at
 * handleResult as three boxed values plus an error, and handleResult calls exactly one method on
 * the callback. cloneVisitable builds a new job with the same node and callback.
 */
package com.belrinor.bluetoothmesh.adk.internal.configuration_control.jobs;

import com.belrinor.bluetoothmesh.adk.ErrorType;
import com.belrinor.bluetoothmesh.adk.configuration_control.HeartbeatSubscriptionCallback;
import com.belrinor.bluetoothmesh.adk.internal.data_model.node.NodeImpl;
import com.belrinor.bluetoothmesh.adk.internal.flow_control.FlowControlVisitable;
import com.belrinor.bluetoothmesh.adk.internal.flow_control.FlowControlVisitor;

/**
 * Job that reads a node's Heartbeat Subscription. The callback gets the values the node reports;
 * nothing is stored on the node.
 */
public class ConfigureNodeGetHeartbeatSubscriptionJob extends ConfigureNodeJobBase {

    private HeartbeatSubscriptionCallback callback;

    public ConfigureNodeGetHeartbeatSubscriptionJob(NodeImpl node, HeartbeatSubscriptionCallback callback) {
        super(node);
        this.callback = callback;
    }

    @Override
    public void accept(FlowControlVisitor visitor) {
        visitor.getConfigurationControlVisitor().visit(this);
    }

    @Override
    public void timeout() {
        // All three values are null and TIMEOUT is given, so the error branch runs first and the
        // callback gets TIMEOUT, not UNKNOWN.
        handleResult(null, null, null, new ErrorType(ErrorType.TYPE.TIMEOUT));
    }

    @Override
    public FlowControlVisitable cloneVisitable() {
        // The copy shares the node and the callback object, so both jobs report to the same
        // callback.
        return new ConfigureNodeGetHeartbeatSubscriptionJob(getNode(), callback);
    }

    /**
     * An error takes precedence. Success needs all three values; otherwise UNKNOWN is reported.
     */
    public void handleResult(Integer sourceAddress, Integer destinationAddress, Integer periodLogarithm, ErrorType errorType) {
        if (errorType != null) {
            callback.error(getNode(), errorType);
        } else if (sourceAddress != null && destinationAddress != null && periodLogarithm != null) {
            callback.success(getNode(), sourceAddress, destinationAddress, periodLogarithm);
        } else {
            callback.error(getNode(), new ErrorType(ErrorType.TYPE.UNKNOWN));
        }
    }

    public HeartbeatSubscriptionCallback getCallback() {
        return callback;
    }
}
