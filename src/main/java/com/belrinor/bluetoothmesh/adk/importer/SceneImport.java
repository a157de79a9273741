/*
 * Collects a scene's number, name and member nodes during import, then builds one SceneImpl for a
 * network from them.
 */
package com.belrinor.bluetoothmesh.adk.importer;

import com.belrinor.bluetoothmesh.adk.internal.data_model.network.NetworkImpl;
import com.belrinor.bluetoothmesh.adk.internal.data_model.scene.SceneImpl;

import java.util.HashSet;
import java.util.Set;

/**
 * A scene with the nodes it holds. Built after the nodes, so their impls exist.
 */
public class SceneImport {

    private final int number;
    private String name;
    /**
     * A node added twice is kept once, as far as its equals tells the set apart.
     */
    private final Set<NodeImport> nodes = new HashSet<>();

    SceneImport(int number) {
        this.number = number;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void addNode(NodeImport node) {
        nodes.add(node);
    }

    SceneImpl performImport(NetworkImpl network) {
        SceneImpl impl = new SceneImpl(name, number, network);
        // Reads each node's already built impl, so the nodes' import must have run first; the set
        // gives no fixed order of adding.
        for (NodeImport ni : nodes) {
            impl.getNodesImpl().add(ni.getImpl());
        }
        return impl;
    }
}
