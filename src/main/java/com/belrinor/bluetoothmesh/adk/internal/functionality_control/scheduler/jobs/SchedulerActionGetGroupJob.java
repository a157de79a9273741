/*
 * Reads scheduler actions from a group and reports each result through the group handler, naming
 * the element whose address matches the response source. The scheduler visitor dispatches it, and
 * cloneVisitable builds a new job with the same request, group and handler.
 */
package com.belrinor.bluetoothmesh.adk.internal.functionality_control.scheduler.jobs;

import com.belrinor.bluetoothmesh.adk.ErrorType;
import com.belrinor.bluetoothmesh.adk.functionality_control.scheduler.request.get.SchedulerActionGet;
import com.belrinor.bluetoothmesh.adk.functionality_control.scheduler.response.SchedulerActionStatus;
import com.belrinor.bluetoothmesh.adk.internal.adapters.scheduler.response.SchedulerClientResponse;
import com.belrinor.bluetoothmesh.adk.internal.flow_control.FlowControlVisitor;
import com.belrinor.bluetoothmesh.adk.internal.functionality_control.scheduler.SchedulerActionImpl;

public class SchedulerActionGetGroupJob extends SchedulerGroupJob<SchedulerActionGet, SchedulerActionStatus>{


    @Override
    public void handleResult(SchedulerClientResponse response, ErrorType errorType) {
        // On success the element comes from getElement(response), which is null when no node in
        // the group has an element at the source address; errors carry only the group.
        if (errorType != null)
            getHandler().error(getGroup(), errorType);
        else if (response == null)
            getHandler().error(getGroup(), new ErrorType(ErrorType.TYPE.UNKNOWN));
        else
            getHandler().success(getElement(response), getGroup(), new SchedulerActionImpl(response.getStatus()));
    }

    @Override
    public void accept(FlowControlVisitor flowControlVisitor) {
        flowControlVisitor.getSchedulerVisitor().visit(this);
    }

    @Override
    public SchedulerActionGetGroupJob cloneVisitable() {
        // Only request, group and handler are copied; the clone starts uncanceled and with default
        // flags.
        SchedulerActionGetGroupJob ret = new SchedulerActionGetGroupJob();
        ret.setRequest(getRequest());
        ret.setGroup(getGroup());

        ret.setHandler(getHandler());
        return ret;
    }
}
