/*
 * Handles the result of a request to turn a node's friend feature on or off. The state the node
 * reports, which may differ from the requested enable value, is stored in the node settings and
 * saved before success is reported. Errors, timeouts and missing states become callback errors.
 */
package com.belrinor.bluetoothmesh.adk.internal.configuration_control.jobs;

import com.belrinor.bluetoothmesh.adk.ErrorType;
import com.belrinor.bluetoothmesh.adk.configuration_control.SetNodeBehaviourCallback;
import com.belrinor.bluetoothmesh.adk.internal.data_model.node.NodeImpl;
import com.belrinor.bluetoothmesh.adk.internal.flow_control.FlowControlVisitable;
import com.belrinor.bluetoothmesh.adk.internal.flow_control.FlowControlVisitor;

public class ConfigureNodeSetFriendJob extends ConfigureNodeJobBase {

    /**
     * The requested value. It is read through isEnable and carried into clones, but the stored
     * setting comes from the reported state.
     */
    private boolean enable;
    private SetNodeBehaviourCallback callback;

    public ConfigureNodeSetFriendJob(NodeImpl node, boolean enable, SetNodeBehaviourCallback callback) {
        super(node);
        this.enable = enable;
        this.callback = callback;
    }

    @Override
    public void accept(FlowControlVisitor visitor) {
        visitor.getConfigurationControlVisitor().visit(this);
    }

    @Override
    public void timeout() {
        handleFriendResultForNode(null, new ErrorType(ErrorType.TYPE.TIMEOUT));
    }

    @Override
    public FlowControlVisitable cloneVisitable() {
        return new ConfigureNodeSetFriendJob(getNode(), enable, callback);
    }

    public boolean isEnable() {
        return enable;
    }

    /**
     * errorType wins over state. A null state with no error is reported as UNKNOWN.
     */
    public void handleFriendResultForNode(Boolean state, ErrorType errorType) {
        if (errorType != null) {
            callback.error(getNode(), errorType);
            return;
        }
        if (state != null) {
            getNode().getNodeSettings().getFeatures().setFriendEnabled(state);
            updateDatabase();
            callback.success(getNode(), state);
        } else {
            callback.error(getNode(), new ErrorType(ErrorType.TYPE.UNKNOWN));
        }
    }

    public SetNodeBehaviourCallback getCallback() {
        return callback;
    }
}
