package com.belrinor.bluetoothmesh.adk.internal.functionality_binder.jobs;

import com.belrinor.bluetoothmesh.adk.internal.database.DatabaseException;
import com.belrinor.bluetoothmesh.adk.internal.flow_control.FlowControlVisitor;

/**
 * Unbinds the group's app key from the model; once the node confirms, the group leaves the model's
 * bound groups.
 */
public class FunctionalityBinderSetUnbindJob extends FunctionalityBinderSetJob {

    @Override
    void updateLocalStructure() throws DatabaseException {
        getModel().removeGroup(getGroup());
    }

    @Override
    public void accept(FlowControlVisitor visitor) {
        visitor.getFunctionalityBinderVisitor().visit(this);
    }

    @Override
    public FunctionalityBinderSetUnbindJob cloneVisitable() {
        return copyTo(new FunctionalityBinderSetUnbindJob());
    }
}
