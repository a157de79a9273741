package com.belrinor.bluetoothmesh.adk.data_model.scene;

/**
 * Scene of a network.
 */
public interface Scene {

	/**
	 * Returns the scene number
	 * @return number of this scene
	 */
	Integer getNumber();
}
