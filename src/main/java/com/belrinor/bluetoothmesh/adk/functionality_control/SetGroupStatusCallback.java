package com.belrinor.bluetoothmesh.adk.functionality_control;

import com.belrinor.bluetoothmesh.adk.ErrorType;
import com.belrinor.bluetoothmesh.adk.data_model.group.Group;

/**
 * Result of a SIG model set sent to a group, without naming the replying element.
 *
 * @param <T> type of the reported value
 */
public interface SetGroupStatusCallback<T> {

    /**
     * The value is null when no reply was requested.
     */
    void success(Group group, T value);

    void error(Group group, ErrorType error);
}
