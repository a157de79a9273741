/*
 * Job that sets the light control on/off state of one element and reports the outcome to the
 * callback. Unlike the get jobs, it carries flags. An acknowledged set expects a status reply,
 * while an unacknowledged one can finish with no reply at all.
 */
package com.belrinor.bluetoothmesh.adk.internal.functionality_control.light_control.jobs;

import com.belrinor.bluetoothmesh.adk.ErrorType;
import com.belrinor.bluetoothmesh.adk.functionality_control.light_control.set.LightControlLightOnOffSet;
import com.belrinor.bluetoothmesh.adk.functionality_control.light_control.status.LightControlLightOnOffStatus;
import com.belrinor.bluetoothmesh.adk.internal.adapters.light_control.LightControlClientResponse;
import com.belrinor.bluetoothmesh.adk.internal.flow_control.FlowControlVisitable;
import com.belrinor.bluetoothmesh.adk.internal.flow_control.FlowControlVisitor;
import com.belrinor.bluetoothmesh.adk.internal.functionality_control.light_control.jobs.base.LightControlElementJobBase;
import com.belrinor.bluetoothmesh.adk.internal.functionality_control.light_control.status.LightControlLightOnOffStatusImpl;

public class LightControlElementSetLightOnOffJob extends LightControlElementJobBase<LightControlLightOnOffSet, LightControlLightOnOffStatus> {

    @Override
    public void handleResult(LightControlClientResponse response, ErrorType error) {
        // Checks run in this order: error, then reply, then the acknowledged flag. A reply is
        // parsed even when the set was unacknowledged.
        if (error != null) {
            getCallback().error(getElement(), getGroup(), error);
        } else if (response != null) {
            LightControlLightOnOffStatus status = new LightControlLightOnOffStatusImpl(response.getData());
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
        LightControlElementSetLightOnOffJob clone = new LightControlElementSetLightOnOffJob();
        clone.setElement(getElement());
        clone.setGroup(getGroup());
        clone.setCallback(getCallback());
        clone.setState(getState());
        // Flags are copied along with the rest because handleResult reads them to choose between
        // an UNKNOWN error and a null success.
        clone.setFlags(getFlags());
        return clone;
    }
}
