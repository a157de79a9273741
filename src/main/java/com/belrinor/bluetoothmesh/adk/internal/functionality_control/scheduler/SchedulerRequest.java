/*
 * Contract for scheduler request types: each builds its typed response from a client response and
 * supplies the element job and group job that carry it. REQ names the request type itself, so
 * those jobs hold the exact request class and report the exact response type.
 */
package com.belrinor.bluetoothmesh.adk.internal.functionality_control.scheduler;

import com.belrinor.bluetoothmesh.adk.functionality_control.base.GenericProperty;
import com.belrinor.bluetoothmesh.adk.functionality_control.scheduler.response.SchedulerResponse;
import com.belrinor.bluetoothmesh.adk.internal.adapters.scheduler.response.SchedulerClientResponse;
import com.belrinor.bluetoothmesh.adk.internal.functionality_control.scheduler.jobs.SchedulerElementJob;
import com.belrinor.bluetoothmesh.adk.internal.functionality_control.scheduler.jobs.SchedulerGroupJob;

public interface SchedulerRequest<REQ extends SchedulerRequest, RES extends SchedulerResponse> extends GenericProperty {

    RES createStatusFromResponse(SchedulerClientResponse response);

    SchedulerElementJob<REQ, RES> getSchedulerElementJob();

    SchedulerGroupJob<REQ, RES> getSchedulerGroupJob();
}
