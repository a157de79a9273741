package com.belrinor.bluetoothmesh.adk.internal.functionality_control.light_control.status;

import com.belrinor.bluetoothmesh.adk.functionality_control.light_control.LightControlLightOnOff;
import com.belrinor.bluetoothmesh.adk.functionality_control.light_control.status.LightControlLightOnOffStatus;
import com.belrinor.bluetoothmesh.adk.internal.util.Utils;

/**
 * Light controller light on/off status: the present state at offset 0; while a transition runs
 * also the target state at 1 and the remaining time in milliseconds at 2 (32-bit).
 */
public class LightControlLightOnOffStatusImpl implements LightControlLightOnOffStatus {

    private LightControlLightOnOff presentLightOnOff;
    /**
     * Both stay null when the status carries no transition.
     */
    private LightControlLightOnOff targetLightOnOff;
    private Integer remainingTime;

    public LightControlLightOnOffStatusImpl(byte[] data) {
        presentLightOnOff = LightControlLightOnOff.values()[Utils.convertUint8ToInt(data, 0)];
        if (data.length >= 6) {
            targetLightOnOff = LightControlLightOnOff.values()[Utils.convertUint8ToInt(data, 1)];
            remainingTime = Utils.convertUint32ToInt(data, 2);
        }
    }

    public LightControlLightOnOff getPresentLightOnOff() {
        return presentLightOnOff;
    }

    public LightControlLightOnOff getTargetLightOnOff() {
        return targetLightOnOff;
    }

    public Integer getRemainingTime() {
        return remainingTime;
    }
}
