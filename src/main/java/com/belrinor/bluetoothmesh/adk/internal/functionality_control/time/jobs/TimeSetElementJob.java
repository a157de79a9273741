/*
 * Concrete single-element time write. TimeElementJobBase turns the reply into a status through the
 * request, so this class only routes itself to the time visitor and copies its settings.
 */
package com.belrinor.bluetoothmesh.adk.internal.functionality_control.time.jobs;

import com.belrinor.bluetoothmesh.adk.internal.flow_control.FlowControlVisitable;
import com.belrinor.bluetoothmesh.adk.internal.flow_control.FlowControlVisitor;
import com.belrinor.bluetoothmesh.adk.internal.functionality_control.time.jobs.base.TimeSetElementJobBase;

/**
 * Sets one time state of one element; the server answers with the resulting status.
 */
public class TimeSetElementJob extends TimeSetElementJobBase {

    @Override
    public void accept(FlowControlVisitor visitor) {
        visitor.getFunctionalityControlTimeVisitor().visit(this);
    }

    @Override
    public FlowControlVisitable cloneVisitable() {
        // The group is copied along with the element, because TimeElementJobBase passes getGroup
        // to the callback on every result.
        TimeSetElementJob job = new TimeSetElementJob();
        job.setRequest(getRequest());
        job.setElement(getElement());
        job.setGroup(getGroup());
        job.setCallback(getCallback());
        return job;
    }
}
