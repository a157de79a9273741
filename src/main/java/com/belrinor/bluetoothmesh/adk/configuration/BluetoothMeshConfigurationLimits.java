/*
 * Mutable set of nine integer limits, with their defaults assigned in the constructor. The setters
 * store values without any range check, so zero or negative values are kept as given. equals and
 * hashCode cover all nine fields, so two instances are equal exactly when every limit matches.
 */
package com.belrinor.bluetoothmesh.adk.configuration;

import java.util.Objects;

public class BluetoothMeshConfigurationLimits {

    private int networks;
    private int groups;
    private int nodes;
    private int nodeNetworks;
    private int nodeGroups;
    private int rplSize;
    private int segmentedMessagesReceived;
    private int segmentedMessagesSent;
    private int provisionSessions;

    /**
     * A new instance reads back 4 for networks, nodeNetworks, nodeGroups,
     * segmentedMessagesReceived and segmentedMessagesSent. It reads back 8 for groups, 255 for
     * nodes, 32 for rplSize and 1 for provisionSessions.
     */
    public BluetoothMeshConfigurationLimits(){
        this.networks = 4;
        this.groups = 8;
        this.nodes = 255;
        this.nodeNetworks = 4;
        this.nodeGroups = 4;
        this.rplSize = 32;
        this.segmentedMessagesReceived = 4;
        this.segmentedMessagesSent = 4;
        this.provisionSessions = 1;
    }

    public int getNetworks() {
        return networks;
    }

    /**
     * This setter and the others below overwrite the field directly and apply no bounds or
     * consistency checks between related limits.
     */
    public void setNetworks(int networks) {
        this.networks = networks;
    }

    public int getGroups() {
        return groups;
    }

    public void setGroups(int groups) {
        this.groups = groups;
    }

    public int getNodes() {
        return nodes;
    }

    public void setNodes(int nodes) {
        this.nodes = nodes;
    }

    public int getNodeNetworks() {
        return nodeNetworks;
    }

    public void setNodeNetworks(int nodeNetworks) {
        this.nodeNetworks = nodeNetworks;
    }

    public int getNodeGroups() {
        return nodeGroups;
    }

    public void setNodeGroups(int nodeGroups) {
        this.nodeGroups = nodeGroups;
    }

    public int getRplSize() {
        return rplSize;
    }

    public void setRplSize(int rplSize) {
        this.rplSize = rplSize;
    }

    public int getSegmentedMessagesReceived() {
        return segmentedMessagesReceived;
    }

    public void setSegmentedMessagesReceived(int segmentedMessagesReceived) {
        this.segmentedMessagesReceived = segmentedMessagesReceived;
    }

    public int getSegmentedMessagesSent() {
        return segmentedMessagesSent;
    }

    public void setSegmentedMessagesSent(int segmentedMessagesSent) {
        this.segmentedMessagesSent = segmentedMessagesSent;
    }

    public int getProvisionSessions() {
        return provisionSessions;
    }

    public void setProvisionSessions(int provisionSessions) {
        this.provisionSessions = provisionSessions;
    }

    @Override
    public boolean equals( Object o )
    {
        if ( this == o )
            return true;
        if ( o == null || getClass() != o.getClass() )
            return false;
        BluetoothMeshConfigurationLimits that = (BluetoothMeshConfigurationLimits) o;
        // Every field is compared with ==, so changing a single limit breaks equality. For
        // example, calling setNodes(254) on one of two default instances makes them unequal.
        return networks == that.networks && groups == that.groups && nodes == that.nodes && nodeNetworks == that.nodeNetworks && nodeGroups == that.nodeGroups && rplSize == that.rplSize
                && segmentedMessagesReceived == that.segmentedMessagesReceived && segmentedMessagesSent == that.segmentedMessagesSent && provisionSessions == that.provisionSessions;
    }

    @Override
    public int hashCode()
    {
        // Hashes the same nine fields that equals compares, which keeps equal instances at equal
        // hash codes when they are used as set or map keys.
        return Objects.hash( networks, groups, nodes, nodeNetworks, nodeGroups, rplSize, segmentedMessagesReceived, segmentedMessagesSent, provisionSessions );
    }
}
