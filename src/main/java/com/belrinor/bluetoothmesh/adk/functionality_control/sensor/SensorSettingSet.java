package com.belrinor.bluetoothmesh.adk.functionality_control.sensor;

import com.belrinor.bluetoothmesh.adk.functionality_control.base.set.ControlValueSetSensorSetupModel;
import com.belrinor.bluetoothmesh.adk.internal.adapters.sensor.SensorClientResponse;
import com.belrinor.bluetoothmesh.adk.internal.functionality_control.base.ControlValueSetSensorSetupModelPrivate;
import com.belrinor.bluetoothmesh.adk_low.ApiException;
import com.belrinor.bluetoothmesh.adk_low.Model;
import com.belrinor.bluetoothmesh.adk_low.SensorCallback;
import com.belrinor.bluetoothmesh.adk_low.SensorClient;

/**
 * Sets one setting of a sensor. An acknowledged set is answered by a SensorSetting.
 */
public class SensorSettingSet extends ControlValueSetSensorSetupModelPrivate implements ControlValueSetSensorSetupModel {

    private final int propertyId;
    private final int settingPropertyId;
    private final byte[] value;
    private final boolean acknowledged;

    /**
     * @param propertyId property of the sensor
     * @param settingPropertyId property of the setting
     * @param value raw setting value, as the setting property formats it
     * @param acknowledged true to ask the server for a status
     */
    public SensorSettingSet(int propertyId, int settingPropertyId, byte[] value, boolean acknowledged) {
        this.propertyId = propertyId;
        this.settingPropertyId = settingPropertyId;
        this.value = value;
        this.acknowledged = acknowledged;
    }

    public int getPropertyId() {
        return propertyId;
    }

    public int getSettingPropertyId() {
        return settingPropertyId;
    }

    public byte[] getValue() {
        return value;
    }

    @Override
    public boolean getAcknowledged() {
        return acknowledged;
    }

    @Override
    public SensorCallback.SENSOR_EVENT_TYPE getEventType() {
        return SensorCallback.SENSOR_EVENT_TYPE.MESH_SENSOR_EVENT_SETTING_STATUS;
    }

    /**
     * Only the acknowledged bit is encoded: acknowledged gives flags 0x02, otherwise 0.
     */
    @Override
    public void send(SensorClient client, Model model, int serverAddress, int appKeyIndex) throws ApiException {
        client.mesh_sensor_client_setting_set(model, serverAddress, appKeyIndex, acknowledged ? 0x02 : 0, propertyId, settingPropertyId, value);
    }

    @Override
    public SensorSetting createStatusFromResponse(SensorClientResponse response) {
        return new SensorSetting(response);
    }
}
