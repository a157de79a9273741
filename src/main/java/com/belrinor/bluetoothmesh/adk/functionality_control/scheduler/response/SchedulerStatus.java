package com.belrinor.bluetoothmesh.adk.functionality_control.scheduler.response;

/**
 * Which entries of the Scheduler Register are in use.
 */
public interface SchedulerStatus extends SchedulerResponse {
}
