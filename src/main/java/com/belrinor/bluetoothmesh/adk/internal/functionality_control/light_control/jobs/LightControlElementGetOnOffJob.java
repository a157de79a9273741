/*
 * Job that asks one element for its light control on/off state. It forwards the parsed status, or
 * an error, to the callback supplied when the job was set up. The visitor sends it, and replies,
 * failures and timeouts all end in handleResult.
 */
package com.belrinor.bluetoothmesh.adk.internal.functionality_control.light_control.jobs;

import com.belrinor.bluetoothmesh.adk.ErrorType;
import com.belrinor.bluetoothmesh.adk.functionality_control.light_control.get.LightControlLightOnOffGet;
import com.belrinor.bluetoothmesh.adk.functionality_control.light_control.status.LightControlLightOnOffStatus;
import com.belrinor.bluetoothmesh.adk.internal.adapters.light_control.LightControlClientResponse;
import com.belrinor.bluetoothmesh.adk.internal.flow_control.FlowControlVisitable;
import com.belrinor.bluetoothmesh.adk.internal.flow_control.FlowControlVisitor;
import com.belrinor.bluetoothmesh.adk.internal.functionality_control.light_control.jobs.base.LightControlElementJobBase;
import com.belrinor.bluetoothmesh.adk.internal.functionality_control.light_control.status.LightControlLightOnOffStatusImpl;

public class LightControlElementGetOnOffJob extends LightControlElementJobBase<LightControlLightOnOffGet, LightControlLightOnOffStatus> {

    @Override
    public void handleResult(LightControlClientResponse response, ErrorType error) {
        // Checked before the response, so if both arrive the error is reported and the data is
        // ignored.
        if (error != null) {
            getCallback().error(getElement(), getGroup(), error);
        } else if (response != null) {
            LightControlLightOnOffStatus status = new LightControlLightOnOffStatusImpl(response.getData());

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
        // Passing a null response with a TIMEOUT error sends the timeout through the first branch
        // of handleResult.
        this.handleResult(null, new ErrorType(ErrorType.TYPE.TIMEOUT));
    }

    @Override
    public FlowControlVisitable cloneVisitable() {
        // The clone is a new job object that receives this job's element, group, callback and
        // state through its setters.
        LightControlElementGetOnOffJob job = new LightControlElementGetOnOffJob();
        job.setElement(getElement());
        job.setGroup(getGroup());
        job.setCallback(getCallback());
        job.setState(getState());
        return job;
    }
}
