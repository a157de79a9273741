package com.belrinor.bluetoothmesh.adk.key_refresh;

import com.belrinor.bluetoothmesh.adk.data_model.group.Group;
import com.belrinor.bluetoothmesh.adk.data_model.node.Node;
import com.belrinor.bluetoothmesh.adk.data_model.subnet.Subnet;
import com.belrinor.bluetoothmesh.adk.internal.adapters.KeyRefreshAdapter;
import com.belrinor.bluetoothmesh.adk.internal.data_model.group.GroupImpl;
import com.belrinor.bluetoothmesh.adk.internal.data_model.node.NodeImpl;
import com.belrinor.bluetoothmesh.adk.internal.data_model.subnet.SubnetImpl;

import java.util.HashSet;
import java.util.Set;

/**
 * This class represents Key Refresh procedure, which is designed to replace NetKey and update node's security credentials.
 * It provides a way to configure and perform this process for given Subnet.
 */
public class KeyRefresh {

    /**
     * Subnet whose NetKey index identifies the procedure in every adapter call.
     */
    private final SubnetImpl subnet;

    private final Set<GroupImpl> groups;
    private final Set<NodeImpl> blacklist;

    private final KeyRefreshAdapter adapter;
    private final KeyRefreshCallback keyRefreshCallback;

    private final int phaseTimeout;


    private KeyRefresh(SubnetImpl subnet,
               Set<GroupImpl> groups,
               Set<NodeImpl> blacklist,
               int phaseTimeout,
               KeyRefreshCallback keyRefreshCallback) {

        // Both sets are required, though either may be empty. A builder whose setGroups or
        // setBlacklist was never called passes null and fails here, at build time.
        if(groups == null || blacklist == null)
            throw new IllegalArgumentException("Either groups or blacklist nodes have to be set");

        this.subnet = subnet;
        // The caller's sets are kept by reference, so changing them after build also changes what
        // start passes to the adapter.
        this.groups = groups;
        this.blacklist = blacklist;
        this.keyRefreshCallback = keyRefreshCallback;
        this.adapter = KeyRefreshAdapter.getInstance();
        this.phaseTimeout = phaseTimeout;

    }

    /**
     * Returns Subnet that will be given part of the Key refresh procedure
     * @return Subnet in the procedure
     */
    public Subnet getSubnet() {
        return this.subnet;
    }

    /**
     * Returns the set of Subnet's Groups to refresh
     * @return set of groups
     */
    public Set<Group> getGroups() {
        // Returns a copy; changing it does not alter the groups used by the procedure.
        return new HashSet<>(this.groups);
    }

    /**
     * Returns the set of blacklisted Nodes.
     * @return set of nodes
     */
    public Set<Node> getBlacklist() {
        // Returns a copy; changing it does not alter the blacklist used by the procedure.
        return new HashSet<>(this.blacklist);
    }

    public int getPhaseTimeout() { return phaseTimeout; }

    /**
     * Start the Key Refresh procedure for the subnet with selected Groups and Blacklist.
     */
    public void start() {
        // The adapter identifies the procedure by key index alone, so suspend and resume reach it
        // only through the same subnet's NetKey.
        this.adapter.startForSubnet(this.subnet.getNetKey().getKeyIndex(), this.groups, this.blacklist, this.phaseTimeout, this.keyRefreshCallback);
    }

    /**
     * Suspend the Key Refresh procedure execution for target subnet
     */
    public void suspend() {
        this.adapter.suspendForSubnet(this.subnet.getNetKey().getKeyIndex());
    }

    /**
     * Resume the Key Refresh procedure processing
     */
    public void resume() {
        // The callback is handed to the adapter again here, unlike in suspend.
        this.adapter.resumeForSubnet(this.subnet.getNetKey().getKeyIndex(), this.keyRefreshCallback);
    }

    /**
     * Helper class for KeyRefresh objects
     */
    public static class Builder {

        private SubnetImpl internalSubnet;
        private Set<GroupImpl> internalGroups;
        private Set<NodeImpl> internalBlacklist;
        private KeyRefreshCallback internalKeyRefreshCallback;
        /**
         * Default phase timeout, kept when setPhaseTimeout is never called.
         */
        private int phaseTimeout = 60000;

        /**
         * Creates KeyRefresh.Builder instance
         *
         * @param subnet                  Subnet to use in key refresh procedure
         * @param internalKeyRefreshCallback Callback which will be invoked when the procedure is finished or failed
         */
        public Builder(Subnet subnet, KeyRefreshCallback internalKeyRefreshCallback) {
            // Only SubnetImpl instances are accepted; any other Subnet implementation throws
            // ClassCastException here.
            this.internalSubnet = (SubnetImpl)subnet;
            this.internalKeyRefreshCallback = internalKeyRefreshCallback;
        }

        /**
         * Sets Groups to use in key refresh procedure
         *
         * @param groups Groups to use in KeyRefresh procedure
         * @return current instance
         */
        public Builder setGroups(Set<Group> groups) {
            // Unchecked raw cast: elements are not checked to be GroupImpl here, only later when
            // used as such.
            this.internalGroups = (Set) groups;
            return this;
        }

        /**
         * Sets Nodes to blacklist in key refresh procedure
         *
         * @param nodes Node to blacklist
         * @return current instance
         */
        public Builder setBlacklist(Set<Node> nodes) {
            // Unchecked raw cast: elements are not checked to be NodeImpl here.
            this.internalBlacklist = (Set) nodes;
            return this;
        }

        /**
         * (Optional) sets the timeout interval of a single phase of the key refresh procedure.
         *
         * @param timeout the maximum amount of time a single phase may take
         */
        public void setPhaseTimeout(int timeout) {
            // Returns void, so unlike the other setters it cannot be chained.
            this.phaseTimeout = timeout;
        }

        /**
         * Creates KeyRefresh instance with given parameters
         *
         * @return instance of the KeyRefresh
         */
        public KeyRefresh build() {
            return new KeyRefresh(this.internalSubnet,
                                this.internalGroups,
                                this.internalBlacklist,
                                this.phaseTimeout,
                                this.internalKeyRefreshCallback);
        }
    }

}
