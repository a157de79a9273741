package com.belrinor.bluetoothmesh.adk.functionality_control.scene.base;

/**
 * Scene request that reads the current scene or the scene register.
 */
public interface SceneGetRequest {
}
