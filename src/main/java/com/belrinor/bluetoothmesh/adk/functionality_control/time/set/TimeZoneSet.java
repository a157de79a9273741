package com.belrinor.bluetoothmesh.adk.functionality_control.time.set;

import com.belrinor.bluetoothmesh.adk.functionality_control.time.status.TimeZoneStatus;
import com.belrinor.bluetoothmesh.adk.internal.adapters.time.TimeClientResponse;
import com.belrinor.bluetoothmesh.adk.internal.functionality_control.time.base.TimeBasePrivate;
import com.belrinor.bluetoothmesh.adk.internal.functionality_control.time.base.TimeSetRequestPrivate;
import com.belrinor.bluetoothmesh.adk.internal.functionality_control.time.jobs.TimeSetElementJob;
import com.belrinor.bluetoothmesh.adk.internal.functionality_control.time.status.TimeZoneStatusImpl;
import com.belrinor.bluetoothmesh.adk_low.ApiException;
import com.belrinor.bluetoothmesh.adk_low.Model;
import com.belrinor.bluetoothmesh.adk_low.TimeCallback;
import com.belrinor.bluetoothmesh.adk_low.TimeClient;

/**
 * Sets the time zone offset one element changes to, and when; answered by a TimeZoneStatus.
 */
public class TimeZoneSet extends TimeBasePrivate implements TimeSetRequestPrivate {

    private final int timeZoneOffsetNew;
    private final long taiOfZoneChange;

    /**
     * @param timeZoneOffsetNew the upcoming local time zone offset
     * @param taiOfZoneChange TAI seconds at which it takes effect
     */
    public TimeZoneSet(int timeZoneOffsetNew, long taiOfZoneChange) {
        this.timeZoneOffsetNew = timeZoneOffsetNew;
        this.taiOfZoneChange = taiOfZoneChange;
    }

    public int getTimeZoneOffsetNew() {
        return timeZoneOffsetNew;
    }

    public long getTaiOfZoneChange() {
        return taiOfZoneChange;
    }

    @Override
    public TimeSetElementJob provideElementJob() {
        return new TimeSetElementJob();
    }

    @Override
    public TimeCallback.EVENT_TYPE getEventType() {
        return TimeCallback.EVENT_TYPE.MESH_TIME_EVENT_ZONE_STATUS;
    }

    @Override
    public TimeZoneStatus createStatusFromResponse(TimeClientResponse response) {
        return new TimeZoneStatusImpl(response.getData());
    }

    @Override
    public void send(TimeClient client, Model model, int serverAddress, int appKeyIndex) throws ApiException {
        client.mesh_time_client_set_time_zone(model, serverAddress, appKeyIndex, timeZoneOffsetNew, taiOfZoneChange);
    }
}
