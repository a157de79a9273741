package com.belrinor.bluetoothmesh.adk.internal.functionality_binder.jobs;

import com.belrinor.bluetoothmesh.adk.internal.data_model.model.SigModelImpl;
import com.belrinor.bluetoothmesh.adk.internal.data_model.model.VendorModelImpl;
import com.belrinor.bluetoothmesh.adk.internal.database.DatabaseException;
import com.belrinor.bluetoothmesh.adk.internal.flow_control.FlowControlVisitor;

/**
 * Binds the group's app key on the model; once the node confirms, the model and the group are
 * linked on both sides (the database keeps the link on the group's side).
 */
public class FunctionalityBinderSetBindJob extends FunctionalityBinderSetJob {

    @Override
    void updateLocalStructure() throws DatabaseException {
        if (getModel().isSIGModel()) {
            getGroup().getSigModelsImpl().add((SigModelImpl) getModel());
        } else {
            getGroup().getVendorModelsImpl().add((VendorModelImpl) getModel());
        }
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
