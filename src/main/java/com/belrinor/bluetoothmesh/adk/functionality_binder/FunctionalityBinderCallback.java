package com.belrinor.bluetoothmesh.adk.functionality_binder;

import com.belrinor.bluetoothmesh.adk.ErrorType;
import com.belrinor.bluetoothmesh.adk.data_model.group.Group;
import com.belrinor.bluetoothmesh.adk.data_model.model.Model;

import java.util.List;

/**
 * Result of binding models to a group or unbinding them.
 */
public interface FunctionalityBinderCallback {

    void succeed(List<Model> models, Group group);
    void error(List<Model> models, Group group, ErrorType errorType);

}
