/*
 * accept hands this job to the configuration control visitor. The reply, or a timeout, comes back
 * through handleResult, which calls exactly one method on the callback. cloneVisitable builds a
 * new job with the same node and callback. The job holds no other state.
 */
package com.belrinor.bluetoothmesh.adk.internal.configuration_control.jobs;

import com.belrinor.bluetoothmesh.adk.ErrorType;
import com.belrinor.bluetoothmesh.adk.configuration_control.HeartbeatPublication;
import com.belrinor.bluetoothmesh.adk.configuration_control.HeartbeatPublicationCallback;
import com.belrinor.bluetoothmesh.adk.internal.data_model.node.NodeImpl;
import com.belrinor.bluetoothmesh.adk.internal.flow_control.FlowControlVisitable;
import com.belrinor.bluetoothmesh.adk.internal.flow_control.FlowControlVisitor;

/**
 * Job that reads a node's Heartbeat Publication. The callback gets the configuration the node
 * reports back; nothing is stored on the node.
 */
public class ConfigureNodeGetHeartbeatPublicationJob extends ConfigureNodeJobBase {

    private HeartbeatPublicationCallback callback;

    public ConfigureNodeGetHeartbeatPublicationJob(NodeImpl node, HeartbeatPublicationCallback callback) {
        super(node);
        this.callback = callback;
    }

    @Override
    public void accept(FlowControlVisitor visitor) {
        visitor.getConfigurationControlVisitor().visit(this);
    }

    @Override
    public void timeout() {
        // A timeout goes through handleResult with no publication, so the callback sees the
        // TIMEOUT error through its error method.
        handleResult(null, new ErrorType(ErrorType.TYPE.TIMEOUT));
    }

    @Override
    public FlowControlVisitable cloneVisitable() {
        // The copy shares the node and the callback object, so the original and the copy report to
        // the same callback.
        return new ConfigureNodeGetHeartbeatPublicationJob(getNode(), callback);
    }

    /**
     * An error takes precedence. No error and no publication is reported as UNKNOWN.
     */
    public void handleResult(HeartbeatPublication publication, ErrorType errorType) {
        if (errorType != null) {
            callback.error(getNode(), errorType);
        } else if (publication != null) {
            // The publication passes straight from the reply to the callback without being checked
            // or stored.
            callback.success(getNode(), publication);
        } else {
            callback.error(getNode(), new ErrorType(ErrorType.TYPE.UNKNOWN));
        }
    }

    public HeartbeatPublicationCallback getCallback() {
        return callback;
    }
}
