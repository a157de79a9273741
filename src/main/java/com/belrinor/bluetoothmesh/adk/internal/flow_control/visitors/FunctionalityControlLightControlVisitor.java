package com.belrinor.bluetoothmesh.adk.internal.flow_control.visitors;

import com.belrinor.bluetoothmesh.adk.ErrorType;
import com.belrinor.bluetoothmesh.adk.functionality_control.light_control.get.LightControlLightOnOffGet;
import com.belrinor.bluetoothmesh.adk.functionality_control.light_control.set.LightControlLightOnOffSet;
import com.belrinor.bluetoothmesh.adk.functionality_control.light_control.get.LightControlModeGet;
import com.belrinor.bluetoothmesh.adk.functionality_control.light_control.set.LightControlModeSet;
import com.belrinor.bluetoothmesh.adk.functionality_control.light_control.get.LightControlOccupancyModeGet;
import com.belrinor.bluetoothmesh.adk.functionality_control.light_control.set.LightControlOccupancyModeSet;
import com.belrinor.bluetoothmesh.adk.functionality_control.light_control.get.LightControlPropertyGet;
import com.belrinor.bluetoothmesh.adk.functionality_control.light_control.set.LightControlPropertySet;
import com.belrinor.bluetoothmesh.adk.internal.adapters.light_control.LightControlAdapter;
import com.belrinor.bluetoothmesh.adk.internal.adapters.light_control.LightControlClientRequest;
import com.belrinor.bluetoothmesh.adk.internal.adapters.light_control.LightControlClientResponse;
import com.belrinor.bluetoothmesh.adk.internal.flow_control.FlowControl;
import com.belrinor.bluetoothmesh.adk.internal.flow_control.FlowControlVisitor;
import com.belrinor.bluetoothmesh.adk.internal.functionality_control.light_control.jobs.LightControlElementGetModeJob;
import com.belrinor.bluetoothmesh.adk.internal.functionality_control.light_control.jobs.LightControlElementGetOccupancyModeJob;
import com.belrinor.bluetoothmesh.adk.internal.functionality_control.light_control.jobs.LightControlElementGetOnOffJob;
import com.belrinor.bluetoothmesh.adk.internal.functionality_control.light_control.jobs.LightControlElementGetPropertyJob;
import com.belrinor.bluetoothmesh.adk.internal.functionality_control.light_control.jobs.LightControlElementSetLightOnOffJob;
import com.belrinor.bluetoothmesh.adk.internal.functionality_control.light_control.jobs.LightControlElementSetModeJob;
import com.belrinor.bluetoothmesh.adk.internal.functionality_control.light_control.jobs.LightControlElementSetOccupancyModeJob;
import com.belrinor.bluetoothmesh.adk.internal.functionality_control.light_control.jobs.LightControlElementSetPropertyJob;
import com.belrinor.bluetoothmesh.adk.internal.functionality_control.light_control.jobs.LightControlGroupGetLightOnOffJob;
import com.belrinor.bluetoothmesh.adk.internal.functionality_control.light_control.jobs.LightControlGroupGetModeJob;
import com.belrinor.bluetoothmesh.adk.internal.functionality_control.light_control.jobs.LightControlGroupGetOccupancyModeJob;
import com.belrinor.bluetoothmesh.adk.internal.functionality_control.light_control.jobs.LightControlGroupGetPropertyJob;
import com.belrinor.bluetoothmesh.adk.internal.functionality_control.light_control.jobs.LightControlGroupSetLightOnOffJob;
import com.belrinor.bluetoothmesh.adk.internal.functionality_control.light_control.jobs.LightControlGroupSetModeJob;
import com.belrinor.bluetoothmesh.adk.internal.functionality_control.light_control.jobs.LightControlGroupSetOccupancyModeJob;
import com.belrinor.bluetoothmesh.adk.internal.functionality_control.light_control.jobs.LightControlGroupSetPropertyJob;
import com.belrinor.bluetoothmesh.adk.internal.functionality_control.light_control.jobs.base.LightControlJobBase;
import com.belrinor.bluetoothmesh.adk_low.ApiException;

