/*
 * Carries a vendor model, its registration settings and a callback, all set through setters. The
 * vendor notification visitor dispatches the job, and handle takes null for success or an
 * ErrorType for failure.
 */
package com.belrinor.bluetoothmesh.adk.internal.notifications_control.jobs;

import com.belrinor.bluetoothmesh.adk.ErrorType;
import com.belrinor.bluetoothmesh.adk.internal.base.JobBase;
import com.belrinor.bluetoothmesh.adk.internal.data_model.model.VendorModelImpl;
import com.belrinor.bluetoothmesh.adk.internal.flow_control.FlowControlVisitor;
import com.belrinor.bluetoothmesh.adk.notification_control.VendorRegistrationCallback;
import com.belrinor.bluetoothmesh.adk.notification_control.settings.VendorRegistrationSettings;

/**
 * Registers opcodes and a message callback for a vendor model with the stack. The adapter answers
 * at once, so this job never times out.
 */
public class VendorRegisterSettingsJob extends JobBase {

    private VendorModelImpl model;
    /**
     * Stored as given, and the clone passes the same settings object on.
     */
    private VendorRegistrationSettings settings;
    private VendorRegistrationCallback callback;

    public VendorModelImpl getModel() {
        return model;
    }

    public void setModel(VendorModelImpl model) {
        this.model = model;
    }

    public VendorRegistrationSettings getSettings() {
        return settings;
    }

    public void setSettings(VendorRegistrationSettings settings) {
        this.settings = settings;
    }

    public void setCallback(VendorRegistrationCallback callback) {
        this.callback = callback;
    }

    public void handle(ErrorType error) {
        // With no response object to read, the outcome rests only on whether error is null.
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
        // Reaches the callback as an error carrying TIMEOUT, the same path as any other failure.
        handle(new ErrorType(ErrorType.TYPE.TIMEOUT));
    }

    @Override
    public boolean shouldTimeout() {
        return false;
    }

    @Override
    public VendorRegisterSettingsJob cloneVisitable() {
        // Copies all three fields through the setters, so a clone registers the same settings for
        // the same model and reports to the same callback.
        VendorRegisterSettingsJob job = new VendorRegisterSettingsJob();
        job.setModel(model);
        job.setSettings(settings);
        job.setCallback(callback);
        return job;
    }
}
