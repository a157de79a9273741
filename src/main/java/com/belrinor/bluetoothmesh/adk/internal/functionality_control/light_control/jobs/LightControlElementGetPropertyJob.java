/*
 * Job that reads a light control property from one element and hands the parsed property status to
 * the callback. The flow control visitor dispatches it. handleResult then receives either the
 * reply or an error, and timeout feeds a TIMEOUT error into the same method.
 */
package com.belrinor.bluetoothmesh.adk.internal.functionality_control.light_control.jobs;

import com.belrinor.bluetoothmesh.adk.ErrorType;
import com.belrinor.bluetoothmesh.adk.functionality_control.light_control.get.LightControlPropertyGet;
import com.belrinor.bluetoothmesh.adk.functionality_control.light_control.status.LightControlPropertyStatus;
import com.belrinor.bluetoothmesh.adk.internal.adapters.light_control.LightControlClientResponse;
import com.belrinor.bluetoothmesh.adk.internal.flow_control.FlowControlVisitable;
import com.belrinor.bluetoothmesh.adk.internal.flow_control.FlowControlVisitor;
import com.belrinor.bluetoothmesh.adk.internal.functionality_control.light_control.jobs.base.LightControlElementJobBase;
import com.belrinor.bluetoothmesh.adk.internal.functionality_control.light_control.status.LightControlPropertyStatusImpl;

public class LightControlElementGetPropertyJob extends LightControlElementJobBase<LightControlPropertyGet, LightControlPropertyStatus> {

    @Override
    public void handleResult(LightControlClientResponse response, ErrorType error) {
        if (error != null) {
            getCallback().error(getElement(), getGroup(), error);
        } else if (response != null) {
            // Any reply handed to this job is parsed as a property status; this code does not
            // check which property it holds.
            LightControlPropertyStatus status = new LightControlPropertyStatusImpl(response.getData());

            getCallback().success(getElement(), getGroup(), status);
        } else {
            // With no reply and no error the outcome is unknown, so an UNKNOWN error is reported
            // instead of a success with a null status.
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
        // A new instance receives this job's state, element, group and callback.
        LightControlElementGetPropertyJob job = new LightControlElementGetPropertyJob();
        job.setState(getState());
        job.setElement(getElement());
        job.setGroup(getGroup());
        job.setCallback(getCallback());
        return job;
    }
}
