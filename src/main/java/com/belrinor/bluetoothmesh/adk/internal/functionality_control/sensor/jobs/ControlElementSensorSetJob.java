package com.belrinor.bluetoothmesh.adk.internal.functionality_control.sensor.jobs;

import com.belrinor.bluetoothmesh.adk.ErrorType;
import com.belrinor.bluetoothmesh.adk.internal.adapters.sensor.SensorClientResponse;
import com.belrinor.bluetoothmesh.adk.internal.flow_control.FlowControlVisitable;
import com.belrinor.bluetoothmesh.adk.internal.flow_control.FlowControlVisitor;
import com.belrinor.bluetoothmesh.adk.internal.functionality_control.sensor.jobs.base.ControlElementSensorSetJobBase;

/**
 * Writes a sensor setup state of one element. Without an error it succeeds: on the status of an
 * acknowledged set, or as soon as an unacknowledged one is sent.
 */
public class ControlElementSensorSetJob extends ControlElementSensorSetJobBase {

    @Override
    public void handleResult(SensorClientResponse response, ErrorType errorType) {
        if (errorType != null) {
            getCallback().error(getElement(), getGroupImpl(), errorType);
        } else {
            getCallback().success(getElement(), getGroupImpl());
        }
    }

    @Override
    public void accept(FlowControlVisitor visitor) {
        visitor.getFunctionalityControlSensorVisitor().visit(this);
    }

    @Override
    public FlowControlVisitable cloneVisitable() {
        ControlElementSensorSetJob job = new ControlElementSensorSetJob();
        job.setElement(getElement());
        job.setGroupImpl(getGroupImpl());
        job.setCallback(getCallback());
        job.setModel(getModel());
        return job;
    }
}
