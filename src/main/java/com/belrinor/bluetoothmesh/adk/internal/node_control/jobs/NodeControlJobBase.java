package com.belrinor.bluetoothmesh.adk.internal.node_control.jobs;

import com.belrinor.bluetoothmesh.adk.ErrorType;
import com.belrinor.bluetoothmesh.adk.internal.base.JobBase;
import com.belrinor.bluetoothmesh.adk.internal.data_model.node.NodeImpl;
import com.belrinor.bluetoothmesh.adk.internal.database.DatabaseException;
import com.belrinor.bluetoothmesh.adk.node_control.NodeControlCallback;

/**
 * Base for jobs that add a node to, or remove it from, a subnet or group. Once the node confirms,
 * the change is mirrored into the local structure and saved before the callback runs.
 */
public abstract class NodeControlJobBase extends JobBase {

    private NodeImpl node;
    private NodeControlCallback callback;

    NodeControlJobBase(NodeImpl node, NodeControlCallback callback) {
        this.node = node;
        this.callback = callback;
    }

    public NodeImpl getNode() {
        return node;
    }

    public NodeControlCallback getCallback() {
        return callback;
    }

    abstract void updateLocalStructure() throws DatabaseException;

    /**
     * A null error means the node confirmed. A failed save is reported as CANNOT_SAVE_TO_DATABASE,
     * with the in-memory change kept.
     */
    public void handle(ErrorType error) {
        if (error == null) {
            try {
                updateLocalStructure();
            } catch (DatabaseException e) {
                error = new ErrorType(ErrorType.TYPE.CANNOT_SAVE_TO_DATABASE);
            }
        }
        if (error == null) {
            callback.succeed();
        } else {
            callback.error(error);
        }
    }

    @Override
    public void timeout() {
        handle(new ErrorType(ErrorType.TYPE.TIMEOUT));
    }
}
