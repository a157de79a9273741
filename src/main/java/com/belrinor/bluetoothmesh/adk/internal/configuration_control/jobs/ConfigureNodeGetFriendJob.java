/*
 * Handles the reply to a query of a node's friend feature. A known state is written to the node's
 * feature settings and saved to the database before success is reported. An error, a timeout or a
 * missing state goes to the callback as an error.
 */
package com.belrinor.bluetoothmesh.adk.internal.configuration_control.jobs;

import com.belrinor.bluetoothmesh.adk.ErrorType;
import com.belrinor.bluetoothmesh.adk.configuration_control.CheckNodeBehaviourCallback;
import com.belrinor.bluetoothmesh.adk.internal.data_model.node.NodeImpl;
import com.belrinor.bluetoothmesh.adk.internal.flow_control.FlowControlVisitable;
import com.belrinor.bluetoothmesh.adk.internal.flow_control.FlowControlVisitor;

public class ConfigureNodeGetFriendJob extends ConfigureNodeJobBase {

    private CheckNodeBehaviourCallback callback;

    public ConfigureNodeGetFriendJob(NodeImpl node, CheckNodeBehaviourCallback callback) {
        super(node);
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
        return new ConfigureNodeGetFriendJob(getNode(), callback);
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
            // The setting is saved before the callback runs, so the callback sees the stored
            // state.
            updateDatabase();
            callback.success(getNode(), state);
        } else {
            callback.error(getNode(), new ErrorType(ErrorType.TYPE.UNKNOWN));
        }
    }

    public CheckNodeBehaviourCallback getCallback() {
        return callback;
    }
}
