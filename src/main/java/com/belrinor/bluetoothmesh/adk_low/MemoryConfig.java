/*
 * Holds the integer limits used to size the mesh stack's memory, as a mutable bean whose fields
 * start at declared defaults. The setters store values without any range check, so negative or
 * oversized numbers are kept as given. Mesh builds one instance in initDeviceConfig, changes most
 * of the defaults there, attaches it to a ProvisionerConfig, and later reads its replay size back
 * when it builds the composition data.
 */
package com.belrinor.bluetoothmesh.adk_low;

public class MemoryConfig {
    /**
     * Default is 1, and Mesh.initDeviceConfig also sets 1, so this value stays the same in the
     * setup shown.
     */
    private int pstoreWriteIntervalElemSeq = 1;
    /**
     * Default is 1; Mesh.initDeviceConfig raises it to 255.
     */
    private int maxElements = 1;
    private int maxModels = 255;
    /**
     * Default is 7; Mesh.initDeviceConfig sets 16.
     */
    private int maxNetKeys = 7;
    /**
     * Default is 8; Mesh.initDeviceConfig sets 255, as it does for device keys, bindings and
     * subscriptions.
     */
    private int maxAppKeys = 8;
    private int maxDevKeys = 1;
    /**
     * Zero by default, and Mesh.initDeviceConfig sets zero again.
     */
    private int maxFriendships = 0;
    private int maxAppBinds = 8;
    private int maxSubscriptions = 4;
    private int maxFoundationModelCommands = 4;
    private int netCacheSize = 16;
    /**
     * Default is 32; Mesh.initDeviceConfig sets 255. Mesh.createMeshDCD writes this value into the
     * composition data as two little-endian bytes, so anything above 65535 loses its upper bits
     * there.
     */
    private int replaySize = 32;
    private int maxSendSegs = 4;
    private int maxRecvSegs = 4;
    private int maxVirtualAddresses = 4;
    /**
     * Default is 1; Mesh.initDeviceConfig sets 2.
     */
    private int maxProvisionSessions = 1;
    private int maxProvisionBearers = 2;
    private int maxGattConnections = 3;
    /**
     * Default is 255, but Mesh.initDeviceConfig lowers it to 4. This is the one override there
     * that shrinks a default.
     */
    private int gattTxqueueSize = 255;
    /**
     * Like the two per-node key limits below, Mesh.initDeviceConfig sets this to 255.
     */
    private int provisionerMaxDdbEntries = 255;
    private int provisionerMaxNodeNetKeys = 4;
    private int provisionerMaxNodeAppKeys = 4;
    /**
     * The three friend fields have no initializer and Mesh never sets them, so they stay 0 unless
     * a caller sets them.
     */
    private int friendMaxTotalCache;
    private int friendMaxSingleCache;
    private int friendMaxSubsList;

    /**
     * Leaves every field at its declared default.
     */
    public MemoryConfig() {
    }

    public int getPstoreWriteIntervalElemSeq() {
        return pstoreWriteIntervalElemSeq;
    }

    /**
     * Stores the value as given; like every setter in this class, it does no range check.
     */
    public void setPstoreWriteIntervalElemSeq(int pstoreWriteIntervalElemSeq) {
        this.pstoreWriteIntervalElemSeq = pstoreWriteIntervalElemSeq;
    }

    public int getMaxElements() {
        return maxElements;
    }

    public void setMaxElements(int maxElements) {
        this.maxElements = maxElements;
    }

    public int getMaxModels() {
        return maxModels;
    }

    public void setMaxModels(int maxModels) {
        this.maxModels = maxModels;
    }

    public int getMaxNetKeys() {
        return maxNetKeys;
    }

    public void setMaxNetKeys(int maxNetKeys) {
        this.maxNetKeys = maxNetKeys;
    }

    public int getMaxAppKeys() {
        return maxAppKeys;
    }

    public void setMaxAppKeys(int maxAppKeys) {
        this.maxAppKeys = maxAppKeys;
    }

    public int getMaxDevKeys() {
        return maxDevKeys;
    }

    public void setMaxDevKeys(int maxDevKeys) {
        this.maxDevKeys = maxDevKeys;
    }

    public int getMaxFriendships() {
        return maxFriendships;
    }

