/*
 * Reads one scheduler action from a single element and reports it through the element callback,
 * parsing the returned status bytes into a SchedulerActionImpl. The flow-control visitor
 * dispatches it through its scheduler visitor, and cloneVisitable gives a new job sharing the same
 * request, element, group and callback.
 */
package com.belrinor.bluetoothmesh.adk.internal.functionality_control.scheduler.jobs;

import com.belrinor.bluetoothmesh.adk.ErrorType;
import com.belrinor.bluetoothmesh.adk.functionality_control.scheduler.request.get.SchedulerActionGet;
import com.belrinor.bluetoothmesh.adk.functionality_control.scheduler.response.SchedulerActionStatus;
import com.belrinor.bluetoothmesh.adk.internal.adapters.scheduler.response.SchedulerClientResponse;
import com.belrinor.bluetoothmesh.adk.internal.flow_control.FlowControlVisitor;
import com.belrinor.bluetoothmesh.adk.internal.functionality_control.scheduler.SchedulerActionImpl;

public class SchedulerActionGetElementJob extends SchedulerElementJob<SchedulerActionGet, SchedulerActionStatus> {


    @Override
    public void handleResult(SchedulerClientResponse response, ErrorType errorType) {
        // The error type is checked first, so a timeout, which SchedulerJob.timeout delivers with
        // a null response, reaches error; a null response with no error is reported as UNKNOWN.
        if (errorType != null)
            getCallback().error(getElement(), getGroup(), errorType);
        else if (response == null)
            getCallback().error(getElement(), getGroup(), new ErrorType(ErrorType.TYPE.UNKNOWN));
        else
            getCallback().success(getElement(), getGroup(), new SchedulerActionImpl(response.getStatus()));
    }

    @Override
    public void accept(FlowControlVisitor flowControlVisitor) {
        flowControlVisitor.getSchedulerVisitor().visit(this);
    }

    @Override
    public SchedulerActionGetElementJob cloneVisitable() {
        // Flags are not copied, so the clone holds a fresh default flags object.
        SchedulerActionGetElementJob ret = new SchedulerActionGetElementJob();
        ret.setRequest(getRequest());
        ret.setElement(getElement());
        ret.setGroup(getGroup());

        ret.setCallback(getCallback());
        return ret;
    }
}
