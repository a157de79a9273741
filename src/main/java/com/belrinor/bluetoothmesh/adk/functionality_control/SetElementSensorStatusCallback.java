package com.belrinor.bluetoothmesh.adk.functionality_control;

import com.belrinor.bluetoothmesh.adk.ErrorType;
import com.belrinor.bluetoothmesh.adk.data_model.element.Element;
import com.belrinor.bluetoothmesh.adk.data_model.group.Group;

/**
 * Result of a sensor setup set sent to one element.
 */
public interface SetElementSensorStatusCallback {

    void success(Element element, Group group);

    void error(Element element, Group group, ErrorType error);
}
