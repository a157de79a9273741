package com.belrinor.bluetoothmesh.adk;

import android.content.Context;

import com.belrinor.bluetoothmesh.adk.configuration.BluetoothMeshConfiguration;
import com.belrinor.bluetoothmesh.adk.connectable_device.ConnectableDeviceHelper;
import com.belrinor.bluetoothmesh.adk.data_model.network.Network;
import com.belrinor.bluetoothmesh.adk.data_model.network.NetworkCreationException;
import com.belrinor.bluetoothmesh.adk.data_model.network.NetworkDeletionException;
import com.belrinor.bluetoothmesh.adk.data_model.network.NetworkInitializeException;
import com.belrinor.bluetoothmesh.adk.internal.BluetoothMeshImpl;
import com.belrinor.bluetoothmesh.adk_low.ApiException;

import java.util.Set;
import java.util.UUID;

/**
 * This class is entry point to Bluetooth Mesh library.
 */
public abstract class BluetoothMesh {

    /**
     * Shall be called first. This will initialize Bluetooth Mesh library with the given configuration.
     * @throws ApiException
     */
    public static void initialize(Context applicationContext, BluetoothMeshConfiguration bluetoothMeshConfiguration) throws ApiException{
        // The implementation instance is created before init() runs. An ApiException from init()
        // is not caught here and reaches the caller as is.
        BluetoothMeshImpl.createInstance(applicationContext, bluetoothMeshConfiguration)
                .init();
    }

    /**
     *
     * @return BluetoothMesh instance
     */
    public static BluetoothMesh getInstance(){
        // This method only returns the instance held by the implementation and does no
        // initialization. Call initialize(Context, BluetoothMeshConfiguration) first, or the
        // networks, helper and sequence-number methods have no configured library behind them.
        return BluetoothMeshImpl.getInstance();
    }

    /**
     * @return configuration with which library was initialized
     */
    abstract public BluetoothMeshConfiguration getBluetoothMeshConfiguration();

    /**
     * Returns a set of networks currently present.
     * @return set of networks
     */
    abstract public Set<Network> getNetworks();

    /**
     * Create new network without subnet. This is similar to {@link #createNetwork}, except
     * key indexes and IV Index are not set at the time of calling.
     * Use {@link #initializeNetwork(Network, int, int)} to initialize the network.
     * @param name name of network. Name is free format string.
     * @return network
     * @throws NetworkCreationException
     */
    abstract public Network createNetworkWithoutSubnet(String name) throws NetworkCreationException;

    /**
     * Creates new network with subnet and ability to set initial key indexes and IV Index.
     * <p>
     *     Warning: only use this function if you know what you are doing.
     *     Since IV Index is set with network every node in this network also has same IV Index.
     * </p>
     * @param name name of network. Name is free format string.
     * @param networkKeyIndex initial network key index
     * @param ivIndex initial IV Index
     * @return network
     * @throws NetworkCreationException
     */
    @Deprecated
    abstract public Network createNetwork(String name, int networkKeyIndex, int ivIndex) throws NetworkCreationException;

    /**
     * Creates new network with subnet.
     * @throws NetworkCreationException
     */
    @Deprecated
    abstract public Network createNetwork(String name) throws NetworkCreationException;

    /**
     * Initializes network and related subnet, but only if network was created without subnet.
     * <p>
     *     Warning: only use this function if you know what you are doing.
     *     Since IV Index is set with network every node in this network also has same IV Index.
     * </p>
     * @param network network to initialize
     * @param networkKeyIndex network key index to use
     * @param ivIndex IV Index to use
     * @throws NetworkInitializeException
     */
    abstract public void initializeNetwork(Network network, int networkKeyIndex, int ivIndex) throws NetworkInitializeException;

    /**
     * Removes network.
     * <p>
     *     This will remove all nodes and groups which are currently in the network. Configuration of
     *     the removed nodes or multicast to the removed groups should not be expected to work afterwards.
     * </p>
     * @param network network to remove
     * @throws NetworkDeletionException
     */
    abstract public void removeNetwork(Network network) throws NetworkDeletionException;

    /**
     * Removes everything from the library database.
     * <p>
     *     Warning: do not call this function if any of the previously created networks, nodes, groups are
     *     still in use as it will be impossible to configure them afterwards.
     * </p>
     */
    abstract public void clearDatabase();

    /**
     * Gets network instance.
     * @param networkUuid ID of the network
     * @return Network object.
     */
    abstract public Network getNetwork(UUID networkUuid);

    /**
     * Connectable device helper, helps to identify network/node before connecting to device.
     * @return connectable device helper instance
     */
    abstract public ConnectableDeviceHelper getConnectableDeviceHelper();

    /**
     * Gets next sequence number that will be used on network. Sequence number is used to prevent message
     * replay attacks. Sequence number can be set using setSequenceNumber function.
     * @return value of sequence number
     * @throws BluetoothMeshException
     */
    abstract public int getSequenceNumber() throws BluetoothMeshException;

    /**
     * <p>Sets next sequence number to be used for the primary element.</p>
     * <p>
     * It is recommended that next sequence number set is higher then last used sequence number.
     * Otherwise mesh model messages may be not properly sent or received by other nodes in the network.
     *
     * @throws BluetoothMeshException when something went wrong during setting sequence number
     */
    abstract public void setSequenceNumber(int sequenceNumber) throws BluetoothMeshException;
}
