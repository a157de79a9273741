/*
 * Finishes a sensor setup write sent to a group. An error goes to the handler with only the group.
 * No error and no response is reported as one success with a null element and a null status. A
 * response is matched to its sender by source address, and the model value builds the status
 * object from it. accept and cloneVisitable route and copy the job as the other sensor jobs do.
 */
package com.belrinor.bluetoothmesh.adk.internal.functionality_control.sensor.jobs;

import com.belrinor.bluetoothmesh.adk.ErrorType;
import com.belrinor.bluetoothmesh.adk.internal.adapters.sensor.SensorClientResponse;
import com.belrinor.bluetoothmesh.adk.internal.flow_control.FlowControlVisitable;
import com.belrinor.bluetoothmesh.adk.internal.flow_control.FlowControlVisitor;
import com.belrinor.bluetoothmesh.adk.internal.functionality_control.base.ControlValueSetSensorSetupModelPrivate;
import com.belrinor.bluetoothmesh.adk.internal.functionality_control.sensor.jobs.base.ControlGroupSensorSetJobBase;

/**
 * Writes a sensor setup state through a group. Each status is reported with the element that sent
 * it; an unacknowledged set is reported once, with no element and no value.
 */
public class ControlGroupSensorSetJob extends ControlGroupSensorSetJobBase {

    @Override
    @SuppressWarnings("unchecked")
    public void handleResult(SensorClientResponse response, ErrorType errorType) {
        if (errorType != null) {
            getHandler().error(getGroupImpl(), errorType);
        } else if (response == null) {
            // Unlike the get jobs, a null response here counts as success, so the handler must
            // accept a null element and a null status.
            getHandler().success(null, getGroupImpl(), null);
        } else {
            // The model value, not this job, builds the status object, so the model decides how
            // the reply bytes are read.
            getHandler().success(getGroupImpl().findElementByAddress(response.getSrc()), getGroupImpl(),
                    ((ControlValueSetSensorSetupModelPrivate) getModel()).createStatusFromResponse(response));
        }
    }

    @Override
    public void accept(FlowControlVisitor visitor) {
        visitor.getFunctionalityControlSensorVisitor().visit(this);
    }

    @Override
    public FlowControlVisitable cloneVisitable() {
        ControlGroupSensorSetJob job = new ControlGroupSensorSetJob();
        job.setGroupImpl(getGroupImpl());
        job.setHandler(getHandler());
        job.setModel(getModel());
        return job;
    }
}
