package com.belrinor.bluetoothmesh.adk.internal.functionality_control.light_control.status;

import com.belrinor.bluetoothmesh.adk.functionality_control.light_control.status.LightControlPropertyStatus;
import com.belrinor.bluetoothmesh.adk.internal.util.Utils;

import java.util.Arrays;

/**
 * Light controller property status: the 16-bit property id at offset 0, then the property value,
 * whose length depends on the property.
 */
public class LightControlPropertyStatusImpl implements LightControlPropertyStatus {

    private int propertyId;
    private byte[] value;

    public LightControlPropertyStatusImpl(byte[] data) {
        propertyId = Utils.convertUint16ToInt(data, 0);
        value = Arrays.copyOfRange(data, 2, data.length);
    }

    public int getPropertyId() {
        return propertyId;
    }

    public byte[] getValue() {
        return value;
    }
}
