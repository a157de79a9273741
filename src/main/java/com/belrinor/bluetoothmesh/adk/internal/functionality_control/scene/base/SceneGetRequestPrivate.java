package com.belrinor.bluetoothmesh.adk.internal.functionality_control.scene.base;

import com.belrinor.bluetoothmesh.adk.internal.functionality_control.scene.jobs.base.SceneGetElementJobBase;
import com.belrinor.bluetoothmesh.adk.internal.functionality_control.scene.jobs.base.SceneGetGroupJobBase;

/**
 * Private side of a scene request that reads a state: it builds the jobs that carry it to an
 * element or a group.
 */
public abstract class SceneGetRequestPrivate extends ScenePrivateBase {

    public abstract SceneGetElementJobBase provideElementJob();

    public abstract SceneGetGroupJobBase provideGroupJob();
}
