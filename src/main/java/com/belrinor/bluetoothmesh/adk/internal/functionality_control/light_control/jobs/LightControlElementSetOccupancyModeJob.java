/*
 * Job that sets the occupancy mode of one element and passes the outcome to the callback. It is
 * dispatched through accept to the light control visitor. Completion arrives in handleResult,
 * either from the flow control layer with a reply or error, or from timeout with a TIMEOUT error.
 */
package com.belrinor.bluetoothmesh.adk.internal.functionality_control.light_control.jobs;

import com.belrinor.bluetoothmesh.adk.ErrorType;
import com.belrinor.bluetoothmesh.adk.functionality_control.light_control.set.LightControlOccupancyModeSet;
import com.belrinor.bluetoothmesh.adk.functionality_control.light_control.status.LightControlOccupancyModeStatus;
import com.belrinor.bluetoothmesh.adk.internal.adapters.light_control.LightControlClientResponse;
import com.belrinor.bluetoothmesh.adk.internal.flow_control.FlowControlVisitable;
import com.belrinor.bluetoothmesh.adk.internal.flow_control.FlowControlVisitor;
import com.belrinor.bluetoothmesh.adk.internal.functionality_control.light_control.jobs.base.LightControlElementJobBase;
import com.belrinor.bluetoothmesh.adk.internal.functionality_control.light_control.status.LightControlOccupancyModeStatusImpl;

public class LightControlElementSetOccupancyModeJob extends LightControlElementJobBase<LightControlOccupancyModeSet, LightControlOccupancyModeStatus> {

    @Override
    public void handleResult(LightControlClientResponse response, ErrorType error) {
        if (error != null) {
            getCallback().error(getElement(), getGroup(), error);
        } else if (response != null) {
            // A reply is turned into an occupancy mode status whether or not the set was
            // acknowledged.
            LightControlOccupancyModeStatus status = new LightControlOccupancyModeStatusImpl(response.getData());
            getCallback().success(getElement(), getGroup(), status);
        } else if(getFlags().getAcknowledged()) {
            getCallback().error(getElement(), getGroup(), new ErrorType(ErrorType.TYPE.UNKNOWN));
        } else {
            getCallback().success(getElement(), getGroup(), null);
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
        LightControlElementSetOccupancyModeJob clone = new LightControlElementSetOccupancyModeJob();
        clone.setElement(getElement());
        clone.setGroup(getGroup());
        clone.setCallback(getCallback());
        clone.setState(getState());
        // The clone takes the same flags, so it handles a missing reply the same way.
        clone.setFlags(getFlags());
        return clone;
    }
}
