package com.belrinor.bluetoothmesh.adk.data_model.group;

import com.belrinor.bluetoothmesh.adk.ErrorType;

/**
 * Result of removing a group.
 */
public interface GroupRemovalCallback {

	void success(Group group);
	void error(Group group, ErrorType errorType);

}
