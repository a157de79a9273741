/*
 * Job that reads a SIG model value from a whole group and reports through one of two sinks, chosen
 * by the constructor. A group handler is also told which element answered, while a status callback
 * is told only the group. Each constructor sets just one of the two, and handleResult checks the
 * callback first and otherwise uses the handler. A cancel flag guarded by the instance lock lets
 * other code mark the job as cancelled; this class only stores it.
 */
package com.belrinor.bluetoothmesh.adk.internal.functionality_control.jobs;

import com.belrinor.bluetoothmesh.adk.ErrorType;
import com.belrinor.bluetoothmesh.adk.functionality_control.GenericGroupHandler;
import com.belrinor.bluetoothmesh.adk.functionality_control.GetGroupStatusCallback;
import com.belrinor.bluetoothmesh.adk.functionality_control.base.get.ControlValueGetSigModel;
import com.belrinor.bluetoothmesh.adk.internal.adapters.generic.GenericClientResponse;
import com.belrinor.bluetoothmesh.adk.internal.data_model.element.ElementImpl;
import com.belrinor.bluetoothmesh.adk.internal.data_model.group.GroupImpl;
import com.belrinor.bluetoothmesh.adk.internal.flow_control.FlowControlVisitable;
import com.belrinor.bluetoothmesh.adk.internal.flow_control.FlowControlVisitor;

public class ControlGroupGetJob<T extends ControlValueGetSigModel<T>> extends ControlGroupJobBase {

    private T request;
    private GenericGroupHandler<T> handler;
    private GetGroupStatusCallback<T> callback;
    /**
     * Read and written only through the synchronized cancel and isCanceled, so a thread that
     * checks it sees the latest value.
     */
    private boolean canceled;

    public ControlGroupGetJob(T request, GroupImpl group, GenericGroupHandler<T> handler) {
        super(group);
        this.request = request;
        this.handler = handler;
    }

    public ControlGroupGetJob(T request, GroupImpl group, GetGroupStatusCallback<T> callback) {
        super(group);
        this.request = request;
        this.callback = callback;
    }

    public ControlValueGetSigModel getRequest() {
        return request;
    }

    @Override
    public void accept(FlowControlVisitor visitor) {
        visitor.getFunctionalityControlVisitor().visit(this);
    }

    @Override
    public void timeout() {
        handleResult(null, new ErrorType(ErrorType.TYPE.TIMEOUT));
    }

    @Override
    public FlowControlVisitable cloneVisitable() {
        // The clone keeps the same sink kind: a handler job clones as a handler job, and any other
        // job clones as a callback job.
        if (handler != null) {
            return new ControlGroupGetJob(request, getGroup(), handler);
        } else {
            return new ControlGroupGetJob(request, getGroup(), callback);
        }
    }

    /**
     * On the handler path, the replying element is looked up in the group by the response's server
     * address and passed to success with the updated model. A null error together with a null
     * response gives UNKNOWN.
     */
    public void handleResult(GenericClientResponse res, ErrorType type) {
        if (callback != null) {
            handleResultForCallback(res, type);
        } else {
            if (type != null)
                handler.error(getGroup(), type);
            else {
                if (res != null) {
                    ElementImpl source = getGroup().findElementByAddress(res.getServer());
                    ControlValueGetSigModel model = request.updateModel(res.getCurrentState(), res.getTargetState(), res.getRemainingMs());
                    ((GenericGroupHandler) handler).success(source, getGroup(), model);
                } else
                    handler.error(getGroup(), new ErrorType(ErrorType.TYPE.UNKNOWN));
            }
        }
    }

    /**
     * The callback path keeps the same error-first order, but success gets only the group and the
     * updated model, not the source element.
     */
    private void handleResultForCallback(GenericClientResponse res, ErrorType type) {
        if (type != null) {
            callback.error(getGroup(), type);
        } else {
            if (res != null) {
                ControlValueGetSigModel model = request.updateModel(res.getCurrentState(), res.getTargetState(), res.getRemainingMs());
                ((GetGroupStatusCallback) callback).success(getGroup(), model);
            } else
                callback.error(getGroup(), new ErrorType(ErrorType.TYPE.UNKNOWN));
        }
    }

    public synchronized void cancel() {
        this.canceled = true;
    }

    public synchronized boolean isCanceled() {
        return this.canceled;
    }

    public GenericGroupHandler getHandler() {
        return handler;
    }
}
