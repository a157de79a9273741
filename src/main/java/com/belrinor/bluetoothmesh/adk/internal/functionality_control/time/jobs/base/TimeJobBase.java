/*
 * Base for time jobs handed to flow control. It holds the target group and a request of type T,
 * and it derives the app key index from the group. It reports itself as not queued, not timing out
 * and of normal priority. A timeout becomes a handleResult call with no response and a TIMEOUT
 * error.
 */
package com.belrinor.bluetoothmesh.adk.internal.functionality_control.time.jobs.base;

import com.belrinor.bluetoothmesh.adk.ErrorType;
import com.belrinor.bluetoothmesh.adk.internal.adapters.time.TimeClientResponse;
import com.belrinor.bluetoothmesh.adk.internal.data_model.group.GroupImpl;
import com.belrinor.bluetoothmesh.adk.internal.flow_control.FlowControlVisitable;

public abstract class TimeJobBase<T> implements FlowControlVisitable {

    private GroupImpl group;
    private T request;
    /**
     * Fixed when the job object is constructed, not when it is queued or sent, and returned
     * unchanged by getTimestamp. In nanoseconds, like the other jobs' timestamps it is ordered with.
     */
    private final long timestamp = System.nanoTime();

    public TimeJobBase() {
    }

    public T getRequest() {
        return request;
    }

    public void setRequest(T request) {
        this.request = request;
    }

    public GroupImpl getGroup() {
        return group;
    }

    public void setGroup(GroupImpl group) {
        this.group = group;
    }

    /**
     * setGroup must be called first, because with no group set this line throws
     * NullPointerException.
     */
    public int getAppKeyIndex() {
        return group.getAppKey().getKeyIndex();
    }

    public abstract void handleResult(TimeClientResponse response, ErrorType errorType);

    @Override
    public boolean shouldQueue() {
        return false;
    }

    @Override
    public void timeout() {
        // The response passed here is null, so each handleResult implementation has to accept a
        // null response when the error is a timeout.
        handleResult(null, new ErrorType(ErrorType.TYPE.TIMEOUT));
    }

    @Override
    public boolean shouldTimeout() {
        return false;
    }

    @Override
    public Priority getPriority() {
        return Priority.Normal;
    }

    @Override
    public long getTimestamp() {
        return timestamp;
    }
}
