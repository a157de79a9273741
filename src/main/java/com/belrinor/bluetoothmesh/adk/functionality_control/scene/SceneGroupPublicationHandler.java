package com.belrinor.bluetoothmesh.adk.functionality_control.scene;

/**
 * Handler of scene status messages the elements of a group publish on their own.
 */
public interface SceneGroupPublicationHandler {
}
