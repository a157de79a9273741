/*
 * Flattens a set of networks into separate sets of subnets, groups, nodes, elements, and vendor
 * and SIG models, one set per kind. The no-argument constructor yields all-empty sets; the
 * set-taking one walks each network's subnets down to the models of each element. Getters return
 * the live sets.
 */
package com.belrinor.bluetoothmesh.adk.internal.database;

import com.belrinor.bluetoothmesh.adk.internal.data_model.element.ElementImpl;
import com.belrinor.bluetoothmesh.adk.internal.data_model.group.GroupImpl;
import com.belrinor.bluetoothmesh.adk.internal.data_model.model.SigModelImpl;
import com.belrinor.bluetoothmesh.adk.internal.data_model.model.VendorModelImpl;
import com.belrinor.bluetoothmesh.adk.internal.data_model.network.NetworkImpl;
import com.belrinor.bluetoothmesh.adk.internal.data_model.node.NodeImpl;
import com.belrinor.bluetoothmesh.adk.internal.data_model.subnet.SubnetImpl;

import java.util.HashSet;
import java.util.Set;

public class DatabaseStructure {
    private Set<NetworkImpl> networkSet;

    private Set<SubnetImpl> subnetsSet;
    private Set<GroupImpl> groupsSet;
    private Set<NodeImpl> nodesSet;
    private Set<ElementImpl> elementsSet;
    private Set<VendorModelImpl> vendorModelsSet;
    private Set<SigModelImpl> sigModelsSet;

    public DatabaseStructure() {
        networkSet = new HashSet<>();
        subnetsSet = new HashSet<>();
        groupsSet = new HashSet<>();
        nodesSet = new HashSet<>();
        elementsSet = new HashSet<>();
        vendorModelsSet = new HashSet<>();
        sigModelsSet = new HashSet<>();
    }

    /**
     * Keeps the caller's network set itself rather than a copy; objects reached from several
     * networks appear once because every collection is a HashSet.
     */
    public DatabaseStructure(Set<NetworkImpl> networkSet) {
        subnetsSet = new HashSet<>();
        groupsSet = new HashSet<>();
        nodesSet = new HashSet<>();
        elementsSet = new HashSet<>();
        vendorModelsSet = new HashSet<>();
        sigModelsSet = new HashSet<>();

        this.networkSet = networkSet;

        for (NetworkImpl network : networkSet) {
            subnetsSet.addAll(network.getSubnetsImpl());
            for (SubnetImpl subnet : network.getSubnetsImpl()) {
                groupsSet.addAll(subnet.getGroupsImpl());
                // nodesSet receives only nodes listed directly on subnets, while elements and
                // models below also come from group members.
                nodesSet.addAll(subnet.getNodesImpl());

                // Rebuilt for each subnet so elements are collected from that subnet's nodes plus
                // group nodes.
                Set<NodeImpl> allNodesSet = new HashSet<>();

                allNodesSet.addAll(subnet.getNodesImpl());

                // Iterates groupsSet, which holds the groups of every subnet visited so far, not
                // only those of the current subnet.
                for (GroupImpl group : groupsSet) {
                    allNodesSet.addAll(group.getNodesImpl());
                }

                for (NodeImpl node : allNodesSet) {
                    // Nodes may have a null element collection; such nodes contribute no elements
                    // or models.
                    if (node.getElementsImpl() != null) {
                        for (ElementImpl element : node.getElementsImpl()) {
                            elementsSet.add(element);
                            vendorModelsSet.addAll(element.getVendorModelsImpl());
                            sigModelsSet.addAll(element.getSigModelsImpl());
                        }
                    }
                }
            }
        }
    }

    public Set<NetworkImpl> getNetworkSet() {
        return networkSet;
    }

    public Set<SubnetImpl> getSubnetsSet() {
        return subnetsSet;
    }

    public Set<GroupImpl> getGroupsSet() {
        return groupsSet;
    }

    public Set<NodeImpl> getNodesSet() {
        return nodesSet;
    }

    public Set<ElementImpl> getElementsSet() {
        return elementsSet;
    }

    public Set<VendorModelImpl> getVendorModelsSet() {
        return vendorModelsSet;
    }

    public Set<SigModelImpl> getSigModelsSet() {
        return sigModelsSet;
    }
}
