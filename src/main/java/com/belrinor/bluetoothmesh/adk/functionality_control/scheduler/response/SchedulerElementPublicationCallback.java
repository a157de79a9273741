package com.belrinor.bluetoothmesh.adk.functionality_control.scheduler.response;

/**
 * Callback for scheduler status messages an element publishes on its own.
 */
public interface SchedulerElementPublicationCallback {
}
