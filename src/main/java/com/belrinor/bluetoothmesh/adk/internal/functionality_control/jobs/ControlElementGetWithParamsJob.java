/*
 * Carries one element read of a SIG model whose get takes parameters, from dispatch by the
 * functionality control visitor to its callback. The visitor sends the request, and handleResult
 * turns the reply, timeout or error into exactly one callback call. A timeout feeds a TIMEOUT
 * error into that same method. cloneVisitable builds a new job over the same request, element,
 * group and callback objects, so a retried job reports to the same callback.
 */
package com.belrinor.bluetoothmesh.adk.internal.functionality_control.jobs;

import com.belrinor.bluetoothmesh.adk.ErrorType;
import com.belrinor.bluetoothmesh.adk.functionality_control.GetElementStatusCallback;
import com.belrinor.bluetoothmesh.adk.functionality_control.base.get.ControlValueGetWithParamsSigModel;
import com.belrinor.bluetoothmesh.adk.internal.adapters.generic.GenericClientResponse;
import com.belrinor.bluetoothmesh.adk.internal.data_model.element.ElementImpl;
import com.belrinor.bluetoothmesh.adk.internal.data_model.group.GroupImpl;
import com.belrinor.bluetoothmesh.adk.internal.flow_control.FlowControlVisitable;
import com.belrinor.bluetoothmesh.adk.internal.flow_control.FlowControlVisitor;

/**
 * Reads a SIG model state whose get message carries parameters from one element, and reports it
 * through a per-element callback.
 */
public class ControlElementGetWithParamsJob<T extends ControlValueGetWithParamsSigModel> extends ControlElementJobBase {

    /**
     * The request serves both as the outgoing get and as the object whose updateModel builds the
     * status from the reply.
     */
    private T request;
    private GetElementStatusCallback<T> callback;

    public ControlElementGetWithParamsJob(T request, ElementImpl element, GroupImpl group, GetElementStatusCallback<T> callback) {
        super(element, group);
        this.request = request;
        this.callback = callback;
    }

    public ControlValueGetWithParamsSigModel getRequest() {
        return request;
    }

    @Override
    public void accept(FlowControlVisitor visitor) {
        visitor.getFunctionalityControlVisitor().visit(this);
    }

    @Override
    public void timeout() {
        // Routing through handleResult makes TIMEOUT reach callback.error the same way as any
        // other error.
        handleResult(null, new ErrorType(ErrorType.TYPE.TIMEOUT));
    }

    @Override
    public FlowControlVisitable cloneVisitable() {
        // The clone shares the request and callback objects rather than copying them, so the state
        // held in the request carries over to the retry.
        return new ControlElementGetWithParamsJob<>(request, getElementImpl(), getGroupImpl(), callback);
    }

    /**
     * An error type wins over any response. No error and no response gives an UNKNOWN error.
     */
    public void handleResult(GenericClientResponse res, ErrorType type) {
        if (type != null) {
            callback.error(getElementImpl(), getGroupImpl(), type);
        } else if (res != null) {
            // The reply's current state, target state and remaining milliseconds go into
            // request.updateModel, and whatever it returns is what the callback receives.
            ControlValueGetWithParamsSigModel statusModel = request.updateModel(res.getCurrentState(), res.getTargetState(), res.getRemainingMs());
            ((GetElementStatusCallback) callback).success(getElementImpl(), getGroupImpl(), statusModel);
        } else {
            callback.error(getElementImpl(), getGroupImpl(), new ErrorType(ErrorType.TYPE.UNKNOWN));
        }
    }
}
