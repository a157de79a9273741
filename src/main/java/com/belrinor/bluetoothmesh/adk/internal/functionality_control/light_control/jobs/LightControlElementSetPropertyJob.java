/*
 * Job that writes a light control property on one element and reports the result to the callback.
 * handleResult is reached from the flow control layer with a reply or error, and from timeout with
 * a TIMEOUT error. The acknowledged flag set on the job governs how replies are treated.
 */
package com.belrinor.bluetoothmesh.adk.internal.functionality_control.light_control.jobs;

import com.belrinor.bluetoothmesh.adk.ErrorType;
import com.belrinor.bluetoothmesh.adk.functionality_control.light_control.set.LightControlPropertySet;
import com.belrinor.bluetoothmesh.adk.functionality_control.light_control.status.LightControlPropertyStatus;
import com.belrinor.bluetoothmesh.adk.internal.adapters.light_control.LightControlClientResponse;
import com.belrinor.bluetoothmesh.adk.internal.flow_control.FlowControlVisitable;
import com.belrinor.bluetoothmesh.adk.internal.flow_control.FlowControlVisitor;
import com.belrinor.bluetoothmesh.adk.internal.functionality_control.light_control.jobs.base.LightControlElementJobBase;
import com.belrinor.bluetoothmesh.adk.internal.functionality_control.light_control.status.LightControlPropertyStatusImpl;

public class LightControlElementSetPropertyJob extends LightControlElementJobBase<LightControlPropertySet, LightControlPropertyStatus> {

    @Override
    public void handleResult(LightControlClientResponse response, ErrorType error) {
        if (error != null) {
            getCallback().error(getElement(), getGroup(), error);
        } else if(!getFlags().getAcknowledged()) {
            getCallback().success(getElement(), getGroup(), null);
        } else if (response == null) {
            getCallback().error(getElement(), getGroup(), new ErrorType(ErrorType.TYPE.UNKNOWN));
        } else {
            // Only acknowledged sets with a reply reach here. The reply is parsed as a property
            // status without checking which property it names.
            LightControlPropertyStatus status = new LightControlPropertyStatusImpl(response.getData());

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
        LightControlElementSetPropertyJob clone = new LightControlElementSetPropertyJob();
        // The new job receives state, element, group, callback and flags; handleResult needs the
        // flags.
        clone.setState(getState());
        clone.setElement(getElement());
        clone.setGroup(getGroup());
        clone.setCallback(getCallback());
        clone.setFlags(getFlags());
        return clone;
    }
}
