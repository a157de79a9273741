/*
 * Turns each scene job into one scene adapter call. Each visit overload picks the adapter
 * operation (get, getRegister, store, delete or recall) and wraps the job in a SceneClientRequest
 * typed for that operation. It then passes an anonymous Send to the shared private send, which
 * decides whether anything goes out. Element jobs always pass false as the cancel flag, while
 * group jobs pass their isCanceled value read at visit time. The callback from reportTo reports
 * each result to flow control through jobDone, along with a Runnable that calls the job's
 * handleResult, so the job receives the response only through that Runnable.
 */
package com.belrinor.bluetoothmesh.adk.internal.flow_control.visitors;

import com.belrinor.bluetoothmesh.adk.ErrorType;
import com.belrinor.bluetoothmesh.adk.functionality_control.scene.request.SceneDelete;
import com.belrinor.bluetoothmesh.adk.functionality_control.scene.request.SceneGet;
import com.belrinor.bluetoothmesh.adk.functionality_control.scene.request.SceneRecall;
import com.belrinor.bluetoothmesh.adk.functionality_control.scene.request.SceneRegisterGet;
import com.belrinor.bluetoothmesh.adk.functionality_control.scene.request.SceneStore;
import com.belrinor.bluetoothmesh.adk.internal.adapters.scene.SceneAdapter;
import com.belrinor.bluetoothmesh.adk.internal.adapters.scene.SceneClientRequest;
import com.belrinor.bluetoothmesh.adk.internal.adapters.scene.SceneClientResponse;
import com.belrinor.bluetoothmesh.adk.internal.flow_control.FlowControl;
import com.belrinor.bluetoothmesh.adk.internal.flow_control.FlowControlVisitor;
import com.belrinor.bluetoothmesh.adk.internal.functionality_control.scene.jobs.SceneDeleteElementJob;
import com.belrinor.bluetoothmesh.adk.internal.functionality_control.scene.jobs.SceneDeleteGroupJob;
import com.belrinor.bluetoothmesh.adk.internal.functionality_control.scene.jobs.SceneGetElementJob;
import com.belrinor.bluetoothmesh.adk.internal.functionality_control.scene.jobs.SceneGetGroupJob;
import com.belrinor.bluetoothmesh.adk.internal.functionality_control.scene.jobs.SceneRecallElementJob;
import com.belrinor.bluetoothmesh.adk.internal.functionality_control.scene.jobs.SceneRecallGroupJob;
import com.belrinor.bluetoothmesh.adk.internal.functionality_control.scene.jobs.SceneRegisterGetElementJob;
import com.belrinor.bluetoothmesh.adk.internal.functionality_control.scene.jobs.SceneRegisterGetGroupJob;
import com.belrinor.bluetoothmesh.adk.internal.functionality_control.scene.jobs.SceneStoreElementJob;
import com.belrinor.bluetoothmesh.adk.internal.functionality_control.scene.jobs.SceneStoreGroupJob;
import com.belrinor.bluetoothmesh.adk.internal.functionality_control.scene.jobs.base.SceneJobBase;
import com.belrinor.bluetoothmesh.adk_low.ApiException;

/**
 * Sends scene get, register get, store, delete and recall jobs for elements and groups through the
 * scene adapter.
 * Scene jobs are not queued, so every reply of a group request reaches the job through flow
 * control.
 */
public class FunctionalityControlSceneVisitor extends FlowControlSubVisitor {

    /**
     * The parent visitor is held by the superclass, and later calls read the flow control from it
     * through getVisitor().
     */
    public FunctionalityControlSceneVisitor(FlowControlVisitor visitor) {
        super(visitor);
    }

    /**
     * Resolved on every call rather than cached, so each dispatch uses whatever
     * SceneAdapter.getInstance returns at that moment; being package-private, it can be overridden
     * from the same package.
     */
    SceneAdapter getAdapter() {
        return SceneAdapter.getInstance();
    }

    /**
     * Element jobs pass false for the cancel flag, so an element request is always handed to the
     * adapter.
     */
    public void visit(final SceneGetElementJob job) {
        send(job, false, new Send() {
            @Override
            void send(SceneAdapter.SceneClientCallback callback) throws ApiException {
                // The request is built only when send runs, so a failure to build it is caught
                // there and turned into an error result.
                getAdapter().get(new SceneClientRequest<SceneGet>(job), callback);
            }
        });
    }

    /**
     * The cancel flag is read once, here; a cancel that happens after this call does not stop the
     * request from being sent.
     */
    public void visit(final SceneGetGroupJob job) {
        send(job, job.isCanceled(), new Send() {
            @Override
            void send(SceneAdapter.SceneClientCallback callback) throws ApiException {
                getAdapter().get(new SceneClientRequest<SceneGet>(job), callback);
            }
        });
    }

