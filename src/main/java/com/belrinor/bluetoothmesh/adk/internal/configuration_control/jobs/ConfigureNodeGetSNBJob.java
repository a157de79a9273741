/*
 * Wraps one beacon read as a flow control job: accept hands it to the configuration control
 * visitor, and a reply or a timeout both end in handleResult, which makes one callback call each
 * time it runs.
 */
package com.belrinor.bluetoothmesh.adk.internal.configuration_control.jobs;

import com.belrinor.bluetoothmesh.adk.ErrorType;
import com.belrinor.bluetoothmesh.adk.configuration_control.CheckNodeBehaviourCallback;
import com.belrinor.bluetoothmesh.adk.internal.data_model.node.NodeImpl;
import com.belrinor.bluetoothmesh.adk.internal.flow_control.FlowControlVisitable;
import com.belrinor.bluetoothmesh.adk.internal.flow_control.FlowControlVisitor;

/**
 * Job that reads whether a node sends Secure Network Beacons. The result goes only to the
 * callback; nothing is stored on the node.
 */
public class ConfigureNodeGetSNBJob extends ConfigureNodeJobBase {

    private CheckNodeBehaviourCallback callback;

    public ConfigureNodeGetSNBJob(NodeImpl node, CheckNodeBehaviourCallback callback) {
        super(node);
        this.callback = callback;
    }

    @Override
    public void accept(FlowControlVisitor visitor) {
        visitor.getConfigurationControlVisitor().visit(this);
    }

    @Override
    public void timeout() {
        // A timeout passes no state, so the error branch decides the outcome.
        handleResult(null, new ErrorType(ErrorType.TYPE.TIMEOUT));
    }

    @Override
    public FlowControlVisitable cloneVisitable() {
        // The copy shares node and callback, so a rerun reports to the same caller.
        return new ConfigureNodeGetSNBJob(getNode(), callback);
    }

    public void handleResult(Boolean state, ErrorType errorType) {
        // An error wins over any state: (true, TIMEOUT) reports only the timeout.
        if (errorType != null) {
            callback.error(getNode(), errorType);
        } else if (state != null) {
            callback.success(getNode(), state);
        } else {
            callback.error(getNode(), new ErrorType(ErrorType.TYPE.UNKNOWN));
        }
    }

    public CheckNodeBehaviourCallback getCallback() {
        return callback;
    }
}
