/*
 * Job that sends a vendor model set to one element and reports only success or failure, with no
 * status model, to its callback. It is not queued. The outcome arrives as a boolean plus an
 * optional error type; timeout passes false with TIMEOUT so that it reaches the error branch.
 */
package com.belrinor.bluetoothmesh.adk.internal.functionality_control.jobs;

import com.belrinor.bluetoothmesh.adk.ErrorType;
import com.belrinor.bluetoothmesh.adk.functionality_control.SetVendorElementStatusCallback;
import com.belrinor.bluetoothmesh.adk.functionality_control.base.set.ControlValueSetVendorModel;
import com.belrinor.bluetoothmesh.adk.internal.data_model.element.ElementImpl;
import com.belrinor.bluetoothmesh.adk.internal.data_model.group.GroupImpl;
import com.belrinor.bluetoothmesh.adk.internal.flow_control.FlowControlVisitable;
import com.belrinor.bluetoothmesh.adk.internal.flow_control.FlowControlVisitor;

public class ControlElementSetVendorJob<T extends ControlValueSetVendorModel> extends ControlElementJobBase {

    private T request;
    private SetVendorElementStatusCallback callback;


    public ControlElementSetVendorJob(T request, ElementImpl element, GroupImpl group, SetVendorElementStatusCallback callback) {
        super(element, group);
        this.request = request;
        this.callback = callback;
    }


    public ControlValueSetVendorModel getRequest() {
        return request;
    }


    @Override
    public void accept(FlowControlVisitor visitor) {
        visitor.getFunctionalityControlVisitor().visit(this);
    }

    @Override
    public void timeout() {
        handleResult(false, new ErrorType(ErrorType.TYPE.TIMEOUT));
    }

    @Override
    public FlowControlVisitable cloneVisitable() {
        // The clone shares the request and callback objects with this job.
        return new ControlElementSetVendorJob<T>(request, getElementImpl(), getGroupImpl(), callback);
    }

    @Override
    public boolean shouldQueue() {
        return false;
    }

    /**
     * A true res reports success even if an error type is also given. When res is false, the given
     * type is passed on, or UNKNOWN if it is null; for example, handleResult(false, null) yields
     * an UNKNOWN error.
     */
    public void handleResult(boolean res, ErrorType type) {
        if (res) {
            callback.success(getElementImpl(), getGroupImpl());
        } else if (type != null)
            callback.error(getElementImpl(), getGroupImpl(), type);
        else
            callback.error(getElementImpl(), getGroupImpl(), new ErrorType(ErrorType.TYPE.UNKNOWN));
    }
}
