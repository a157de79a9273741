package com.belrinor.bluetoothmesh.adk.functionality_control;

import com.belrinor.bluetoothmesh.adk.ErrorType;
import com.belrinor.bluetoothmesh.adk.data_model.element.Element;
import com.belrinor.bluetoothmesh.adk.data_model.group.Group;

/**
 * Result of a sensor get sent to one element.
 *
 * @param <T> type of the reported value
 */
public interface GetElementSensorStatusCallback<T> {

    void success(Element element, Group group, T value);

    void error(Element element, Group group, ErrorType error);
}
