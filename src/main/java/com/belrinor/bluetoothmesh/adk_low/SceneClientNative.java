/*
 * JNI entry points that SceneClient calls after logging, with its arguments unchanged. Replies
 * come back through SceneCallbackNative as SceneCallback events rather than as return values.
 */
package com.belrinor.bluetoothmesh.adk_low;

/**
 * JNI declarations behind SceneClient.
 */
class SceneClientNative {
    static native void mesh_scene_client_init(Model model) throws ApiException;

    static native void mesh_scene_client_get(Model model, int server_address, int app_key_index) throws ApiException;

    static native void mesh_scene_client_register_get(Model model, int server_address, int app_key_index) throws ApiException;

    static native void mesh_scene_client_store(Model model, int server_address, int app_key_index, int flags, int scene_number) throws ApiException;

    static native void mesh_scene_client_delete(Model model, int server_address, int app_key_index, int flags, int scene_number) throws ApiException;

    /**
     * transaction_id, transition_time and delay come from SceneClient as given, including -1 for
     * an omitted transition or delay.
     */
    static native void mesh_scene_client_recall(Model model, int server_address, int app_key_index, int flags, int scene_number, int transaction_id, int transition_time, int delay) throws ApiException;
}
