package com.belrinor.bluetoothmesh.adk.internal.adapters.scene;

import com.belrinor.bluetoothmesh.adk.internal.adapters.ClientResponseBase;
import com.belrinor.bluetoothmesh.adk_low.Model;
import com.belrinor.bluetoothmesh.adk_low.SceneCallback;

/**
 * One scene status message as the stack delivered it to SceneAdapter.
 */
public class SceneClientResponse extends ClientResponseBase<SceneCallback.EVENT_TYPE> {

    private Model model;

    public Model getModel() {
        return model;
    }

    public void setModel(Model model) {
        this.model = model;
    }
}
