package com.belrinor.bluetoothmesh.adk.importer;

import com.belrinor.bluetoothmesh.adk.internal.data_model.element.ElementImpl;
import com.belrinor.bluetoothmesh.adk.internal.data_model.node.NodeImpl;

/**
 * An element of a node; its address is the node's primary element address plus its index.
 */
public class ElementImport {

    private final int location;
    private final int index;

    ElementImport(int location, int index) {
        this.location = location;
        this.index = index;
    }

    /**
     * The node's primary element address must already be set.
     */
    ElementImpl performImport(NodeImpl node) {
        return new ElementImpl(index, location, node);
    }
}
