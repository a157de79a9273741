package com.belrinor.bluetoothmesh.adk.internal.functionality_control.sensor.jobs.base;

import com.belrinor.bluetoothmesh.adk.functionality_control.SetGroupSensorStatusHandler;
import com.belrinor.bluetoothmesh.adk.functionality_control.base.set.ControlValueSetSensorSetupModel;

/**
 * Base of the jobs that write a sensor setup state through a group. Results go to the handler.
 */
public abstract class ControlGroupSensorSetJobBase extends SensorJobBase<ControlValueSetSensorSetupModel> {
    private SetGroupSensorStatusHandler handler;
    private boolean canceled = false;

    /**
     * Synchronized so that a cancel from another thread is seen by isCanceled. Once set, the flag
     * is never cleared.
     */
    public synchronized void cancel() {
        canceled = true;
    }

    public synchronized boolean isCanceled() {
        return canceled;
    }

    public SetGroupSensorStatusHandler getHandler() {
        return handler;
    }

    public void setHandler(SetGroupSensorStatusHandler handler) {
        this.handler = handler;
    }
}
