/*
 * Writes a scheduler action to a group and reports results through the group handler, parsing
 * acknowledged status replies and naming the replying element found by source address. The
 * scheduler visitor dispatches it, and cloneVisitable copies request, group, handler and flags.
 */
package com.belrinor.bluetoothmesh.adk.internal.functionality_control.scheduler.jobs;

import com.belrinor.bluetoothmesh.adk.ErrorType;
import com.belrinor.bluetoothmesh.adk.functionality_control.scheduler.request.set.SchedulerActionSet;
import com.belrinor.bluetoothmesh.adk.functionality_control.scheduler.response.SchedulerActionStatus;
import com.belrinor.bluetoothmesh.adk.internal.adapters.scheduler.response.SchedulerClientResponse;
import com.belrinor.bluetoothmesh.adk.internal.flow_control.FlowControlVisitor;
import com.belrinor.bluetoothmesh.adk.internal.functionality_control.scheduler.SchedulerActionImpl;

public class SchedulerActionSetGroupJob extends SchedulerGroupJob<SchedulerActionSet, SchedulerActionStatus>{


    @Override
    public void handleResult(SchedulerClientResponse response, ErrorType errorType) {
        // Here a null response is checked before the acknowledged flag, so an unacknowledged set
        // with no error and no response reports UNKNOWN, while one with a response reports success
        // with null element and status.
        if (errorType != null)
            getHandler().error(getGroup(), errorType);
        else if (response == null)
            getHandler().error(getGroup(), new ErrorType(ErrorType.TYPE.UNKNOWN));
        else if(!getFlags().isAcknowledged())
            getHandler().success(null, getGroup(), null);
        else
            getHandler().success(getElement(response), getGroup(), new SchedulerActionImpl(response.getStatus()));
    }


    @Override
    public void accept(FlowControlVisitor flowControlVisitor) {
        flowControlVisitor.getSchedulerVisitor().visit(this);
    }

    @Override
    public SchedulerActionSetGroupJob cloneVisitable() {
        // Flags are shared with the clone; the cancel flag is not carried over, so the clone
        // starts uncanceled.
        SchedulerActionSetGroupJob ret = new SchedulerActionSetGroupJob();
        ret.setRequest(getRequest());
        ret.setGroup(getGroup());

        ret.setHandler(getHandler());
        ret.setFlags(getFlags());
        return ret;
    }
}
