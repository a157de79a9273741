/*
 * Handles the reply to a query of a node's identity state for one subnet. Unlike the friend and
 * proxy queries, the reported state is not stored in the node settings or the database. It is only
 * passed to the callback. A timeout goes through the same handler as a TIMEOUT error.
 */
package com.belrinor.bluetoothmesh.adk.internal.configuration_control.jobs;

import com.belrinor.bluetoothmesh.adk.ErrorType;
import com.belrinor.bluetoothmesh.adk.configuration_control.CheckNodeBehaviourCallback;
import com.belrinor.bluetoothmesh.adk.data_model.subnet.Subnet;
import com.belrinor.bluetoothmesh.adk.internal.data_model.node.NodeImpl;
import com.belrinor.bluetoothmesh.adk.internal.flow_control.FlowControlVisitable;
import com.belrinor.bluetoothmesh.adk.internal.flow_control.FlowControlVisitor;

public class ConfigureNodeGetIdentityJob extends ConfigureNodeJobBase {

    private CheckNodeBehaviourCallback callback;
    /**
     * The subnet whose identity state is asked for. It is read through getSubnetToCheck and
     * carried into clones.
     */
    private Subnet subnetToCheck;

    public ConfigureNodeGetIdentityJob(NodeImpl node, Subnet subnetToCheck, CheckNodeBehaviourCallback callback) {
        super(node);
        this.callback = callback;
        this.subnetToCheck = subnetToCheck;
    }

    @Override
    public void accept(FlowControlVisitor visitor) {
        visitor.getConfigurationControlVisitor().visit(this);
    }

    @Override
    public void timeout() {
        handleIdentityResultForNode(null, new ErrorType(ErrorType.TYPE.TIMEOUT));
    }

    @Override
    public FlowControlVisitable cloneVisitable() {
        return new ConfigureNodeGetIdentityJob(getNode(), subnetToCheck, callback);
    }

    public Subnet getSubnetToCheck() {
        return subnetToCheck;
    }

    /**
     * errorType wins over state. A null state with no error is reported as UNKNOWN. A known state
     * goes straight to callback.success.
     */
    public void handleIdentityResultForNode(Boolean state, ErrorType errorType) {
        if (errorType != null) {
            callback.error(getNode(), errorType);
            return;
        }
        if (state != null) {
            callback.success(getNode(), state);
        } else {
            callback.error(getNode(), new ErrorType(ErrorType.TYPE.UNKNOWN));
        }
    }

    public CheckNodeBehaviourCallback getCallback() {
        return callback;
    }
}
