/*
 * Adds a group result handler and a one-way cancel flag to a light-control job addressed to a
 * whole group.
 */
package com.belrinor.bluetoothmesh.adk.internal.functionality_control.light_control.jobs.base;

import com.belrinor.bluetoothmesh.adk.functionality_control.light_control.LightControlGroupHandler;
import com.belrinor.bluetoothmesh.adk.functionality_control.light_control.base.LightControlRequest;
import com.belrinor.bluetoothmesh.adk.functionality_control.light_control.base.LightControlResponse;

public abstract class LightControlGroupJobBase<T extends LightControlRequest, U extends LightControlResponse> extends LightControlJobBase<T> {
    private LightControlGroupHandler<U> handler;
    /**
     * Starts false and nothing here clears it once cancel sets it; both accessors are synchronized
     * on this job, so a cancel made on one thread is seen by isCanceled on another.
     */
    private boolean canceled = false;

    public synchronized void cancel() {
        canceled = true;
    }

    public synchronized boolean isCanceled() {
        return canceled;
    }

    public LightControlGroupHandler<U> getHandler() {
        return handler;
    }

    public void setHandler(LightControlGroupHandler<U> handler) {
        this.handler = handler;
    }
}
