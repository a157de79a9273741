package com.belrinor.bluetoothmesh.adk.functionality_control.time.set;

import com.belrinor.bluetoothmesh.adk.functionality_control.time.status.TimeTaiUtcDeltaStatus;
import com.belrinor.bluetoothmesh.adk.internal.adapters.time.TimeClientResponse;
import com.belrinor.bluetoothmesh.adk.internal.functionality_control.time.base.TimeBasePrivate;
import com.belrinor.bluetoothmesh.adk.internal.functionality_control.time.base.TimeSetRequestPrivate;
import com.belrinor.bluetoothmesh.adk.internal.functionality_control.time.jobs.TimeSetElementJob;
import com.belrinor.bluetoothmesh.adk.internal.functionality_control.time.status.TimeTaiUtcDeltaStatusImpl;
import com.belrinor.bluetoothmesh.adk_low.ApiException;
import com.belrinor.bluetoothmesh.adk_low.Model;
import com.belrinor.bluetoothmesh.adk_low.TimeCallback;
import com.belrinor.bluetoothmesh.adk_low.TimeClient;

/**
 * Sets the difference between TAI and UTC one element changes to, and when; answered by a
 * TimeTaiUtcDeltaStatus.
 */
public class TimeTaiUtcDeltaSet extends TimeBasePrivate implements TimeSetRequestPrivate {

    private final int taiUtcDeltaNew;
    private final long taiOfDeltaChange;

    /**
     * @param taiUtcDeltaNew the upcoming difference between TAI and UTC, in seconds
     * @param taiOfDeltaChange TAI seconds at which it takes effect
     */
    public TimeTaiUtcDeltaSet(int taiUtcDeltaNew, long taiOfDeltaChange) {
        this.taiUtcDeltaNew = taiUtcDeltaNew;
        this.taiOfDeltaChange = taiOfDeltaChange;
    }

    public int getTaiUtcDeltaNew() {
        return taiUtcDeltaNew;
    }

    public long getTaiOfDeltaChange() {
        return taiOfDeltaChange;
    }

    @Override
    public TimeSetElementJob provideElementJob() {
        return new TimeSetElementJob();
    }

    @Override
    public TimeCallback.EVENT_TYPE getEventType() {
        return TimeCallback.EVENT_TYPE.MESH_TIME_EVENT_TAI_UTC_DELTA_STATUS;
    }

    @Override
    public TimeTaiUtcDeltaStatus createStatusFromResponse(TimeClientResponse response) {
        return new TimeTaiUtcDeltaStatusImpl(response.getData());
    }

    @Override
    public void send(TimeClient client, Model model, int serverAddress, int appKeyIndex) throws ApiException {
        client.mesh_time_client_set_tai_utc_delta(model, serverAddress, appKeyIndex, taiUtcDeltaNew, taiOfDeltaChange);
    }
}
