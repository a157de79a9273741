package com.belrinor.bluetoothmesh.adk.functionality_control.scene.base;

/**
 * Status reported for a scene request.
 */
public interface SceneResponse {
}
