package com.belrinor.bluetoothmesh.adk.internal.functionality_control.scene.jobs.base;

import com.belrinor.bluetoothmesh.adk.functionality_control.scene.base.SceneGetRequest;

/**
 * Base of the jobs that send a SceneGetRequest to a group.
 */
public abstract class SceneGetGroupJobBase extends SceneGroupJobBase<SceneGetRequest> {
}
