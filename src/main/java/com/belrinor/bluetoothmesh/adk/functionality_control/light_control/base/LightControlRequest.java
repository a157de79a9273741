package com.belrinor.bluetoothmesh.adk.functionality_control.light_control.base;

import com.belrinor.bluetoothmesh.adk.data_model.model.ModelIdentifier;

import java.util.Set;

/**
 * Light control (LC) message sent from the local LC client.
 */
public interface LightControlRequest {

    /**
     * Models of a remote element that can answer this request.
     */
    Set<ModelIdentifier> getSupportedModelIdentifiers();

    /**
     * Local model the request is sent from.
     */
    ModelIdentifier getModelIdentifier();
}
