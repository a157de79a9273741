/*
 * Holds the subnets, provisioners, scenes and nodes gathered for one network and turns them into a
 * NetworkImpl. Each create method builds a child importer and registers it here. performImport
 * then imports provisioners, subnets, nodes and scenes in that order, and afterwards links the
 * reverse side of the references between nodes, groups and subnets. Nodes are imported in primary
 * element address order because the node list is sorted in place during import.
 */
package com.belrinor.bluetoothmesh.adk.importer;

import com.belrinor.bluetoothmesh.adk.internal.data_model.group.GroupImpl;
import com.belrinor.bluetoothmesh.adk.internal.data_model.network.NetworkImpl;
import com.belrinor.bluetoothmesh.adk.internal.data_model.node.NodeImpl;
import com.belrinor.bluetoothmesh.adk.internal.data_model.subnet.SubnetImpl;
import com.belrinor.bluetoothmesh.adk_low.ApiException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

/**
 * Collects the subnets, provisioners, scenes and nodes of one network and builds a NetworkImpl
 * from them. Its validators check the UUID, a collision check on it, each subnet, each
 * provisioner and each node.
 */
public class NetworkImport extends Validatable {

    /**
     * Written as the version of every NetworkImpl this class builds.
     */
    private final String version = "0.9.0";

    private String name;
    private final UUID uuid;

    private final Set<SubnetImport> subnets = new HashSet<>();
    private final Set<ProvisionerImport> provisioners = new HashSet<>();
    private final Set<SceneImport> scenes = new HashSet<>();
    /**
     * A list rather than a set, so it can be sorted by primary element address at import time.
     */
    private final List<NodeImport> nodes = new ArrayList<>();

    NetworkImport(UUID uuid) {
        this.uuid = uuid;
    }

    @Override
    void setValidators() {
        validators.add(new NotNullValidator(uuid, "Network.uuid"));
        validators.add(new NetworkCollisionValidator(uuid));
        // Child validators are built from the collections as they stand when this runs, so
        // children added later are checked only if it runs again.
        for (SubnetImport si : subnets) validators.add(new Validator(si));
        for (ProvisionerImport pi : provisioners) validators.add(new Validator(pi));
        for (NodeImport ni : nodes) validators.add(new Validator(ni));
    }

    public ProvisionerImport createProvisioner(UUID uuid) {
        ProvisionerImport pi = new ProvisionerImport(uuid);
        provisioners.add(pi);
        return pi;
    }

    public SubnetImport createSubnet(NetKeyImport netKey) {
        SubnetImport si = new SubnetImport(netKey);
        subnets.add(si);
        return si;
    }

    public SceneImport createScene(int sceneNumber) {
        SceneImport si = new SceneImport(sceneNumber);
        scenes.add(si);
        return si;
    }

    public NodeImport createNode(byte[] uuid, int primaryElementAddress, DevKeyImport devKey) {
        NodeImport ni = new NodeImport(uuid, primaryElementAddress, devKey);
        nodes.add(ni);
        return ni;
    }

    NetworkImpl performImport() throws ApiException {
        NetworkImpl impl = new NetworkImpl(name, uuid);
        impl.setVersion(version);
        for (ProvisionerImport pi : provisioners) {
            impl.getProvisionersImpl().add(pi.performImport());
        }
        // Subnets are built before nodes, because node import reads getImpl() from its subnet
        // importers.
        for (SubnetImport si : subnets) {
            impl.getSubnetsImpl().add(si.performImport(impl));
        }
        // Sorting changes the nodes list itself, so nodes reach the provisioner device database in
        // ascending address order: addresses 9, 2, 5 are imported as 2, 5, 9. getNodeImports shows
        // this order afterwards.
        Collections.sort(nodes); // sort nodes by primary element address
        for (NodeImport ni : nodes) {
            impl.getNodesImpl().add(ni.performImport());
        }
        // Scenes receive the partly built network, after its nodes are already in it.
        for (SceneImport si : scenes) {
            impl.getScenesImpl().add(si.performImport(impl));
        }
        // These three passes fill in the reverse side of links set during child import. A node
        // that lists a group is added to that group, each group of a subnet gets that subnet, and
        // a node that lists a subnet is added to that subnet.
        fillNodesInGroups(impl);
        fillSubnetsInGroups(impl);
        fillNodesInSubnets(impl);
        return impl;
    }

    private void fillNodesInGroups(NetworkImpl impl) {
        for (NodeImpl nodeImpl : impl.getNodesImpl()) {
            for (GroupImpl groupImpl : nodeImpl.getGroupsImpl()) {
                groupImpl.getNodesImpl().add(nodeImpl);
            }
        }
    }

    private void fillSubnetsInGroups(NetworkImpl impl) {
        for (SubnetImpl subnetImpl : impl.getSubnetsImpl()) {
            for (GroupImpl groupImpl : subnetImpl.getGroupsImpl()) {
                groupImpl.setSubnet(subnetImpl);
            }
        }
    }

    private void fillNodesInSubnets(NetworkImpl impl) {
        for (NodeImpl nodeImpl : impl.getNodesImpl()) {
            for (SubnetImpl subnetImpl : nodeImpl.getSubnetsImpl()) {
                subnetImpl.getNodesImpl().add(nodeImpl);
            }
        }
    }

    public UUID getUuid() {
        return uuid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Set<SubnetImport> getSubnets() {
        return Collections.unmodifiableSet(subnets);
    }

    public Set<ProvisionerImport> getProvisioners() {
        return Collections.unmodifiableSet(provisioners);
    }

    public Set<SceneImport> getScenes() {
        return Collections.unmodifiableSet(scenes);
    }

    /**
     * Unlike the other getters, this returns a read-only copy of the list, so later createNode
     * calls are not reflected; the other getters are live read-only views.
     */
    public Set<NodeImport> getNodes() {
        return Collections.unmodifiableSet(new HashSet<>(nodes));
    }

    /**
     * Returns the mutable list itself, for use within this package.
     */
    List<NodeImport> getNodeImports() {
        return nodes;
    }

    public String getVersion() {
        return version;
    }
}
