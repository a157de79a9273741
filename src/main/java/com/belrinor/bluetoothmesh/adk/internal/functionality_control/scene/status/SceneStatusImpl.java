package com.belrinor.bluetoothmesh.adk.internal.functionality_control.scene.status;

import com.belrinor.bluetoothmesh.adk.functionality_control.scene.base.SceneResponse;
import com.belrinor.bluetoothmesh.adk.internal.util.Utils;

/**
 * Scene status, the answer to a scene get or recall: status code at offset 0, current scene at 1
 * (16-bit); while a transition runs also the target scene at 3 (16-bit) and the remaining time in
 * milliseconds at 5 (32-bit).
 */
public class SceneStatusImpl implements SceneResponse {

    private int statusCode;
    private int currentScene;
    /**
     * Null when the status carries no transition.
     */
    private Integer targetScene;
    private Integer remainingTime;

    public SceneStatusImpl(byte[] data) {
        statusCode = Utils.convertUint8ToInt(data, 0);
        currentScene = Utils.convertUint16ToInt(data, 1);
        if (data.length >= 9) {
            targetScene = Utils.convertUint16ToInt(data, 3);
            remainingTime = Utils.convertUint32ToInt(data, 5);
        }
    }

    /**
     * 0 means success; 1 scene register full; 2 scene not found.
     */
    public int getStatusCode() {
        return statusCode;
    }

    public int getCurrentScene() {
        return currentScene;
    }

    public Integer getTargetScene() {
        return targetScene;
    }

    public Integer getRemainingTime() {
        return remainingTime;
    }
}
