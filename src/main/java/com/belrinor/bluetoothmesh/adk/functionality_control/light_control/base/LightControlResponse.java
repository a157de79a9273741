package com.belrinor.bluetoothmesh.adk.functionality_control.light_control.base;

/**
 * Status reported for a light control request.
 */
public interface LightControlResponse {
}
