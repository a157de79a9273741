package com.belrinor.bluetoothmesh.adk.internal.functionality_binder.jobs;

import com.belrinor.bluetoothmesh.adk.internal.database.DatabaseException;
import com.belrinor.bluetoothmesh.adk.internal.flow_control.FlowControlVisitor;

/**
 * Binds the group's app key on the model; once the node confirms, the group joins the model's
 * bound groups.
 */
public class FunctionalityBinderSetBindJob extends FunctionalityBinderSetJob {

    @Override
    void updateLocalStructure() throws DatabaseException {
        getModel().addGroup(getGroup());
    }

    @Override
    public void accept(FlowControlVisitor visitor) {
        visitor.getFunctionalityBinderVisitor().visit(this);
    }

    @Override
    public FunctionalityBinderSetBindJob cloneVisitable() {
        return copyTo(new FunctionalityBinderSetBindJob());
    }
}
