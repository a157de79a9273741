package com.belrinor.bluetoothmesh.adk_low;

/**
 * Receives light control client messages through LightControlCallbackNative.
 */
public interface LightControlCallback {

    void message(Model model, int src, int dst, int appKeyIndex, EVENT_TYPE eventType, byte[] data);

    /**
     * Native event codes are 1-based positions in this list: code 1 is MESH_LC_EVENT_MODE_STATUS.
     * Keep the order.
     */
    enum EVENT_TYPE {
        MESH_LC_EVENT_MODE_STATUS,
        MESH_LC_EVENT_OM_STATUS,
        MESH_LC_EVENT_LIGHT_ONOFF_STATUS,
        MESH_LC_EVENT_PROPERTY_STATUS
    }
}
