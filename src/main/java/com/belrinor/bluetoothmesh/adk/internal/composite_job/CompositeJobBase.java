/*
 * Holds the state that a composite job's start and end markers share: the completion callback and
 * the jobs container, which each subclass's cloneVisitable carries over to the copy. The markers
 * inherit queuing and timeout from JobBase, and their timeout handler does nothing.
 */
package com.belrinor.bluetoothmesh.adk.internal.composite_job;

import com.belrinor.bluetoothmesh.adk.internal.base.JobBase;

public abstract class CompositeJobBase extends JobBase {

    private CompositeCallback callback;
    private JobsContainerBase jobsContainer;

    public CompositeCallback getCallback() {
        return callback;
    }

    public void setCallback(CompositeCallback callback) {
        this.callback = callback;
    }

    public JobsContainerBase getJobsContainer() {
        return jobsContainer;
    }

    public void setJobsContainer(JobsContainerBase jobsContainer) {
        this.jobsContainer = jobsContainer;
    }

    @Override
    public void timeout() {

    }
}
