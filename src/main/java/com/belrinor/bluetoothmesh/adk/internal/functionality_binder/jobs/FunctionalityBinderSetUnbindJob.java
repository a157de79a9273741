package com.belrinor.bluetoothmesh.adk.internal.functionality_binder.jobs;

import com.belrinor.bluetoothmesh.adk.internal.database.DatabaseException;
import com.belrinor.bluetoothmesh.adk.internal.flow_control.FlowControlVisitor;

/**
 * Unbinds the group's app key from the model; once the node confirms, the model and the group are
 * unlinked on both sides.
 */
public class FunctionalityBinderSetUnbindJob extends FunctionalityBinderSetJob {

    @Override
    void updateLocalStructure() throws DatabaseException {
        getGroup().getSigModelsImpl().remove(getModel());
        getGroup().getVendorModelsImpl().remove(getModel());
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
