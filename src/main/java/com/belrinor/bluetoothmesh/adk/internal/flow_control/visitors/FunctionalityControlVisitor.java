/*
 * Dispatches generic get, get-with-params and set jobs, plus vendor set jobs, for elements and
 * groups to the GenericAdapter. Six visits build a GenericSend that pairs the adapter call with
 * the job's handleResult and run it through the shared send. The two vendor visits build their own
 * callback that passes a success flag to the job and reports every answer through jobDone. In
 * send, one AtomicBoolean per dispatch lets only the first answer complete the job through flow
 * control; later answers are posted to a main-looper Handler. In every visit, the flow control is
 * read at dispatch and captured by the callback.
 */
package com.belrinor.bluetoothmesh.adk.internal.flow_control.visitors;

import android.os.Handler;
import android.os.Looper;

import com.belrinor.bluetoothmesh.adk.ErrorType;
import com.belrinor.bluetoothmesh.adk.internal.adapters.generic.GenericAdapter;
import com.belrinor.bluetoothmesh.adk.internal.adapters.generic.GenericClientResponse;
import com.belrinor.bluetoothmesh.adk.internal.adapters.generic.request.GenericControlGetRequest;
import com.belrinor.bluetoothmesh.adk.internal.adapters.generic.request.GenericControlSetRequest;
import com.belrinor.bluetoothmesh.adk.internal.adapters.generic.request.VendorControlSetRequest;
import com.belrinor.bluetoothmesh.adk.internal.flow_control.FlowControl;
import com.belrinor.bluetoothmesh.adk.internal.flow_control.FlowControlVisitable;
import com.belrinor.bluetoothmesh.adk.internal.flow_control.FlowControlVisitor;
import com.belrinor.bluetoothmesh.adk.internal.functionality_control.jobs.ControlElementGetJob;
import com.belrinor.bluetoothmesh.adk.internal.functionality_control.jobs.ControlElementGetWithParamsJob;
import com.belrinor.bluetoothmesh.adk.internal.functionality_control.jobs.ControlElementSetJob;
import com.belrinor.bluetoothmesh.adk.internal.functionality_control.jobs.ControlElementSetVendorJob;
import com.belrinor.bluetoothmesh.adk.internal.functionality_control.jobs.ControlGroupGetJob;
import com.belrinor.bluetoothmesh.adk.internal.functionality_control.jobs.ControlGroupGetWithParamsJob;
import com.belrinor.bluetoothmesh.adk.internal.functionality_control.jobs.ControlGroupSetJob;
import com.belrinor.bluetoothmesh.adk.internal.functionality_control.jobs.ControlGroupSetVendorJob;
import com.belrinor.bluetoothmesh.adk_low.ApiException;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Sends generic SIG and vendor model requests for elements and groups through the generic adapter.
 * A request that cannot be built fails the job with the ApiException as its error.
 */
public class FunctionalityControlVisitor extends FlowControlSubVisitor {

    /**
     * Runnables posted here run on the Android main thread; only answers after the first one of a
     * GenericSend dispatch take this route.
     */
    private final Handler userThread = new Handler(Looper.getMainLooper());

    public FunctionalityControlVisitor(FlowControlVisitor visitor) {
        super(visitor);
    }

    /**
     * Resolved on every call rather than cached; being package-private, it can be overridden from
     * the same package.
     */
    GenericAdapter getAdapter() {
        return GenericAdapter.getInstance();
    }

    /**
     * The cancel flag is always false for element jobs, so the request is always sent.
     */
    public void visit(final ControlElementGetJob job) {
        send(job, false, new GenericSend() {
            @Override
            void send(GenericAdapter.GenericClientCallback callback) throws ApiException {
                getAdapter().getValue(new GenericControlGetRequest(job), callback);
            }

            @Override
            void handleResult(GenericClientResponse response, ErrorType errorType) {
                job.handleResult(response, errorType);
            }
        });
    }

    /**
     * Same as the plain element get, but through getValueWithParams; the request is still a
     * GenericControlGetRequest built from the job.
     */
    public void visit(final ControlElementGetWithParamsJob job) {
        send(job, false, new GenericSend() {
            @Override
            void send(GenericAdapter.GenericClientCallback callback) throws ApiException {
                getAdapter().getValueWithParams(new GenericControlGetRequest(job), callback);
            }

            @Override
            void handleResult(GenericClientResponse response, ErrorType errorType) {
                job.handleResult(response, errorType);
            }
        });
    }

    /**
     * The cancel flag is read once, here; the same GenericSend then serves every answer that the
     * group request produces.
     */
    public void visit(final ControlGroupGetJob job) {
        send(job, job.isCanceled(), new GenericSend() {
            @Override
            void send(GenericAdapter.GenericClientCallback callback) throws ApiException {
                getAdapter().getValue(new GenericControlGetRequest(job), callback);
            }

            @Override
            void handleResult(GenericClientResponse response, ErrorType errorType) {
                job.handleResult(response, errorType);
            }
        });
    }

    public void visit(final ControlGroupGetWithParamsJob job) {
        send(job, job.isCanceled(), new GenericSend() {
            @Override
            void send(GenericAdapter.GenericClientCallback callback) throws ApiException {
                getAdapter().getValueWithParams(new GenericControlGetRequest(job), callback);
            }

            @Override
            void handleResult(GenericClientResponse response, ErrorType errorType) {
                job.handleResult(response, errorType);
            }
        });
    }

