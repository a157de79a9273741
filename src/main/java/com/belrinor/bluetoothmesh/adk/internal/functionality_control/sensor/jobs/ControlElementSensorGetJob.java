/*
 * Finishes a sensor read sent to one element. handleResult turns an error, a timeout or a missing
 * reply into a callback error. Otherwise it pushes the reply into the model value and reports
 * success with that same model. accept routes the job to the sensor visitor, and cloneVisitable
 * copies every setting into a new job.
 */
package com.belrinor.bluetoothmesh.adk.internal.functionality_control.sensor.jobs;

import com.belrinor.bluetoothmesh.adk.ErrorType;
import com.belrinor.bluetoothmesh.adk.internal.adapters.sensor.SensorClientResponse;
import com.belrinor.bluetoothmesh.adk.internal.flow_control.FlowControlVisitable;
import com.belrinor.bluetoothmesh.adk.internal.flow_control.FlowControlVisitor;
import com.belrinor.bluetoothmesh.adk.internal.functionality_control.base.ControlValueGetSensorModelPrivate;
import com.belrinor.bluetoothmesh.adk.internal.functionality_control.sensor.jobs.base.ControlElementSensorGetJobBase;

/**
 * Reads a sensor state of one element. The model takes the status values and is reported itself.
 */
public class ControlElementSensorGetJob extends ControlElementSensorGetJobBase {

    @Override
    @SuppressWarnings("unchecked")
    public void handleResult(SensorClientResponse response, ErrorType errorType) {
        // The error is checked before the response. SensorJobBase.timeout passes a null response
        // together with a TIMEOUT error, so a timeout is reported as TIMEOUT, not UNKNOWN.
        if (errorType != null) {
            getCallback().error(getElement(), getGroupImpl(), errorType);
        } else if (response == null) {
            getCallback().error(getElement(), getGroupImpl(), new ErrorType(ErrorType.TYPE.UNKNOWN));
        } else {
            ((ControlValueGetSensorModelPrivate) getModel()).update(getElement(), response);
            // The callback receives the same model object that update was just called on, not a
            // separate copy.
            getCallback().success(getElement(), getGroupImpl(), getModel());
        }
    }

    @Override
    public void accept(FlowControlVisitor visitor) {
        visitor.getFunctionalityControlSensorVisitor().visit(this);
    }

    /**
     * The clone shares the element, group, callback, property selection and model references; it
     * does not copy the objects themselves.
     */
    @Override
    public FlowControlVisitable cloneVisitable() {
        ControlElementSensorGetJob job = new ControlElementSensorGetJob();
        job.setElement(getElement());
        job.setGroupImpl(getGroupImpl());
        job.setCallback(getCallback());
        job.setSensorPropertiesGet(getSensorPropertiesGet());
        job.setModel(getModel());
        return job;
    }
}
