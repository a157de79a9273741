package com.belrinor.bluetoothmesh.adk.internal.adapters.sensor;

import com.belrinor.bluetoothmesh.adk_low.Model;
import com.belrinor.bluetoothmesh.adk_low.SensorCallback;

/**
 * One sensor status message as the stack delivered it to SensorAdapter.
 */
public class SensorClientResponse {

    private Model model;
    private int src;
    private int dst;
    private int appKeyIndex;
    private int messageFlags;
    private SensorCallback.SENSOR_EVENT_TYPE eventType;
    private int propertyId;
    private byte[] data;

    public Model getModel() {
        return model;
    }

    public void setModel(Model model) {
        this.model = model;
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

    public int getMessageFlags() {
        return messageFlags;
    }

    public void setMessageFlags(int messageFlags) {
        this.messageFlags = messageFlags;
    }

    public SensorCallback.SENSOR_EVENT_TYPE getEventType() {
        return eventType;
    }

    public void setEventType(SensorCallback.SENSOR_EVENT_TYPE eventType) {
        this.eventType = eventType;
    }

    public int getPropertyId() {
        return propertyId;
    }

    public void setPropertyId(int propertyId) {
        this.propertyId = propertyId;
    }

    public byte[] getData() {
        return data;
    }

    public void setData(byte[] data) {
        this.data = data;
    }
}
