/*
 * Handles the result of a request to turn node identity on or off for one subnet. The enable flag
 * and subnet are kept so they can be read and carried into clones. The reported state is passed to
 * the callback without being stored in node settings or the database. Errors, timeouts and missing
 * states become callback errors.
 */
package com.belrinor.bluetoothmesh.adk.internal.configuration_control.jobs;

import com.belrinor.bluetoothmesh.adk.ErrorType;
import com.belrinor.bluetoothmesh.adk.configuration_control.SetNodeBehaviourCallback;
import com.belrinor.bluetoothmesh.adk.data_model.subnet.Subnet;
import com.belrinor.bluetoothmesh.adk.internal.data_model.node.NodeImpl;
import com.belrinor.bluetoothmesh.adk.internal.flow_control.FlowControlVisitable;
import com.belrinor.bluetoothmesh.adk.internal.flow_control.FlowControlVisitor;

public class ConfigureNodeSetIdentityJob extends ConfigureNodeJobBase {

    /**
     * The subnet the identity change applies to. It is read through getSubnet and kept when the
     * job is cloned.
     */
    private Subnet subnet;
    private boolean enable;
    private SetNodeBehaviourCallback callback;

    public ConfigureNodeSetIdentityJob(NodeImpl node, boolean enable, Subnet subnet, SetNodeBehaviourCallback callback) {
        super(node);
        this.enable = enable;
        this.subnet = subnet;
        this.callback = callback;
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
        return new ConfigureNodeSetIdentityJob(getNode(), enable, subnet, callback);
    }

    public boolean isEnable() {
        return enable;
    }

    public Subnet getSubnet() {
        return subnet;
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

    public SetNodeBehaviourCallback getCallback() {
        return callback;
    }
}