/**
 * Sends light control jobs for elements and groups through the light control adapter. These jobs
 * are not queued, so every reply of a group request reaches the job through flow control.
 */
public class FunctionalityControlLightControlVisitor extends FlowControlSubVisitor {

    public FunctionalityControlLightControlVisitor(FlowControlVisitor visitor) {
        super(visitor);
    }

    LightControlAdapter getAdapter() {
        return LightControlAdapter.getInstance();
    }

    public void visit(LightControlElementGetModeJob job) {
        LightControlAdapter.LightControlClientCallback callback = reportTo(job);
        try {
            getAdapter().getMode(new LightControlClientRequest<LightControlModeGet>(job), callback);
        } catch (ApiException e) {
            callback.result(null, null, new ErrorType(e));
        }
    }

    public void visit(LightControlElementGetOccupancyModeJob job) {
        LightControlAdapter.LightControlClientCallback callback = reportTo(job);
        try {
            getAdapter().getOccupancyMode(new LightControlClientRequest<LightControlOccupancyModeGet>(job), callback);
        } catch (ApiException e) {
            callback.result(null, null, new ErrorType(e));
        }
    }

    public void visit(LightControlElementGetOnOffJob job) {
        LightControlAdapter.LightControlClientCallback callback = reportTo(job);
        try {
            getAdapter().getLightOnOff(new LightControlClientRequest<LightControlLightOnOffGet>(job), callback);
        } catch (ApiException e) {
            callback.result(null, null, new ErrorType(e));
        }
    }

    public void visit(LightControlElementGetPropertyJob job) {
        LightControlAdapter.LightControlClientCallback callback = reportTo(job);
        try {
            getAdapter().getProperty(new LightControlClientRequest<LightControlPropertyGet>(job), callback);
        } catch (ApiException e) {
            callback.result(null, null, new ErrorType(e));
        }
    }

    public void visit(LightControlElementSetLightOnOffJob job) {
        LightControlAdapter.LightControlClientCallback callback = reportTo(job);
        try {
            getAdapter().setLightOnOff(new LightControlClientRequest<LightControlLightOnOffSet>(job), callback);
        } catch (ApiException e) {
            callback.result(null, null, new ErrorType(e));
        }
    }

    public void visit(LightControlElementSetModeJob job) {
        LightControlAdapter.LightControlClientCallback callback = reportTo(job);
        try {
            getAdapter().setMode(new LightControlClientRequest<LightControlModeSet>(job), callback);
        } catch (ApiException e) {
            callback.result(null, null, new ErrorType(e));
        }
    }

    public void visit(LightControlElementSetOccupancyModeJob job) {
        LightControlAdapter.LightControlClientCallback callback = reportTo(job);
        try {
            getAdapter().setOccupancyMode(new LightControlClientRequest<LightControlOccupancyModeSet>(job), callback);
        } catch (ApiException e) {
            callback.result(null, null, new ErrorType(e));
        }
    }

    public void visit(LightControlElementSetPropertyJob job) {
        LightControlAdapter.LightControlClientCallback callback = reportTo(job);
        try {
            getAdapter().setProperty(new LightControlClientRequest<LightControlPropertySet>(job), callback);
        } catch (ApiException e) {
            callback.result(null, null, new ErrorType(e));
        }
    }

    public void visit(LightControlGroupGetLightOnOffJob job) {
        // A group task cancelled before it runs is dropped without sending.
        if (job.isCanceled()) {
            getVisitor().getFlowControl().jobDone(job, null, null);
            return;
        }
        LightControlAdapter.LightControlClientCallback callback = reportTo(job);
        try {
            getAdapter().getLightOnOff(new LightControlClientRequest<LightControlLightOnOffGet>(job), callback);
        } catch (ApiException e) {
            callback.result(null, null, new ErrorType(e));
        }
    }

