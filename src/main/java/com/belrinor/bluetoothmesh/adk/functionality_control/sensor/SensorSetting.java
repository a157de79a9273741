package com.belrinor.bluetoothmesh.adk.functionality_control.sensor;

import com.belrinor.bluetoothmesh.adk.functionality_control.base.get.ControlValueGetSensorModel;
import com.belrinor.bluetoothmesh.adk.internal.adapters.sensor.SensorClientResponse;
import com.belrinor.bluetoothmesh.adk.internal.util.Utils;

import java.util.Arrays;

/**
 * One sensor setting as a Sensor Setting Status reports it, the answer to an acknowledged
 * SensorSettingSet sent to a group.
 */
public class SensorSetting implements ControlValueGetSensorModel {

    private final int propertyId;
    private final int settingPropertyId;
    private final int access;
    private final byte[] value;

    /**
     * The status holds the 16-bit setting property id, the access byte (1 read, 3 read and
     * write) and the raw setting value.
     */
    SensorSetting(SensorClientResponse response) {
        byte[] data = response.getData();
        propertyId = response.getPropertyId();
        settingPropertyId = Utils.convertUint16ToInt(data, 0);
        access = data.length > 2 ? Utils.convertUint8ToInt(data, 2) : 0;
        value = Arrays.copyOfRange(data, Math.min(3, data.length), data.length);
    }

    public int getPropertyId() {
        return propertyId;
    }

    public int getSettingPropertyId() {
        return settingPropertyId;
    }

    public int getAccess() {
        return access;
    }

    public byte[] getValue() {
        return value;
    }
}
