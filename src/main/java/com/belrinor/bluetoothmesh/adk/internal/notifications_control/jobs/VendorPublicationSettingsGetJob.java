/*
 * Carries a vendor model and a callback set through setters, and the vendor notification visitor
 * passes the stack's VendorNotificationResponse to handle. handle converts the response with
 * PublicationSettingsMapper and gives the result to the callback, or reports the error instead.
 */
package com.belrinor.bluetoothmesh.adk.internal.notifications_control.jobs;

import com.belrinor.bluetoothmesh.adk.ErrorType;
import com.belrinor.bluetoothmesh.adk.internal.base.JobBase;
import com.belrinor.bluetoothmesh.adk.internal.data_model.model.VendorModelImpl;
import com.belrinor.bluetoothmesh.adk.internal.flow_control.FlowControlVisitor;
import com.belrinor.bluetoothmesh.adk.internal.notifications_control.adapter.response.VendorNotificationResponse;
import com.belrinor.bluetoothmesh.adk.internal.notifications_control.jobs.mappers.PublicationSettingsMapper;
import com.belrinor.bluetoothmesh.adk.notification_control.VendorPublicationSettingsCallback;

/**
 * Reads the publication settings the local stack holds for a vendor model. The adapter answers at
 * once, so this job never times out.
 */
public class VendorPublicationSettingsGetJob extends JobBase {

    private VendorModelImpl model;
    private VendorPublicationSettingsCallback callback;
    /**
     * Each job gets its own mapper from this initializer, a clone included, since cloneVisitable
     * copies only model and callback.
     */
    private PublicationSettingsMapper responseMapper = new PublicationSettingsMapper();

    public VendorModelImpl getModel() {
        return model;
    }

    public void setModel(VendorModelImpl model) {
        this.model = model;
    }

    public void setCallback(VendorPublicationSettingsCallback callback) {
        this.callback = callback;
    }

    public void handle(VendorNotificationResponse response, ErrorType error) {
        // Checked before the response is touched, so timeout can pass a null response.
        if (error != null) {
            callback.error(model, error);
        } else {
            // Reached only with a null error, so the mapper works on the response the adapter
            // filled in.
            callback.success(model, responseMapper.map(response));
        }
    }

    @Override
    public void accept(FlowControlVisitor visitor) {
        visitor.getVendorNotificationControlVisitor().visit(this);
    }

    @Override
    public void timeout() {
        // Goes through the error branch with a null response and TIMEOUT as the error.
        handle(null, new ErrorType(ErrorType.TYPE.TIMEOUT));
    }

    @Override
    public boolean shouldTimeout() {
        return false;
    }

    @Override
    public VendorPublicationSettingsGetJob cloneVisitable() {
        VendorPublicationSettingsGetJob job = new VendorPublicationSettingsGetJob();
        job.setModel(model);
        job.setCallback(callback);
        return job;
    }
}
