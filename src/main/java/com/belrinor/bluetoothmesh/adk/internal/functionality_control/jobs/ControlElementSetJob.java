/*
 * Job that sends a SIG model set to one element and reports to a typed callback, carrying the
 * request parameters that decide whether a reply is expected. Unlike its base, it opts out of
 * queuing. A visitor dispatches it through accept. handleResult deals with an error type, an
 * acknowledged response or a missing response, and timeout feeds a TIMEOUT error into the same
 * path.
 */
package com.belrinor.bluetoothmesh.adk.internal.functionality_control.jobs;

import com.belrinor.bluetoothmesh.adk.ErrorType;
import com.belrinor.bluetoothmesh.adk.functionality_control.SetElementStatusCallback;
import com.belrinor.bluetoothmesh.adk.functionality_control.base.ControlRequestParameters;
import com.belrinor.bluetoothmesh.adk.functionality_control.base.set.ControlValueSetSigModel;
import com.belrinor.bluetoothmesh.adk.internal.adapters.generic.GenericClientResponse;
import com.belrinor.bluetoothmesh.adk.internal.data_model.element.ElementImpl;
import com.belrinor.bluetoothmesh.adk.internal.data_model.group.GroupImpl;
import com.belrinor.bluetoothmesh.adk.internal.flow_control.FlowControlVisitable;
import com.belrinor.bluetoothmesh.adk.internal.flow_control.FlowControlVisitor;

public class ControlElementSetJob<T extends ControlValueSetSigModel<T>> extends ControlElementJobBase {

    private T request;
    /**
     * Read in handleResult through getRequestReply, so it must not be null when a result arrives
     * with neither an error nor a response.
     */
    private ControlRequestParameters parameters;
    private SetElementStatusCallback<T> callback;


    public ControlElementSetJob(T request, ElementImpl element, GroupImpl group, ControlRequestParameters parameters, SetElementStatusCallback<T> callback) {
        super(element, group);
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
        // The clone keeps the same parameters, so a resent job keeps the same reply expectation.
        return new ControlElementSetJob<T>(request, getElementImpl(), getGroupImpl(), parameters, callback);
    }

    @Override
    public boolean shouldQueue() {
        return false;
    }

    /**
     * The error type is checked first, so a response passed alongside it is ignored. With a
     * response, the request model is updated with its current state, target state and remaining
     * milliseconds and passed to success.
     */
    public void handleResult(GenericClientResponse res, ErrorType type) {
        if (type != null) {
            callback.error(getElementImpl(), getGroupImpl(), type);
        } else {
            if (res != null) { //ACK
                ControlValueSetSigModel statusModel = request.updateModel(res.getCurrentState(), res.getTargetState(), res.getRemainingMs());
                ((SetElementStatusCallback) callback).success(getElementImpl(), getGroupImpl(), statusModel);
            } else {
                // With no reply requested, a missing response counts as success, reported with the
                // element and a null model. With a reply requested it becomes an UNKNOWN
                // error. A timeout never reaches here because it passes TIMEOUT.
                if (!parameters.getRequestReply()) //optimistic
                    callback.success(getElementImpl(), getGroupImpl(), null);
                else //ack failed
                    callback.error(getElementImpl(), getGroupImpl(), new ErrorType(ErrorType.TYPE.UNKNOWN));

            }
        }
    }
}
