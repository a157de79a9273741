package com.belrinor.bluetoothmesh.adk.functionality_control.scheduler.response;

import com.belrinor.bluetoothmesh.adk.functionality_control.scheduler.SchedulerAction;

/**
 * One entry of the Scheduler Register, as reported by the element.
 */
public interface SchedulerActionStatus extends SchedulerResponse, SchedulerAction {
}
