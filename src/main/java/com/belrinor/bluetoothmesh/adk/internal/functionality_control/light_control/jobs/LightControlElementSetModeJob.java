/*
 * Job that sets the light control mode of one element and reports the result to the callback.
 * handleResult receives the reply or error from the flow control layer, and timeout sends a
 * TIMEOUT error through it. The job's flags decide whether a missing reply counts as a failure.
 */
package com.belrinor.bluetoothmesh.adk.internal.functionality_control.light_control.jobs;

import com.belrinor.bluetoothmesh.adk.ErrorType;
import com.belrinor.bluetoothmesh.adk.functionality_control.light_control.set.LightControlModeSet;
import com.belrinor.bluetoothmesh.adk.functionality_control.light_control.status.LightControlModeStatus;
import com.belrinor.bluetoothmesh.adk.internal.adapters.light_control.LightControlClientResponse;
import com.belrinor.bluetoothmesh.adk.internal.flow_control.FlowControlVisitable;
import com.belrinor.bluetoothmesh.adk.internal.flow_control.FlowControlVisitor;
import com.belrinor.bluetoothmesh.adk.internal.functionality_control.light_control.jobs.base.LightControlElementJobBase;
import com.belrinor.bluetoothmesh.adk.internal.functionality_control.light_control.status.LightControlModeStatusImpl;

public class LightControlElementSetModeJob extends LightControlElementJobBase<LightControlModeSet, LightControlModeStatus> {

    @Override
    public void handleResult(LightControlClientResponse response, ErrorType error) {
        if (error != null) {
            getCallback().error(getElement(), getGroup(), error);
        } else if(!getFlags().getAcknowledged()) {
            getCallback().success(getElement(), getGroup(), null);
        } else if (response == null) {
            getCallback().error(getElement(), getGroup(), new ErrorType(ErrorType.TYPE.UNKNOWN));
        } else {
            // Only an acknowledged set with a reply and no error reaches here, so the parsed
            // status is never built for unacknowledged sets.
            LightControlModeStatus status = new LightControlModeStatusImpl(response.getData());

            getCallback().success(getElement(), getGroup(), status);
        }
    }

    @Override
    public void accept(FlowControlVisitor visitor) {
        visitor.getFunctionalityControlLightControlVisitor().visit(this);
    }

    @Override
    public void timeout() {
        this.handleResult(null, new ErrorType(ErrorType.TYPE.TIMEOUT));
    }

    @Override
    public FlowControlVisitable cloneVisitable() {
        LightControlElementSetModeJob clone = new LightControlElementSetModeJob();
        clone.setState(getState());
        clone.setElement(getElement());
        clone.setGroup(getGroup());
        clone.setCallback(getCallback());
        // Flags are carried over because handleResult depends on them.
        clone.setFlags(getFlags());
        return clone;
    }
}
