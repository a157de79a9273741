package com.belrinor.bluetoothmesh.adk.internal.functionality_control.scene.status;

import com.belrinor.bluetoothmesh.adk.functionality_control.scene.base.SceneResponse;
import com.belrinor.bluetoothmesh.adk.internal.util.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * Scene register status, the answer to a register get, a store and a delete: status code at
 * offset 0, current scene at 1 (16-bit), then every stored scene number (16-bit each) to the end.
 */
public class SceneRegisterStatusImpl implements SceneResponse {

    private int statusCode;
    private int currentScene;
    private List<Integer> scenes = new ArrayList<>();

    public SceneRegisterStatusImpl(byte[] data) {
        statusCode = Utils.convertUint8ToInt(data, 0);
        currentScene = Utils.convertUint16ToInt(data, 1);
        for (int offset = 3; offset + 1 < data.length; offset += 2) {
            scenes.add(Utils.convertUint16ToInt(data, offset));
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

    public List<Integer> getScenes() {
        return scenes;
    }
}
