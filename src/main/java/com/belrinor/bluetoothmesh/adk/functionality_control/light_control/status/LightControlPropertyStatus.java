package com.belrinor.bluetoothmesh.adk.functionality_control.light_control.status;

import com.belrinor.bluetoothmesh.adk.functionality_control.light_control.base.LightControlResponse;

/**
 * Light controller property status.
 */
public interface LightControlPropertyStatus extends LightControlResponse {
}
