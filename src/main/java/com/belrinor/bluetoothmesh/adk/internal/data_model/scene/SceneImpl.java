package com.belrinor.bluetoothmesh.adk.internal.data_model.scene;

import com.belrinor.bluetoothmesh.adk.data_model.node.Node;
import com.belrinor.bluetoothmesh.adk.data_model.scene.Scene;
import com.belrinor.bluetoothmesh.adk.data_model.scene.SceneChangeException;
import com.belrinor.bluetoothmesh.adk.internal.BluetoothMeshImpl;
import com.belrinor.bluetoothmesh.adk.internal.data_model.network.NetworkImpl;
import com.belrinor.bluetoothmesh.adk.internal.data_model.node.NodeImpl;
import com.belrinor.bluetoothmesh.adk.internal.database.DatabaseException;
import com.belrinor.bluetoothmesh.adk.internal.util.Exclude;

import java.util.Collections;
import java.util.HashSet;
import java.util.Objects;
import java.util.Set;

/**
 * A scene of a network, stored inside the network. Its nodes are stored with it and compare equal
 * to the network's nodes by device uuid. Two scenes with the same number are equal.
 */
public class SceneImpl implements Scene {

    private String name;

    private Integer number;

    private Set<NodeImpl> nodes = new HashSet<>();

    @Exclude
    private NetworkImpl network;

    /**
     * Factory constructor only for GSON
     */
    SceneImpl() {}

    public SceneImpl(String name, int number, NetworkImpl network) {
        this.name = name;
        this.number = number;
        this.network = network;
    }

    @Override
    public Integer getNumber() {
        return number;
    }

    public Set<Node> getNodes() {
        return Collections.unmodifiableSet(nodes);
    }

    /**
     * The live mutable set; changes made through it are not saved.
     */
    public Set<NodeImpl> getNodesImpl() {
        return nodes;
    }

    public void setNetwork(NetworkImpl network) {
        this.network = network;
    }

    /**
     * The node is dropped before saving, so it stays dropped if the save fails.
     */
    public void removeNodeFromLocalStructure(NodeImpl node) throws SceneChangeException {
        nodes.remove(node);
        try {
            BluetoothMeshImpl.getInstance().saveDatabase();
        } catch (DatabaseException e) {
            throw new SceneChangeException(e);
        }
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        SceneImpl scene = (SceneImpl) o;

        return Objects.equals(number, scene.number);
    }

    @Override
    public int hashCode() {
        return Objects.hash(number);
    }
}
