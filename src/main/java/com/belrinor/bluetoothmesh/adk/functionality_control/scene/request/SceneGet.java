package com.belrinor.bluetoothmesh.adk.functionality_control.scene.request;

import com.belrinor.bluetoothmesh.adk.functionality_control.scene.base.SceneGetRequest;
import com.belrinor.bluetoothmesh.adk.internal.functionality_control.scene.request.SceneGetPrivate;

/**
 * Reads the current scene of the device, and the target scene while a transition runs
 */
@SuppressWarnings("unused")
public class SceneGet extends SceneGetPrivate implements SceneGetRequest {
}
