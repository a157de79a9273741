package com.belrinor.bluetoothmesh.adk.functionality_control.base.get;

import com.belrinor.bluetoothmesh.adk.functionality_control.base.GenericProperty;
import com.belrinor.bluetoothmesh.adk_low.GenericState;

/**
 * State of a SIG model that can be read.
 *
 * @param <T> the implementing type
 */
public interface ControlValueGetSigModel<T extends ControlValueGetSigModel<T>> extends GenericProperty {

    /**
     * Takes the state from a status message.
     *
     * @param state present state
     * @param targetState target state, or null
     * @param remainingTime remaining transition time in milliseconds
     * @return this object updated, or null when the state is not of this kind
     */
    T updateModel(GenericState state, GenericState targetState, Integer remainingTime);
}
