package com.belrinor.bluetoothmesh.adk.functionality_control.time.set;

import com.belrinor.bluetoothmesh.adk.functionality_control.time.TimeRole;
import com.belrinor.bluetoothmesh.adk.functionality_control.time.status.TimeRoleStatus;
import com.belrinor.bluetoothmesh.adk.internal.adapters.time.TimeClientResponse;
import com.belrinor.bluetoothmesh.adk.internal.functionality_control.time.base.TimeBasePrivate;
import com.belrinor.bluetoothmesh.adk.internal.functionality_control.time.base.TimeSetRequestPrivate;
import com.belrinor.bluetoothmesh.adk.internal.functionality_control.time.jobs.TimeSetElementJob;
import com.belrinor.bluetoothmesh.adk.internal.functionality_control.time.status.TimeRoleStatusImpl;
import com.belrinor.bluetoothmesh.adk_low.ApiException;
import com.belrinor.bluetoothmesh.adk_low.Model;
import com.belrinor.bluetoothmesh.adk_low.TimeCallback;
import com.belrinor.bluetoothmesh.adk_low.TimeClient;

/**
 * Sets the time role of one element; answered by a TimeRoleStatus.
 */
public class TimeRoleSet extends TimeBasePrivate implements TimeSetRequestPrivate {

    private final TimeRole timeRole;

    public TimeRoleSet(TimeRole timeRole) {
        this.timeRole = timeRole;
    }

    public TimeRole getTimeRole() {
        return timeRole;
    }

    @Override
    public TimeSetElementJob provideElementJob() {
        return new TimeSetElementJob();
    }

    @Override
    public TimeCallback.EVENT_TYPE getEventType() {
        return TimeCallback.EVENT_TYPE.MESH_TIME_EVENT_ROLE_STATUS;
    }

    @Override
    public TimeRoleStatus createStatusFromResponse(TimeClientResponse response) {
        return new TimeRoleStatusImpl(response.getData());
    }

    @Override
    public void send(TimeClient client, Model model, int serverAddress, int appKeyIndex) throws ApiException {
        client.mesh_time_client_set_time_role(model, serverAddress, appKeyIndex, timeRole.ordinal());
    }
}