    /**
     * Same element path as get, through the adapter's getRegister operation.
     */
    public void visit(final SceneRegisterGetElementJob job) {
        send(job, false, new Send() {
            @Override
            void send(SceneAdapter.SceneClientCallback callback) throws ApiException {
                getAdapter().getRegister(new SceneClientRequest<SceneRegisterGet>(job), callback);
            }
        });
    }

    /**
     * Same group path as get: a cancel seen at visit time ends the job without sending.
     */
    public void visit(final SceneRegisterGetGroupJob job) {
        send(job, job.isCanceled(), new Send() {
            @Override
            void send(SceneAdapter.SceneClientCallback callback) throws ApiException {
                getAdapter().getRegister(new SceneClientRequest<SceneRegisterGet>(job), callback);
            }
        });
    }

    /**
     * Element store: always sent, with the result reported through reportTo.
     */
    public void visit(final SceneStoreElementJob job) {
        send(job, false, new Send() {
            @Override
            void send(SceneAdapter.SceneClientCallback callback) throws ApiException {
                getAdapter().store(new SceneClientRequest<SceneStore>(job), callback);
            }
        });
    }

    public void visit(final SceneStoreGroupJob job) {
        send(job, job.isCanceled(), new Send() {
            @Override
            void send(SceneAdapter.SceneClientCallback callback) throws ApiException {
                getAdapter().store(new SceneClientRequest<SceneStore>(job), callback);
            }
        });
    }

    /**
     * Element delete: always sent, with the result reported through reportTo.
     */
    public void visit(final SceneDeleteElementJob job) {
        send(job, false, new Send() {
            @Override
            void send(SceneAdapter.SceneClientCallback callback) throws ApiException {
                getAdapter().delete(new SceneClientRequest<SceneDelete>(job), callback);
            }
        });
    }

    public void visit(final SceneDeleteGroupJob job) {
        send(job, job.isCanceled(), new Send() {
            @Override
            void send(SceneAdapter.SceneClientCallback callback) throws ApiException {
                getAdapter().delete(new SceneClientRequest<SceneDelete>(job), callback);
            }
        });
    }

    /**
     * Element recall: always sent, with the result reported through reportTo.
     */
    public void visit(final SceneRecallElementJob job) {
        send(job, false, new Send() {
            @Override
            void send(SceneAdapter.SceneClientCallback callback) throws ApiException {
                getAdapter().recall(new SceneClientRequest<SceneRecall>(job), callback);
            }
        });
    }

    /**
     * Group recall follows the same cancel check as the other group visits.
     */
    public void visit(final SceneRecallGroupJob job) {
        send(job, job.isCanceled(), new Send() {
            @Override
            void send(SceneAdapter.SceneClientCallback callback) throws ApiException {
                getAdapter().recall(new SceneClientRequest<SceneRecall>(job), callback);
            }
        });
    }

    /**
     * Hands one request of a job to the adapter.
     */
    private abstract static class Send {
        /**
         * Called at most once per visit, with the callback already built for that job; an
         * ApiException thrown here becomes an error result in the caller.
         */
        abstract void send(SceneAdapter.SceneClientCallback callback) throws ApiException;
    }

    /**
     * Sends the request; one that cannot be built answers at once with the ApiException as its
     * error. A group task cancelled before it runs is dropped without sending.
     */
    private void send(SceneJobBase job, boolean canceled, Send send) {
        // A cancelled job still ends through jobDone, but with no error and no completion, so
        // handleResult is never called for it.
        if (canceled) {
            getVisitor().getFlowControl().jobDone(job, null, null);
            return;
        }
        // Built before sending so that the catch below reports through exactly the same path as a
        // real reply.
        SceneAdapter.SceneClientCallback callback = reportTo(job);
        try {
            send.send(callback);
        } catch (ApiException e) {
            // The request argument is null because no request reached the adapter; the Runnable
            // then calls handleResult with a null response and the wrapped error.
            callback.result(null, null, new ErrorType(e));
        }
    }

    /**
     * Reads the flow control before the request is sent, so replies report to the instance that
     * dispatched the job.
     */
    private SceneAdapter.SceneClientCallback reportTo(final SceneJobBase job) {
        final FlowControl flowControl = getVisitor().getFlowControl();
        return new SceneAdapter.SceneClientCallback() {
            @Override
            public void result(SceneClientRequest request, final SceneClientResponse response, final ErrorType errorType) {
                // errorType goes both to jobDone and to the job, while the response goes only to
                // the job through the Runnable.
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
