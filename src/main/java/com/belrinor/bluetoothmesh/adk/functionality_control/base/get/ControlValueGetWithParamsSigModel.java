package com.belrinor.bluetoothmesh.adk.functionality_control.base.get;

import com.belrinor.bluetoothmesh.adk.functionality_control.base.GenericProperty;
import com.belrinor.bluetoothmesh.adk_low.GenericState;

/**
 * State of a SIG model whose get message carries parameters. It is not a ControlValueGetSigModel,
 * so ControlElement and ControlGroup pick the with-params overloads for it.
 */
public interface ControlValueGetWithParamsSigModel extends GenericProperty {

    /**
     * Parameters of the get message, sent as the data of the requested state.
     */
    byte[] getParameters();

    /**
     * Takes the state from a status message.
     *
     * @return this object updated, or null when the state is not of this kind
     */
    ControlValueGetWithParamsSigModel updateModel(GenericState state, GenericState targetState, Integer remainingTime);
}
