/*
 * Models one subnet of a mesh network: its name, primary flag, network key, database UUID and
 * security settings, plus the groups and nodes that belong to it. Group creation checks the name,
 * picks or validates a group address, and creates a new application key through the low-level
 * provisioner when none is supplied. It then registers the group with the local stack models,
 * saves the database and asks each active proxy connection to pass packets from the group address.
 * Removal is handed to a lazily created SubnetRemovalManagement, and equality and hashing rest
 * only on databaseUuid.
 */
package com.belrinor.bluetoothmesh.adk.internal.data_model.subnet;

import com.google.gson.annotations.SerializedName;
import com.belrinor.bluetoothmesh.adk.ErrorType;
import com.belrinor.bluetoothmesh.adk.connectable_device.ProxyConnection;
import com.belrinor.bluetoothmesh.adk.data_model.group.Group;
import com.belrinor.bluetoothmesh.adk.data_model.key.AppKey;
import com.belrinor.bluetoothmesh.adk.data_model.key.NetKey;
import com.belrinor.bluetoothmesh.adk.data_model.network.Network;
import com.belrinor.bluetoothmesh.adk.data_model.node.Node;
import com.belrinor.bluetoothmesh.adk.data_model.subnet.GroupAddressIncorrectException;
import com.belrinor.bluetoothmesh.adk.data_model.subnet.GroupAddressTakenException;
import com.belrinor.bluetoothmesh.adk.data_model.subnet.GroupCreationException;
import com.belrinor.bluetoothmesh.adk.data_model.subnet.GroupMaxExceededException;
import com.belrinor.bluetoothmesh.adk.data_model.subnet.GroupNameIncorrectException;
import com.belrinor.bluetoothmesh.adk.data_model.subnet.Subnet;
import com.belrinor.bluetoothmesh.adk.data_model.subnet.SubnetChangeNameException;
import com.belrinor.bluetoothmesh.adk.data_model.subnet.SubnetRemovalCallback;
import com.belrinor.bluetoothmesh.adk.internal.BluetoothMeshImpl;
import com.belrinor.bluetoothmesh.adk.internal.adapters.StackKeys;
import com.belrinor.bluetoothmesh.adk.internal.adapters.StackLocalModels;
import com.belrinor.bluetoothmesh.adk.internal.data_model.group.GroupImpl;
import com.belrinor.bluetoothmesh.adk.internal.data_model.keys.AppKeyImpl;
import com.belrinor.bluetoothmesh.adk.internal.data_model.keys.NetKeyImpl;
import com.belrinor.bluetoothmesh.adk.internal.data_model.network.NetworkImpl;
import com.belrinor.bluetoothmesh.adk.internal.data_model.node.NodeImpl;
import com.belrinor.bluetoothmesh.adk.internal.data_model.provisioner.ProvisionerImpl;
import com.belrinor.bluetoothmesh.adk.internal.database.DatabaseException;
import com.belrinor.bluetoothmesh.adk.internal.proxy_control.ProxyGattControl;
import com.belrinor.bluetoothmesh.adk.internal.proxy_control.ProxyGattControlCallback;
import com.belrinor.bluetoothmesh.adk.internal.util.ApiExceptionThrowingCallable;
import com.belrinor.bluetoothmesh.adk.internal.util.Exclude;
import com.belrinor.bluetoothmesh.adk.internal.util.Logger;
import com.belrinor.bluetoothmesh.adk.internal.util.MainThreadRunner;
import com.belrinor.bluetoothmesh.adk.internal.util.UuidUtils;
import com.belrinor.bluetoothmesh.adk_low.ApiException;
import com.belrinor.bluetoothmesh.adk_low.Mesh;
import com.belrinor.bluetoothmesh.adk_low.Provisioner;
import com.belrinor.bluetoothmesh.adk_low.Stack;

import java.util.Collections;
import java.util.HashSet;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;

public class SubnetImpl implements Subnet {
    public static final String TAG = SubnetImpl.class.getSimpleName();

    public static final String SECURITY_FIELD_NAME = "subnetSecurity";
    public static final String NODES_FIELD_NAME = "nodes";
    public static final String NET_KEY_FIELD_NAME = "netKey";

    @Exclude
    private Set<GroupImpl> groups = new HashSet<>();

    @Exclude
    private Set<NodeImpl> nodes = new HashSet<>();

    private String name;
    private boolean isPrimary;

    /**
     * Generated at random on construction and used as this subnet's identity in equals and
     * hashCode; Gson also accepts "uuid_database" as the field name when reading.
     */
    @SerializedName(value = "databaseUuid", alternate = "uuid_database")
    UUID databaseUuid = UUID.randomUUID();

    @SerializedName(value = NET_KEY_FIELD_NAME)
    private NetKeyImpl netKey;

    @Exclude
    private NetworkImpl network;

