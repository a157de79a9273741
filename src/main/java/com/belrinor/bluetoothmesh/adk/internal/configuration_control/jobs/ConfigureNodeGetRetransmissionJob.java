/*
 * Handles the reply to a network transmit query. It converts the raw count and interval, stores
 * them in the node settings, saves the database and reports success. An error, a timeout or a
 * missing value goes to the callback as an error.
 */
package com.belrinor.bluetoothmesh.adk.internal.configuration_control.jobs;

import com.belrinor.bluetoothmesh.adk.ErrorType;
import com.belrinor.bluetoothmesh.adk.configuration_control.NodeRetransmissionConfigurationCallback;
import com.belrinor.bluetoothmesh.adk.internal.data_model.node.NetworkTransmitImpl;
import com.belrinor.bluetoothmesh.adk.internal.data_model.node.NodeImpl;
import com.belrinor.bluetoothmesh.adk.internal.flow_control.FlowControlVisitable;
import com.belrinor.bluetoothmesh.adk.internal.flow_control.FlowControlVisitor;

public class ConfigureNodeGetRetransmissionJob extends ConfigureNodeJobBase {

    private NodeRetransmissionConfigurationCallback callback;

    public ConfigureNodeGetRetransmissionJob(NodeImpl node, NodeRetransmissionConfigurationCallback callback) {
        super(node);
        this.callback = callback;
    }

    @Override
    public void accept(FlowControlVisitor visitor) {
        visitor.getConfigurationControlVisitor().visit(this);
    }

    @Override
    public void timeout() {
        handleResult(null, null, new ErrorType(ErrorType.TYPE.TIMEOUT));
    }

    @Override
    public FlowControlVisitable cloneVisitable() {
        return new ConfigureNodeGetRetransmissionJob(getNode(), callback);
    }

    public void handleResult(Integer count, Integer interval, ErrorType errorType) {
        if (errorType != null) {
            callback.error(getNode(), errorType);
            return;
        }
        // Both values are needed. If either is null with no error, the result is UNKNOWN.
        if (count != null && interval != null) {
            // Example: raw count 0 and interval 4 give 1 transmission and (4 + 1) * 10 = 50.
            int parsedCount = count + 1;
            int parsedInterval = (interval + 1) * 10;
            getNode().getNodeSettings().setNetworkTransmit(new NetworkTransmitImpl(parsedCount, parsedInterval));
            updateDatabase();
            // The callback gets the raw count and interval, not the converted values stored above.
            callback.success(getNode(), count, interval);
        } else {
            callback.error(getNode(), new ErrorType(ErrorType.TYPE.UNKNOWN));
        }
    }

    public NodeRetransmissionConfigurationCallback getCallback() {
        return callback;
    }
}
