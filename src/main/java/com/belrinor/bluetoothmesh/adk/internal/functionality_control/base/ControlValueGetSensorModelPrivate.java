package com.belrinor.bluetoothmesh.adk.internal.functionality_control.base;

import com.belrinor.bluetoothmesh.adk.internal.adapters.sensor.SensorClientResponse;
import com.belrinor.bluetoothmesh.adk.internal.data_model.element.ElementImpl;
import com.belrinor.bluetoothmesh.adk.internal.functionality_control.sensor.jobs.ControlElementSensorGetJob;
import com.belrinor.bluetoothmesh.adk.internal.functionality_control.sensor.jobs.ControlGroupSensorGetJob;
import com.belrinor.bluetoothmesh.adk.internal.functionality_control.sensor.jobs.base.ControlElementSensorGetJobBase;
import com.belrinor.bluetoothmesh.adk.internal.functionality_control.sensor.jobs.base.ControlGroupSensorGetJobBase;
import com.belrinor.bluetoothmesh.adk_low.ApiException;
import com.belrinor.bluetoothmesh.adk_low.Model;
import com.belrinor.bluetoothmesh.adk_low.SensorCallback;
import com.belrinor.bluetoothmesh.adk_low.SensorClient;

/**
 * Private side of a sensor get model: it builds the jobs that read it from an element or a group,
 * sends its get message and takes the values of the status that answers it.
 */
public abstract class ControlValueGetSensorModelPrivate {

    public ControlElementSensorGetJobBase provideElementJob() {
        return new ControlElementSensorGetJob();
    }

    public ControlGroupSensorGetJobBase provideGroupJob() {
        return new ControlGroupSensorGetJob();
    }

    /**
     * Event type of the status that answers the get.
     */
    public abstract SensorCallback.SENSOR_EVENT_TYPE getEventType();

    /**
     * Makes the SensorClient call that carries the get; propertyId is 0 when no property was
     * chosen.
     */
    public abstract void send(SensorClient client, Model model, int serverAddress, int appKeyIndex, int propertyId) throws ApiException;

    /**
     * Takes the values of a status; element is the sender, or null when it is not known.
     */
    public abstract void update(ElementImpl element, SensorClientResponse response);
}
