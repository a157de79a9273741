package com.belrinor.bluetoothmesh.adk.data_model.subnet;

import com.belrinor.bluetoothmesh.adk.ErrorType;
import com.belrinor.bluetoothmesh.adk.internal.data_model.subnet.SubnetRemovalErrorResult;

/**
 * Result of removing a subnet together with its nodes.
 */
public interface SubnetRemovalCallback {

	void success(Subnet subnet);

	/**
	 * @param result nodes that were reset and nodes that failed, each with its error
	 */
	void error(Subnet subnet, SubnetRemovalErrorResult result, ErrorType errorType);
}
