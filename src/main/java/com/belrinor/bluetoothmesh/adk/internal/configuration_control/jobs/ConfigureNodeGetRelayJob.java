/*
 * Handles the reply to a relay query. It stores the node's relay state and its relay retransmit
 * settings, converted from raw reply fields, then saves and reports success. Errors, timeouts and
 * missing states go to the callback as errors.
 */
package com.belrinor.bluetoothmesh.adk.internal.configuration_control.jobs;

import com.belrinor.bluetoothmesh.adk.ErrorType;
import com.belrinor.bluetoothmesh.adk.configuration_control.CheckNodeBehaviourCallback;
import com.belrinor.bluetoothmesh.adk.internal.data_model.node.NodeImpl;
import com.belrinor.bluetoothmesh.adk.internal.data_model.node.RelayRetransmitImpl;
import com.belrinor.bluetoothmesh.adk.internal.flow_control.FlowControlVisitable;
import com.belrinor.bluetoothmesh.adk.internal.flow_control.FlowControlVisitor;

public class ConfigureNodeGetRelayJob extends ConfigureNodeJobBase {

    private CheckNodeBehaviourCallback callback;

    public ConfigureNodeGetRelayJob(NodeImpl node, CheckNodeBehaviourCallback callback) {
        super(node);
        this.callback = callback;
    }

    @Override
    public void accept(FlowControlVisitor visitor) {
        visitor.getConfigurationControlVisitor().visit(this);
    }

    @Override
    public void timeout() {
        handleResult(null, null, null, new ErrorType(ErrorType.TYPE.TIMEOUT));
    }

    @Override
    public FlowControlVisitable cloneVisitable() {
        return new ConfigureNodeGetRelayJob(getNode(), callback);
    }

    /**
     * Precondition: whenever state is non-null, count and interval must be non-null too, because
     * they are unboxed in the conversion below.
     */
    public void handleResult(Boolean state, Integer count, Integer interval, ErrorType errorType) {
        if (errorType != null) {
            callback.error(getNode(), errorType);
            return;
        }
        if (state != null) {
            // The raw count is one less than the number of transmissions, and the interval is
            // stored in steps of 10. Example: count 2 and interval 1 give 3 and (1 + 1) * 10 = 20.
            int parsedCount = count + 1;
            int parsedInterval = (interval + 1) * 10;
            getNode().getNodeSettings().getFeatures().setRelayEnabled(state);
            getNode().getNodeSettings().setRelayRetransmit(new RelayRetransmitImpl(parsedCount, parsedInterval));
            updateDatabase();
            // Only the state goes to the callback. The converted retransmit values are kept in the
            // node settings.
            callback.success(getNode(), state);
        } else {
            callback.error(getNode(), new ErrorType(ErrorType.TYPE.UNKNOWN));
        }
    }

    public CheckNodeBehaviourCallback getCallback() {
        return callback;
    }
}
