/*
 * Job that reads the occupancy mode of one element and delivers the parsed status to its callback.
 * handleResult is the single exit: the flow control layer calls it with a response or an error,
 * and timeout calls it with a TIMEOUT error, so the callback sees both outcomes the same way. Each
 * call sends exactly one of success or error to the callback.
 */
package com.belrinor.bluetoothmesh.adk.internal.functionality_control.light_control.jobs;

import com.belrinor.bluetoothmesh.adk.ErrorType;
import com.belrinor.bluetoothmesh.adk.functionality_control.light_control.get.LightControlOccupancyModeGet;
import com.belrinor.bluetoothmesh.adk.functionality_control.light_control.status.LightControlOccupancyModeStatus;
import com.belrinor.bluetoothmesh.adk.internal.adapters.light_control.LightControlClientResponse;
import com.belrinor.bluetoothmesh.adk.internal.flow_control.FlowControlVisitable;
import com.belrinor.bluetoothmesh.adk.internal.flow_control.FlowControlVisitor;
import com.belrinor.bluetoothmesh.adk.internal.functionality_control.light_control.jobs.base.LightControlElementJobBase;
import com.belrinor.bluetoothmesh.adk.internal.functionality_control.light_control.status.LightControlOccupancyModeStatusImpl;

public class LightControlElementGetOccupancyModeJob extends LightControlElementJobBase<LightControlOccupancyModeGet, LightControlOccupancyModeStatus> {

    @Override
    public void handleResult(LightControlClientResponse response, ErrorType error) {
        if (error != null) {
            getCallback().error(getElement(), getGroup(), error);
        } else if (response != null) {
            // The status is built from the raw reply data; the element and group passed back are
            // the job's own, not values read from the reply.
            LightControlOccupancyModeStatus status = new LightControlOccupancyModeStatusImpl(response.getData());

            getCallback().success(getElement(), getGroup(), status);
        } else {
            getCallback().error(getElement(), getGroup(), new ErrorType(ErrorType.TYPE.UNKNOWN));
        }
    }

    @Override
    public void accept(FlowControlVisitor visitor) {
        // Double dispatch: the light control visitor's overload for this job type is chosen at
        // compile time from the static type of this.
        visitor.getFunctionalityControlLightControlVisitor().visit(this);
    }

    @Override
    public void timeout() {
        this.handleResult(null, new ErrorType(ErrorType.TYPE.TIMEOUT));
    }

    @Override
    public FlowControlVisitable cloneVisitable() {
        LightControlElementGetOccupancyModeJob job = new LightControlElementGetOccupancyModeJob();
        job.setState(getState());
        job.setElement(getElement());
        job.setGroup(getGroup());
        job.setCallback(getCallback());
        return job;
    }
}
