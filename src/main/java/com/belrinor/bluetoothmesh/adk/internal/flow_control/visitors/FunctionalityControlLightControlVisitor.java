/*
 * Maps each light control job, for a single element or a group, onto one get or set call of the
 * adapter. Each visit hands a small Send object to the private send method, which checks
 * cancellation, builds the reporting callback and then makes the call. A job ends through a reply,
 * an ApiException thrown while sending, or cancellation. All three report to flow control with
 * jobDone, but only the first two reach the job's handleResult, through a Runnable. Element and
 * group jobs of one kind differ only in the job type and in whether cancellation is checked.
 */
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

    /**
     * The parent visitor is stored by the base class. This class keeps no adapter field.
     */
    public FunctionalityControlLightControlVisitor(FlowControlVisitor visitor) {
        super(visitor);
    }

    /**
     * Package-private and asked for on every send rather than kept in a field, so a subclass in
     * this package can return a different adapter. Here it is whatever
     * LightControlAdapter.getInstance() returns.
     */
    LightControlAdapter getAdapter() {
        return LightControlAdapter.getInstance();
    }

    /**
     * Element jobs pass false for canceled, so they are always sent. The Send body builds a
     * request typed by the message kind and passes on the callback it is given.
     */
    public void visit(final LightControlElementGetModeJob job) {
        send(job, false, new Send() {
            @Override
            void send(LightControlAdapter.LightControlClientCallback callback) throws ApiException {
                // Any ApiException thrown while building or sending the request here is caught by
                // the private send method and turned into an error reply.
                getAdapter().getMode(new LightControlClientRequest<LightControlModeGet>(job), callback);
            }
        });
    }

    public void visit(final LightControlElementGetOccupancyModeJob job) {
        send(job, false, new Send() {
            @Override
            void send(LightControlAdapter.LightControlClientCallback callback) throws ApiException {
                getAdapter().getOccupancyMode(new LightControlClientRequest<LightControlOccupancyModeGet>(job), callback);
            }
        });
    }

    public void visit(final LightControlElementGetOnOffJob job) {
        send(job, false, new Send() {
            @Override
            void send(LightControlAdapter.LightControlClientCallback callback) throws ApiException {
                getAdapter().getLightOnOff(new LightControlClientRequest<LightControlLightOnOffGet>(job), callback);
            }
        });
    }

    public void visit(final LightControlElementGetPropertyJob job) {
        send(job, false, new Send() {
            @Override
            void send(LightControlAdapter.LightControlClientCallback callback) throws ApiException {
                getAdapter().getProperty(new LightControlClientRequest<LightControlPropertyGet>(job), callback);
            }
        });
    }

    /**
     * Set visits follow the same path as get visits; only the request type and the adapter method
     * change.
     */
    public void visit(final LightControlElementSetLightOnOffJob job) {
        send(job, false, new Send() {
            @Override
            void send(LightControlAdapter.LightControlClientCallback callback) throws ApiException {
                getAdapter().setLightOnOff(new LightControlClientRequest<LightControlLightOnOffSet>(job), callback);
            }
        });
    }

    public void visit(final LightControlElementSetModeJob job) {
        send(job, false, new Send() {
            @Override
            void send(LightControlAdapter.LightControlClientCallback callback) throws ApiException {
                getAdapter().setMode(new LightControlClientRequest<LightControlModeSet>(job), callback);
            }
        });
    }

    public void visit(final LightControlElementSetOccupancyModeJob job) {
        send(job, false, new Send() {
            @Override
            void send(LightControlAdapter.LightControlClientCallback callback) throws ApiException {
                getAdapter().setOccupancyMode(new LightControlClientRequest<LightControlOccupancyModeSet>(job), callback);
            }
        });
    }

    public void visit(final LightControlElementSetPropertyJob job) {
        send(job, false, new Send() {
            @Override
            void send(LightControlAdapter.LightControlClientCallback callback) throws ApiException {
                getAdapter().setProperty(new LightControlClientRequest<LightControlPropertySet>(job), callback);
            }
        });
    }

    /**
     * Group jobs read isCanceled() once, at visit time, before anything is sent. A job cancelled
     * after this point is not checked again here.
     */
    public void visit(final LightControlGroupGetLightOnOffJob job) {
        send(job, job.isCanceled(), new Send() {
            @Override
            void send(LightControlAdapter.LightControlClientCallback callback) throws ApiException {
                getAdapter().getLightOnOff(new LightControlClientRequest<LightControlLightOnOffGet>(job), callback);
            }
        });
    }

    public void visit(final LightControlGroupGetModeJob job) {
        send(job, job.isCanceled(), new Send() {
            @Override
            void send(LightControlAdapter.LightControlClientCallback callback) throws ApiException {
                getAdapter().getMode(new LightControlClientRequest<LightControlModeGet>(job), callback);
            }
        });
    }

    public void visit(final LightControlGroupGetOccupancyModeJob job) {
        send(job, job.isCanceled(), new Send() {
            @Override
            void send(LightControlAdapter.LightControlClientCallback callback) throws ApiException {
                getAdapter().getOccupancyMode(new LightControlClientRequest<LightControlOccupancyModeGet>(job), callback);
            }
        });
    }

    public void visit(final LightControlGroupGetPropertyJob job) {
        send(job, job.isCanceled(), new Send() {
            @Override
            void send(LightControlAdapter.LightControlClientCallback callback) throws ApiException {
                getAdapter().getProperty(new LightControlClientRequest<LightControlPropertyGet>(job), callback);
            }
        });
    }

    /**
     * Same cancellation check as the group reads. A cancelled set sends nothing to the group.
     */
    public void visit(final LightControlGroupSetLightOnOffJob job) {
        send(job, job.isCanceled(), new Send() {
            @Override
            void send(LightControlAdapter.LightControlClientCallback callback) throws ApiException {
                getAdapter().setLightOnOff(new LightControlClientRequest<LightControlLightOnOffSet>(job), callback);
            }
        });
    }

    public void visit(final LightControlGroupSetModeJob job) {
        send(job, job.isCanceled(), new Send() {
            @Override
            void send(LightControlAdapter.LightControlClientCallback callback) throws ApiException {
                getAdapter().setMode(new LightControlClientRequest<LightControlModeSet>(job), callback);
            }
        });
    }

    public void visit(final LightControlGroupSetOccupancyModeJob job) {
        send(job, job.isCanceled(), new Send() {
            @Override
            void send(LightControlAdapter.LightControlClientCallback callback) throws ApiException {
                getAdapter().setOccupancyMode(new LightControlClientRequest<LightControlOccupancyModeSet>(job), callback);
            }
        });
    }

    public void visit(final LightControlGroupSetPropertyJob job) {
        send(job, job.isCanceled(), new Send() {
            @Override
            void send(LightControlAdapter.LightControlClientCallback callback) throws ApiException {
                getAdapter().setProperty(new LightControlClientRequest<LightControlPropertySet>(job), callback);
            }
        });
    }

    /**
     * Hands one request of a job to the adapter.
     */
    private abstract static class Send {
        /**
         * Declared to throw ApiException so each visit can call the adapter without its own try
         * block, leaving the private send method to catch it in one place.
         */
        abstract void send(LightControlAdapter.LightControlClientCallback callback) throws ApiException;
    }

    /**
     * Sends the request; one that cannot be built answers at once with the ApiException as its
     * error. A group task cancelled before it runs is dropped without sending.
     */
    private void send(LightControlJobBase job, boolean canceled, Send send) {
        // Cancelled jobs are reported with no error and no Runnable. handleResult is never called
        // for them, and no callback is created.
        if (canceled) {
            getVisitor().getFlowControl().jobDone(job, null, null);
            return;
        }
        // Built before sending so that a thrown ApiException is reported through the same
        // callback, and so the same flow control, as a real reply.
        LightControlAdapter.LightControlClientCallback callback = reportTo(job);
        try {
            send.send(callback);
        } catch (ApiException e) {
            // Request and response are null because nothing was answered. The job sees only the
            // ErrorType wrapping the exception.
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
                // The request the adapter hands back is not passed to the job. handleResult gets
                // only the response and the error, and that same ErrorType also goes to jobDone.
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
