package com.belrinor.bluetoothmesh.adk.internal.proxy_control.jobs;

import com.belrinor.bluetoothmesh.adk.ErrorType;
import com.belrinor.bluetoothmesh.adk.internal.composite_job.CompositeCallback;
import com.belrinor.bluetoothmesh.adk.internal.composite_job.JobsContainerBase;
import com.belrinor.bluetoothmesh.adk.internal.proxy_control.ProxyGattControlCallback;

import java.util.List;

/**
 * Container for proxy filter deny jobs. Each job reports its outcome here through the callback set
 * on it.
 */
public class JobsContainerDeny extends JobsContainerBase<ProxyGattDenyPacketsSetJob, Object, ErrorType> {

    public JobsContainerDeny(CompositeCallback<ProxyGattDenyPacketsSetJob, Object, ErrorType> endOfTasks) {
        super(endOfTasks);
    }

    @Override
    public void setJobs(List<ProxyGattDenyPacketsSetJob> jobs) {
        for (final ProxyGattDenyPacketsSetJob job : jobs) {
            job.setCallback(new ProxyGattControlCallback() {
                @Override
                public void success() {
                    jobEndWithSuccess(job, null);
                }

                @Override
                public void error(ErrorType error) {
                    jobEndWithFailure(job, error);
                }
            });
        }
        super.setJobs(jobs);
    }
}
