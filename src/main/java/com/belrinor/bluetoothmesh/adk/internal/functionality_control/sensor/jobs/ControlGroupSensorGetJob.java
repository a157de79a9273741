/*
 * Finishes a sensor read sent to a group, where handleResult can run once for each reply. An
 * error, a timeout or a missing reply goes to the handler with only the group. A reply is matched
 * to the element that sent it by its source address, written into the one shared model value, and
 * reported with that element. accept routes the job to the sensor visitor, and cloneVisitable
 * copies the group, handler, property selection and model.
 */
package com.belrinor.bluetoothmesh.adk.internal.functionality_control.sensor.jobs;

import com.belrinor.bluetoothmesh.adk.ErrorType;
import com.belrinor.bluetoothmesh.adk.internal.adapters.sensor.SensorClientResponse;
import com.belrinor.bluetoothmesh.adk.internal.data_model.element.ElementImpl;
import com.belrinor.bluetoothmesh.adk.internal.flow_control.FlowControlVisitable;
import com.belrinor.bluetoothmesh.adk.internal.flow_control.FlowControlVisitor;
import com.belrinor.bluetoothmesh.adk.internal.functionality_control.base.ControlValueGetSensorModelPrivate;
import com.belrinor.bluetoothmesh.adk.internal.functionality_control.sensor.jobs.base.ControlGroupSensorGetJobBase;

/**
 * Reads a sensor state through a group. Each reply updates the model and reports it with the
 * element that sent it.
 */
public class ControlGroupSensorGetJob extends ControlGroupSensorGetJobBase {

    @Override
    @SuppressWarnings("unchecked")
    public void handleResult(SensorClientResponse response, ErrorType errorType) {
        // The error is checked before the response, so a timeout from SensorJobBase, which passes
        // a null response, is reported as TIMEOUT rather than UNKNOWN.
        if (errorType != null) {
            getHandler().error(getGroupImpl(), errorType);
        } else if (response == null) {
            getHandler().error(getGroupImpl(), new ErrorType(ErrorType.TYPE.UNKNOWN));
        } else {
            // The sender is looked up among the group's elements by the reply's source address, so
            // replies from two elements are reported with two different elements.
            ElementImpl element = getGroupImpl().findElementByAddress(response.getSrc());
            ((ControlValueGetSensorModelPrivate) getModel()).update(element, response);
            getHandler().success(element, getGroupImpl(), getModel());
        }
    }

    @Override
    public void accept(FlowControlVisitor visitor) {
        visitor.getFunctionalityControlSensorVisitor().visit(this);
    }

    @Override
    public FlowControlVisitable cloneVisitable() {
        ControlGroupSensorGetJob job = new ControlGroupSensorGetJob();
        job.setGroupImpl(getGroupImpl());
        job.setHandler(getHandler());
        job.setSensorPropertiesGet(getSensorPropertiesGet());
        job.setModel(getModel());
        return job;
    }
}
