/*
 * Adds three values to what ClientResponseBase already holds: the stack model the status concerns,
 * the message flags and the sensor property ID. Each is written through its setter and read back
 * through its getter, with no checks.
 */
package com.belrinor.bluetoothmesh.adk.internal.adapters.sensor;

import com.belrinor.bluetoothmesh.adk.internal.adapters.ClientResponseBase;
import com.belrinor.bluetoothmesh.adk_low.Model;
import com.belrinor.bluetoothmesh.adk_low.SensorCallback;

/**
 * One sensor status message as the stack delivered it to SensorAdapter.
 */
public class SensorClientResponse extends ClientResponseBase<SensorCallback.SENSOR_EVENT_TYPE> {

    private Model model;
    private int messageFlags;
    /**
     * This stays 0 until setPropertyId is called, because the field has no initializer.
     */
    private int propertyId;

    public Model getModel() {
        return model;
    }

    public void setModel(Model model) {
        this.model = model;
    }

    public int getMessageFlags() {
        return messageFlags;
    }

    public void setMessageFlags(int messageFlags) {
        this.messageFlags = messageFlags;
    }

    public int getPropertyId() {
        return propertyId;
    }

    public void setPropertyId(int propertyId) {
        this.propertyId = propertyId;
    }
}
