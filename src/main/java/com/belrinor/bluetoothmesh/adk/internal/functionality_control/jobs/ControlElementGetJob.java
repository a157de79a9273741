/*
 * Job that reads a SIG model value from one element of a group and reports the outcome through a
 * typed callback. A flow-control visitor reaches it through accept, which routes it to the
 * functionality-control visitor. A response, an error or a timeout all end in handleResult. That
 * method either rebuilds the request model from the response's current state, target state and
 * remaining milliseconds and passes it to success, or calls error. cloneVisitable rebuilds the job
 * from the same request, element, group and callback.
 */
package com.belrinor.bluetoothmesh.adk.internal.functionality_control.jobs;

import com.belrinor.bluetoothmesh.adk.ErrorType;
import com.belrinor.bluetoothmesh.adk.functionality_control.GetElementStatusCallback;
import com.belrinor.bluetoothmesh.adk.functionality_control.base.get.ControlValueGetSigModel;
import com.belrinor.bluetoothmesh.adk.internal.adapters.generic.GenericClientResponse;
import com.belrinor.bluetoothmesh.adk.internal.data_model.element.ElementImpl;
import com.belrinor.bluetoothmesh.adk.internal.data_model.group.GroupImpl;
import com.belrinor.bluetoothmesh.adk.internal.flow_control.FlowControlVisitable;
import com.belrinor.bluetoothmesh.adk.internal.flow_control.FlowControlVisitor;

public class ControlElementGetJob<T extends ControlValueGetSigModel<T>> extends ControlElementJobBase {

    private T request;
    private GetElementStatusCallback<T> callback;

    public ControlElementGetJob(T request, ElementImpl element, GroupImpl group, GetElementStatusCallback<T> callback) {
        super(element, group);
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
        // The clone shares the same request and callback objects with this job.
        return new ControlElementGetJob(request, getElementImpl(), getGroupImpl(), callback);
    }

    /**
     * A non-null type wins over any response. With no error and no response the callback gets an
     * UNKNOWN error, so a null res never counts as success here, unlike the optimistic path of the
     * element set job.
     */
    public void handleResult(GenericClientResponse res, ErrorType type) {
        if (type != null) {
            callback.error(getElementImpl(), getGroupImpl(), type);
        } else {
            if (res != null) {
                ControlValueGetSigModel statusModel = request.updateModel(res.getCurrentState(), res.getTargetState(), res.getRemainingMs());
                ((GetElementStatusCallback) callback).success(getElementImpl(), getGroupImpl(), statusModel);
            } else
                callback.error(getElementImpl(), getGroupImpl(), new ErrorType(ErrorType.TYPE.UNKNOWN));
        }

    }

}
