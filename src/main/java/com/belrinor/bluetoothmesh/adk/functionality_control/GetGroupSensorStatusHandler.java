package com.belrinor.bluetoothmesh.adk.functionality_control;

import com.belrinor.bluetoothmesh.adk.ErrorType;
import com.belrinor.bluetoothmesh.adk.data_model.element.Element;
import com.belrinor.bluetoothmesh.adk.data_model.group.Group;

/**
 * Results of a sensor get sent to a group.
 *
 * @param <T> type of the reported value
 */
public interface GetGroupSensorStatusHandler<T> {

    /**
     * Called once for each element of the group that replies.
     */
    void success(Element element, Group group, T value);

    void error(Group group, ErrorType error);
}