    @Exclude
    public BluetoothMeshImpl bluetoothMesh = BluetoothMeshImpl.getInstance();

    @Exclude
    public Provisioner provisioner;
    @Exclude
    public Stack stack;

    @Exclude
    AppKeyManagement appKeyManagement = new AppKeyManagement();

    @Exclude
    private SubnetRemovalManagement subnetRemovalManagement;

    @Exclude
    private StackLocalModels stackLocalModels = new StackLocalModels();

    @SerializedName(SECURITY_FIELD_NAME)
    private SubnetSecurityImpl subnetSecurity = new SubnetSecurityImpl(this);

    /**
     * Takes the provisioner and stack handles from the shared mesh instance; the public
     * constructor chains here so every instance has both handles set.
     */
    SubnetImpl() {
        Mesh mesh = bluetoothMesh.getMesh();
        this.provisioner = mesh.getProvisioner();
        this.stack = mesh.getStack();
    }

    public SubnetImpl(String name, boolean isPrimary, NetKeyImpl netKey, NetworkImpl network) {
        this();
        this.name = name;
        this.isPrimary = isPrimary;
        this.netKey = netKey;
        this.network = network;
    }

    @Override
    public SubnetSecurityImpl getSubnetSecurity() {
        return subnetSecurity;
    }

    public void setSubnetSecurity(SubnetSecurityImpl subnetSecurity) {
        this.subnetSecurity = subnetSecurity;
    }

    @Override
    public boolean isPrimary() {
        return isPrimary;
    }

    @Override
    public NetKey getNetKey() {
        return netKey;
    }

    public void setNetKey(NetKeyImpl netKey) {
        this.netKey = netKey;
    }

    @Override
    public Network getNetwork() {
        return network;
    }

    public void setNetwork(NetworkImpl network) {
        this.network = network;
    }

    public NetworkImpl getNetworkImpl() {
        return network;
    }

    @Override
    public Set<Group> getGroups() {
        // Read-only view for API callers; internal code changes the live set through addGroup,
        // removeGroup or getGroupsImpl.
        return Collections.unmodifiableSet(groups);
    }

    public Set<GroupImpl> getGroupsImpl() {
        return groups;
    }

    @Override
    public Set<Node> getNodes() {
        return Collections.unmodifiableSet(nodes);
    }

    public void setNodes(Set<NodeImpl> nodes) {
        this.nodes = nodes;
    }

    public Set<NodeImpl> getNodesImpl() {
        return nodes;
    }

    @Override
    public String getName() {
        return name;
    }

    /**
     * The name is assigned before the save, so if saving fails the in-memory name is already
     * changed while SubnetChangeNameException is thrown.
     */
    @Override
    public void setName(String name) throws SubnetChangeNameException {
        this.name = name;
        try {
            bluetoothMesh.saveDatabase();
        } catch (DatabaseException e) {
            throw new SubnetChangeNameException(e);
        }
    }

    @Override
    public boolean canCreateGroup() {
        // A null key count from the stack is treated as "cannot create"; otherwise, with a limit
        // of 8, seven APP keys gives true and eight gives false.
        Long numberOfKeys = getStackKeys().getNumberOfKeys(Stack.MESH_CRYPTO_KEY_TYPE.APP);
        if (numberOfKeys == null) {
            return false;
        }
        return numberOfKeys < getMaxAppKeys();
    }

    /**
     * The limit comes from the device memory configuration of the current mesh.
     */
    int getMaxAppKeys() {
        return BluetoothMeshImpl.getInstance().getMesh()
                .getDeviceConfig()
                .getMemoryConfig()
                .getMaxAppKeys();
    }

    @Override
    public Group createGroup(String name) throws GroupCreationException {
        return createGroupBase(name, null, null);
    }

    @Override
    public Group createGroup(String name, AppKey key) throws GroupCreationException {
        return createGroupBase(name, (AppKeyImpl) key, null);
    }

    @Override
    public Group createGroup(String name, AppKey key, Integer address) throws GroupCreationException {
        return createGroupBase(name, (AppKeyImpl) key, address);
    }

