/*
 * Base for scene request types: each names the low-level event type it expects and builds its
 * public response from a matching client response.
 */
package com.belrinor.bluetoothmesh.adk.internal.functionality_control.scene.base;

import com.belrinor.bluetoothmesh.adk.functionality_control.scene.base.SceneResponse;
import com.belrinor.bluetoothmesh.adk.internal.adapters.scene.SceneClientResponse;
import com.belrinor.bluetoothmesh.adk_low.SceneCallback;

public abstract class ScenePrivateBase {

    public abstract SceneCallback.EVENT_TYPE getEventType();

    /**
     * Compares only the event type, by identity; no other response field is checked.
     */
    public boolean matchResponse(SceneClientResponse response) {
        return response.getEventType() == getEventType();
    }

    public abstract <T extends SceneResponse> T createStatusFromResponse(SceneClientResponse response);

}
