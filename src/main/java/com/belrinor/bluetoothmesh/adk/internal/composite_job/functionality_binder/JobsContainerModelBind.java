/*
 * Collects model bind jobs so that their results feed JobsContainerBase. setJobs gives each job a
 * FunctionalityBinderCallback that turns succeed into jobEndWithSuccess with the group, and error
 * into jobEndWithFailure with the ErrorType. It then passes the list to the base class. The
 * constructor only forwards the CompositeCallback.
 */
package com.belrinor.bluetoothmesh.adk.internal.composite_job.functionality_binder;

import com.belrinor.bluetoothmesh.adk.ErrorType;
import com.belrinor.bluetoothmesh.adk.data_model.group.Group;
import com.belrinor.bluetoothmesh.adk.data_model.model.Model;
import com.belrinor.bluetoothmesh.adk.functionality_binder.FunctionalityBinderCallback;
import com.belrinor.bluetoothmesh.adk.internal.composite_job.CompositeCallback;
import com.belrinor.bluetoothmesh.adk.internal.composite_job.JobsContainerBase;
import com.belrinor.bluetoothmesh.adk.internal.functionality_binder.jobs.FunctionalityBinderSetBindJob;

import java.util.List;

/**
 * Container for model bind jobs. Each job reports its outcome here through the callback set on it.
 */
public class JobsContainerModelBind extends JobsContainerBase<FunctionalityBinderSetBindJob, Object, ErrorType> {

    public JobsContainerModelBind(CompositeCallback<FunctionalityBinderSetBindJob, Object, ErrorType> endOfTasks) {
        super(endOfTasks);
    }

    @Override
    public void setJobs(List<FunctionalityBinderSetBindJob> jobs) {
        // Every callback is in place before super.setJobs receives the list.
        for (final FunctionalityBinderSetBindJob job : jobs) {
            job.setCallback(new FunctionalityBinderCallback() {
                @Override
                public void succeed(List<Model> models, Group group) {
                    // The group is the success result; the models list is not passed on.
                    jobEndWithSuccess(job, group);
                }

                @Override
                public void error(List<Model> models, Group group, ErrorType error) {
                    // On failure only the ErrorType is passed on; the models and the group are
                    // dropped.
                    jobEndWithFailure(job, error);
                }
            });
        }
        super.setJobs(jobs);
    }
}
