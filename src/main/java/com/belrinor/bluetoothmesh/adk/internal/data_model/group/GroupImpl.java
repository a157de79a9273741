package com.belrinor.bluetoothmesh.adk.internal.data_model.group;

import com.google.gson.annotations.SerializedName;
import com.belrinor.bluetoothmesh.adk.ErrorType;
import com.belrinor.bluetoothmesh.adk.data_model.group.Group;
import com.belrinor.bluetoothmesh.adk.data_model.group.GroupChangeNameException;
import com.belrinor.bluetoothmesh.adk.data_model.group.GroupRemovalCallback;
import com.belrinor.bluetoothmesh.adk.data_model.key.AppKey;
import com.belrinor.bluetoothmesh.adk.data_model.model.SigModel;
import com.belrinor.bluetoothmesh.adk.data_model.model.VendorModel;
import com.belrinor.bluetoothmesh.adk.data_model.node.Node;
import com.belrinor.bluetoothmesh.adk.data_model.subnet.Subnet;
import com.belrinor.bluetoothmesh.adk.internal.BluetoothMeshImpl;
import com.belrinor.bluetoothmesh.adk.internal.adapters.StackLocalModels;
import com.belrinor.bluetoothmesh.adk.internal.data_model.element.ElementImpl;
import com.belrinor.bluetoothmesh.adk.internal.data_model.keys.AppKeyImpl;
import com.belrinor.bluetoothmesh.adk.internal.data_model.model.SigModelImpl;
import com.belrinor.bluetoothmesh.adk.internal.data_model.model.VendorModelImpl;
import com.belrinor.bluetoothmesh.adk.internal.data_model.node.NodeImpl;
import com.belrinor.bluetoothmesh.adk.internal.data_model.subnet.SubnetImpl;
import com.belrinor.bluetoothmesh.adk.internal.database.DatabaseException;
import com.belrinor.bluetoothmesh.adk.internal.util.Exclude;
import com.belrinor.bluetoothmesh.adk.internal.util.Logger;
import com.belrinor.bluetoothmesh.adk_low.ApiException;

import java.util.Collections;
import java.util.HashSet;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;

/**
 * A group address with its app key, inside one subnet. Only name, address, app key, virtual
 * address and database UUID are stored with the group; its subnet, nodes and models are linked
 * back when the database is read. Equality uses only databaseUuid.
 */
public class GroupImpl implements Group {

    private static final String TAG = GroupImpl.class.getSimpleName();

    private String name;

    private Integer address;

    /**
     * Read back by the storage under this name, keeping only the key index.
     */
    private AppKeyImpl appKey;

    private UUID virtualAddress;

    @SerializedName(value = "databaseUuid", alternate = "uuid_database")
    private UUID databaseUuid = UUID.randomUUID();

    @Exclude
    private SubnetImpl subnet;

    @Exclude
    private Set<NodeImpl> nodes = new HashSet<>();

    @Exclude
    private Set<SigModelImpl> sigModels = new HashSet<>();

    @Exclude
    private Set<VendorModelImpl> vendorModels = new HashSet<>();

    @Exclude
    public BluetoothMeshImpl bluetoothMesh = BluetoothMeshImpl.getInstance();

    /**
     * Factory constructor only for GSON
     */
    GroupImpl() {}

    public GroupImpl(String name, AppKeyImpl appKey, Integer address, SubnetImpl subnet) {
        this.name = name;
        this.appKey = appKey;
        this.address = address;
        this.subnet = subnet;
    }

    @Override
    public String getName() {
        return name;
    }

    /**
     * The name stays changed in memory even when the save fails.
     */
    @Override
    public void setName(String name) throws GroupChangeNameException {
        this.name = name;
        try {
            bluetoothMesh.saveDatabase();
        } catch (DatabaseException e) {
            throw new GroupChangeNameException(e);
        }
    }

    @Override
    public Subnet getSubnet() {
        return subnet;
    }

    public SubnetImpl getSubnetImpl() {
        return subnet;
    }

