package com.belrinor.bluetoothmesh.adk.internal.functionality_control.scene.jobs.base;

import com.belrinor.bluetoothmesh.adk.functionality_control.scene.base.SceneControlRequest;

/**
 * Base of the jobs that send a SceneControlRequest to one element. Flags come from the request.
 */
public abstract class SceneControlElementJobBase extends SceneElementJobBase<SceneControlRequest> {
}
