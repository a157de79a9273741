/*
 * Maps six scheduler jobs onto the matching SchedulerAdapter call: get, action get and action set,
 * each for an element or a group. Each visit builds the reporting callback before sending. An
 * ApiException thrown while sending is fed into that same callback with a null request and
 * response, so a send failure and a reply take one path into flow control. Group visits first
 * check cancellation and finish a cancelled job with jobDone and no Runnable, so its handleResult
 * is not called for that run.
 */
package com.belrinor.bluetoothmesh.adk.internal.flow_control.visitors;

import com.belrinor.bluetoothmesh.adk.ErrorType;
import com.belrinor.bluetoothmesh.adk.functionality_control.scheduler.request.get.SchedulerActionGet;
import com.belrinor.bluetoothmesh.adk.functionality_control.scheduler.request.get.SchedulerGet;
import com.belrinor.bluetoothmesh.adk.functionality_control.scheduler.request.set.SchedulerActionSet;
import com.belrinor.bluetoothmesh.adk.internal.adapters.scheduler.SchedulerAdapter;
import com.belrinor.bluetoothmesh.adk.internal.adapters.scheduler.request.SchedulerClientRequest;
import com.belrinor.bluetoothmesh.adk.internal.adapters.scheduler.response.SchedulerClientResponse;
import com.belrinor.bluetoothmesh.adk.internal.flow_control.FlowControl;
import com.belrinor.bluetoothmesh.adk.internal.flow_control.FlowControlVisitor;
import com.belrinor.bluetoothmesh.adk.internal.functionality_control.scheduler.jobs.SchedulerActionGetElementJob;
import com.belrinor.bluetoothmesh.adk.internal.functionality_control.scheduler.jobs.SchedulerActionGetGroupJob;
import com.belrinor.bluetoothmesh.adk.internal.functionality_control.scheduler.jobs.SchedulerActionSetElementJob;
import com.belrinor.bluetoothmesh.adk.internal.functionality_control.scheduler.jobs.SchedulerActionSetGroupJob;
import com.belrinor.bluetoothmesh.adk.internal.functionality_control.scheduler.jobs.SchedulerGetElementJob;
import com.belrinor.bluetoothmesh.adk.internal.functionality_control.scheduler.jobs.SchedulerGetGroupJob;
import com.belrinor.bluetoothmesh.adk.internal.functionality_control.scheduler.jobs.SchedulerJob;
import com.belrinor.bluetoothmesh.adk_low.ApiException;

/**
 * Sends scheduler jobs for elements and groups through the scheduler adapter. Scheduler jobs are
 * not queued, so every reply of a group request reaches the job through flow control.
 */
public class SchedulerVisitor extends FlowControlSubVisitor {

    public SchedulerVisitor(FlowControlVisitor visitor) {
        super(visitor);
    }

    /**
     * The adapter is looked up on every call rather than kept in a field. The method is
     * package-private and not final, so a subclass in this package can return a different adapter.
     */
    SchedulerAdapter getAdapter() {
        return SchedulerAdapter.getInstance();
    }

    public void visit(SchedulerGetElementJob job) {
        // The callback is built before the try so that the catch block can report through the same
        // object.
        SchedulerAdapter.SchedulerClientCallback callback = reportTo(job);
        try {
            getAdapter().get(new SchedulerClientRequest<SchedulerGet>(job), callback);
        } catch (ApiException e) {
            // The exception is wrapped in an ErrorType and passed with a null request and
            // response. handleResult then sees a null response together with this error, just as
            // for a failed reply.
            callback.result(null, null, new ErrorType(e));
        }
    }

    public void visit(SchedulerGetGroupJob job) {
        // A group task cancelled before it runs is dropped without sending.
        if (job.isCanceled()) {
            // The error and the Runnable are both null here. Flow control only learns that the job
            // is finished; no handler of the job is invoked.
            getVisitor().getFlowControl().jobDone(job, null, null);
            return;
        }
        SchedulerAdapter.SchedulerClientCallback callback = reportTo(job);
        try {
            getAdapter().get(new SchedulerClientRequest<SchedulerGet>(job), callback);
        } catch (ApiException e) {
            callback.result(null, null, new ErrorType(e));
        }
    }

    public void visit(SchedulerActionGetElementJob job) {
        SchedulerAdapter.SchedulerClientCallback callback = reportTo(job);
        try {
            // Element action gets differ from element gets only in the adapter method used; the
            // reporting is the same.
            getAdapter().getAction(new SchedulerClientRequest<SchedulerActionGet>(job), callback);
        } catch (ApiException e) {
            callback.result(null, null, new ErrorType(e));
        }
    }

    public void visit(SchedulerActionGetGroupJob job) {
        // A group task cancelled before it runs is dropped without sending.
        if (job.isCanceled()) {
            // Same cancellation check as the group get: the job is closed in flow control without
            // contacting the adapter.
            getVisitor().getFlowControl().jobDone(job, null, null);
            return;
        }
        SchedulerAdapter.SchedulerClientCallback callback = reportTo(job);
        try {
            getAdapter().getAction(new SchedulerClientRequest<SchedulerActionGet>(job), callback);
        } catch (ApiException e) {
            callback.result(null, null, new ErrorType(e));
        }
    }

    public void visit(SchedulerActionSetElementJob job) {
        SchedulerAdapter.SchedulerClientCallback callback = reportTo(job);
        try {
            // An action set has the same shape as the gets, so a failed send and a negative reply
            // both reach handleResult as an error.
            getAdapter().setAction(new SchedulerClientRequest<SchedulerActionSet>(job), callback);
        } catch (ApiException e) {
            callback.result(null, null, new ErrorType(e));
        }
    }

    public void visit(SchedulerActionSetGroupJob job) {
        // A group task cancelled before it runs is dropped without sending.
        if (job.isCanceled()) {
            getVisitor().getFlowControl().jobDone(job, null, null);
            return;
        }
        SchedulerAdapter.SchedulerClientCallback callback = reportTo(job);
        try {
            getAdapter().setAction(new SchedulerClientRequest<SchedulerActionSet>(job), callback);
        } catch (ApiException e) {
            callback.result(null, null, new ErrorType(e));
        }
    }

    /**
     * Reads the flow control before the request is sent, so replies report to the instance that
     * dispatched the job.
     */
    private SchedulerAdapter.SchedulerClientCallback reportTo(final SchedulerJob job) {
        final FlowControl flowControl = getVisitor().getFlowControl();
        return new SchedulerAdapter.SchedulerClientCallback() {
            @Override
            public void result(SchedulerClientRequest request, final SchedulerClientResponse response, final ErrorType errorType) {
                // The request argument is ignored. Only the response and errorType reach the job,
                // through a Runnable that flow control runs.
                flowControl.jobDone(job, errorType, new Runnable() {
                    @Override
                    public void run() {
                        job.handleResult(response, errorType);
                    }
                });
            }
        };
    }
}
