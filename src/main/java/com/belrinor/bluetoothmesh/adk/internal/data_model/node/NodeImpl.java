/*
 * Represents one mesh node: its name, device UUID, device key, primary element address,
 * composition data, settings, security, and the subnets and groups it belongs to. The methods that
 * change the name, subnets or groups first update memory and then call saveDatabase on the
 * BluetoothMeshImpl instance captured at construction, so each such change is written out at once.
 * Plain setters write nothing. Elements come from raw composition data through parseElements, and
 * the owning network is reached through one of the node's subnets. Equality and hashing depend
 * only on the byte UUID.
 */
package com.belrinor.bluetoothmesh.adk.internal.data_model.node;

import com.google.gson.annotations.SerializedName;
import com.belrinor.bluetoothmesh.adk.data_model.dcd.DeviceCompositionData;
import com.belrinor.bluetoothmesh.adk.data_model.element.Element;
import com.belrinor.bluetoothmesh.adk.data_model.group.Group;
import com.belrinor.bluetoothmesh.adk.data_model.key.DevKey;
import com.belrinor.bluetoothmesh.adk.data_model.node.Node;
import com.belrinor.bluetoothmesh.adk.data_model.node.NodeChangeNameException;
import com.belrinor.bluetoothmesh.adk.data_model.subnet.Subnet;
import com.belrinor.bluetoothmesh.adk.internal.BluetoothMeshImpl;
import com.belrinor.bluetoothmesh.adk.internal.data_model.dcd.DeviceCompositionDataImpl;
import com.belrinor.bluetoothmesh.adk.internal.data_model.element.ElementImpl;
import com.belrinor.bluetoothmesh.adk.internal.data_model.group.GroupImpl;
import com.belrinor.bluetoothmesh.adk.internal.data_model.keys.DevKeyImpl;
import com.belrinor.bluetoothmesh.adk.internal.data_model.network.NetworkImpl;
import com.belrinor.bluetoothmesh.adk.internal.data_model.subnet.SubnetImpl;
import com.belrinor.bluetoothmesh.adk.internal.database.DatabaseException;
import com.belrinor.bluetoothmesh.adk.internal.util.Exclude;
import com.belrinor.bluetoothmesh.adk.internal.util.Logger;
import com.belrinor.bluetoothmesh.adk.internal.util.Utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

public class NodeImpl implements Node {

    public static final String ELEMENTS_FIELD_NAME = "elements";

    public static final String GROUPS_FIELD_NAME = "groups";

    public static final String DEV_KEY_FIELD_NAME = "devKey";

    /**
     * Takes the interface's simple name, so log lines are tagged "Node" rather than "NodeImpl".
     */
    private static final String TAG = Node.class.getSimpleName();

    private String name;

    private byte[] uuid;

    @Exclude
    private ElementImpl[] elements;

    private Integer primaryElementAddress;

    @SerializedName("devKey")
    private DevKeyImpl devKey;

    private DeviceCompositionDataImpl deviceCompositionData;

    private NodeSettingsImpl nodeSettings;

    private NodeSecurityImpl nodeSecurity;

    @Exclude
    private Set<SubnetImpl> subnets;

    @Exclude
    private Set<GroupImpl> groups;

    @Exclude
    public BluetoothMeshImpl bluetoothMesh;

    /**
     * Gson reads this value from either the "databaseUuid" or the "uuid_database" key but always
     * writes it as "databaseUuid".
     */
    @SerializedName(alternate = "uuid_database", value = "databaseUuid")
    private UUID databaseUuid;

    /**
     * Gson uses a no-argument constructor when one exists, so on load any field missing from the
     * JSON keeps the default set here, including a newly generated random databaseUuid.
     */
    NodeImpl(){
        this.databaseUuid = UUID.randomUUID();
        this.nodeSettings = new NodeSettingsImpl();
        this.nodeSecurity = new NodeSecurityImpl();
        this.subnets = new HashSet<>();
        this.groups = new HashSet<>();
        this.bluetoothMesh = BluetoothMeshImpl.getInstance();
    }

    /**
     * this() must run first, because it creates the subnet set that the next lines add to. A new
     * node starts in exactly one subnet, and nothing is saved.
     */
    public NodeImpl(String name, byte[] uuid, SubnetImpl subnet, DevKeyImpl devKey) {
        this();
        this.name = name;
        this.uuid = uuid;
        this.subnets.add(subnet);
        this.devKey = devKey;
    }

    @Override
    public String getName() {
        return this.name;
    }

    @Override
    public void setName(String name) throws NodeChangeNameException {
        this.name = name;

        try {
            bluetoothMesh.saveDatabase();
        } catch (DatabaseException e) {
            throw new NodeChangeNameException(e);
        }
    }

    @Override
    public byte[] getUuid() {
        return uuid;
    }

    @Override
    public Integer getPrimaryElementAddress() {
        return primaryElementAddress;
    }

    public void setPrimaryElementAddress(Integer primaryElementAddress) {
        this.primaryElementAddress = primaryElementAddress;
    }

    @Override
    public Set<Group> getGroups() {
        // The wrapper is a read-only view of the live set, so later addGroup and removeGroup calls
        // show through it.
        return Collections.unmodifiableSet(groups);
    }

    /**
     * Stores the caller's set itself, not a copy, and does not save.
     */
    public void setGroups(Set<GroupImpl> groups) {
        this.groups = groups;
    }

