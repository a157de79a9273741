package com.belrinor.bluetoothmesh.adk.functionality_control.time.base;

/**
 * Status reported for a time request.
 */
public interface TimeResponse {
}
