/*
 * Checked exception whose only content is the wrapped underlying throwable.
 */
package com.belrinor.bluetoothmesh.adk.data_model.scene;

public class SceneRemoveException extends Exception {
    public SceneRemoveException(Throwable e) {
        super(e);
    }
}
