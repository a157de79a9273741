/*
 * Requests the current and upcoming TAI-UTC difference from one element or from every element of a
 * group. The provide methods return new element or group jobs. send issues the delta get, and
 * createStatusFromResponse turns the reply's raw bytes into a TimeTaiUtcDeltaStatusImpl holding
 * current delta, new delta and change time. With no fields, an instance can be reused freely.
 */
package com.belrinor.bluetoothmesh.adk.functionality_control.time.get;

import com.belrinor.bluetoothmesh.adk.functionality_control.time.status.TimeTaiUtcDeltaStatus;
import com.belrinor.bluetoothmesh.adk.internal.adapters.time.TimeClientResponse;
import com.belrinor.bluetoothmesh.adk.internal.functionality_control.time.base.TimeBasePrivate;
import com.belrinor.bluetoothmesh.adk.internal.functionality_control.time.base.TimeGetElementRequestPrivate;
import com.belrinor.bluetoothmesh.adk.internal.functionality_control.time.base.TimeGetGroupRequestPrivate;
import com.belrinor.bluetoothmesh.adk.internal.functionality_control.time.jobs.TimeGetElementJob;
import com.belrinor.bluetoothmesh.adk.internal.functionality_control.time.jobs.TimeGetGroupJob;
import com.belrinor.bluetoothmesh.adk.internal.functionality_control.time.status.TimeTaiUtcDeltaStatusImpl;
import com.belrinor.bluetoothmesh.adk_low.ApiException;
import com.belrinor.bluetoothmesh.adk_low.Model;
import com.belrinor.bluetoothmesh.adk_low.TimeCallback;
import com.belrinor.bluetoothmesh.adk_low.TimeClient;

/**
 * Reads the current and upcoming difference between TAI and UTC, from one element or from every element of a group; answered by a TimeTaiUtcDeltaStatus.
 */
public class TimeTaiUtcDeltaGet extends TimeBasePrivate implements TimeGetElementRequestPrivate, TimeGetGroupRequestPrivate {

    @Override
    public TimeGetElementJob provideElementJob() {
        // Each call creates its own job, so nothing carries over between requests.
        return new TimeGetElementJob();
    }

    @Override
    public TimeGetGroupJob provideGroupJob() {
        return new TimeGetGroupJob();
    }

    @Override
    public TimeCallback.EVENT_TYPE getEventType() {
        // The delta-status event, distinct from the time, role and zone status events.
        return TimeCallback.EVENT_TYPE.MESH_TIME_EVENT_TAI_UTC_DELTA_STATUS;
    }

    @Override
    public TimeTaiUtcDeltaStatus createStatusFromResponse(TimeClientResponse response) {
        // The reply bytes go in as they are, and TimeTaiUtcDeltaStatusImpl splits them into its
        // three values.
        return new TimeTaiUtcDeltaStatusImpl(response.getData());
    }

    @Override
    public void send(TimeClient client, Model model, int serverAddress, int appKeyIndex) throws ApiException {
        // A plain get, so nothing but the server address and app key index is sent.
        client.mesh_time_client_get_tai_utc_delta(model, serverAddress, appKeyIndex);
    }
}
