package com.belrinor.bluetoothmesh.adk_low;

import android.util.Log;

/**
 * Java side of the scene client model. Each method logs under Mesh.TAG and passes its arguments
 * unchanged to SceneClientNative. Replies arrive through SceneCallbackNative.
 */
public class SceneClient {

    /**
     * The callback lands in a static field of SceneCallbackNative, so the last instance built
     * receives every scene message.
     */
    SceneClient(SceneCallback callback) {
        SceneCallbackNative.setCallback(callback);
    }

    /**
     * Initialize the local scene client model
     *
     * @throws ApiException
     */
    public void mesh_scene_client_init(Model model) throws ApiException {
        Log.d(Mesh.TAG, "mesh_scene_client_init model=" + model);
        SceneClientNative.mesh_scene_client_init(model);
    }

    public void mesh_scene_client_get(Model model, int serverAddress, int appKeyIndex) throws ApiException {
        Log.d(Mesh.TAG, "mesh_scene_client_get model=" + model + " server=" + serverAddress + " appKeyIndex=" + appKeyIndex);
        SceneClientNative.mesh_scene_client_get(model, serverAddress, appKeyIndex);
    }

    public void mesh_scene_client_register_get(Model model, int serverAddress, int appKeyIndex) throws ApiException {
        Log.d(Mesh.TAG, "mesh_scene_client_register_get model=" + model + " server=" + serverAddress + " appKeyIndex=" + appKeyIndex);
        SceneClientNative.mesh_scene_client_register_get(model, serverAddress, appKeyIndex);
    }

    /**
     * flags bit 0x02 asks for an acknowledged message.
     */
    public void mesh_scene_client_store(Model model, int serverAddress, int appKeyIndex, int flags, int sceneNumber) throws ApiException {
        Log.d(Mesh.TAG, "mesh_scene_client_store model=" + model + " server=" + serverAddress + " appKeyIndex=" + appKeyIndex + " flags=" + flags + " scene=" + sceneNumber);
        SceneClientNative.mesh_scene_client_store(model, serverAddress, appKeyIndex, flags, sceneNumber);
    }

    public void mesh_scene_client_delete(Model model, int serverAddress, int appKeyIndex, int flags, int sceneNumber) throws ApiException {
        Log.d(Mesh.TAG, "mesh_scene_client_delete model=" + model + " server=" + serverAddress + " appKeyIndex=" + appKeyIndex + " flags=" + flags + " scene=" + sceneNumber);
        SceneClientNative.mesh_scene_client_delete(model, serverAddress, appKeyIndex, flags, sceneNumber);
    }

    /**
     * transitionTime and delay are -1 when not given.
     */
    public void mesh_scene_client_recall(Model model, int serverAddress, int appKeyIndex, int flags, int sceneNumber, int transactionId, int transitionTime, int delay) throws ApiException {
        Log.d(Mesh.TAG, "mesh_scene_client_recall model=" + model + " server=" + serverAddress + " appKeyIndex=" + appKeyIndex + " flags=" + flags + " scene=" + sceneNumber + " tid=" + transactionId + " transition=" + transitionTime + " delay=" + delay);
        SceneClientNative.mesh_scene_client_recall(model, serverAddress, appKeyIndex, flags, sceneNumber, transactionId, transitionTime, delay);
    }
}