    /**
     * Duplicates follow HashSet rules and leave the set unchanged, but saveDatabase is called
     * either way.
     */
    public void addSubnet(SubnetImpl subnet) throws DatabaseException {
        this.subnets.add(subnet);
        bluetoothMesh.saveDatabase();
    }

    public void removeSubnet(SubnetImpl subnet) throws DatabaseException {
        this.subnets.remove(subnet);
        bluetoothMesh.saveDatabase();
    }

    public void addGroup(GroupImpl group) throws DatabaseException {
        this.groups.add(group);
        bluetoothMesh.saveDatabase();
    }

    public void removeGroup(GroupImpl group) throws DatabaseException {
        this.groups.remove(group);
        bluetoothMesh.saveDatabase();
    }

    @Override
    public Set<Subnet> getSubnets() {
        return Collections.unmodifiableSet(subnets);
    }

    /**
     * Returns the live mutable set. Changes made through it skip saveDatabase.
     */
    public Set<SubnetImpl> getSubnetsImpl() {
        return this.subnets;
    }

    @Override
    public DeviceCompositionData getDeviceCompositionData() {
        return deviceCompositionData;
    }

    public void setDeviceCompositionData(DeviceCompositionDataImpl deviceCompositionData) {
        this.deviceCompositionData = deviceCompositionData;
    }

    public Set<GroupImpl> getGroupsImpl() {
        return groups;
    }

    @Override
    public DevKey getDevKey() {
        return this.devKey;
    }

    public void setDevKey(DevKeyImpl devKey) {
        this.devKey = devKey;
    }

    @Override
    public Element[] getElements() {
        return elements;
    }

    public void setElements(ElementImpl[] elements) {
        this.elements = elements;
    }

    public ElementImpl[] getElementsImpl() {
        return elements;
    }

    @Override
    public NodeSettingsImpl getNodeSettings() {
        return nodeSettings;
    }

    public void setNodeSettings(NodeSettingsImpl nodeSettings) {
        this.nodeSettings = nodeSettings;
    }

    @Override
    public NodeSecurityImpl getNodeSecurity() {
        return nodeSecurity;
    }

    public void setNodeSecurity(NodeSecurityImpl nodeSecurity) {
        this.nodeSecurity = nodeSecurity;
    }

    @Override
    public boolean isConnectedAsProxy() {
        return bluetoothMesh.isNodeConnected(this);
    }

    /**
     * Splits composition data into elements. Entries begin after the 10-byte header. Each entry
     * holds a 2-byte location, a SIG model count at offset +2 and a vendor model count at offset
     * +3. The result is not stored, so the caller must pass it to setElements.
     */
    public ElementImpl[] parseElements(byte[] payload) {
        List<ElementImpl> elements = new ArrayList<>();
        int index = 0;

        try {
            // element entries follow the 10-byte composition data header
            int elementStart = 10;

            while (elementStart < payload.length) {

                int location = Utils.convertUint16ToInt(payload, elementStart);

                if (elementStart + 4 > payload.length) {
                    Logger.e(TAG, "Element header exceeds composition data length");
                    break;
                }

                // 4 header bytes, then 2 bytes per SIG model and 4 bytes per vendor model
                int elementLength = 4 + (4 * (payload[elementStart + 3] & 0xFF)) + (2 * (payload[elementStart + 2] & 0xFF));

                // A truncated final entry is dropped and the elements parsed before it are kept.
                if (elementStart + elementLength > payload.length) {
                    Logger.e(TAG, "Element length exceeds composition data length");
                    break;
                }

                byte[] elementBytes = new byte[elementLength];

                System.arraycopy(payload, elementStart, elementBytes, 0, elementLength);

                // Index counts elements from 0 in payload order.
                ElementImpl element = new ElementImpl(index, location, this, elementBytes);
                elements.add(element);
                elementStart += elementLength;
                index++;
            }
        } catch (Exception e) {
            // Any exception, including one from a null payload, is only logged, so the method
            // returns whatever was parsed before it, possibly an empty array.
            Logger.e(TAG, e.toString());
        }

        return elements.toArray(new ElementImpl[0]);
    }

    @Override
    public void removeOnlyFromLocalStructure() throws DatabaseException {
        NetworkImpl network = getNetworkImpl();
        if (network == null) return;

        network.removeNode(this);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Comparing with getClass means a subclass instance never equals a NodeImpl. The UUIDs are
        // compared by content, so two nodes whose uuid is null count as equal.
        if (o == null || getClass() != o.getClass()) return false;

        NodeImpl node = (NodeImpl) o;

        return Arrays.equals(this.uuid, node.uuid);
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(uuid);
    }

    public UUID getDatabaseUuid() {
        return databaseUuid;
    }

    /**
     * When the node is in several subnets, which one is used depends on HashSet iteration order.
     * With no subnets the method returns null.
     */
    public NetworkImpl getNetworkImpl() {
        Set<SubnetImpl> subnets = getSubnetsImpl();
        if (!subnets.isEmpty()) {
            SubnetImpl subnet = subnets.iterator().next();

            return subnet.getNetworkImpl();
        }

        return null;
    }

    @Override
    public String toString() {
        // The address prints as lowercase hex without padding, for example 26 becomes "0x1a".
        return "Node{" +
                "name='" + name + '\'' +
                ", address=" + (primaryElementAddress == null ? "null" : "0x" + Integer.toHexString(primaryElementAddress)) +
                '}';
    }
}
