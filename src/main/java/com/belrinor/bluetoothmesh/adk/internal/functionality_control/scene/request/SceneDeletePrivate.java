/*
 * Ties a scene delete to the element and group delete jobs that send it, to the register status
 * event type, and to the decoder for its reply. SceneJobBase.createStatus casts a job's request to
 * ScenePrivateBase and calls createStatusFromResponse. So when a delete job's request is this
 * object, an acknowledged reply becomes a SceneRegisterStatusImpl.
 */
package com.belrinor.bluetoothmesh.adk.internal.functionality_control.scene.request;

import com.belrinor.bluetoothmesh.adk.data_model.model.ModelIdentifier;
import com.belrinor.bluetoothmesh.adk.functionality_control.scene.SceneMessageFlags;
import com.belrinor.bluetoothmesh.adk.internal.adapters.scene.SceneClientResponse;
import com.belrinor.bluetoothmesh.adk.internal.functionality_control.scene.base.SceneControlRequestPrivate;
import com.belrinor.bluetoothmesh.adk.internal.functionality_control.scene.jobs.SceneDeleteElementJob;
import com.belrinor.bluetoothmesh.adk.internal.functionality_control.scene.jobs.SceneDeleteGroupJob;
import com.belrinor.bluetoothmesh.adk.internal.functionality_control.scene.jobs.base.SceneControlElementJobBase;
import com.belrinor.bluetoothmesh.adk.internal.functionality_control.scene.jobs.base.SceneControlGroupJobBase;
import com.belrinor.bluetoothmesh.adk.internal.functionality_control.scene.status.SceneRegisterStatusImpl;
import com.belrinor.bluetoothmesh.adk_low.SceneCallback;

import java.util.Set;

/**
 * Private side of SceneDelete: it is answered by a scene register status.
 */
public abstract class SceneDeletePrivate extends SceneControlRequestPrivate {

    /**
     * Abstract, with the flag accessors below, so the concrete delete request supplies identifiers
     * and SceneMessageFlags.
     */
    public abstract Set<ModelIdentifier> getSupportedModelIdentifiers();

    public abstract ModelIdentifier getModelIdentifier();

    public abstract SceneMessageFlags getFlags();

    public abstract void setFlags(SceneMessageFlags flags);

    /**
     * The returns are typed to the control job bases, matching SceneControlRequestPrivate, and
     * each call builds a fresh delete job.
     */
    @Override
    public SceneControlElementJobBase provideElementJob() {
        return new SceneDeleteElementJob();
    }

    @Override
    public SceneControlGroupJobBase provideGroupJob() {
        return new SceneDeleteGroupJob();
    }

    /**
     * Delete reports a register status, unlike recall and get, which report a scene status.
     */
    @Override
    public SceneCallback.EVENT_TYPE getEventType() {
        return SceneCallback.EVENT_TYPE.MESH_SCENE_EVENT_REGISTER_STATUS;
    }

    /**
     * Runs only for acknowledged replies without an error. Unacknowledged jobs succeed with a null
     * status before any decoding.
     */
    @Override
    public SceneRegisterStatusImpl createStatusFromResponse(SceneClientResponse response) {
        return new SceneRegisterStatusImpl(response.getData());
    }
}
