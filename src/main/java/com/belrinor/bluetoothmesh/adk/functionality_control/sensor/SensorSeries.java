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
 * Columns of the Sensor Series Column state of the property chosen with SensorPropertiesGet, as raw
 * status content: Raw Value X, column width and Raw Value Y of each column.
 */
public class SensorSeries extends ControlValueGetSensorModelPrivate implements ControlValueGetSensorModel {

    /**
     * Both null ask for every column.
     */
    private final byte[] rawValueX1;
    private final byte[] rawValueX2;
    private int propertyId;
    private byte[] series = new byte[0];

    /**
     * Asks for every column.
     */
    public SensorSeries() {
        this(null, null);
    }

    /**
     * Asks for the columns whose Raw Value X lies from rawValueX1 to rawValueX2.
     */
    public SensorSeries(byte[] rawValueX1, byte[] rawValueX2) {
        this.rawValueX1 = rawValueX1;
        this.rawValueX2 = rawValueX2;
    }

    public byte[] getRawValueX1() {
        return rawValueX1;
    }

    public byte[] getRawValueX2() {
        return rawValueX2;
    }

    public int getPropertyId() {
        return propertyId;
    }

    public byte[] getSeries() {
        return series;
    }

    @Override
    public SensorCallback.SENSOR_EVENT_TYPE getEventType() {
        return SensorCallback.SENSOR_EVENT_TYPE.MESH_SENSOR_EVENT_SERIES_STATUS;
    }

    @Override
    public void send(SensorClient client, Model model, int serverAddress, int appKeyIndex, int propertyId) throws ApiException {
        client.mesh_sensor_client_series_get(model, serverAddress, appKeyIndex, propertyId, rawValueX1, rawValueX2);
    }

    @Override
    public void update(ElementImpl element, SensorClientResponse response) {
        propertyId = response.getPropertyId();
        series = response.getData();
    }
}
