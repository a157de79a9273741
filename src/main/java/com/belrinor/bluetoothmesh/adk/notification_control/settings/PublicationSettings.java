/*
 * Holds the publication parameters for a target whose kind and node, group or virtual address are
 * fixed by whichever inherited constructor is used. The five parameters start at zero or false and
 * change only through their setters. equals and hashCode read only these five, so the target takes
 * no part in comparison.
 */
package com.belrinor.bluetoothmesh.adk.notification_control.settings;

import com.belrinor.bluetoothmesh.adk.data_model.group.Group;
import com.belrinor.bluetoothmesh.adk.data_model.node.Node;

import java.util.Objects;

/**
 * This class describes the targets that are associated with the topic (i.e. set of states published by the node).
 *
 */

public class PublicationSettings extends NotificationSettings {

    /**
     * Each parameter is stored exactly as given, and no setter checks its range.
     */
    private int period;
    private boolean isFriendshipCredential;
    private int ttl;
    private int retransmitCount;
    private int retransmitIntervalSteps;

    public PublicationSettings() {
    }

    public PublicationSettings(Node node) {
        super(node);
    }

    public PublicationSettings(Group group) {
        super(group);
    }

    public PublicationSettings(byte[] virtualAddress) {
        super(virtualAddress);
    }

    /**
     * Sets only the kind, so node, group and virtual address stay null.
     */
    public PublicationSettings(Kind kind) {
        super(kind);
    }

    public int getPeriod() {
        return period;
    }

    public void setPeriod(int period) {
        this.period = period;
    }

    public boolean isFriendshipCredential() {
        return isFriendshipCredential;
    }

    public void setFriendshipCredential(boolean friendshipCredential) {
        isFriendshipCredential = friendshipCredential;
    }

    public int getTtl() {
        return ttl;
    }

    public void setTtl(int ttl) {
        this.ttl = ttl;
    }

    public int getRetransmitCount() {
        return retransmitCount;
    }

    public void setRetransmitCount(int retransmitCount) {
        this.retransmitCount = retransmitCount;
    }

    public int getRetransmitIntervalSteps() {
        return retransmitIntervalSteps;
    }

    public void setRetransmitIntervalSteps(int retransmitIntervalSteps) {
        this.retransmitIntervalSteps = retransmitIntervalSteps;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Uses getClass rather than instanceof, so a subclass instance is never equal to a plain
        // PublicationSettings, even when the values match.
        if (o == null || getClass() != o.getClass()) return false;
        PublicationSettings that = (PublicationSettings) o;
        // Kind, node, group and virtual address are not compared, so settings for two different
        // nodes that share the same five values are equal.
        return period == that.period &&
                isFriendshipCredential == that.isFriendshipCredential &&
                ttl == that.ttl &&
                retransmitCount == that.retransmitCount &&
                retransmitIntervalSteps == that.retransmitIntervalSteps;
    }

    @Override
    public int hashCode() {
        // Hashes the same five fields that equals compares, so equal objects always get equal hash
        // codes.
        return Objects.hash(period, isFriendshipCredential, ttl, retransmitCount, retransmitIntervalSteps);
    }
}
