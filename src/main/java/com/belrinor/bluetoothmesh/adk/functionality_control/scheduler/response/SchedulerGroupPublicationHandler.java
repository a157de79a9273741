package com.belrinor.bluetoothmesh.adk.functionality_control.scheduler.response;

/**
 * Handler of scheduler status messages the elements of a group publish on their own.
 */
public interface SchedulerGroupPublicationHandler {
}
