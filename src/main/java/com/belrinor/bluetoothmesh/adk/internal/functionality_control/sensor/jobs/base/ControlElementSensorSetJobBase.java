/*
 * Adds to SensorJobBase the target element and the SetElementSensorStatusCallback of a
 * single-element sensor setup write. The model value type is fixed to
 * ControlValueSetSensorSetupModel, and both fields stay null until their setters are called.
 */
package com.belrinor.bluetoothmesh.adk.internal.functionality_control.sensor.jobs.base;

import com.belrinor.bluetoothmesh.adk.functionality_control.SetElementSensorStatusCallback;
import com.belrinor.bluetoothmesh.adk.functionality_control.base.set.ControlValueSetSensorSetupModel;
import com.belrinor.bluetoothmesh.adk.internal.data_model.element.ElementImpl;

/**
 * Base of the jobs that write a sensor setup state of one element.
 */
public abstract class ControlElementSensorSetJobBase extends SensorJobBase<ControlValueSetSensorSetupModel> {
    private ElementImpl element;
    /**
     * This must be set first, because both the error path and the success path of
     * ControlElementSensorSetJob call it.
     */
    private SetElementSensorStatusCallback callback;

    public ElementImpl getElement() {
        return element;
    }

    public void setElement(ElementImpl element) {
        this.element = element;
    }

    public SetElementSensorStatusCallback getCallback() {
        return callback;
    }

    public void setCallback(SetElementSensorStatusCallback callback) {
        this.callback = callback;
    }
}
