package com.belrinor.bluetoothmesh.adk.functionality_control;

import com.belrinor.bluetoothmesh.adk.ErrorType;
import com.belrinor.bluetoothmesh.adk.data_model.element.Element;
import com.belrinor.bluetoothmesh.adk.data_model.group.Group;

/**
 * Result of a vendor model message sent to one element. Success only means the stack sent it.
 */
public interface SetVendorElementStatusCallback {

    void success(Element element, Group group);

    void error(Element element, Group group, ErrorType error);
}
