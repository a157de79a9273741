/*
 * Collects factory reset jobs so that their results feed JobsContainerBase. setJobs gives each job
 * a FactoryResetCallback that turns a success into jobEndWithSuccess with the node, and an error
 * into jobEndWithFailure with the ErrorType. It then hands the list to the base class. The
 * constructor only passes the CompositeCallback on.
 */
package com.belrinor.bluetoothmesh.adk.internal.composite_job.configuration_control;

import com.belrinor.bluetoothmesh.adk.ErrorType;
import com.belrinor.bluetoothmesh.adk.configuration_control.FactoryResetCallback;
import com.belrinor.bluetoothmesh.adk.data_model.node.Node;
import com.belrinor.bluetoothmesh.adk.internal.composite_job.CompositeCallback;
import com.belrinor.bluetoothmesh.adk.internal.composite_job.JobsContainerBase;
import com.belrinor.bluetoothmesh.adk.internal.configuration_control.jobs.ConfigureNodeFactoryResetJob;

import java.util.List;

/**
 * Container for factory reset jobs. Every job gets a callback that reports its outcome here, so
 * the jobs need no callback of their own.
 */
public class JobsContainerFactoryReset extends JobsContainerBase<ConfigureNodeFactoryResetJob, Object, ErrorType> {

    public JobsContainerFactoryReset(CompositeCallback<ConfigureNodeFactoryResetJob, Object, ErrorType> endOfTasks) {
        super(endOfTasks);
    }

    @Override
    public void setJobs(List<ConfigureNodeFactoryResetJob> jobs) {
        // Callbacks are set before super.setJobs, so no job reaches the base class without a
        // callback that reports to this container.
        for (final ConfigureNodeFactoryResetJob job : jobs) {
            job.setCallback(new FactoryResetCallback() {
                @Override
                public void success(Node node) {
                    jobEndWithSuccess(job, node);
                }

                @Override
                public void error(Node node, ErrorType error) {
                    // Only the error is passed on; the node given to error() is dropped.
                    jobEndWithFailure(job, error);
                }
            });
        }
        super.setJobs(jobs);
    }
}