    public void setSubnet(SubnetImpl subnet) {
        this.subnet = subnet;
    }

    @Override
    public Integer getAddress() {
        return address;
    }

    @Override
    public AppKey getAppKey() {
        return appKey;
    }

    public AppKeyImpl getAppKeyImpl() {
        return appKey;
    }

    public void setAppKey(AppKeyImpl appKey) {
        this.appKey = appKey;
    }

    @Override
    public Set<SigModel> getSigModels() {
        return Collections.unmodifiableSet(sigModels);
    }

    /**
     * The live mutable set; changes made through it are not saved.
     */
    public Set<SigModelImpl> getSigModelsImpl() {
        return sigModels;
    }

    @Override
    public Set<VendorModel> getVendorModels() {
        return Collections.unmodifiableSet(vendorModels);
    }

    public Set<VendorModelImpl> getVendorModelsImpl() {
        return vendorModels;
    }

    @Override
    public Set<Node> getNodes() {
        return Collections.unmodifiableSet(nodes);
    }

    public Set<NodeImpl> getNodesImpl() {
        return nodes;
    }

    /**
     * Returns null when no node of this group has an element with that address.
     */
    public ElementImpl findElementByAddress(int address) {
        for (NodeImpl node : nodes) {
            if (node.getElementsImpl() == null) continue;
            for (ElementImpl element : node.getElementsImpl()) {
                if (element.getAddress() == address) {
                    return element;
                }
            }
        }
        return null;
    }

    /**
     * Nothing is sent to the nodes: the group is removed from the local structure and the
     * callback told the outcome before this returns.
     */
    @Override
    public void removeGroup(GroupRemovalCallback groupRemovalCallback) {
        try {
            removeOnlyFromLocalStructure();
            groupRemovalCallback.success(this);
        } catch (DatabaseException e) {
            groupRemovalCallback.error(this, new ErrorType(ErrorType.TYPE.CANNOT_SAVE_TO_DATABASE));
        }
    }

    /**
     * Unlinks the group from its nodes, models and subnet and unbinds its key from the local
     * models. The app key leaves the stack only when no other group of the subnet uses it; a
     * stack failure there is logged and ignored. Saves the database last.
     */
    @Override
    public void removeOnlyFromLocalStructure() throws DatabaseException {
        for (NodeImpl node : nodes) {
            node.getGroupsImpl().remove(this);
        }
        nodes.clear();
        for (SigModelImpl sigModel : sigModels) {
            sigModel.getGroupsImpl().remove(this);
        }
        sigModels.clear();
        for (VendorModelImpl vendorModel : vendorModels) {
            vendorModel.getGroupsImpl().remove(this);
        }
        vendorModels.clear();

        new StackLocalModels().unbindFromGroup(this);
        if (subnet != null) {
            // Checked before removal, so this group is one of the users counted.
            if (!appKey.isSharedBetweenGroups(subnet.getGroupsImpl())) {
                try {
                    appKey.removeKey();
                } catch (ApiException e) {
                    Logger.e(TAG, "removeOnlyFromLocalStructure: app key not removed", e);
                }
            }
            subnet.removeGroup(this);
        }
        bluetoothMesh.saveDatabase();
    }

    @Override
    public UUID getVirtualAddress() {
        return virtualAddress;
    }

    /**
     * This implementation stands for itself.
     */
    @Override
    public GroupImpl getParentGroup() {
        return this;
    }

    @Deprecated
    @Override
    public Integer getPublicationAddress() {
        return address;
    }

    @Deprecated
    @Override
    public Integer getSubscriptionAddress() {
        return address;
    }

    public UUID getDatabaseUuid() {
        return databaseUuid;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        GroupImpl group = (GroupImpl) o;

        return Objects.equals(databaseUuid, group.databaseUuid);
    }

    @Override
    public int hashCode() {
        return Objects.hash(databaseUuid);
    }

    @Override
    public String toString() {
        return "GroupImpl{" +
                "name='" + name + '\'' +
                ", address=" + address +
                '}';
    }
}
