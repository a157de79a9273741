/*
 * Holds the state of one provisioning attempt and closes it at most once. Setters fill in the
 * device, subnet, node, callback, listener and proxy connection as provisioning proceeds. On
 * success, finishProvisioningWithNode marks the node configured, saves the database and reports
 * success. On failure it reports the error, then undoes the attempt by factory-resetting or
 * dropping the node and disconnecting.
 */
package com.belrinor.bluetoothmesh.adk.internal.provisioning;

import com.belrinor.bluetoothmesh.adk.ErrorType;
import com.belrinor.bluetoothmesh.adk.configuration_control.ConfigurationControl;
import com.belrinor.bluetoothmesh.adk.configuration_control.FactoryResetCallback;
import com.belrinor.bluetoothmesh.adk.connectable_device.ConnectableDevice;
import com.belrinor.bluetoothmesh.adk.connectable_device.DisconnectionCallback;
import com.belrinor.bluetoothmesh.adk.connectable_device.ProxyConnection;
import com.belrinor.bluetoothmesh.adk.data_model.node.Node;
import com.belrinor.bluetoothmesh.adk.internal.BluetoothMeshImpl;
import com.belrinor.bluetoothmesh.adk.internal.data_model.node.NodeImpl;
import com.belrinor.bluetoothmesh.adk.internal.data_model.subnet.SubnetImpl;
import com.belrinor.bluetoothmesh.adk.internal.database.DatabaseException;
import com.belrinor.bluetoothmesh.adk.provisioning.ProvisioningCallback;

public class ProvisionerData {

    /**
     * The mesh singleton, taken when this object is built; used here only to save the database.
     */
    private BluetoothMeshImpl bluetoothMesh = BluetoothMeshImpl.getInstance();

    private SubnetImpl subnet;
    private ConnectableDevice connectableDevice;
    private NodeImpl node;
    private byte[] uuid;
    private ProvisioningCallback callback;
    private ConnectableDevice.ConnectionListener connectionListener;
    private ProxyConnection proxyConnection;
    /**
     * Set on the first call to finishProvisioningWithNode and never cleared, so later calls do
     * nothing.
     */
    private boolean isFinished = false;

    public boolean isFinished() {
        return isFinished;
    }

    public ConnectableDevice getConnectableDevice() {
        return connectableDevice;
    }

    public void setConnectableDevice(ConnectableDevice connectableDevice) {
        this.connectableDevice = connectableDevice;
    }

    public SubnetImpl getSubnet() {
        return subnet;
    }

    public void setSubnet(SubnetImpl subnet) {
        this.subnet = subnet;
    }

    public NodeImpl getNode() {
        return node;
    }

    public void setNode(NodeImpl node) {
        this.node = node;
    }

    public byte[] getUuid() {
        return uuid;
    }

    public void setUuid(byte[] uuid) {
        this.uuid = uuid;
    }

    public ProvisioningCallback getCallback() {
        return callback;
    }

    public void setCallback(ProvisioningCallback callback) {
        this.callback = callback;
    }

    public void setConnectionListener(ConnectableDevice.ConnectionListener connectionListener) {
        this.connectionListener = connectionListener;
    }

    public void setProxyConnection(ProxyConnection proxyConnection) {
        this.proxyConnection = proxyConnection;
    }

    public void finishProvisioningWithNode(ErrorType error) {

        if (isFinished)
            return;

        isFinished = true;

        // On success the node is marked and saved before the success callback, so the callback
        // sees a configured node. On failure the error is reported before recovery begins.
        if (error != null) {
            if (callback != null) {
                callback.error(connectableDevice, subnet, error);
            }
            recoverAfterFailure();
        } else {
            setConfigComplete();
            if (callback != null) {
                callback.success(connectableDevice, subnet, node);
            }
        }
    }

    /**
     * Needs node to be set on the success path, since its settings are written before the database
     * is saved.
     */
    private void setConfigComplete() {
        node.getNodeSettings().setConfigComplete(true);
        bluetoothMesh.saveDatabaseNoException();
    }

    /**
     * Needs connectableDevice to be set. The listener is removed first, so it hears none of the
     * disconnects that follow.
     */
    private void recoverAfterFailure() {

        if (connectionListener != null) {
            connectableDevice.removeConnectionListener(connectionListener);
        }

        // With a live connection and a known node, the node is asked to factory reset before
        // disconnecting. If the reset fails, the node is also removed from the local structure; a
        // successful reset leads only to a disconnect here. Without a connection or node there is
        // nothing to reset, so the code disconnects and drops any node locally.
        if (connectableDevice.isConnected() && node != null) {
            new ConfigurationControl(node).factoryReset(new FactoryResetCallback() {
                @Override
                public void success(Node nodeObject) {
                    disconnect();
                }

                @Override
                public void error(Node nodeObject, ErrorType error) {
                    disconnect();
                    try {
                        nodeObject.removeOnlyFromLocalStructure();
                    } catch (DatabaseException e) {
                        e.printStackTrace();
                    }
                }
            });
        } else {
            disconnect();
            if (node != null) {
                try {
                    node.removeOnlyFromLocalStructure();
                } catch (DatabaseException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private void disconnect() {
        // The proxy connection is preferred when it is up, and the outcome of its disconnect is
        // ignored. Otherwise the device is disconnected directly.
        if (proxyConnection != null && proxyConnection.isConnected()) {
            proxyConnection.disconnect(new DisconnectionCallback() {
                @Override
                public void success(ConnectableDevice connectableDevice) {

                }

                @Override
                public void error(ConnectableDevice connectableDevice, ErrorType error) {

                }
            });
        } else {
            connectableDevice.disconnect();
        }
    }

}
