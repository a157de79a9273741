package com.belrinor.bluetoothmesh.adk.internal.adapters.time;

import com.belrinor.bluetoothmesh.adk_low.TimeCallback;

/**
 * One time status message as the stack delivered it to TimeAdapter.
 */
public class TimeClientResponse {

    private int element;
    private int src;
    private int dst;
    private int appKeyIndex;
    private TimeCallback.EVENT_TYPE eventType;
    private byte[] data;

    /**
     * Index of the local element whose time client received the status.
     */
    public int getElement() {
        return element;
    }

    public void setElement(int element) {
        this.element = element;
    }

    /**
     * Address of the element that sent the status.
     */
    public int getSrc() {
        return src;
    }

    public void setSrc(int src) {
        this.src = src;
    }

    public int getDst() {
        return dst;
    }

    public void setDst(int dst) {
        this.dst = dst;
    }

    public int getAppKeyIndex() {
        return appKeyIndex;
    }

    public void setAppKeyIndex(int appKeyIndex) {
        this.appKeyIndex = appKeyIndex;
    }

    public TimeCallback.EVENT_TYPE getEventType() {
        return eventType;
    }

    public void setEventType(TimeCallback.EVENT_TYPE eventType) {
        this.eventType = eventType;
    }

    public byte[] getData() {
        return data;
    }

    public void setData(byte[] data) {
        this.data = data;
    }
}
