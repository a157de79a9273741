/*
 * Specializes the proxy filter job container for deny jobs, so its end-of-tasks callback is typed
 * to ProxyGattDenyPacketsSetJob.
 */
package com.belrinor.bluetoothmesh.adk.internal.proxy_control.jobs;

import com.belrinor.bluetoothmesh.adk.ErrorType;
import com.belrinor.bluetoothmesh.adk.internal.composite_job.CompositeCallback;

/**
 * Container for proxy filter deny jobs.
 */
public class JobsContainerDeny extends JobsContainerProxyFilter<ProxyGattDenyPacketsSetJob> {

    /**
     * endOfTasks goes unchanged to the shared proxy filter container.
     */
    public JobsContainerDeny(CompositeCallback<ProxyGattDenyPacketsSetJob, Object, ErrorType> endOfTasks) {
        super(endOfTasks);
    }
}
