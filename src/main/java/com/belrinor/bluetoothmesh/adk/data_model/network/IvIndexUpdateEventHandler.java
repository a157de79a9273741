package com.belrinor.bluetoothmesh.adk.data_model.network;

import com.belrinor.bluetoothmesh.adk.ErrorType;

/**
 * Receives the results of an IV Index update request.
 */
public interface IvIndexUpdateEventHandler {

	/**
	 * Called on each IV Update event of the stack.
	 * @param ivIndex current IV Index
	 * @param state state of the update process, null for an unknown value
	 */
	void success(int ivIndex, Network.IvIndexUpdateState state);

	/**
	 * Called when the update request could not be sent.
	 */
	void error(ErrorType errorType);
}
