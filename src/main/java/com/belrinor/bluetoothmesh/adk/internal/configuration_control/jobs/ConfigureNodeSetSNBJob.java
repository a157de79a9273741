/*
 * Carries the wanted beacon state to the configuration control visitor through accept; a reply or
 * a timeout ends in handleResult, which makes one callback call each time, and cloneVisitable
 * rebuilds the same request.
 */
package com.belrinor.bluetoothmesh.adk.internal.configuration_control.jobs;

import com.belrinor.bluetoothmesh.adk.ErrorType;
import com.belrinor.bluetoothmesh.adk.configuration_control.SetNodeBehaviourCallback;
import com.belrinor.bluetoothmesh.adk.internal.data_model.node.NodeImpl;
import com.belrinor.bluetoothmesh.adk.internal.flow_control.FlowControlVisitable;
import com.belrinor.bluetoothmesh.adk.internal.flow_control.FlowControlVisitor;

/**
 * Job that turns a node's Secure Network Beacon on or off. The callback gets the state the node
 * reports back, which can differ from enable.
 */
public class ConfigureNodeSetSNBJob extends ConfigureNodeJobBase {

    /**
     * The wanted state; nothing here compares it with the reply.
     */
    private boolean enable;
    private SetNodeBehaviourCallback callback;

    public ConfigureNodeSetSNBJob(NodeImpl node, boolean enable, SetNodeBehaviourCallback callback) {
        super(node);
        this.enable = enable;
        this.callback = callback;
    }

    public boolean getEnable() {
        return enable;
    }

    @Override
    public void accept(FlowControlVisitor visitor) {
        visitor.getConfigurationControlVisitor().visit(this);
    }

    @Override
    public void timeout() {
        // A timeout passes no state, so the error branch decides.
        handleResult(null, new ErrorType(ErrorType.TYPE.TIMEOUT));
    }

    @Override
    public FlowControlVisitable cloneVisitable() {
        // Same node, flag and callback, so a rerun sends the same request to the same caller.
        return new ConfigureNodeSetSNBJob(getNode(), enable, callback);
    }

    public void handleResult(Boolean state, ErrorType errorType) {
        // Error first, then reported state, else UNKNOWN; enable true answered by false still
        // reaches success with false.
        if (errorType != null) {
            callback.error(getNode(), errorType);
        } else if (state != null) {
            callback.success(getNode(), state);
        } else {
            callback.error(getNode(), new ErrorType(ErrorType.TYPE.UNKNOWN));
        }
    }

    public SetNodeBehaviourCallback getCallback() {
        return callback;
    }
}
