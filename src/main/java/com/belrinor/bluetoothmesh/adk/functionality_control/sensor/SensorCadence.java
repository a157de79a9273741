package com.belrinor.bluetoothmesh.adk.functionality_control.sensor;

import com.belrinor.bluetoothmesh.adk.functionality_control.base.get.ControlValueGetSensorModel;
import com.belrinor.bluetoothmesh.adk.internal.adapters.sensor.SensorClientResponse;
import com.belrinor.bluetoothmesh.adk.internal.data_model.element.ElementImpl;
import com.belrinor.bluetoothmesh.adk.internal.functionality_control.base.ControlValueGetSensorModelPrivate;
import com.belrinor.bluetoothmesh.adk_low.ApiException;
import com.belrinor.bluetoothmesh.adk_low.Model;
import com.belrinor.bluetoothmesh.adk_low.SensorCallback;
import com.belrinor.bluetoothmesh.adk_low.SensorClient;

/**
 * Sensor Cadence state of the property chosen with SensorPropertiesGet, as raw status content; empty
 * when the sensor has no cadence.
 */
public class SensorCadence extends ControlValueGetSensorModelPrivate implements ControlValueGetSensorModel {

    private int propertyId;
    private byte[] cadence = new byte[0];

    public int getPropertyId() {
        return propertyId;
    }

    public byte[] getCadence() {
        return cadence;
    }

    @Override
    public SensorCallback.SENSOR_EVENT_TYPE getEventType() {
        return SensorCallback.SENSOR_EVENT_TYPE.MESH_SENSOR_EVENT_CADENCE_STATUS;
    }

    @Override
    public void send(SensorClient client, Model model, int serverAddress, int appKeyIndex, int propertyId) throws ApiException {
        client.mesh_sensor_client_cadence_get(model, serverAddress, appKeyIndex, propertyId);
    }

    @Override
    public void update(ElementImpl element, SensorClientResponse response) {
        propertyId = response.getPropertyId();
        cadence = response.getData();
    }
}
