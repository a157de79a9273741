package com.belrinor.bluetoothmesh.adk.internal.adapters.scheduler.response;

import com.belrinor.bluetoothmesh.adk_low.SchedulerCallback;

/**
 * One scheduler status message as the stack delivered it to SchedulerAdapter.
 */
public class SchedulerClientResponse {

    private Integer elemIndex;
    private int src;
    private int dst;
    private Integer appIndex;
    private int messageFlags;
    private SchedulerCallback.EventType eventType;
    private byte[] status;

    /**
     * Index of the local element whose scheduler client received the status.
     */
    public Integer getElemIndex() {
        return elemIndex;
    }

    public void setElemIndex(int elemIndex) {
        this.elemIndex = elemIndex;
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

    public Integer getAppIndex() {
        return appIndex;
    }

    public void setAppIndex(int appIndex) {
        this.appIndex = appIndex;
    }

    public int getMessageFlags() {
        return messageFlags;
    }

    public void setMessageFlags(int messageFlags) {
        this.messageFlags = messageFlags;
    }

    public SchedulerCallback.EventType getEventType() {
        return eventType;
    }

    public void setEventType(SchedulerCallback.EventType eventType) {
        this.eventType = eventType;
    }

    /**
     * The status payload, parsed by the request's status class.
     */
    public byte[] getStatus() {
        return status;
    }

    public void setStatus(byte[] status) {
        this.status = status;
    }
}
