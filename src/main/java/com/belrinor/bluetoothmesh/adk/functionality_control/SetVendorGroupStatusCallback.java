package com.belrinor.bluetoothmesh.adk.functionality_control;

import com.belrinor.bluetoothmesh.adk.ErrorType;
import com.belrinor.bluetoothmesh.adk.data_model.group.Group;

/**
 * Result of a vendor model message sent to a group. Success only means the stack sent it.
 */
public interface SetVendorGroupStatusCallback {

    void success(Group group);

    void error(Group group, ErrorType error);
}
