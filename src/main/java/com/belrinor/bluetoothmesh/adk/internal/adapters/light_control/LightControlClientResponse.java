package com.belrinor.bluetoothmesh.adk.internal.adapters.light_control;

import com.belrinor.bluetoothmesh.adk.internal.adapters.ClientResponseBase;
import com.belrinor.bluetoothmesh.adk_low.LightControlCallback;
import com.belrinor.bluetoothmesh.adk_low.Model;

/**
 * One light control status message as the stack delivered it to LightControlAdapter.
 */
public class LightControlClientResponse extends ClientResponseBase<LightControlCallback.EVENT_TYPE> {

    private Model model;

    public Model getModel() {
        return model;
    }

    public void setModel(Model model) {
        this.model = model;
    }
}
