/*
 * Concrete group time read. TimeGetGroupJobBase reports each reply with the element that sent it,
 * and this class adds visitor routing and cloning.
 */
package com.belrinor.bluetoothmesh.adk.internal.functionality_control.time.jobs;

import com.belrinor.bluetoothmesh.adk.internal.flow_control.FlowControlVisitable;
import com.belrinor.bluetoothmesh.adk.internal.flow_control.FlowControlVisitor;
import com.belrinor.bluetoothmesh.adk.internal.functionality_control.time.jobs.base.TimeGetGroupJobBase;

/**
 * Reads one time state of every element of a group that answers.
 */
public class TimeGetGroupJob extends TimeGetGroupJobBase {

    @Override
    public void accept(FlowControlVisitor visitor) {
        visitor.getFunctionalityControlTimeVisitor().visit(this);
    }

    @Override
    public FlowControlVisitable cloneVisitable() {
        // No element is copied, because a group job addresses the whole group and learns each
        // element from the replies.
        TimeGetGroupJob job = new TimeGetGroupJob();
        job.setRequest(getRequest());
        job.setGroup(getGroup());
        job.setHandler(getHandler());
        return job;
    }
}
