/*
 * Decodes a light controller occupancy mode status into one LightControlOccupancyMode value, held
 * for reading.
 */
package com.belrinor.bluetoothmesh.adk.internal.functionality_control.light_control.status;

import com.belrinor.bluetoothmesh.adk.functionality_control.light_control.LightControlOccupancyMode;
import com.belrinor.bluetoothmesh.adk.functionality_control.light_control.status.LightControlOccupancyModeStatus;
import com.belrinor.bluetoothmesh.adk.internal.util.Utils;

/**
 * Light controller occupancy mode status: one byte, 0 off and 1 on.
 */
public class LightControlOccupancyModeStatusImpl implements LightControlOccupancyModeStatus {

    private LightControlOccupancyMode mode;

    public LightControlOccupancyModeStatusImpl(byte[] data) {
        // The byte at offset 0 is an ordinal into values(), so 0 gives the first constant. Any
        // value beyond the last constant throws ArrayIndexOutOfBoundsException.
        mode = LightControlOccupancyMode.values()[Utils.convertUint8ToInt(data, 0)];
    }

    public LightControlOccupancyMode getMode() {
        return mode;
    }
}
