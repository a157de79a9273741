package com.belrinor.bluetoothmesh.adk.internal.functionality_control.scene.jobs.base;

import com.belrinor.bluetoothmesh.adk.functionality_control.scene.base.SceneGetRequest;

/**
 * Base of the jobs that send a SceneGetRequest to one element.
 */
public abstract class SceneGetElementJobBase extends SceneElementJobBase<SceneGetRequest> {
}
