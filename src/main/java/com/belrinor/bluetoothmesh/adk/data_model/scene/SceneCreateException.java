/*
 * Checked exception; the constructor passes its cause to Exception unchanged.
 */
package com.belrinor.bluetoothmesh.adk.data_model.scene;

public class SceneCreateException extends Exception {
    public SceneCreateException(Throwable e) {
        super(e);
    }
}
