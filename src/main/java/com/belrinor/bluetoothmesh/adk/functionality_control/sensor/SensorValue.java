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
 * Sensor data of an element: of the property chosen with SensorPropertiesGet, or of every sensor
 * (property id 0). The data is the raw content of the Sensor Status; it is empty when the element
 * has no reading.
 */
public class SensorValue extends ControlValueGetSensorModelPrivate implements ControlValueGetSensorModel {

    private int propertyId;
    private byte[] data = new byte[0];

    public int getPropertyId() {
        return propertyId;
    }

    public byte[] getData() {
        return data;
    }

    @Override
    public SensorCallback.SENSOR_EVENT_TYPE getEventType() {
        return SensorCallback.SENSOR_EVENT_TYPE.MESH_SENSOR_EVENT_STATUS;
    }

    @Override
    public void send(SensorClient client, Model model, int serverAddress, int appKeyIndex, int propertyId) throws ApiException {
        client.mesh_sensor_client_get(model, serverAddress, appKeyIndex, propertyId);
    }

    @Override
    public void update(ElementImpl element, SensorClientResponse response) {
        propertyId = response.getPropertyId();
        data = response.getData();
    }
}
