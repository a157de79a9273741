/*
 * Sends a Sensor Settings Get for a chosen sensor property and keeps what the reply lists. send
 * passes the property id it is given straight to the client, and update later overwrites both the
 * stored property id and the setting id list from the response. getEventType names the
 * settings-status event this request pairs with.
 */
package com.belrinor.bluetoothmesh.adk.functionality_control.sensor;

import com.belrinor.bluetoothmesh.adk.functionality_control.base.get.ControlValueGetSensorModel;
import com.belrinor.bluetoothmesh.adk.internal.adapters.sensor.SensorClientResponse;
import com.belrinor.bluetoothmesh.adk.internal.data_model.element.ElementImpl;
import com.belrinor.bluetoothmesh.adk.internal.functionality_control.base.ControlValueGetSensorModelPrivate;
import com.belrinor.bluetoothmesh.adk_low.ApiException;
import com.belrinor.bluetoothmesh.adk_low.Model;
import com.belrinor.bluetoothmesh.adk_low.SensorCallback;
import com.belrinor.bluetoothmesh.adk_low.SensorClient;
import com.belrinor.bluetoothmesh.adk.internal.util.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * Setting property ids of the sensor whose property is chosen with SensorPropertiesGet.
 */
public class SensorSettings extends ControlValueGetSensorModelPrivate implements ControlValueGetSensorModel {

    private int propertyId;
    /**
     * Starts empty so the getter never returns null before any update.
     */
    private List<Integer> settingPropertyIds = new ArrayList<>();

    public int getPropertyId() {
        return propertyId;
    }

    public List<Integer> getSettingPropertyIds() {
        // Returns the live list. update builds a new list each time, so a list fetched earlier
        // keeps its old contents.
        return settingPropertyIds;
    }

    @Override
    public SensorCallback.SENSOR_EVENT_TYPE getEventType() {
        return SensorCallback.SENSOR_EVENT_TYPE.MESH_SENSOR_EVENT_SETTINGS_STATUS;
    }

    @Override
    public void send(SensorClient client, Model model, int serverAddress, int appKeyIndex, int propertyId) throws ApiException {
        // Uses the property id passed in, not the field, which holds only the id from the last
        // reply.
        client.mesh_sensor_client_settings_get(model, serverAddress, appKeyIndex, propertyId);
    }

    /**
     * The status holds the 16-bit setting property ids one after another.
     */
    @Override
    public void update(ElementImpl element, SensorClientResponse response) {
        byte[] data = response.getData();
        propertyId = response.getPropertyId();
        settingPropertyIds = new ArrayList<>();
        // Reads whole 2-byte ids only. With 5 data bytes, i takes 0 and 2, giving two ids, and the
        // odd last byte is dropped. Empty data gives an empty list.
        for (int i = 0; i + 2 <= data.length; i += 2) {
            settingPropertyIds.add(Utils.convertUint16ToInt(data, i));
        }
    }
}
