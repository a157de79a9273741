/*
 * Reads the scheduler status from a single element and reports it through the element callback,
 * parsing the returned bytes into a SchedulerStatusImpl. The scheduler visitor dispatches it, and
 * cloneVisitable returns a new job sharing request, element, group and callback.
 */
package com.belrinor.bluetoothmesh.adk.internal.functionality_control.scheduler.jobs;

import com.belrinor.bluetoothmesh.adk.ErrorType;
import com.belrinor.bluetoothmesh.adk.functionality_control.scheduler.request.get.SchedulerGet;
import com.belrinor.bluetoothmesh.adk.functionality_control.scheduler.response.SchedulerStatus;
import com.belrinor.bluetoothmesh.adk.internal.adapters.scheduler.response.SchedulerClientResponse;
import com.belrinor.bluetoothmesh.adk.internal.flow_control.FlowControlVisitor;
import com.belrinor.bluetoothmesh.adk.internal.functionality_control.scheduler.SchedulerStatusImpl;

public class SchedulerGetElementJob extends SchedulerElementJob<SchedulerGet, SchedulerStatus> {


    @Override
    public void handleResult(SchedulerClientResponse response, ErrorType errorType) {
        // The error type goes first, so timeouts arrive through error; a null response with no
        // error is reported as UNKNOWN.
        if (errorType != null)
            getCallback().error(getElement(), getGroup(), errorType);
        else if (response == null)
            getCallback().error(getElement(), getGroup(), new ErrorType(ErrorType.TYPE.UNKNOWN));
        else
            getCallback().success(getElement(), getGroup(), new SchedulerStatusImpl(response.getStatus()));
    }

    @Override
    public void accept(FlowControlVisitor flowControlVisitor) {
        flowControlVisitor.getSchedulerVisitor().visit(this);
    }

    @Override
    public SchedulerGetElementJob cloneVisitable() {
        // Flags are not copied; the clone uses the default flags object.
        SchedulerGetElementJob ret = new SchedulerGetElementJob();
        ret.setRequest(getRequest());
        ret.setElement(getElement());
        ret.setGroup(getGroup());

        ret.setCallback(getCallback());
        return ret;
    }
}
