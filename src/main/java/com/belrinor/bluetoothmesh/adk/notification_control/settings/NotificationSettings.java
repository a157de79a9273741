package com.belrinor.bluetoothmesh.adk.notification_control.settings;

import com.belrinor.bluetoothmesh.adk.data_model.group.Group;
import com.belrinor.bluetoothmesh.adk.data_model.node.Node;

/**
 * This class describes the notification targets that are associated with the notification (i.e. set of states).
 *
 */

public class NotificationSettings {

    /**
     * Starts as UNSET, so the no-argument constructor gives a target with no node, group or
     * virtual address.
     */
    private Kind kind = Kind.UNSET;
    private Group group;
    private Node node;
    private byte[] virtualAddress;

    public NotificationSettings() {
    }

    public NotificationSettings(Node node) {
        this.node = node;
        this.kind = Kind.NODE;
    }

    public NotificationSettings(Group group) {
        this.group = group;
        this.kind = Kind.GROUP;
    }

    /**
     * The array is stored as given, not copied, so later changes to it by the caller show through
     * getVirtualAddress.
     */
    public NotificationSettings(byte[] virtualAddress) {
        this.virtualAddress = virtualAddress;
        this.kind = Kind.VIRTUAL_ADDRESS;
    }

    /**
     * Sets only the kind. Node, group and virtual address stay null, as for LOCAL_ADDRESS, which
     * has no target object.
     */
    public NotificationSettings(Kind kind) {
        this.kind = kind;
    }


    public Kind getKind() {
        return kind;
    }

    public Node getNode() {
        return node;
    }

    public Group getGroup() {
        return group;
    }

    public byte[] getVirtualAddress() {
        return virtualAddress;
    }

    /**
     * This enum describes the type of object that serves as notification targets in {@link NotificationSettings}
     */
    public enum Kind {
        /**
         * Unset kind.
         */
        UNSET,
        /**
         * Target points to the node
         */
        NODE,
        /**
         * Target points to the group
         */
        GROUP,
        /**
         * Target points to the virtual address
         */
        VIRTUAL_ADDRESS,
        /**
         * Target points to the local address
         */
        LOCAL_ADDRESS
    }
}
