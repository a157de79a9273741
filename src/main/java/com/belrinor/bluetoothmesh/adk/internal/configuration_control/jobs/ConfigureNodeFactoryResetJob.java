/*
 * Finishes a factory-reset request for one node. On success the node is removed from its network's
 * scenes and then from the network, and success is reported. A failure, including a timeout, is
 * passed to the callback. If the node was connected as proxy when the job was built, any outcome
 * counts as success.
 */
package com.belrinor.bluetoothmesh.adk.internal.configuration_control.jobs;

import com.belrinor.bluetoothmesh.adk.ErrorType;
import com.belrinor.bluetoothmesh.adk.configuration_control.FactoryResetCallback;
import com.belrinor.bluetoothmesh.adk.data_model.scene.SceneChangeException;
import com.belrinor.bluetoothmesh.adk.internal.data_model.network.NetworkImpl;
import com.belrinor.bluetoothmesh.adk.internal.data_model.node.NodeImpl;
import com.belrinor.bluetoothmesh.adk.internal.database.DatabaseException;
import com.belrinor.bluetoothmesh.adk.internal.flow_control.FlowControlVisitable;
import com.belrinor.bluetoothmesh.adk.internal.flow_control.FlowControlVisitor;

public class ConfigureNodeFactoryResetJob extends ConfigureNodeJobBase {

    private FactoryResetCallback callback;
    /**
     * A snapshot of the node's proxy state, taken by the two-argument constructor. The
     * one-argument constructor leaves this false and the callback null, so setCallback must be
     * called before any result arrives.
     */
    private boolean isConnectedAsProxy;

    public ConfigureNodeFactoryResetJob(NodeImpl node, FactoryResetCallback callback) {
        super(node);
        this.callback = callback;
        this.isConnectedAsProxy = node.isConnectedAsProxy();
    }

    public ConfigureNodeFactoryResetJob(NodeImpl node) {
        super(node);
    }

    @Override
    public void accept(FlowControlVisitor visitor) {
        visitor.getConfigurationControlVisitor().visit(this);
    }

    @Override
    public void timeout() {
        handleFactoryResetResultForNode(new ErrorType(ErrorType.TYPE.TIMEOUT));
    }

    @Override
    public FlowControlVisitable cloneVisitable() {
        // The clone uses the two-argument constructor, so it reads the proxy state from the node
        // again instead of copying this field.
        return new ConfigureNodeFactoryResetJob(getNode(), callback);
    }

    /**
     * Example: a TIMEOUT error while isConnectedAsProxy is true still runs handleSuccess, so the
     * node is removed locally and reported as reset.
     */
    public void handleFactoryResetResultForNode(ErrorType errorType) {
        // if this node was connected as PROXY then we handle it as SUCCESS
        if (errorType == null || isConnectedAsProxy) {
            handleSuccess();
        } else {
            callback.error(getNode(), errorType);
        }
    }

    private void handleSuccess() {
        NetworkImpl network = getNode().getNetworkImpl();
        // If the node has no network, removal is skipped and success is reported directly.
        if (network != null) {
            try {
                network.removeNodeFromScenes(getNode());
            } catch (SceneChangeException e) {
                // A scene removal failure is only printed. The node is still removed from the
                // network after it.
                e.printStackTrace();
            }
            try {
                network.removeNode(getNode());
            } catch (DatabaseException e) {
                // A failed database save is reported as CANNOT_SAVE_TO_DATABASE, and success is
                // not reported.
                callback.error(getNode(), new ErrorType(ErrorType.TYPE.CANNOT_SAVE_TO_DATABASE));
                return;
            }
        }
        callback.success(getNode());
    }

    public FactoryResetCallback getCallback() {
        return callback;
    }

    public void setCallback(FactoryResetCallback callback) {
        this.callback = callback;
    }
}