    /**
     * Element set: always sent, with the first answer completing the job through flow control.
     */
    public void visit(final ControlElementSetJob job) {
        send(job, false, new GenericSend() {
            @Override
            void send(GenericAdapter.GenericClientCallback callback) throws ApiException {
                getAdapter().setValue(new GenericControlSetRequest(job), callback);
            }

            @Override
            void handleResult(GenericClientResponse response, ErrorType errorType) {
                job.handleResult(response, errorType);
            }
        });
    }

    /**
     * Group set: a cancel seen at visit time ends the job without sending.
     */
    public void visit(final ControlGroupSetJob job) {
        send(job, job.isCanceled(), new GenericSend() {
            @Override
            void send(GenericAdapter.GenericClientCallback callback) throws ApiException {
                getAdapter().setValue(new GenericControlSetRequest(job), callback);
            }

            @Override
            void handleResult(GenericClientResponse response, ErrorType errorType) {
                job.handleResult(response, errorType);
            }
        });
    }

    /**
     * Vendor sets skip send and report: every answer goes to jobDone, none is posted to the user
     * thread, and the job receives a boolean success flag instead of a response.
     */
    public void visit(final ControlElementSetVendorJob job) {
        // Read before sending so that every answer reports to the flow control that was current at
        // dispatch.
        final FlowControl flowControl = getVisitor().getFlowControl();
        GenericAdapter.SetVendorValueCallback callback = new GenericAdapter.SetVendorValueCallback() {
            @Override
            public void result(VendorControlSetRequest request, final boolean isSuccess, final ErrorType errorType) {
                flowControl.jobDone(job, errorType, new Runnable() {
                    @Override
                    public void run() {
                        job.handleResult(isSuccess, errorType);
                    }
                });
            }
        };
        try {
            getAdapter().setVendorValue(new VendorControlSetRequest(job), callback);
        } catch (ApiException e) {
            // A build failure reports isSuccess false, a null request and the wrapped ApiException
            // through the same callback as a real answer.
            callback.result(null, false, new ErrorType(e));
        }
    }

    /**
     * Same flow as the element vendor visit, for the group job type.
     */
    public void visit(final ControlGroupSetVendorJob job) {
        final FlowControl flowControl = getVisitor().getFlowControl();
        GenericAdapter.SetVendorValueCallback callback = new GenericAdapter.SetVendorValueCallback() {
            @Override
            public void result(VendorControlSetRequest request, final boolean isSuccess, final ErrorType errorType) {
                flowControl.jobDone(job, errorType, new Runnable() {
                    @Override
                    public void run() {
                        job.handleResult(isSuccess, errorType);
                    }
                });
            }
        };
        try {
            getAdapter().setVendorValue(new VendorControlSetRequest(job), callback);
        } catch (ApiException e) {
            callback.result(null, false, new ErrorType(e));
        }
    }

    /**
     * One generic request of a job: how it is sent and how the job takes each answer.
     */
    private abstract static class GenericSend {
        /**
         * Called once per dispatch from the shared send; an ApiException thrown here becomes an
         * error answer.
         */
        abstract void send(GenericAdapter.GenericClientCallback callback) throws ApiException;

        /**
         * Called once per answer, either through the completion given to jobDone or from the
         * main-thread Handler.
         */
        abstract void handleResult(GenericClientResponse response, ErrorType errorType);
    }

    /**
     * Sends the request; one that cannot be built answers at once with the ApiException as its
     * error. A group task cancelled while still queued is dropped without sending.
     */
    private void send(FlowControlVisitable job, boolean canceled, final GenericSend request) {
        // Captured before the cancel check so that the cancel path and every later answer use the
        // same instance.
        final FlowControl flowControl = getVisitor().getFlowControl();
        if (canceled) {
            flowControl.jobDone(job, null, null);
            return;
        }
        // One flag per dispatch, shared by all answers to this request; compareAndSet keeps the
        // first-answer test correct even if answers arrive on different threads.
        final AtomicBoolean reported = new AtomicBoolean();
        // response and errorType are final and captured per call, so each Runnable delivers its
        // own answer's values even when it runs later.
        GenericAdapter.GenericClientCallback callback = new GenericAdapter.GenericClientCallback() {
            @Override
            public void result(final GenericClientResponse response, final ErrorType errorType) {
                report(flowControl, job, reported, errorType, new Runnable() {
                    @Override
                    public void run() {
                        request.handleResult(response, errorType);
                    }
                });
            }
        };
        try {
            request.send(callback);
        } catch (ApiException e) {
            // A build failure goes through report like any answer: it claims the flag and
            // completes the job with a null response.
            callback.result(null, new ErrorType(e));
        }
    }

    /**
     * The first answer completes the job in flow control. Group requests keep answering while more
     * elements reply; a queued job is no longer current by then, so flow control would drop those
     * answers, and they are posted to the user thread directly instead.
     */
    private void report(FlowControl flowControl, FlowControlVisitable job, AtomicBoolean reported, ErrorType errorType, Runnable completion) {
        // Example: a group set answered by three elements calls result three times. The first call
        // flips reported from false to true and goes to jobDone; the second and third fail
        // compareAndSet and are posted to the main thread.
        if (reported.compareAndSet(false, true)) {
            flowControl.jobDone(job, errorType, completion);
        } else {
            // Posted completions bypass flow control, so errors in later answers reach the job but
            // never reach jobDone.
            userThread.post(completion);
        }
    }
}
