/*
 * Shared base for the node configuration jobs. It holds the target node and derives from it the
 * key indexes and destination address a request needs. It also gives subclasses a way to save the
 * database.
 */
package com.belrinor.bluetoothmesh.adk.internal.configuration_control.jobs;

import com.belrinor.bluetoothmesh.adk.data_model.subnet.Subnet;
import com.belrinor.bluetoothmesh.adk.internal.BluetoothMeshImpl;
import com.belrinor.bluetoothmesh.adk.internal.base.JobBase;
import com.belrinor.bluetoothmesh.adk.internal.data_model.node.NodeImpl;

public abstract class ConfigureNodeJobBase extends JobBase {

    private NodeImpl node;

    ConfigureNodeJobBase(NodeImpl node) {
        this.node = node;
    }

    public NodeImpl getNode() {
        return node;
    }

    public int getDevKeyIndex() {
        return node.getDevKey().getKeyIndex();
    }

    public int getNetKeyIndex() {
        // Uses whichever subnet the node's collection yields first. The node must have at least
        // one subnet, or iterator().next() throws NoSuchElementException.
        Subnet subnet = node.getSubnets().iterator().next();
        return subnet.getNetKey().getKeyIndex();
    }

    /**
     * Requests are addressed to the node's primary element.
     */
    public int getDst() {
        return node.getPrimaryElementAddress();
    }

    void updateDatabase() {
        getBluetoothMesh().saveDatabaseNoException();
    }

    BluetoothMeshImpl getBluetoothMesh() {
        return BluetoothMeshImpl.getInstance();
    }

    /**
     * None of the jobs here override this, so each one reports false.
     */
    @Override
    public boolean shouldTimeout() {
        return false;
    }
}
