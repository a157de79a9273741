/*
 * Reads the scheduler status from a group and reports each reply through the group handler, with
 * the replying element looked up by source address and the bytes parsed into a
 * SchedulerStatusImpl. The scheduler visitor dispatches it; cloneVisitable copies request, group
 * and handler.
 */
package com.belrinor.bluetoothmesh.adk.internal.functionality_control.scheduler.jobs;

import com.belrinor.bluetoothmesh.adk.ErrorType;
import com.belrinor.bluetoothmesh.adk.functionality_control.scheduler.request.get.SchedulerGet;
import com.belrinor.bluetoothmesh.adk.functionality_control.scheduler.response.SchedulerStatus;
import com.belrinor.bluetoothmesh.adk.internal.adapters.scheduler.response.SchedulerClientResponse;
import com.belrinor.bluetoothmesh.adk.internal.flow_control.FlowControlVisitor;
import com.belrinor.bluetoothmesh.adk.internal.functionality_control.scheduler.SchedulerStatusImpl;

public class SchedulerGetGroupJob extends SchedulerGroupJob<SchedulerGet, SchedulerStatus>{


    @Override
    public void handleResult(SchedulerClientResponse response, ErrorType errorType) {
        // The element passed to success is null when no group member has the source address.
        if (errorType != null)
            getHandler().error(getGroup(), errorType);
        else if (response == null)
            getHandler().error(getGroup(), new ErrorType(ErrorType.TYPE.UNKNOWN));
        else
            getHandler().success(getElement(response), getGroup(), new SchedulerStatusImpl(response.getStatus()));
    }

    @Override
    public void accept(FlowControlVisitor flowControlVisitor) {
        flowControlVisitor.getSchedulerVisitor().visit(this);
    }

    @Override
    public SchedulerGetGroupJob cloneVisitable() {
        // The clone starts uncanceled and with default flags, as neither is copied.
        SchedulerGetGroupJob ret = new SchedulerGetGroupJob();
        ret.setRequest(getRequest());
        ret.setGroup(getGroup());

        ret.setHandler(getHandler());
        return ret;
    }
}
