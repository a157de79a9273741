/*
 * Supplies the register-get specifics that the scene get request machinery needs. It builds a new
 * register-get job for an element or for a group, tags the results with the register-status event,
 * and parses each reply into a SceneRegisterStatusImpl holding the status code, the current scene
 * and the stored scene numbers.
 */
package com.belrinor.bluetoothmesh.adk.internal.functionality_control.scene.request;

import com.belrinor.bluetoothmesh.adk.internal.adapters.scene.SceneClientResponse;
import com.belrinor.bluetoothmesh.adk.internal.functionality_control.scene.base.SceneGetRequestPrivate;
import com.belrinor.bluetoothmesh.adk.internal.functionality_control.scene.jobs.SceneRegisterGetElementJob;
import com.belrinor.bluetoothmesh.adk.internal.functionality_control.scene.jobs.SceneRegisterGetGroupJob;
import com.belrinor.bluetoothmesh.adk.internal.functionality_control.scene.jobs.base.SceneGetElementJobBase;
import com.belrinor.bluetoothmesh.adk.internal.functionality_control.scene.jobs.base.SceneGetGroupJobBase;
import com.belrinor.bluetoothmesh.adk.internal.functionality_control.scene.status.SceneRegisterStatusImpl;
import com.belrinor.bluetoothmesh.adk_low.SceneCallback;

/**
 * Private side of SceneRegisterGet: it is answered by a scene register status.
 */
public abstract class SceneRegisterGetPrivate extends SceneGetRequestPrivate {

    @Override
    public SceneGetElementJobBase provideElementJob() {
        return new SceneRegisterGetElementJob();
    }

    @Override
    public SceneGetGroupJobBase provideGroupJob() {
        return new SceneRegisterGetGroupJob();
    }

    @Override
    public SceneCallback.EVENT_TYPE getEventType() {
        return SceneCallback.EVENT_TYPE.MESH_SCENE_EVENT_REGISTER_STATUS;
    }

    /**
     * The reply bytes are read as follows: byte 0 is the status, bytes 1 and 2 are the current
     * scene, and each following pair is one stored scene. A 7-byte reply gives two stored scenes,
     * and an 8-byte reply also gives two, because its last lone byte is ignored.
     */
    @Override
    public SceneRegisterStatusImpl createStatusFromResponse(SceneClientResponse response) {
        return new SceneRegisterStatusImpl(response.getData());
    }
}
