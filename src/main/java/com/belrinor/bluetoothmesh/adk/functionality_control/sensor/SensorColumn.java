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
 * One column of the Sensor Series Column state of the property chosen with SensorPropertiesGet. The
 * column is the raw status content: Raw Value X, then the column width and Raw Value Y when the
 * column exists.
 */
public class SensorColumn extends ControlValueGetSensorModelPrivate implements ControlValueGetSensorModel {

    private final byte[] rawValueX;
    private int propertyId;
    private byte[] column = new byte[0];

    /**
     * @param rawValueX raw value of the column's start, as the property formats it
     */
    public SensorColumn(byte[] rawValueX) {
        this.rawValueX = rawValueX;
    }

    public byte[] getRawValueX() {
        return rawValueX;
    }

    public int getPropertyId() {
        return propertyId;
    }

    public byte[] getColumn() {
        return column;
    }

    @Override
    public SensorCallback.SENSOR_EVENT_TYPE getEventType() {
        return SensorCallback.SENSOR_EVENT_TYPE.MESH_SENSOR_EVENT_COLUMN_STATUS;
    }

    @Override
    public void send(SensorClient client, Model model, int serverAddress, int appKeyIndex, int propertyId) throws ApiException {
        client.mesh_sensor_client_column_get(model, serverAddress, appKeyIndex, propertyId, rawValueX);
    }

    @Override
    public void update(ElementImpl element, SensorClientResponse response) {
        propertyId = response.getPropertyId();
        column = response.getData();
    }
}
