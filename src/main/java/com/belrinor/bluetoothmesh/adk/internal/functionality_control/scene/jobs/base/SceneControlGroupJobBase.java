package com.belrinor.bluetoothmesh.adk.internal.functionality_control.scene.jobs.base;

import com.belrinor.bluetoothmesh.adk.functionality_control.scene.base.SceneControlRequest;

/**
 * Base of the jobs that send a SceneControlRequest to a group. Flags come from the request.
 */
public abstract class SceneControlGroupJobBase extends SceneGroupJobBase<SceneControlRequest> {
}
