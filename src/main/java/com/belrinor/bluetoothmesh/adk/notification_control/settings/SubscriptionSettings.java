package com.belrinor.bluetoothmesh.adk.notification_control.settings;

import com.belrinor.bluetoothmesh.adk.data_model.group.Group;
import com.belrinor.bluetoothmesh.adk.data_model.node.Node;

/**
 * This class describes the targets that are associated with the topic (i.e. set of states published by the node)
 * that are of interest to the listener (this node).
 *
 */

public class SubscriptionSettings extends NotificationSettings {


    /**
     * There is no Kind constructor here and the parent has no kind setter. A subscription's kind
     * is therefore always UNSET, NODE, GROUP or VIRTUAL_ADDRESS.
     */
    public SubscriptionSettings() {
    }

    public SubscriptionSettings(Node node) {
        super(node);
    }

    public SubscriptionSettings(Group group) {
        super(group);
    }

    public SubscriptionSettings(byte[] virtualAddress) {
        super(virtualAddress);
    }

}