    /**
     * Validates in a fixed order (name, then address, then key), so an invalid address is reported
     * before any application key is created in the stack.
     */
    private Group createGroupBase(String name, AppKeyImpl appKey, Integer address) throws GroupCreationException {
        if (name == null) {
            throw new GroupCreationException(new GroupNameIncorrectException());
        }

        if (address == null) {
            // A null result means no free group address remains, which is reported as the group
            // maximum being exceeded.
            address = appKeyManagement.getFirstAvailableAddress(this);
            if (address == null) {
                throw new GroupCreationException(new GroupMaxExceededException());
            }
        } else {
            // A caller-supplied address must lie in the inclusive group range and must not be used
            // by any group in any subnet of this network.
            if (!groupAddressCorrect(address)) {
                throw new GroupCreationException(new GroupAddressIncorrectException());
            }
            if (groupAddressTaken(address)) {
                throw new GroupCreationException(new GroupAddressTakenException());
            }
        }
        if (appKey == null) {
            // The key count limit is checked only when a new application key is needed; reusing an
            // existing key is not limited by it.
            if (!canCreateGroup()) {
                throw new GroupCreationException(new GroupMaxExceededException());
            }
            final byte[] randomByteArray = UuidUtils.getRandomUUIDBytes();

            try {
                // The provisioner call is forced onto the main thread and returns the new key's
                // index, bound to this subnet's network key index; an ApiException there becomes a
                // GroupCreationException.
                int appKeyIndex = getMainThreadRunner().forceRunnableInMainThread(new ApiExceptionThrowingCallable<Integer>() {
                    @Override
                    public Integer call() throws ApiException {
                        return provisioner.mesh_provisioner_create_appkey(netKey.getKeyIndex(), randomByteArray);
                    }
                });
                appKey = new AppKeyImpl(appKeyIndex);

            } catch (ApiException e) {
                throw new GroupCreationException(e);
            }
        }
        GroupImpl groupImpl = new GroupImpl(name, appKey, address, this);

        // The group is registered before the save, so if saving fails it stays in this subnet and
        // in the stack models even though creation throws.
        addGroup(groupImpl);

        try {
            bluetoothMesh.saveDatabase();
        } catch (DatabaseException e) {
            throw new GroupCreationException(e);
        }

        // Runs only after a successful save; the per-connection results are only logged and never
        // reach the caller.
        allowPacketsSentViaGroup(groupImpl);

        return groupImpl;
    }

    private void allowPacketsSentViaGroup(GroupImpl groupImpl) {
        Set<ProxyConnection> activeConnections = BluetoothMeshImpl.getInstance().getActiveConnections();
        for (ProxyConnection connection : activeConnections) {
            // Each active connection gets its own ProxyGattControl for the new group's address.
            new ProxyGattControl(connection).allowPacketsFromAddress(groupImpl.getAddress(), groupImpl.getSubnetImpl(), new ProxyGattControlCallback() {
                @Override
                public void success() {
                    Logger.d(TAG, "allowPacketsSentViaGroup:success");
                }

                @Override
                public void error(ErrorType errorType) {
                    Logger.d(TAG, "allowPacketsSentViaGroup:error");
                }
            });

        }
    }

    private boolean groupAddressCorrect(Integer address) {
        // Both limits are inclusive.
        return address >= ProvisionerImpl.GROUP_LOW_LIMIT && address <= ProvisionerImpl.GROUP_HIGH_LIMIT;
    }

    /**
     * Collects the addresses of every subnet in the network, so an address used by a group in
     * another subnet also counts as taken.
     */
    private boolean groupAddressTaken(Integer address) {
        Set<Integer> groupAddresses = new HashSet<>();
        for (Subnet subnet : getNetwork().getSubnets()) {
            for (Group group : subnet.getGroups()) {
                groupAddresses.add(group.getAddress());
            }
        }
        return groupAddresses.contains(address);
    }

    public void addGroup(GroupImpl group) {
        // Binds the group in the stack local models before adding it to this subnet's set.
        this.stackLocalModels.bindToGroup(group);
        groups.add(group);
    }

    public void removeGroup(GroupImpl group) {
        groups.remove(group);
    }

    @Override
    public void removeSubnet(SubnetRemovalCallback callback) {
        getSubnetRemovalManagement().removeWithCallback(callback);
    }

    @Override
    public void removeOnlyFromLocalStructure() throws DatabaseException {
        getSubnetRemovalManagement().removeOnlyFromLocalStructure();
    }

    public UUID getDatabaseUuid() {
        return databaseUuid;
    }

    /**
     * Created on first use; its constructor reads the network's flow control, so the network must
     * already be set by then.
     */
    SubnetRemovalManagement getSubnetRemovalManagement() {
        if (subnetRemovalManagement == null) {
            subnetRemovalManagement = new SubnetRemovalManagement(this);
        }
        return subnetRemovalManagement;
    }

    /**
     * Returns a new runner on every call.
     */
    public MainThreadRunner getMainThreadRunner() {
        return new MainThreadRunner();
    }

    StackKeys getStackKeys() {
        return StackKeys.getInstance();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        SubnetImpl subnet = (SubnetImpl) o;

        // Two subnets with the same name and key but different database UUIDs are not equal.
        return Objects.equals(databaseUuid, subnet.databaseUuid);
    }

    @Override
    public int hashCode() {
        return Objects.hash(databaseUuid);
    }

    @Override
    public String toString() {
        // Reads the key index directly, so netKey must be non-null when this is called.
        return "SubnetImpl{" +
                "name='" + name + '\'' +
                ", netKey=" + netKey.getKeyIndex() +
                '}';
    }
}
