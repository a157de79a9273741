/*
 * Writes one scheduler action to a single element and reports the outcome through the element
 * callback. For an acknowledged set the returned status is parsed into a SchedulerActionImpl; for
 * an unacknowledged set success is reported without a status. The scheduler visitor dispatches it,
 * and cloneVisitable copies its state, flags included.
 */
package com.belrinor.bluetoothmesh.adk.internal.functionality_control.scheduler.jobs;

import com.belrinor.bluetoothmesh.adk.ErrorType;
import com.belrinor.bluetoothmesh.adk.functionality_control.scheduler.request.set.SchedulerActionSet;
import com.belrinor.bluetoothmesh.adk.functionality_control.scheduler.response.SchedulerActionStatus;
import com.belrinor.bluetoothmesh.adk.internal.adapters.scheduler.response.SchedulerClientResponse;
import com.belrinor.bluetoothmesh.adk.internal.flow_control.FlowControlVisitor;
import com.belrinor.bluetoothmesh.adk.internal.functionality_control.scheduler.SchedulerActionImpl;

public class SchedulerActionSetElementJob extends SchedulerElementJob<SchedulerActionSet, SchedulerActionStatus> {

    @Override
    public void handleResult(SchedulerClientResponse response, ErrorType errorType) {
        // An error wins; next, an unacknowledged set reports success with a null status whatever
        // the response holds; only an acknowledged set needs a non-null response, else UNKNOWN.
        if (errorType != null)
            getCallback().error(getElement(), getGroup(), errorType);
        else if(!getFlags().isAcknowledged())
            getCallback().success(getElement(), getGroup(), null);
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
    public SchedulerActionSetElementJob cloneVisitable() {
        SchedulerActionSetElementJob ret = new SchedulerActionSetElementJob();
        ret.setRequest(getRequest());
        ret.setElement(getElement());
        ret.setGroup(getGroup());

        ret.setCallback(getCallback());
        // Passes the same flags object, so the clone keeps the acknowledged setting and shares the
        // object with this job.
        ret.setFlags(getFlags());
        return ret;
    }
}
