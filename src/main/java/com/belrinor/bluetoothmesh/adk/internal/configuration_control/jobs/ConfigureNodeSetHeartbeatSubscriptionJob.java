/*
 * Stores the destination, the source and the period logarithm to write, along with the callback.
 * accept hands the job to the configuration control visitor. The reply, or a timeout, reaches
 * handleResult as three boxed values plus an error, and handleResult calls exactly one method on
 * the callback. cloneVisitable rebuilds the job from the stored fields.
 */
package com.belrinor.bluetoothmesh.adk.internal.configuration_control.jobs;

import com.belrinor.bluetoothmesh.adk.ErrorType;
import com.belrinor.bluetoothmesh.adk.configuration_control.HeartbeatSubscriptionCallback;
import com.belrinor.bluetoothmesh.adk.internal.data_model.node.NodeImpl;
import com.belrinor.bluetoothmesh.adk.internal.flow_control.FlowControlVisitable;
import com.belrinor.bluetoothmesh.adk.internal.flow_control.FlowControlVisitor;

/**
 * Job that sets a node's Heartbeat Subscription. The constructor takes the destination before the
 * source. The callback gets the values the node reports back.
 */
public class ConfigureNodeSetHeartbeatSubscriptionJob extends ConfigureNodeJobBase {

    private int destinationAddress;
    private int sourceAddress;
    /**
     * The period is kept as a logarithm, exactly as it was passed in.
     */
    private int subscribePeriodLogarithm;
    private HeartbeatSubscriptionCallback callback;

    public ConfigureNodeSetHeartbeatSubscriptionJob(NodeImpl node, int destinationAddress, int sourceAddress, int subscribePeriodLogarithm, HeartbeatSubscriptionCallback callback) {
        super(node);
        this.destinationAddress = destinationAddress;
        this.sourceAddress = sourceAddress;
        this.subscribePeriodLogarithm = subscribePeriodLogarithm;
        this.callback = callback;
    }

    public int getDestinationAddress() {
        return destinationAddress;
    }

    public int getSourceAddress() {
        return sourceAddress;
    }

    public int getSubscribePeriodLogarithm() {
        return subscribePeriodLogarithm;
    }

    @Override
    public void accept(FlowControlVisitor visitor) {
        visitor.getConfigurationControlVisitor().visit(this);
    }

    @Override
    public void timeout() {
        // All three values are null and TIMEOUT is given, so the error branch reports TIMEOUT
        // before the null checks are reached.
        handleResult(null, null, null, new ErrorType(ErrorType.TYPE.TIMEOUT));
    }

    @Override
    public FlowControlVisitable cloneVisitable() {
        // The arguments follow the constructor's order, destination before source. Swapping them
        // would swap the two addresses in the copy.
        return new ConfigureNodeSetHeartbeatSubscriptionJob(getNode(), destinationAddress, sourceAddress, subscribePeriodLogarithm, callback);
    }

    /**
     * An error takes precedence. Success needs all three values; otherwise UNKNOWN is reported.
     */
    public void handleResult(Integer sourceAddress, Integer destinationAddress, Integer periodLogarithm, ErrorType errorType) {
        if (errorType != null) {
            callback.error(getNode(), errorType);
        } else if (sourceAddress != null && destinationAddress != null && periodLogarithm != null) {
            // Success receives source first and destination second, which is the reverse of the
            // constructor's order.
            callback.success(getNode(), sourceAddress, destinationAddress, periodLogarithm);
        } else {
            callback.error(getNode(), new ErrorType(ErrorType.TYPE.UNKNOWN));
        }
    }

    public HeartbeatSubscriptionCallback getCallback() {
        return callback;
    }
}
