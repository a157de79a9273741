package com.belrinor.bluetoothmesh.adk.functionality_control;

import com.belrinor.bluetoothmesh.adk.ErrorType;
import com.belrinor.bluetoothmesh.adk.data_model.element.Element;
import com.belrinor.bluetoothmesh.adk.data_model.group.Group;

/**
 * Result of a SIG model get sent to one element.
 *
 * @param <T> type of the reported value
 */
public interface GetElementStatusCallback<T> {

    void success(Element element, Group group, T value);

    void error(Element element, Group group, ErrorType error);
}
