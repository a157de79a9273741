package com.belrinor.bluetoothmesh.adk.functionality_control.base.set;

import com.belrinor.bluetoothmesh.adk.functionality_control.base.GenericProperty;
import com.belrinor.bluetoothmesh.adk_low.GenericRequest;
import com.belrinor.bluetoothmesh.adk_low.GenericState;

/**
 * State of a SIG model that can be written.
 *
 * @param <T> the implementing type
 */
public interface ControlValueSetSigModel<T extends ControlValueSetSigModel<T>> extends GenericProperty {

    /**
     * @return the request to send, or null while the values it needs are unset
     */
    GenericRequest createGenericRequest();

    /**
     * Takes the state from the status message that answers the set.
     *
     * @return this object updated, or null when the state is not of this kind
     */
    T updateModel(GenericState state, GenericState targetState, Integer remainingTime);
}
