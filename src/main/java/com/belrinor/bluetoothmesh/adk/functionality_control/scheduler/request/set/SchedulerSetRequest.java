package com.belrinor.bluetoothmesh.adk.functionality_control.scheduler.request.set;

import com.belrinor.bluetoothmesh.adk.functionality_control.scheduler.response.SchedulerResponse;
import com.belrinor.bluetoothmesh.adk.internal.functionality_control.scheduler.SchedulerRequest;

/**
 * Scheduler Set type request interface.
 * Used to set model data.
 *
 * @param <REQ> request type
 * @param <RES> response type
 */
public interface SchedulerSetRequest<REQ extends SchedulerRequest, RES extends SchedulerResponse> extends SchedulerRequest<REQ, RES> {

    /**
     * Flags carried with this set message, read by whoever sends the request.
     */
    SchedulerMessageFlags getFlags();
}
