package com.belrinor.bluetoothmesh.adk_low;

/**
 * Receives scene client messages through SceneCallbackNative.
 */
public interface SceneCallback {

    void message(Model model, int src, int dst, int appKeyIndex, EVENT_TYPE eventType, byte[] data);

    /**
     * Native event codes are 1-based positions in this list: code 1 is MESH_SCENE_EVENT_STATUS.
     * Keep the order.
     */
    enum EVENT_TYPE {
        MESH_SCENE_EVENT_STATUS,
        MESH_SCENE_EVENT_REGISTER_STATUS
    }
}