    public void visit(LightControlGroupGetModeJob job) {
        // A group task cancelled before it runs is dropped without sending.
        if (job.isCanceled()) {
            getVisitor().getFlowControl().jobDone(job, null, null);
            return;
        }
        LightControlAdapter.LightControlClientCallback callback = reportTo(job);
        try {
            getAdapter().getMode(new LightControlClientRequest<LightControlModeGet>(job), callback);
        } catch (ApiException e) {
            callback.result(null, null, new ErrorType(e));
        }
    }

    public void visit(LightControlGroupGetOccupancyModeJob job) {
        // A group task cancelled before it runs is dropped without sending.
        if (job.isCanceled()) {
            getVisitor().getFlowControl().jobDone(job, null, null);
            return;
        }
        LightControlAdapter.LightControlClientCallback callback = reportTo(job);
        try {
            getAdapter().getOccupancyMode(new LightControlClientRequest<LightControlOccupancyModeGet>(job), callback);
        } catch (ApiException e) {
            callback.result(null, null, new ErrorType(e));
        }
    }

    public void visit(LightControlGroupGetPropertyJob job) {
        // A group task cancelled before it runs is dropped without sending.
        if (job.isCanceled()) {
            getVisitor().getFlowControl().jobDone(job, null, null);
            return;
        }
        LightControlAdapter.LightControlClientCallback callback = reportTo(job);
        try {
            getAdapter().getProperty(new LightControlClientRequest<LightControlPropertyGet>(job), callback);
        } catch (ApiException e) {
            callback.result(null, null, new ErrorType(e));
        }
    }

    public void visit(LightControlGroupSetLightOnOffJob job) {
        // A group task cancelled before it runs is dropped without sending.
        if (job.isCanceled()) {
            getVisitor().getFlowControl().jobDone(job, null, null);
            return;
        }
        LightControlAdapter.LightControlClientCallback callback = reportTo(job);
        try {
            getAdapter().setLightOnOff(new LightControlClientRequest<LightControlLightOnOffSet>(job), callback);
        } catch (ApiException e) {
            callback.result(null, null, new ErrorType(e));
        }
    }

    public void visit(LightControlGroupSetModeJob job) {
        // A group task cancelled before it runs is dropped without sending.
        if (job.isCanceled()) {
            getVisitor().getFlowControl().jobDone(job, null, null);
            return;
        }
        LightControlAdapter.LightControlClientCallback callback = reportTo(job);
        try {
            getAdapter().setMode(new LightControlClientRequest<LightControlModeSet>(job), callback);
        } catch (ApiException e) {
            callback.result(null, null, new ErrorType(e));
        }
    }

    public void visit(LightControlGroupSetOccupancyModeJob job) {
        // A group task cancelled before it runs is dropped without sending.
        if (job.isCanceled()) {
            getVisitor().getFlowControl().jobDone(job, null, null);
            return;
        }
        LightControlAdapter.LightControlClientCallback callback = reportTo(job);
        try {
            getAdapter().setOccupancyMode(new LightControlClientRequest<LightControlOccupancyModeSet>(job), callback);
        } catch (ApiException e) {
            callback.result(null, null, new ErrorType(e));
        }
    }

    public void visit(LightControlGroupSetPropertyJob job) {
        // A group task cancelled before it runs is dropped without sending.
        if (job.isCanceled()) {
            getVisitor().getFlowControl().jobDone(job, null, null);
            return;
        }
        LightControlAdapter.LightControlClientCallback callback = reportTo(job);
        try {
            getAdapter().setProperty(new LightControlClientRequest<LightControlPropertySet>(job), callback);
        } catch (ApiException e) {
            callback.result(null, null, new ErrorType(e));
        }
    }

    /**
     * Reads the flow control before the request is sent, so replies report to the instance that
     * dispatched the job.
     */
    private LightControlAdapter.LightControlClientCallback reportTo(final LightControlJobBase job) {
        final FlowControl flowControl = getVisitor().getFlowControl();
        return new LightControlAdapter.LightControlClientCallback() {
            @Override
            public void result(LightControlClientRequest request, final LightControlClientResponse response, final ErrorType errorType) {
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
