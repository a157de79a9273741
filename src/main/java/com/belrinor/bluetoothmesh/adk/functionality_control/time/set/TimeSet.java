package com.belrinor.bluetoothmesh.adk.functionality_control.time.set;

import com.belrinor.bluetoothmesh.adk.functionality_control.time.status.TimeStatus;
import com.belrinor.bluetoothmesh.adk.internal.adapters.time.TimeClientResponse;
import com.belrinor.bluetoothmesh.adk.internal.functionality_control.time.base.TimeBasePrivate;
import com.belrinor.bluetoothmesh.adk.internal.functionality_control.time.base.TimeSetRequestPrivate;
import com.belrinor.bluetoothmesh.adk.internal.functionality_control.time.jobs.TimeSetElementJob;
import com.belrinor.bluetoothmesh.adk.internal.functionality_control.time.status.TimeStatusImpl;
import com.belrinor.bluetoothmesh.adk_low.ApiException;
import com.belrinor.bluetoothmesh.adk_low.Model;
import com.belrinor.bluetoothmesh.adk_low.TimeCallback;
import com.belrinor.bluetoothmesh.adk_low.TimeClient;

/**
 * Sets the time of one element; answered by a TimeStatus.
 */
public class TimeSet extends TimeBasePrivate implements TimeSetRequestPrivate {

    private final long taiSeconds;
    private final int subsecond;
    private final int uncertainty;
    private final boolean timeAuthority;
    private final int taiUtcDelta;
    private final int timeZoneOffset;

    /**
     * @param taiSeconds seconds since the TAI epoch (40 bits)
     * @param subsecond fraction of a second, in 1/256 s
     * @param uncertainty accuracy of the time
     * @param timeAuthority true when the time comes from a reliable source
     * @param taiUtcDelta current difference between TAI and UTC, in seconds
     * @param timeZoneOffset local time zone offset
     */
    public TimeSet(long taiSeconds, int subsecond, int uncertainty, boolean timeAuthority, int taiUtcDelta, int timeZoneOffset) {
        this.taiSeconds = taiSeconds;
        this.subsecond = subsecond;
        this.uncertainty = uncertainty;
        this.timeAuthority = timeAuthority;
        this.taiUtcDelta = taiUtcDelta;
        this.timeZoneOffset = timeZoneOffset;
    }

    public long getTaiSeconds() {
        return taiSeconds;
    }

    public int getSubsecond() {
        return subsecond;
    }

    public int getUncertainty() {
        return uncertainty;
    }

    public boolean getTimeAuthority() {
        return timeAuthority;
    }

    public int getTaiUtcDelta() {
        return taiUtcDelta;
    }

    public int getTimeZoneOffset() {
        return timeZoneOffset;
    }

    @Override
    public TimeSetElementJob provideElementJob() {
        return new TimeSetElementJob();
    }

    @Override
    public TimeCallback.EVENT_TYPE getEventType() {
        return TimeCallback.EVENT_TYPE.MESH_TIME_EVENT_TIME_STATUS;
    }

    @Override
    public TimeStatus createStatusFromResponse(TimeClientResponse response) {
        return new TimeStatusImpl(response.getData());
    }

    @Override
    public void send(TimeClient client, Model model, int serverAddress, int appKeyIndex) throws ApiException {
        client.mesh_time_client_set_time(model, serverAddress, appKeyIndex, taiSeconds, subsecond, uncertainty, timeAuthority, taiUtcDelta, timeZoneOffset);
    }
}
