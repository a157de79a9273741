/*
 * Job that sends a vendor model set to a whole group and reports only success or failure to its
 * callback, with no status model and no source element. It is not queued and has no cancel flag.
 * timeout reuses handleResult, passing false with TIMEOUT.
 */
package com.belrinor.bluetoothmesh.adk.internal.functionality_control.jobs;

import com.belrinor.bluetoothmesh.adk.ErrorType;
import com.belrinor.bluetoothmesh.adk.functionality_control.SetVendorGroupStatusCallback;
import com.belrinor.bluetoothmesh.adk.functionality_control.base.set.ControlValueSetVendorModel;
import com.belrinor.bluetoothmesh.adk.internal.data_model.group.GroupImpl;
import com.belrinor.bluetoothmesh.adk.internal.flow_control.FlowControlVisitable;
import com.belrinor.bluetoothmesh.adk.internal.flow_control.FlowControlVisitor;

public class ControlGroupSetVendorJob<T extends ControlValueSetVendorModel> extends ControlGroupJobBase {

    private T request;
    private SetVendorGroupStatusCallback callback;


    public ControlGroupSetVendorJob(T request, GroupImpl group, SetVendorGroupStatusCallback callback) {
        super(group);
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
        return new ControlGroupSetVendorJob(request, getGroup(), callback);
    }

    @Override
    public boolean shouldQueue() {
        return false;
    }

    /**
     * A true res means success whatever the type. Otherwise the given error type is passed on,
     * falling back to UNKNOWN when it is null.
     */
    public void handleResult(boolean res, ErrorType type) {
        if (res) {
            callback.success(getGroup());
        } else if (type != null) {
            callback.error(getGroup(), type);
        } else {
            callback.error(getGroup(), new ErrorType(ErrorType.TYPE.UNKNOWN));
        }
    }
}
