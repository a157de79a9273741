/*
 * Holds a node's address, element count and attention timer, all set once in the constructor and
 * then only read through getters.
 */
package com.belrinor.bluetoothmesh.adk.provisioning;

/**
 * This class describes the unprovisioned device properties of the provisioned node
 */

public class NodeProperties {

    private int address;
    private int numberOfElements;
    private int attentionTimer;

    /**
     * Values are stored as given, with no range check.
     */
    public NodeProperties(int address, int numberOfElements, int attentionTimer) {
        this.address = address;
        this.numberOfElements = numberOfElements;
        this.attentionTimer = attentionTimer;
    }


    public int getAddress() {
        return address;
    }

    public int getNumberOfElements() {
        return numberOfElements;
    }

    public int getAttentionTimer() {
        return attentionTimer;
    }


}
