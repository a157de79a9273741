/*
 * Job that asks a group for its light control on/off state and reports each result through a
 * handler rather than an element callback. A reply's source address is looked up among the group's
 * elements, so the handler learns which element answered. Errors carry only the group.
 */
package com.belrinor.bluetoothmesh.adk.internal.functionality_control.light_control.jobs;

import com.belrinor.bluetoothmesh.adk.ErrorType;
import com.belrinor.bluetoothmesh.adk.functionality_control.light_control.get.LightControlLightOnOffGet;
import com.belrinor.bluetoothmesh.adk.functionality_control.light_control.status.LightControlLightOnOffStatus;
import com.belrinor.bluetoothmesh.adk.internal.adapters.light_control.LightControlClientResponse;
import com.belrinor.bluetoothmesh.adk.internal.flow_control.FlowControlVisitable;
import com.belrinor.bluetoothmesh.adk.internal.flow_control.FlowControlVisitor;
import com.belrinor.bluetoothmesh.adk.internal.functionality_control.light_control.jobs.base.LightControlGroupJobBase;
import com.belrinor.bluetoothmesh.adk.internal.functionality_control.light_control.status.LightControlLightOnOffStatusImpl;

public class LightControlGroupGetLightOnOffJob extends LightControlGroupJobBase<LightControlLightOnOffGet, LightControlLightOnOffStatus> {

    @Override
    public void handleResult(LightControlClientResponse response, ErrorType error) {
        if (error != null) {
            // Errors, including the TIMEOUT passed in by timeout, are reported against the group
            // alone because no single element is known.
            getHandler().error(getGroup(), error);
        } else if (response != null) {
            LightControlLightOnOffStatus status = new LightControlLightOnOffStatusImpl(response.getData());

            // The element comes from findElementByAddress using the reply's source address. For
            // example, a reply from the address of one of the group's elements passes that element
            // to the handler.
            getHandler().success(getGroup().findElementByAddress(response.getSrc()), getGroup(), status);
        } else {
            getHandler().error(getGroup(), new ErrorType(ErrorType.TYPE.UNKNOWN));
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
        LightControlGroupGetLightOnOffJob job = new LightControlGroupGetLightOnOffJob();
        job.setGroup(getGroup());
        job.setHandler(getHandler());
        job.setState(getState());
        return job;
    }
}
