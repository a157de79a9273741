package com.belrinor.bluetoothmesh.adk.internal.configuration_control.jobs;

import com.belrinor.bluetoothmesh.adk.ErrorType;
import com.belrinor.bluetoothmesh.adk.configuration_control.LpnPollTimeoutCallback;
import com.belrinor.bluetoothmesh.adk.data_model.node.Node;
import com.belrinor.bluetoothmesh.adk.internal.data_model.node.NodeImpl;
import com.belrinor.bluetoothmesh.adk.internal.flow_control.FlowControlVisitable;
import com.belrinor.bluetoothmesh.adk.internal.flow_control.FlowControlVisitor;

/**
 * Job that asks a Friend node for the PollTimeout it keeps for one Low Power Node. The request
 * goes to this job's node; the low power node is only named in it.
 */
public class ConfigureNodeGetLpnPollTimeoutJob extends ConfigureNodeJobBase {

    private Node lowPowerNode;
    private LpnPollTimeoutCallback callback;

    public ConfigureNodeGetLpnPollTimeoutJob(NodeImpl node, Node lowPowerNode, LpnPollTimeoutCallback callback) {
        super(node);
        this.lowPowerNode = lowPowerNode;
        this.callback = callback;
    }

    public Node getLowPowerNode() {
        return lowPowerNode;
    }

    @Override
    public void accept(FlowControlVisitor visitor) {
        visitor.getConfigurationControlVisitor().visit(this);
    }

    @Override
    public void timeout() {
        handleResult(null, new ErrorType(ErrorType.TYPE.TIMEOUT));
    }

    @Override
    public FlowControlVisitable cloneVisitable() {
        return new ConfigureNodeGetLpnPollTimeoutJob(getNode(), lowPowerNode, callback);
    }

    /**
     * An error takes precedence. No error and no timeout value is reported as UNKNOWN.
     */
    public void handleResult(Integer pollTimeout, ErrorType errorType) {
        if (errorType != null) {
            callback.error(getNode(), errorType);
        } else if (pollTimeout != null) {
            callback.success(getNode(), pollTimeout);
        } else {
            callback.error(getNode(), new ErrorType(ErrorType.TYPE.UNKNOWN));
        }
    }

    public LpnPollTimeoutCallback getCallback() {
        return callback;
    }
}
