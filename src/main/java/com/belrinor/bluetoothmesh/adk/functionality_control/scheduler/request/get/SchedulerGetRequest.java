package com.belrinor.bluetoothmesh.adk.functionality_control.scheduler.request.get;

import com.belrinor.bluetoothmesh.adk.functionality_control.scheduler.response.SchedulerResponse;
import com.belrinor.bluetoothmesh.adk.internal.functionality_control.scheduler.SchedulerRequest;

/**
 * Scheduler Get type request interface.
 * Used to request model data.
 *
 * @param <REQ> request type
 * @param <RES> response type
 */
public interface SchedulerGetRequest<REQ extends SchedulerRequest, RES extends SchedulerResponse> extends SchedulerRequest<REQ, RES> {
}
