package com.belrinor.bluetoothmesh.adk.internal.functionality_control.scene.base;

import com.belrinor.bluetoothmesh.adk.internal.functionality_control.scene.jobs.base.SceneControlElementJobBase;
import com.belrinor.bluetoothmesh.adk.internal.functionality_control.scene.jobs.base.SceneControlGroupJobBase;

/**
 * Private side of a scene request that changes the scene register: it builds the jobs that carry
 * it to an element or a group.
 */
public abstract class SceneControlRequestPrivate extends ScenePrivateBase {

    public abstract SceneControlElementJobBase provideElementJob();

    public abstract SceneControlGroupJobBase provideGroupJob();
}
