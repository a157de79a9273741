package com.belrinor.bluetoothmesh.adk.functionality_control.scene.request;

import com.belrinor.bluetoothmesh.adk.functionality_control.scene.base.SceneGetRequest;
import com.belrinor.bluetoothmesh.adk.internal.functionality_control.scene.request.SceneRegisterGetPrivate;

/**
 * Reads the scene register of the device: the current scene and every stored scene
 */
@SuppressWarnings("unused")
public class SceneRegisterGet extends SceneRegisterGetPrivate implements SceneGetRequest {
}
