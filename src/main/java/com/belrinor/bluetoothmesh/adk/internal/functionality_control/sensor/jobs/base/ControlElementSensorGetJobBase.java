/*
 * Carries the per-request state of a single-element sensor read on top of SensorJobBase, which
 * already holds the group and the ControlValueGetSensorModel. The added state is the target
 * element, the callback that ControlElementSensorGetJob reports to, and an optional property
 * selection. All three are plain fields that are set through setters and copied by reference when
 * the job is cloned.
 */
package com.belrinor.bluetoothmesh.adk.internal.functionality_control.sensor.jobs.base;

import com.belrinor.bluetoothmesh.adk.functionality_control.GetElementSensorStatusCallback;
import com.belrinor.bluetoothmesh.adk.functionality_control.base.SensorPropertiesGet;
import com.belrinor.bluetoothmesh.adk.functionality_control.base.get.ControlValueGetSensorModel;
import com.belrinor.bluetoothmesh.adk.internal.data_model.element.ElementImpl;

/**
 * Base of the jobs that read a sensor state of one element.
 */
public abstract class ControlElementSensorGetJobBase extends SensorJobBase<ControlValueGetSensorModel> {
    private ElementImpl element;
    /**
     * This must be set before any result arrives, because ControlElementSensorGetJob calls it on
     * every path of handleResult.
     */
    private GetElementSensorStatusCallback callback;
    /**
     * Null asks for every sensor of the element.
     */
    private SensorPropertiesGet sensorPropertiesGet;

    public ElementImpl getElement() {
        return element;
    }

    public void setElement(ElementImpl element) {
        this.element = element;
    }

    public GetElementSensorStatusCallback getCallback() {
        return callback;
    }

    public void setCallback(GetElementSensorStatusCallback callback) {
        this.callback = callback;
    }

    public SensorPropertiesGet getSensorPropertiesGet() {
        return sensorPropertiesGet;
    }

    public void setSensorPropertiesGet(SensorPropertiesGet sensorPropertiesGet) {
        this.sensorPropertiesGet = sensorPropertiesGet;
    }
}
