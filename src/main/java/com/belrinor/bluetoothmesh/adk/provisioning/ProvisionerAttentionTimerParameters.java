package com.belrinor.bluetoothmesh.adk.provisioning;

/**
 * Provisioning parameters given by the caller: the address and number of elements of the new node
 * and the attention timer used while provisioning.
 */
public class ProvisionerAttentionTimerParameters {

    private int address;
    private int numberOfElements;
    private int attentionTimer;

    public ProvisionerAttentionTimerParameters(int address, int numberOfElements, int attentionTimer) {
        this.address = address;
        this.numberOfElements = numberOfElements;
        this.attentionTimer = attentionTimer;
    }

    /**
     * Creates the properties the provisioning adapter takes.
     * @return node properties holding these parameters
     */
    public NodeProperties generateNodeProperties() {
        return new NodeProperties(address, numberOfElements, attentionTimer);
    }
}