    public void setMaxFriendships(int maxFriendships) {
        this.maxFriendships = maxFriendships;
    }

    public int getMaxAppBinds() {
        return maxAppBinds;
    }

    public void setMaxAppBinds(int maxAppBinds) {
        this.maxAppBinds = maxAppBinds;
    }

    public int getMaxSubscriptions() {
        return maxSubscriptions;
    }

    public void setMaxSubscriptions(int maxSubscriptions) {
        this.maxSubscriptions = maxSubscriptions;
    }

    public int getMaxFoundationModelCommands() {
        return maxFoundationModelCommands;
    }

    public void setMaxFoundationModelCommands(int maxFoundationModelCommands) {
        this.maxFoundationModelCommands = maxFoundationModelCommands;
    }

    public int getNetCacheSize() {
        return netCacheSize;
    }

    public void setNetCacheSize(int netCacheSize) {
        this.netCacheSize = netCacheSize;
    }

    public int getReplaySize() {
        return replaySize;
    }

    /**
     * Changing this after Mesh.add_vendor_models has run does not change composition data that is
     * already built, because that data is a copy made at that call.
     */
    public void setReplaySize(int replaySize) {
        this.replaySize = replaySize;
    }

    public int getMaxSendSegs() {
        return maxSendSegs;
    }

    public void setMaxSendSegs(int maxSendSegs) {
        this.maxSendSegs = maxSendSegs;
    }

    public int getMaxRecvSegs() {
        return maxRecvSegs;
    }

    public void setMaxRecvSegs(int maxRecvSegs) {
        this.maxRecvSegs = maxRecvSegs;
    }

    public int getMaxVirtualAddresses() {
        return maxVirtualAddresses;
    }

    public void setMaxVirtualAddresses(int maxVirtualAddresses) {
        this.maxVirtualAddresses = maxVirtualAddresses;
    }

    public int getMaxProvisionSessions() {
        return maxProvisionSessions;
    }

    public void setMaxProvisionSessions(int maxProvisionSessions) {
        this.maxProvisionSessions = maxProvisionSessions;
    }

    public int getMaxProvisionBearers() {
        return maxProvisionBearers;
    }

    public void setMaxProvisionBearers(int maxProvisionBearers) {
        this.maxProvisionBearers = maxProvisionBearers;
    }

    public int getMaxGattConnections() {
        return maxGattConnections;
    }

    public void setMaxGattConnections(int maxGattConnections) {
        this.maxGattConnections = maxGattConnections;
    }

    public int getGattTxqueueSize() {
        return gattTxqueueSize;
    }

    public void setGattTxqueueSize(int gattTxqueueSize) {
        this.gattTxqueueSize = gattTxqueueSize;
    }

    public int getProvisionerMaxDdbEntries() {
        return provisionerMaxDdbEntries;
    }

    public void setProvisionerMaxDdbEntries(int provisionerMaxDdbEntries) {
        this.provisionerMaxDdbEntries = provisionerMaxDdbEntries;
    }

    public int getProvisionerMaxNodeNetKeys() {
        return provisionerMaxNodeNetKeys;
    }

    public void setProvisionerMaxNodeNetKeys(int provisionerMaxNodeNetKeys) {
        this.provisionerMaxNodeNetKeys = provisionerMaxNodeNetKeys;
    }

    public int getProvisionerMaxNodeAppKeys() {
        return provisionerMaxNodeAppKeys;
    }

    public void setProvisionerMaxNodeAppKeys(int provisionerMaxNodeAppKeys) {
        this.provisionerMaxNodeAppKeys = provisionerMaxNodeAppKeys;
    }

    public int getFriendMaxTotalCache() {
        return friendMaxTotalCache;
    }

    public void setFriendMaxTotalCache(int friendMaxTotalCache) {
        this.friendMaxTotalCache = friendMaxTotalCache;
    }

    public int getFriendMaxSingleCache() {
        return friendMaxSingleCache;
    }

    public void setFriendMaxSingleCache(int friendMaxSingleCache) {
        this.friendMaxSingleCache = friendMaxSingleCache;
    }

    public int getFriendMaxSubsList() {
        return friendMaxSubsList;
    }

    public void setFriendMaxSubsList(int friendMaxSubsList) {
        this.friendMaxSubsList = friendMaxSubsList;
    }
}
