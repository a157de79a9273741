/*
 * Job that reads the light control mode of one element and reports it to the caller's callback.
 * The flow control layer dispatches it through accept, then hands back a client response or an
 * error to handleResult. handleResult turns the response data into a mode status, and timeout
 * reuses that same path. cloneVisitable builds a fresh job carrying the same state, element, group
 * and callback.
 */
package com.belrinor.bluetoothmesh.adk.internal.functionality_control.light_control.jobs;

import com.belrinor.bluetoothmesh.adk.ErrorType;
import com.belrinor.bluetoothmesh.adk.functionality_control.light_control.get.LightControlModeGet;
import com.belrinor.bluetoothmesh.adk.functionality_control.light_control.status.LightControlModeStatus;
import com.belrinor.bluetoothmesh.adk.internal.adapters.light_control.LightControlClientResponse;
import com.belrinor.bluetoothmesh.adk.internal.flow_control.FlowControlVisitable;
import com.belrinor.bluetoothmesh.adk.internal.flow_control.FlowControlVisitor;
import com.belrinor.bluetoothmesh.adk.internal.functionality_control.light_control.jobs.base.LightControlElementJobBase;
import com.belrinor.bluetoothmesh.adk.internal.functionality_control.light_control.status.LightControlModeStatusImpl;

public class LightControlElementGetModeJob extends LightControlElementJobBase<LightControlModeGet, LightControlModeStatus> {

    @Override
    public void handleResult(LightControlClientResponse response, ErrorType error) {
        // An error is checked before any response, so a timeout always reports its TIMEOUT error.
        if (error != null) {
            getCallback().error(getElement(), getGroup(), error);
        } else if (response != null) {
            LightControlModeStatus status = new LightControlModeStatusImpl(response.getData());

            getCallback().success(getElement(), getGroup(), status);
        } else {
            getCallback().error(getElement(), getGroup(), new ErrorType(ErrorType.TYPE.UNKNOWN));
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
        LightControlElementGetModeJob job = new LightControlElementGetModeJob();
        job.setState(getState());
        job.setElement(getElement());
        job.setGroup(getGroup());
        job.setCallback(getCallback());
        return job;
    }
}
