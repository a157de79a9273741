/*
 * Sensor group get jobs hold the handler for results, the sensor properties value that goes with
 * the get, and a cancel flag. The group and model value they also need come from SensorJobBase.
 * The flag is only touched inside synchronized methods, so a cancel made on one thread is seen by
 * another thread calling isCanceled.
 */
package com.belrinor.bluetoothmesh.adk.internal.functionality_control.sensor.jobs.base;

import com.belrinor.bluetoothmesh.adk.functionality_control.GetGroupSensorStatusHandler;
import com.belrinor.bluetoothmesh.adk.functionality_control.base.SensorPropertiesGet;
import com.belrinor.bluetoothmesh.adk.functionality_control.base.get.ControlValueGetSensorModel;

/**
 * Base of the jobs that read a sensor state through a group. Results go to the handler.
 */
public abstract class ControlGroupSensorGetJobBase extends SensorJobBase<ControlValueGetSensorModel> {
    private GetGroupSensorStatusHandler handler;
    /**
     * Only stored here; nothing in this class reads it.
     */
    private SensorPropertiesGet sensorPropertiesGet;
    /**
     * Starts false, and nothing in this class sets it back after cancel.
     */
    private boolean canceled = false;

    public synchronized void cancel() {
        canceled = true;
    }

    public synchronized boolean isCanceled() {
        return canceled;
    }

    public GetGroupSensorStatusHandler getHandler() {
        return handler;
    }

    public void setHandler(GetGroupSensorStatusHandler handler) {
        this.handler = handler;
    }

    public SensorPropertiesGet getSensorPropertiesGet() {
        return sensorPropertiesGet;
    }

    public void setSensorPropertiesGet(SensorPropertiesGet sensorPropertiesGet) {
        this.sensorPropertiesGet = sensorPropertiesGet;
    }
}
