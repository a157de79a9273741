/*
 * Job that sends a SIG model set to a whole group, with request parameters deciding whether
 * replies are expected. It reports either to a group handler or to a status callback, whichever
 * one the constructor was given. It is not queued. Results, including the TIMEOUT error from a
 * timeout, go through handleResult, which tries the callback first and otherwise uses the handler.
 * A synchronized cancel flag can be set and read by other code.
 */
package com.belrinor.bluetoothmesh.adk.internal.functionality_control.jobs;

import com.belrinor.bluetoothmesh.adk.ErrorType;
import com.belrinor.bluetoothmesh.adk.functionality_control.GenericGroupHandler;
import com.belrinor.bluetoothmesh.adk.functionality_control.SetGroupStatusCallback;
import com.belrinor.bluetoothmesh.adk.functionality_control.base.ControlRequestParameters;
import com.belrinor.bluetoothmesh.adk.functionality_control.base.set.ControlValueSetSigModel;
import com.belrinor.bluetoothmesh.adk.internal.adapters.generic.GenericClientResponse;
import com.belrinor.bluetoothmesh.adk.internal.data_model.element.ElementImpl;
import com.belrinor.bluetoothmesh.adk.internal.data_model.group.GroupImpl;
import com.belrinor.bluetoothmesh.adk.internal.flow_control.FlowControlVisitable;
import com.belrinor.bluetoothmesh.adk.internal.flow_control.FlowControlVisitor;

public class ControlGroupSetJob<T extends ControlValueSetSigModel<T>> extends ControlGroupJobBase {

    private T request;
    /**
     * Must be non-null when a result comes with neither an error nor a response, since
     * getRequestReply is read at that point.
     */
    private ControlRequestParameters parameters;
    private GenericGroupHandler<T> handler;
    private SetGroupStatusCallback<T> callback;
    /**
     * Guarded by the instance lock through cancel and isCanceled.
     */
    private boolean canceled;


    public ControlGroupSetJob(T request, GroupImpl group, ControlRequestParameters parameters, GenericGroupHandler<T> handler) {
        super(group);
        this.request = request;
        this.parameters = parameters;
        this.handler = handler;
    }

    public ControlGroupSetJob(T request, GroupImpl group, ControlRequestParameters parameters, SetGroupStatusCallback<T> callback) {
        super(group);
        this.request = request;
        this.parameters = parameters;
        this.callback = callback;
    }

    public ControlValueSetSigModel getRequest() {
        return request;
    }

    public ControlRequestParameters getParameters() {
        return parameters;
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
        // The clone keeps the sink kind and the same parameters.
        if (handler != null) {
            return new ControlGroupSetJob(request, getGroup(), parameters, handler);
        } else {
            return new ControlGroupSetJob(request, getGroup(), parameters, callback);
        }
    }

    @Override
    public boolean shouldQueue() {
        return false;
    }

    /**
     * On the handler path, the error is checked first, then an acknowledged response, whose
     * element is found by the response's server address. With no response, success is reported
     * with a null element and a null model when no reply was requested; otherwise the result is
     * UNKNOWN.
     */
    public void handleResult(GenericClientResponse res, ErrorType type) {
        if (callback != null) {
            handleResultForCallback(res, type);
        } else {
            if (type != null)
                handler.error(getGroup(), type);
            else {
                if (res != null) { //ACK
                    ElementImpl source = getGroup().findElementByAddress(res.getServer());
                    ControlValueSetSigModel statusModel = request.updateModel(res.getCurrentState(), res.getTargetState(), res.getRemainingMs());
                    ((GenericGroupHandler) handler).success(source, getGroup(), statusModel);
                } else {
                    // For example, parameters whose getRequestReply() is false plus a null res
                    // give handler.success(null, group, null); when it is true, the same call
                    // gives an UNKNOWN error.
                    if (!parameters.getRequestReply()) //optimistic
                        handler.success(null, getGroup(), null);
                    else //ack failed
                        handler.error(getGroup(), new ErrorType(ErrorType.TYPE.UNKNOWN));
                }
            }
        }
    }

    /**
     * The callback path mirrors the handler path but passes only the group and the model, so an
     * optimistic result gives success(group, null).
     */
    private void handleResultForCallback(GenericClientResponse res, ErrorType type) {
        if (type != null) {
            callback.error(getGroup(), type);
        } else {
            if (res != null) { //ACK
                ControlValueSetSigModel statusModel = request.updateModel(res.getCurrentState(), res.getTargetState(), res.getRemainingMs());
                ((SetGroupStatusCallback) callback).success(getGroup(), statusModel);
            } else {
                if (!parameters.getRequestReply()) //optimistic
                    callback.success(getGroup(), null);
                else //ack failed
                    callback.error(getGroup(), new ErrorType(ErrorType.TYPE.UNKNOWN));
            }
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
