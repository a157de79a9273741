/*
 * Holds the outcome of a failed subnet removal: the nodes whose factory reset succeeded, and the
 * nodes that failed, each paired with its error.
 */
package com.belrinor.bluetoothmesh.adk.internal.data_model.subnet;

import androidx.core.util.Pair;

import com.belrinor.bluetoothmesh.adk.ErrorType;
import com.belrinor.bluetoothmesh.adk.internal.data_model.node.NodeImpl;

import java.util.List;

public class SubnetRemovalErrorResult {
    private List<NodeImpl> removedNodes;
    private List<Pair<NodeImpl, ErrorType>> notRemovedNodes;

    public List<NodeImpl> getRemovedNodes() {
        return removedNodes;
    }

    public void setRemovedNodes(List<NodeImpl> removedNodes) {
        this.removedNodes = removedNodes;
    }

    public List<Pair<NodeImpl, ErrorType>> getNotRemovedNodes() {
        return notRemovedNodes;
    }

    public void setNotRemovedNodes(List<Pair<NodeImpl, ErrorType>> notRemovedNodes) {
        this.notRemovedNodes = notRemovedNodes;
    }
}
