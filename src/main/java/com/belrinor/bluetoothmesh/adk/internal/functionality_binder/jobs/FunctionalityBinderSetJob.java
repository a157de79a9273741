package com.belrinor.bluetoothmesh.adk.internal.functionality_binder.jobs;

import com.belrinor.bluetoothmesh.adk.ErrorType;
import com.belrinor.bluetoothmesh.adk.data_model.model.Model;
import com.belrinor.bluetoothmesh.adk.functionality_binder.FunctionalityBinderCallback;
import com.belrinor.bluetoothmesh.adk.internal.base.JobBase;
import com.belrinor.bluetoothmesh.adk.internal.data_model.group.GroupImpl;
import com.belrinor.bluetoothmesh.adk.internal.data_model.model.ModelImpl;
import com.belrinor.bluetoothmesh.adk.internal.database.DatabaseException;
import com.belrinor.bluetoothmesh.adk.internal.functionality_binder.adapter.request.FunctionalityBinderGenericRequestSet;
import com.belrinor.bluetoothmesh.adk.internal.functionality_binder.adapter.response.FunctionalityBinderGenericResponseSet;

import java.util.Collections;

/**
 * Binds or unbinds the app key of one group on one model. Subclasses decide how a confirmed change
 * is mirrored into the model's group set.
 */
public abstract class FunctionalityBinderSetJob extends JobBase {

    private ModelImpl model;
    private GroupImpl group;
    private FunctionalityBinderCallback callback;

    public ModelImpl getModel() {
        return model;
    }

    public void setModelImpl(ModelImpl model) {
        this.model = model;
    }

    public GroupImpl getGroup() {
        return group;
    }

    public void setGroupImpl(GroupImpl group) {
        this.group = group;
    }

    public void setCallback(FunctionalityBinderCallback callback) {
        this.callback = callback;
    }

    /**
     * Applies the confirmed change to the local structure and saves it.
     */
    abstract void updateLocalStructure() throws DatabaseException;

    /**
     * The callback gets a one-element list with this job's model. A failed save after a confirmed
     * change is reported as CANNOT_SAVE_TO_DATABASE.
     */
    public void handle(FunctionalityBinderGenericRequestSet request, FunctionalityBinderGenericResponseSet response, ErrorType error) {
        if (error == null) {
            try {
                updateLocalStructure();
            } catch (DatabaseException e) {
                error = new ErrorType(ErrorType.TYPE.CANNOT_SAVE_TO_DATABASE);
            }
        }
        if (error == null) {
            callback.succeed(Collections.<Model>singletonList(model), group);
        } else {
            callback.error(Collections.<Model>singletonList(model), group, error);
        }
    }

    @Override
    public void timeout() {
        handle(null, null, new ErrorType(ErrorType.TYPE.TIMEOUT));
    }

    /**
     * Copies model, group and callback into the given job.
     */
    <T extends FunctionalityBinderSetJob> T copyTo(T job) {
        job.setModelImpl(model);
        job.setGroupImpl(group);
        job.setCallback(callback);
        return job;
    }
}
