/*
 * Describes one node to import. On performImport it registers the node in the provisioner's device
 * database and builds its NodeImpl with settings, security, optional composition data, elements,
 * and links to subnets and groups. The built NodeImpl is kept so other importers can reach it
 * through getImpl. Ordering by primary element address lets NetworkImport sort nodes before
 * importing them.
 */
package com.belrinor.bluetoothmesh.adk.importer;

import com.belrinor.bluetoothmesh.adk.internal.BluetoothMeshImpl;
import com.belrinor.bluetoothmesh.adk.internal.data_model.element.ElementImpl;
import com.belrinor.bluetoothmesh.adk.internal.data_model.keys.DevKeyImpl;
import com.belrinor.bluetoothmesh.adk.internal.data_model.node.NodeImpl;
import com.belrinor.bluetoothmesh.adk_low.ApiException;
import com.belrinor.bluetoothmesh.adk_low.Provisioner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class NodeImport extends Validatable implements Comparable<NodeImport> {
    private String name;
    private byte[] uuid;
    private int primaryElementAddress;
    /**
     * Settings and security start as default importers, so they are never null and are always
     * imported; composition data stays null until createDeviceCompositionData runs.
     */
    private NodeSettingsImport settings = new NodeSettingsImport();
    private NodeSecurityImport security = new NodeSecurityImport();
    private DeviceCompositionDataImport deviceCompositionData;
    private List<ElementImport> elements = new ArrayList<>();
    private Set<SubnetImport> subnets = new HashSet<>();
    private Set<GroupImport> groups = new HashSet<>();
    private DevKeyImport devKey;

    /**
     * Null until performImport runs.
     */
    private NodeImpl impl;

    NodeImport(byte[] uuid, int primaryElementAddress, DevKeyImport devKey) {
        this.uuid = uuid;
        this.primaryElementAddress = primaryElementAddress;
        this.devKey = devKey;
    }

    @Override
    void setValidators() {
        validators.add(new NotNullValidator(uuid, "Node UUID"));
        validators.add(new NotNullValidator(devKey, "Node DevKey"));
        validators.add(new NotEmptyValidator(subnets, "Node subnets"));
        validators.add(new NotEmptyValidator(elements, "Node elements"));
        validators.add(new Validator(getSettings()));
        validators.add(new Validator(getSecurity()));
        validators.add(new Validator(deviceCompositionData));
        validators.add(new Validator(devKey));
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Elements keep insertion order, which becomes their position in the imported array.
     */
    public ElementImport createElement(int location, int index) {
        ElementImport ei = new ElementImport(location, index);
        elements.add(ei);
        return ei;
    }

    public DeviceCompositionDataImport createDeviceCompositionData() {
        deviceCompositionData = new DeviceCompositionDataImport();
        return deviceCompositionData;
    }

    public void addGroup(GroupImport gi) {
        groups.add(gi);
    }

    public void addSubnet(SubnetImport si) {
        subnets.add(si);
    }

    public byte[] getUuid() {
        return uuid;
    }

    public String getName() {
        return name;
    }

    public int getPrimaryElementAddress() {
        return primaryElementAddress;
    }

    public NodeSettingsImport getSettings() {
        return settings;
    }

    public NodeSecurityImport getSecurity() {
        return security;
    }

    public DeviceCompositionDataImport getDeviceCompositionData() {
        return deviceCompositionData;
    }

    public DevKeyImport getDevKey() {
        return devKey;
    }

    public List<ElementImport> getElements() {
        return Collections.unmodifiableList(elements);
    }

    public Set<SubnetImport> getSubnets() {
        return Collections.unmodifiableSet(subnets);
    }

    public Set<GroupImport> getGroups() {
        return Collections.unmodifiableSet(groups);
    }

    NodeImpl performImport() throws ApiException {
        // The chosen subnet's NetKey index is the one given to the device database entry.
        SubnetImport si = chooseSubnetForProvisioning();
        int index = si.getNetKey().getIndex();
        // The element count passed here is the size of the elements list. This call must come
        // before the device key import, which reads back the entry at primaryElementAddress.
        getProvisioner().mesh_provisioner_ddb_add(uuid, this.devKey.getKey(), index, primaryElementAddress, elements.size());
        DevKeyImpl devKeyImpl = devKey.performImport(primaryElementAddress);
        this.impl = new NodeImpl(name, uuid, si.getImpl(), devKeyImpl);
        this.impl.setPrimaryElementAddress(primaryElementAddress);
        this.impl.setNodeSettings(getSettings().performImport());
        this.impl.setNodeSecurity(getSecurity().performImport());
        if (deviceCompositionData != null) this.impl.setDeviceCompositionData(deviceCompositionData.performImport());
        this.impl.setElements(importElements(this.impl));
        // The node keeps every subnet and group it was given, not only the subnet used for
        // provisioning; NetworkImport later adds the reverse links.
        for (SubnetImport subnetImport : subnets) {
            this.impl.getSubnetsImpl().add(subnetImport.getImpl());
        }
        for (GroupImport gi : groups) {
            this.impl.getGroupsImpl().add(gi.getImpl());
        }

        return this.impl;
    }

    /**
     * Prefers the subnet whose NetKey index is 0: given indices 3 and 0, it returns the index 0
     * subnet. Otherwise it takes whichever subnet the HashSet yields first, which has no fixed
     * order. An empty set makes next() throw NoSuchElementException.
     */
    private SubnetImport chooseSubnetForProvisioning() {
        for (SubnetImport si : subnets) {
            if (si.getNetKey().getIndex() == 0) return si;
        }
        return subnets.iterator().next();
    }

    /**
     * Each element is built with the node it belongs to, at the same index as in the elements
     * list; an empty list gives a zero-length array.
     */
    private ElementImpl[] importElements(NodeImpl impl) {
        ElementImpl[] impls = new ElementImpl[elements.size()];
        for (int i = 0; i < elements.size(); i++) {
            impls[i] = elements.get(i).performImport(impl);
        }
        return impls;
    }

    NodeImpl getImpl() {
        return impl;
    }

    Provisioner getProvisioner() {
        return BluetoothMeshImpl.getInstance().getMesh().getProvisioner();
    }

    @Override
    public int compareTo(NodeImport ni) {
        // A null or different-class argument gives -1, so this node orders before it.
        if (ni == null || this.getClass() != ni.getClass()) {
            return -1;
        }
        // ascending order
        return Integer.compare(this.getPrimaryElementAddress(), ni.getPrimaryElementAddress());
    }
}
