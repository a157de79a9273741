package com.belrinor.bluetoothmesh.adk.functionality_control.scene.base;

import com.belrinor.bluetoothmesh.adk.data_model.model.ModelIdentifier;
import com.belrinor.bluetoothmesh.adk.functionality_control.scene.SceneMessageFlags;

import java.util.Set;

/**
 * Scene request that changes the scene register or the current scene.
 */
public interface SceneControlRequest {

    /**
     * Models of a remote element that can answer this request.
     */
    Set<ModelIdentifier> getSupportedModelIdentifiers();

    /**
     * Local model the request is sent from.
     */
    ModelIdentifier getModelIdentifier();

    SceneMessageFlags getFlags();

    void setFlags(SceneMessageFlags flags);
}
