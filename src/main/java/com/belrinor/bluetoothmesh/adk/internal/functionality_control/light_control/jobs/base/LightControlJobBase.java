/*
 * Shared state for light-control jobs: the target group, the message flags and the request state
 * of type T, plus the result hook every subclass supplies. Each job says it needs no queueing and
 * runs at normal priority, and it takes its app key index from the group's app key.
 */
package com.belrinor.bluetoothmesh.adk.internal.functionality_control.light_control.jobs.base;

import com.belrinor.bluetoothmesh.adk.ErrorType;
import com.belrinor.bluetoothmesh.adk.functionality_control.light_control.LightControlMessageFlags;
import com.belrinor.bluetoothmesh.adk.functionality_control.light_control.base.LightControlRequest;
import com.belrinor.bluetoothmesh.adk.internal.adapters.light_control.LightControlClientResponse;
import com.belrinor.bluetoothmesh.adk.internal.base.JobBase;
import com.belrinor.bluetoothmesh.adk.internal.data_model.group.GroupImpl;
import com.belrinor.bluetoothmesh.adk.internal.flow_control.FlowControlVisitable;

public abstract class LightControlJobBase<T extends LightControlRequest> extends JobBase implements FlowControlVisitable {
    private GroupImpl group;
    /**
     * Starts as a fresh default flags object, so getFlags returns null only after setFlags(null).
     */
    private LightControlMessageFlags flags = new LightControlMessageFlags();
    private T state;

    /**
     * Receives either a client response or an error type; each subclass decides which of its
     * callbacks to invoke.
     */
    public abstract void handleResult(LightControlClientResponse response, ErrorType errorType);

    /**
     * Requires a group with an app key; with no group set this throws NullPointerException.
     */
    public int getAppKeyIndex() {
        return group.getAppKey().getKeyIndex();
    }

    @Override
    public boolean shouldQueue() {
        return false;
    }

    @Override
    public Priority getPriority() {
        return Priority.Normal;
    }

    public T getState() {
        return state;
    }

    public void setState(T state) {
        this.state = state;
    }

    public GroupImpl getGroup() {
        return group;
    }

    public void setGroup(GroupImpl group) {
        this.group = group;
    }

    public LightControlMessageFlags getFlags() {
        return flags;
    }

    public void setFlags(LightControlMessageFlags flags) {
        this.flags = flags;
    }
}
