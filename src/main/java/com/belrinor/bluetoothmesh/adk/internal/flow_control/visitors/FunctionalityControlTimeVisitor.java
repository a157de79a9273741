package com.belrinor.bluetoothmesh.adk.internal.flow_control.visitors;

import com.belrinor.bluetoothmesh.adk.ErrorType;
import com.belrinor.bluetoothmesh.adk.internal.adapters.time.TimeAdapter;
import com.belrinor.bluetoothmesh.adk.internal.adapters.time.TimeClientRequest;
import com.belrinor.bluetoothmesh.adk.internal.adapters.time.TimeClientResponse;
import com.belrinor.bluetoothmesh.adk.internal.flow_control.FlowControl;
import com.belrinor.bluetoothmesh.adk.internal.flow_control.FlowControlVisitor;
import com.belrinor.bluetoothmesh.adk.internal.functionality_control.time.jobs.TimeGetElementJob;
import com.belrinor.bluetoothmesh.adk.internal.functionality_control.time.jobs.TimeGetGroupJob;
import com.belrinor.bluetoothmesh.adk.internal.functionality_control.time.jobs.TimeSetElementJob;
import com.belrinor.bluetoothmesh.adk.internal.functionality_control.time.jobs.base.TimeJobBase;

/**
 * Sends time jobs for elements and groups through the time adapter. Time jobs are not queued, so
 * every reply of a group request reaches the job through flow control.
 */
public class FunctionalityControlTimeVisitor extends FlowControlSubVisitor {

    public FunctionalityControlTimeVisitor(FlowControlVisitor visitor) {
        super(visitor);
    }

    TimeAdapter getAdapter() {
        return TimeAdapter.getInstance();
    }

    public void visit(TimeGetElementJob job) {
        getAdapter().send(new TimeClientRequest(job), reportTo(job));
    }

    public void visit(TimeSetElementJob job) {
        getAdapter().send(new TimeClientRequest(job), reportTo(job));
    }

    public void visit(TimeGetGroupJob job) {
        // A group task cancelled before it runs is dropped without sending.
        if (job.isCanceled()) {
            getVisitor().getFlowControl().jobDone(job, null, null);
            return;
        }
        getAdapter().send(new TimeClientRequest(job), reportTo(job));
    }

    /**
     * Reads the flow control before the request is sent, so replies report to the instance that
     * dispatched the job.
     */
    private TimeAdapter.TimeClientCallback reportTo(final TimeJobBase job) {
        final FlowControl flowControl = getVisitor().getFlowControl();
        return new TimeAdapter.TimeClientCallback() {
            @Override
            public void result(TimeClientRequest request, final TimeClientResponse response, final ErrorType errorType) {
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
