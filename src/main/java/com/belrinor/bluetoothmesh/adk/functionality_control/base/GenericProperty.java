package com.belrinor.bluetoothmesh.adk.functionality_control.base;

import com.belrinor.bluetoothmesh.adk.data_model.model.ModelIdentifier;
import com.belrinor.bluetoothmesh.adk_low.GenericStateType;

import java.util.Set;

/**
 * Describes which models a request is sent from and to, and which state it carries.
 */
public interface GenericProperty {

    /**
     * Models of a remote element that can answer this request.
     */
    Set<ModelIdentifier> getSupportedModelIdentifiers();

    /**
     * Local model the request is sent from.
     */
    ModelIdentifier getModelIdentifier();

    GenericStateType getGenericStateType();
}
