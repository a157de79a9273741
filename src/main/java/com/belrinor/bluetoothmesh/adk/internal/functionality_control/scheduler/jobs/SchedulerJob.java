/*
 * Common state for scheduler jobs: message flags, the request and the target group, plus the
 * result hook subclasses implement. Jobs report they need no queueing, and a timeout is turned
 * into a result call so subclasses handle it on their normal error path.
 */
package com.belrinor.bluetoothmesh.adk.internal.functionality_control.scheduler.jobs;

import com.belrinor.bluetoothmesh.adk.ErrorType;
import com.belrinor.bluetoothmesh.adk.functionality_control.scheduler.request.set.SchedulerMessageFlags;
import com.belrinor.bluetoothmesh.adk.internal.adapters.scheduler.response.SchedulerClientResponse;
import com.belrinor.bluetoothmesh.adk.internal.base.JobBase;
import com.belrinor.bluetoothmesh.adk.internal.data_model.group.GroupImpl;
import com.belrinor.bluetoothmesh.adk.internal.functionality_control.scheduler.SchedulerRequest;

public abstract class SchedulerJob<REQ extends SchedulerRequest> extends JobBase {
    /**
     * Starts as a new default flags object, so subclasses can read it without a null check unless
     * setFlags(null) is called.
     */
    private SchedulerMessageFlags flags = new SchedulerMessageFlags();
    private REQ request;
    private GroupImpl group;

    public abstract void handleResult(SchedulerClientResponse response, ErrorType errorType);

    @Override
    public boolean shouldQueue() {
        return false;
    }

    @Override
    public void timeout() {
        handleResult(null, new ErrorType(ErrorType.TYPE.TIMEOUT));
    }

    public GroupImpl getGroup() {
        return group;
    }

    public void setGroup(GroupImpl group) {
        this.group = group;
    }

    public SchedulerMessageFlags getFlags() {
        return flags;
    }

    public void setFlags(SchedulerMessageFlags flags) {
        this.flags = flags;
    }

    public REQ getRequest() {
        return request;
    }

    public void setRequest(REQ request) {
        this.request = request;
    }
}
