package com.belrinor.bluetoothmesh.adk.functionality_control.light_control.status;

import com.belrinor.bluetoothmesh.adk.functionality_control.light_control.base.LightControlResponse;

/**
 * Light controller light on/off status.
 */
public interface LightControlLightOnOffStatus extends LightControlResponse {
}
