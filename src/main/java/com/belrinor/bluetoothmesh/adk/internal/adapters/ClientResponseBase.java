package com.belrinor.bluetoothmesh.adk.internal.adapters;

/**
 * What every model status message carries as the stack delivered it to its adapter; E is the
 * adapter's event type.
 */
public class ClientResponseBase<E> {

    private int src;
    private int dst;
    private int appKeyIndex;
    private E eventType;
    private byte[] data;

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

    public E getEventType() {
        return eventType;
    }

    public void setEventType(E eventType) {
        this.eventType = eventType;
    }

    public byte[] getData() {
        return data;
    }

    public void setData(byte[] data) {
        this.data = data;
    }
}
