/*
 * Decodes a light controller mode status into one LightControlMode and keeps it for reading.
 */
package com.belrinor.bluetoothmesh.adk.internal.functionality_control.light_control.status;

import com.belrinor.bluetoothmesh.adk.functionality_control.light_control.LightControlMode;
import com.belrinor.bluetoothmesh.adk.functionality_control.light_control.status.LightControlModeStatus;
import com.belrinor.bluetoothmesh.adk.internal.util.Utils;

/**
 * Light controller mode status: one byte, 0 off and 1 on.
 */
public class LightControlModeStatusImpl implements LightControlModeStatus {

    private LightControlMode mode;

    public LightControlModeStatusImpl(byte[] data) {
        // The unsigned byte serves as an ordinal into values(). A value past the last constant
        // throws ArrayIndexOutOfBoundsException.
        mode = LightControlMode.values()[Utils.convertUint8ToInt(data, 0)];
    }

    public LightControlMode getMode() {
        return mode;
    }
}
