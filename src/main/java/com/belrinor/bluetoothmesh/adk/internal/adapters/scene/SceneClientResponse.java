package com.belrinor.bluetoothmesh.adk.internal.adapters.scene;

import com.belrinor.bluetoothmesh.adk_low.Model;
import com.belrinor.bluetoothmesh.adk_low.SceneCallback;

/**
 * One scene status message as the stack delivered it to SceneAdapter.
 */
public class SceneClientResponse {

    private Model model;
    private int appKeyIndex;
    private int src;
    private int dst;
    private SceneCallback.EVENT_TYPE eventType;
    private byte[] data;

    public Model getModel() {
        return model;
    }

    public void setModel(Model model) {
        this.model = model;
    }

    public int getAppKeyIndex() {
        return appKeyIndex;
    }

    public void setAppKeyIndex(int appKeyIndex) {
        this.appKeyIndex = appKeyIndex;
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

    public SceneCallback.EVENT_TYPE getEventType() {
        return eventType;
    }

    public void setEventType(SceneCallback.EVENT_TYPE eventType) {
        this.eventType = eventType;
    }

    public byte[] getData() {
        return data;
    }

    public void setData(byte[] data) {
        this.data = data;
    }
}
