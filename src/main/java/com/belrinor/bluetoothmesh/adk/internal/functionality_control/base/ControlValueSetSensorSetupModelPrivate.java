package com.belrinor.bluetoothmesh.adk.internal.functionality_control.base;

import com.belrinor.bluetoothmesh.adk.functionality_control.base.get.ControlValueGetSensorModel;
import com.belrinor.bluetoothmesh.adk.internal.adapters.sensor.SensorClientResponse;
import com.belrinor.bluetoothmesh.adk.internal.functionality_control.sensor.jobs.ControlElementSensorSetJob;
import com.belrinor.bluetoothmesh.adk.internal.functionality_control.sensor.jobs.ControlGroupSensorSetJob;
import com.belrinor.bluetoothmesh.adk.internal.functionality_control.sensor.jobs.base.ControlElementSensorSetJobBase;
import com.belrinor.bluetoothmesh.adk.internal.functionality_control.sensor.jobs.base.ControlGroupSensorSetJobBase;
import com.belrinor.bluetoothmesh.adk_low.ApiException;
import com.belrinor.bluetoothmesh.adk_low.Model;
import com.belrinor.bluetoothmesh.adk_low.SensorCallback;
import com.belrinor.bluetoothmesh.adk_low.SensorClient;

/**
 * Private side of a sensor setup model: it builds the jobs that write it to an element or a group,
 * sends its set message and reads the status that answers an acknowledged one.
 */
public abstract class ControlValueSetSensorSetupModelPrivate {

    public ControlElementSensorSetJobBase provideElementJob() {
        return new ControlElementSensorSetJob();
    }

    public ControlGroupSensorSetJobBase provideGroupJob() {
        return new ControlGroupSensorSetJob();
    }

    /**
     * Event type of the status that answers an acknowledged set.
     */
    public abstract SensorCallback.SENSOR_EVENT_TYPE getEventType();

    /**
     * True when the server is asked for a status.
     */
    public abstract boolean getAcknowledged();

    /**
     * Makes the SensorClient call that carries the set.
     */
    public abstract void send(SensorClient client, Model model, int serverAddress, int appKeyIndex) throws ApiException;

    public abstract ControlValueGetSensorModel createStatusFromResponse(SensorClientResponse response);
}
