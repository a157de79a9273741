package com.belrinor.bluetoothmesh.adk.functionality_control.scene;

/**
 * Handler of scene status messages an element publishes on its own.
 */
public interface SceneElementPublicationHandler {
}
