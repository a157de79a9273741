/*
 * Holds a batch of proxy filter jobs and routes each job's outcome into the base container's
 * bookkeeping. setJobs puts a callback on every job before handing the list to the base class, so
 * a job's success or error is recorded against that same job.
 */
package com.belrinor.bluetoothmesh.adk.internal.proxy_control.jobs;

import com.belrinor.bluetoothmesh.adk.ErrorType;
import com.belrinor.bluetoothmesh.adk.internal.composite_job.CompositeCallback;
import com.belrinor.bluetoothmesh.adk.internal.composite_job.JobsContainerBase;
import com.belrinor.bluetoothmesh.adk.internal.proxy_control.ProxyGattControlCallback;

import java.util.List;

/**
 * Container for proxy filter jobs. Each job reports its outcome here through the callback set on
 * it.
 */
public class JobsContainerProxyFilter<J extends ProxyGattPacketsSetJobBase> extends JobsContainerBase<J, Object, ErrorType> {

    public JobsContainerProxyFilter(CompositeCallback<J, Object, ErrorType> endOfTasks) {
        super(endOfTasks);
    }

    @Override
    public void setJobs(List<J> jobs) {
        // Each job gets its own callback instance that captures it, so an outcome can't be
        // credited to another job of the batch.
        for (final J job : jobs) {
            job.setCallback(new ProxyGattControlCallback() {
                @Override
                public void success() {
                    // Success carries no result value, so null fills the Object result slot.
                    jobEndWithSuccess(job, null);
                }

                @Override
                public void error(ErrorType error) {
                    // The ErrorType from the job becomes the failure value of this job.
                    jobEndWithFailure(job, error);
                }
            });
        }
        super.setJobs(jobs);
    }
}
