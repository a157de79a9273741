package com.belrinor.bluetoothmesh.adk.internal.proxy_control.jobs;

import com.belrinor.bluetoothmesh.adk.ErrorType;
import com.belrinor.bluetoothmesh.adk.internal.composite_job.CompositeCallback;
import com.belrinor.bluetoothmesh.adk.internal.composite_job.JobsContainerBase;
import com.belrinor.bluetoothmesh.adk.internal.proxy_control.ProxyGattControlCallback;

import java.util.List;

/**
 * Container for proxy filter allow jobs. Each job reports its outcome here through the callback set
 * on it.
 */
public class JobsContainerAllow extends JobsContainerBase<ProxyGattAllowPacketsSetJob, Object, ErrorType> {

    public JobsContainerAllow(CompositeCallback<ProxyGattAllowPacketsSetJob, Object, ErrorType> endOfTasks) {
        super(endOfTasks);
    }

    @Override
    public void setJobs(List<ProxyGattAllowPacketsSetJob> jobs) {
        for (final ProxyGattAllowPacketsSetJob job : jobs) {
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
