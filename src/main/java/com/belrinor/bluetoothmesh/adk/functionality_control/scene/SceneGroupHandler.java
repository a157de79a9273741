package com.belrinor.bluetoothmesh.adk.functionality_control.scene;

import com.belrinor.bluetoothmesh.adk.ErrorType;
import com.belrinor.bluetoothmesh.adk.data_model.element.Element;
import com.belrinor.bluetoothmesh.adk.data_model.group.Group;

/**
 * Results of a scene request sent to a group.
 *
 * @param <T> type of the reported value
 */
public interface SceneGroupHandler<T> {

    /**
     * Called once for each element of the group that replies. Element and value are null when no
     * reply was requested.
     */
    void success(Element element, Group group, T value);

    void error(Group group, ErrorType error);
}
