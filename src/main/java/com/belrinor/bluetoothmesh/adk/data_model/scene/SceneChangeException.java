/*
 * Checked exception carrying the supplied throwable as its sole cause.
 */
package com.belrinor.bluetoothmesh.adk.data_model.scene;

public class SceneChangeException extends Exception {
    public SceneChangeException(Throwable e) {
        super(e);
    }
}
