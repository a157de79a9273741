/*
 * Concrete single-element time read. Result handling comes from TimeElementJobBase, where the
 * request builds the status, so this class only routes itself to the time visitor and makes
 * copies.
 */
package com.belrinor.bluetoothmesh.adk.internal.functionality_control.time.jobs;

import com.belrinor.bluetoothmesh.adk.internal.flow_control.FlowControlVisitable;
import com.belrinor.bluetoothmesh.adk.internal.flow_control.FlowControlVisitor;
import com.belrinor.bluetoothmesh.adk.internal.functionality_control.time.jobs.base.TimeGetElementJobBase;

/**
 * Reads one time state of one element; the request decides which state and how its status reads.
 */
public class TimeGetElementJob extends TimeGetElementJobBase {

    @Override
    public void accept(FlowControlVisitor visitor) {
        visitor.getFunctionalityControlTimeVisitor().visit(this);
    }

    @Override
    public FlowControlVisitable cloneVisitable() {
        TimeGetElementJob job = new TimeGetElementJob();
        // The clone shares the request, element, group and callback, so its result reaches the
        // same callback.
        job.setRequest(getRequest());
        job.setElement(getElement());
        job.setGroup(getGroup());
        job.setCallback(getCallback());
        return job;
    }
}
