package com.belrinor.bluetoothmesh.adk.functionality_control.scheduler.response;

/**
 * Status reported for a scheduler request.
 */
public interface SchedulerResponse {
}
