package com.belrinor.bluetoothmesh.adk.functionality_control;

import com.belrinor.bluetoothmesh.adk.ErrorType;
import com.belrinor.bluetoothmesh.adk.data_model.element.Element;
import com.belrinor.bluetoothmesh.adk.data_model.group.Group;

/**
 * Result of a SIG model set sent to one element.
 *
 * @param <T> type of the reported value
 */
public interface SetElementStatusCallback<T> {

    /**
     * Value, and for some requests the element, is null when no reply was requested.
     */
    void success(Element element, Group group, T value);

    void error(Element element, Group group, ErrorType error);
}
