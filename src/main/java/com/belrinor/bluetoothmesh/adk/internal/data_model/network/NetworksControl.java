/*
 * Keeps the set of NetworkImpl objects obtained from the Database at construction. Every public
 * method is synchronized on this instance. Creation builds a NetworkImpl and gives it a default
 * ProvisionerImpl. Depending on the overload, it may also initialise the stack with a unicast
 * address and IV index and create a primary subnet, before adding the network to the set and
 * saving through the BluetoothMeshImpl singleton. Removal tears down nodes, group bindings in
 * local models and subnets before dropping the network and saving.
 */
package com.belrinor.bluetoothmesh.adk.internal.data_model.network;

import com.belrinor.bluetoothmesh.adk.data_model.network.Network;
import com.belrinor.bluetoothmesh.adk.data_model.network.NetworkCreationException;
import com.belrinor.bluetoothmesh.adk.data_model.network.NetworkDeletionException;
import com.belrinor.bluetoothmesh.adk.data_model.network.NetworkInitializeException;
import com.belrinor.bluetoothmesh.adk.data_model.subnet.SubnetCreationException;
import com.belrinor.bluetoothmesh.adk.internal.BluetoothMeshImpl;
import com.belrinor.bluetoothmesh.adk.internal.adapters.StackKeys;
import com.belrinor.bluetoothmesh.adk.internal.adapters.StackLocalModels;
import com.belrinor.bluetoothmesh.adk.internal.data_model.group.GroupImpl;
import com.belrinor.bluetoothmesh.adk.internal.data_model.node.NodeImpl;
import com.belrinor.bluetoothmesh.adk.internal.data_model.provisioner.ProvisionerImpl;
import com.belrinor.bluetoothmesh.adk.internal.data_model.subnet.SubnetImpl;
import com.belrinor.bluetoothmesh.adk.internal.database.Database;
import com.belrinor.bluetoothmesh.adk.internal.database.DatabaseException;
import com.belrinor.bluetoothmesh.adk_low.ApiException;

import java.util.Iterator;
import java.util.Set;
import java.util.UUID;

public class NetworksControl {

    private Set<NetworkImpl> networks;

    private StackLocalModels stackLocalModels;

    public NetworksControl(Database database) {
        // Assigned once. getNetworks hands this same set out unwrapped, so callers can change it.
        networks = database.getNetworks();
        stackLocalModels = new StackLocalModels();
    }

    public synchronized Set<NetworkImpl> getNetworks() {
        return networks;
    }

    public synchronized NetworkImpl createNetwork(String name, UUID uuid) throws NetworkCreationException {
        NetworkImpl network = new NetworkImpl(name, uuid);
        network.getProvisionersImpl().add(new ProvisionerImpl());
        // The network joins the set before the save, so a save failure throws
        // NetworkCreationException with the network still in the set.
        networks.add(network);
        try {
            BluetoothMeshImpl.getInstance().saveDatabase();
        } catch (DatabaseException e) {
            throw new NetworkCreationException(e);
        }
        return network;
    }

    public synchronized NetworkImpl createNetworkWithSubnet(String name, UUID uuid) throws NetworkCreationException {
        NetworkImpl network = new NetworkImpl(name, uuid);
        createNetworkWithSubnet(network);
        return network;
    }

    public synchronized NetworkImpl createNetworkWithSubnet(String name, UUID uuid, int unicastAddress, int ivIndex) throws NetworkCreationException {
        NetworkImpl network = new NetworkImpl(name, uuid);
        try {
            // The stack is initialised before any subnet key is created. An ApiException here
            // stops creation before the network gains a provisioner or subnet.
            getStackKeys().initializeNetworkWithAddress(unicastAddress, ivIndex);
        } catch (ApiException e) {
            throw new NetworkCreationException(e);
        }
        createNetworkWithSubnet(network);
        return network;
    }

    private synchronized void createNetworkWithSubnet(NetworkImpl network) throws NetworkCreationException {
        network.getProvisionersImpl().add(new ProvisionerImpl());
        try {
            // The subnets set is empty, so this subnet becomes primary. Its own addSubnet already
            // saves once before the network is in the set.
            network.createSubnet("Subnet");
        } catch (SubnetCreationException e) {
            throw new NetworkCreationException(e);
        }
        // Reached only if subnet creation succeeded, so a failed subnet leaves the network out of
        // the set.
        networks.add(network);
        try {
            BluetoothMeshImpl.getInstance().saveDatabase();
        } catch (DatabaseException e) {
            throw new NetworkCreationException(e);
        }
    }

    public synchronized void initializeNetwork(Network network, int unicastAddress, int ivIndex) throws NetworkInitializeException {
        try {
            // Only passes the address and IV index to the stack, wrapping ApiException in
            // NetworkInitializeException.
            getStackKeys().initializeNetworkWithAddress(unicastAddress, ivIndex);
        } catch (ApiException e) {
            throw new NetworkInitializeException(e);
        }
    }

    /**
     * Removal follows a fixed order: nodes, then each subnet's groups, then subnets, then the
     * network itself, with a final save. A DatabaseException partway through leaves the removals
     * done so far in place.
     */
    public synchronized void removeNetwork(NetworkImpl network) throws NetworkDeletionException {
        try {
            for (Iterator<NodeImpl> iterator = network.getNodesImpl().iterator(); iterator.hasNext(); ) {
                NodeImpl node = iterator.next();
                // The node leaves the set through the iterator before cleanup, which avoids
                // ConcurrentModificationException. Each cleanup call saves and removes the device
                // from the stack.
                iterator.remove();
                network.removeNodeFromOtherStructures(node);
            }

            for (Iterator<SubnetImpl> subnetIt = network.getSubnetsImpl().iterator(); subnetIt.hasNext(); ) {
                SubnetImpl subnet = subnetIt.next();

                for (Iterator<GroupImpl> groupIt = subnet.getGroupsImpl().iterator(); groupIt.hasNext(); ) {
                    GroupImpl group = groupIt.next();
                    groupIt.remove();
                    // Each group is removed from the subnet through its iterator and then unbound
                    // from the local models.
                    stackLocalModels.unbindFromGroup(group);
                }

                subnetIt.remove();
            }

            networks.remove(network);
            BluetoothMeshImpl.getInstance().saveDatabase();
        } catch (DatabaseException e) {
            throw new NetworkDeletionException(e);
        }
    }

    /**
     * Package-private indirection for the stack key adapter, used by both stack initialisation
     * paths.
     */
    StackKeys getStackKeys() {
        return StackKeys.getInstance();
    }
}
