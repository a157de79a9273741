/*
 * Carries a vendor model and a callback set through setters, and the vendor notification visitor
 * dispatches it. It shares the VendorRegistrationCallback type with registration, so callers get
 * success or error with the model either way; handle takes null for success or an ErrorType for
 * failure.
 */
package com.belrinor.bluetoothmesh.adk.internal.notifications_control.jobs;

import com.belrinor.bluetoothmesh.adk.ErrorType;
import com.belrinor.bluetoothmesh.adk.internal.base.JobBase;
import com.belrinor.bluetoothmesh.adk.internal.data_model.model.VendorModelImpl;
import com.belrinor.bluetoothmesh.adk.internal.flow_control.FlowControlVisitor;
import com.belrinor.bluetoothmesh.adk.notification_control.VendorRegistrationCallback;

/**
 * Removes the opcodes and message callback registered for a vendor model. The adapter answers at
 * once, so this job never times out.
 */
public class VendorUnregisterSettingsJob extends JobBase {

    private VendorModelImpl model;
    /**
     * Must be set before handle runs, since both branches call it.
     */
    private VendorRegistrationCallback callback;

    public VendorModelImpl getModel() {
        return model;
    }

    public void setModel(VendorModelImpl model) {
        this.model = model;
    }

    public void setCallback(VendorRegistrationCallback callback) {
        this.callback = callback;
    }

    public void handle(ErrorType error) {
        if (error != null) {
            callback.error(model, error);
        } else {
            callback.success(model);
        }
    }

    @Override
    public void accept(FlowControlVisitor visitor) {
        visitor.getVendorNotificationControlVisitor().visit(this);
    }

    @Override
    public void timeout() {
        // Goes through the error branch with TIMEOUT as the error.
        handle(new ErrorType(ErrorType.TYPE.TIMEOUT));
    }

    @Override
    public boolean shouldTimeout() {
        return false;
    }

    @Override
    public VendorUnregisterSettingsJob cloneVisitable() {
        // Copies model and callback; unlike the register job, there are no settings to carry.
        VendorUnregisterSettingsJob job = new VendorUnregisterSettingsJob();
        job.setModel(model);
        job.setCallback(callback);
        return job;
    }
}
