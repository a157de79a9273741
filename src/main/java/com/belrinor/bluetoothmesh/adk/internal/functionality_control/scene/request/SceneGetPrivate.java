/*
 * Ties a scene get to its element and group get jobs, to the scene status event type, and to the
 * decoder for its reply. Unlike delete and recall, it declares no flag accessors, so its jobs keep
 * the default flags SceneJobBase starts with.
 */
package com.belrinor.bluetoothmesh.adk.internal.functionality_control.scene.request;

import com.belrinor.bluetoothmesh.adk.internal.adapters.scene.SceneClientResponse;
import com.belrinor.bluetoothmesh.adk.internal.functionality_control.scene.base.SceneGetRequestPrivate;
import com.belrinor.bluetoothmesh.adk.internal.functionality_control.scene.jobs.SceneGetElementJob;
import com.belrinor.bluetoothmesh.adk.internal.functionality_control.scene.jobs.SceneGetGroupJob;
import com.belrinor.bluetoothmesh.adk.internal.functionality_control.scene.jobs.base.SceneGetElementJobBase;
import com.belrinor.bluetoothmesh.adk.internal.functionality_control.scene.jobs.base.SceneGetGroupJobBase;
import com.belrinor.bluetoothmesh.adk.internal.functionality_control.scene.status.SceneStatusImpl;
import com.belrinor.bluetoothmesh.adk_low.SceneCallback;

/**
 * Private side of SceneGet: it is answered by a scene status.
 */
public abstract class SceneGetPrivate extends SceneGetRequestPrivate {

    /**
     * A fresh get job is built per call, typed to the get job base that SceneGetRequestPrivate
     * declares.
     */
    @Override
    public SceneGetElementJobBase provideElementJob() {
        return new SceneGetElementJob();
    }

    @Override
    public SceneGetGroupJobBase provideGroupJob() {
        return new SceneGetGroupJob();
    }

    @Override
    public SceneCallback.EVENT_TYPE getEventType() {
        return SceneCallback.EVENT_TYPE.MESH_SCENE_EVENT_STATUS;
    }

    /**
     * Reached through SceneJobBase.createStatus once an acknowledged reply arrives, and wraps its
     * data in a SceneStatusImpl.
     */
    @Override
    public SceneStatusImpl createStatusFromResponse(SceneClientResponse response) {
        return new SceneStatusImpl(response.getData());
    }
}
