/*
 * Specializes the proxy filter job container for allow jobs, so its end-of-tasks callback is typed
 * to ProxyGattAllowPacketsSetJob.
 */
package com.belrinor.bluetoothmesh.adk.internal.proxy_control.jobs;

import com.belrinor.bluetoothmesh.adk.ErrorType;
import com.belrinor.bluetoothmesh.adk.internal.composite_job.CompositeCallback;

/**
 * Container for proxy filter allow jobs.
 */
public class JobsContainerAllow extends JobsContainerProxyFilter<ProxyGattAllowPacketsSetJob> {

    /**
     * endOfTasks goes unchanged to the shared proxy filter container.
     */
    public JobsContainerAllow(CompositeCallback<ProxyGattAllowPacketsSetJob, Object, ErrorType> endOfTasks) {
        super(endOfTasks);
    }
}
