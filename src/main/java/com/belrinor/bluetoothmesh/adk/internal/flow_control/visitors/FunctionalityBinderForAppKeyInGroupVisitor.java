/*
 * Turns bind and unbind jobs into binding and unbinding requests on its adapter, both built from
 * the job by buildWithModel. Each visit gets its callback from reportTo. That callback's single
 * result method carries request, response and error together, reports the job to flow control, and
 * gives flow control a Runnable that calls handle with all three.
 */
package com.belrinor.bluetoothmesh.adk.internal.flow_control.visitors;

import com.belrinor.bluetoothmesh.adk.ErrorType;
import com.belrinor.bluetoothmesh.adk.internal.flow_control.FlowControl;
import com.belrinor.bluetoothmesh.adk.internal.flow_control.FlowControlVisitor;
import com.belrinor.bluetoothmesh.adk.internal.functionality_binder.adapter.FunctionalityBinderAdapter;
import com.belrinor.bluetoothmesh.adk.internal.functionality_binder.adapter.request.FunctionalityBinderGenericRequestSet;
import com.belrinor.bluetoothmesh.adk.internal.functionality_binder.adapter.response.FunctionalityBinderGenericResponseSet;
import com.belrinor.bluetoothmesh.adk.internal.functionality_binder.jobs.FunctionalityBinderSetBindJob;
import com.belrinor.bluetoothmesh.adk.internal.functionality_binder.jobs.FunctionalityBinderSetJob;
import com.belrinor.bluetoothmesh.adk.internal.functionality_binder.jobs.FunctionalityBinderSetUnbindJob;

/**
 * Binds models with the app key that belongs to the job's group, as each group carries its own
 * app key.
 */
public class FunctionalityBinderForAppKeyInGroupVisitor extends FunctionalityBinderVisitor {

    /**
     * Each visitor instance creates its own adapter, and bind and unbind both use it.
     */
    private FunctionalityBinderAdapter adapter = new FunctionalityBinderAdapter();

    public FunctionalityBinderForAppKeyInGroupVisitor(FlowControlVisitor visitor) {
        super(visitor);
    }

    @Override
    public void visit(FunctionalityBinderSetBindJob job) {
        // The callback is made by reportTo before setModelBinding runs, so the flow control it
        // reports to is fixed at send time.
        adapter.setModelBinding(FunctionalityBinderGenericRequestSet.buildWithModel(job), reportTo(job));
    }

    @Override
    public void visit(FunctionalityBinderSetUnbindJob job) {
        adapter.setModelUnbinding(FunctionalityBinderGenericRequestSet.buildWithModel(job), reportTo(job));
    }

    /**
     * Reads the flow control before the request is sent, so the answer is reported to the instance
     * that dispatched the job.
     */
    private FunctionalityBinderAdapter.SetModelApplicationKeyBindingsCallback reportTo(final FunctionalityBinderSetJob job) {
        final FlowControl flowControl = getVisitor().getFlowControl();
        return new FunctionalityBinderAdapter.SetModelApplicationKeyBindingsCallback() {
            @Override
            public void result(final FunctionalityBinderGenericRequestSet request, final FunctionalityBinderGenericResponseSet response, final ErrorType error) {
                // The error from the adapter goes unchanged both to jobDone and, inside the
                // Runnable, to job.handle, so both see the same value, null included.
                flowControl.jobDone(job, error, new Runnable() {
                    @Override
                    public void run() {
                        job.handle(request, response, error);
                    }
                });
            }
        };
    }
}
