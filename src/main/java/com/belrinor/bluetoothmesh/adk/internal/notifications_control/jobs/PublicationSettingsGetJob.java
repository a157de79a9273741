/*
 * Reads the publication settings of one mesh model and delivers the outcome. A flow-control
 * visitor receives the job through accept. When a response, error or timeout arrives, handle
 * notifies at most one callback with the model and the mapped settings. It then calls
 * updatePublish, which stores the response parameters as the model's publish state and saves the
 * database. The model must be set before handle runs, because both the callbacks and updatePublish
 * read it.
 */
package com.belrinor.bluetoothmesh.adk.internal.notifications_control.jobs;

import com.belrinor.bluetoothmesh.adk.ErrorType;
import com.belrinor.bluetoothmesh.adk.data_model.model.SigModel;
import com.belrinor.bluetoothmesh.adk.internal.BluetoothMeshImpl;
import com.belrinor.bluetoothmesh.adk.internal.base.JobBase;
import com.belrinor.bluetoothmesh.adk.internal.data_model.model.ModelImpl;
import com.belrinor.bluetoothmesh.adk.internal.data_model.model.PublishImpl;
import com.belrinor.bluetoothmesh.adk.internal.database.DatabaseException;
import com.belrinor.bluetoothmesh.adk.internal.flow_control.FlowControlVisitor;
import com.belrinor.bluetoothmesh.adk.internal.notifications_control.adapter.request.SigNotificationRequest;
import com.belrinor.bluetoothmesh.adk.internal.notifications_control.adapter.response.SigNotificationResponse;
import com.belrinor.bluetoothmesh.adk.internal.notifications_control.jobs.mappers.PublicationSettingsMapper;
import com.belrinor.bluetoothmesh.adk.internal.util.Logger;
import com.belrinor.bluetoothmesh.adk.notification_control.PublicationSettingsCallback;
import com.belrinor.bluetoothmesh.adk.notification_control.PublicationSettingsGenericCallback;

public class PublicationSettingsGetJob extends JobBase {
    private static final String TAG = PublicationSettingsGetJob.class.getSimpleName();

    private ModelImpl model;
    private PublicationSettingsCallback callback;
    private PublicationSettingsGenericCallback genericCallback;
    /**
     * Each job starts with its own mapper. setResponseMapper can replace it, but only from code in
     * this package.
     */
    private PublicationSettingsMapper responseMapper = new PublicationSettingsMapper();

    public ModelImpl getModel() {
        return model;
    }

    public void setModel(ModelImpl model) {
        this.model = model;
    }

    public PublicationSettingsCallback getCallback() {
        return callback;
    }

    public void setCallback(PublicationSettingsCallback callback) {
        this.callback = callback;
    }

    public PublicationSettingsGenericCallback getGenericCallback() {
        return genericCallback;
    }

    public void setGenericCallback(PublicationSettingsGenericCallback genericCallback) {
        this.genericCallback = genericCallback;
    }

    void setResponseMapper(PublicationSettingsMapper responseMapper) {
        this.responseMapper = responseMapper;
    }

    /**
     * genericCallback takes precedence: when both callbacks are set, only the generic one hears
     * the result. When neither is set, nobody is notified, yet updatePublish still runs.
     */
    public void handle(SigNotificationRequest request, SigNotificationResponse response, ErrorType error) {
        if (genericCallback != null) {
            if (error != null) {
                genericCallback.error(model, error);
            } else {
                genericCallback.success(model, responseMapper.map(response));
            }
        } else if (callback != null) {
            if (error != null) {
                // The cast requires model to be a SigModel; a model of any other kind throws
                // ClassCastException here instead of reporting the error.
                callback.error((SigModel) model, error);
            } else {
                callback.success((SigModel) model, responseMapper.map(response));
            }
        }

        // This runs on errors too, not only on success. A timeout passes a null response, so
        // updatePublish then changes nothing.
        updatePublish(response);
    }

    /**
     * A null response is skipped entirely, so neither the model's publish state nor the database
     * is touched.
     */
    void updatePublish(SigNotificationResponse response){
        if (response != null){
            PublishImpl publish = new PublishImpl(response.getParameters());
            getModel().getModelSettings().setPublish(publish);
            try {
                // A failed save is only logged. By this point the in-memory publish has already
                // been replaced and the callback has already reported success, so the caller never
                // learns of the failure.
                BluetoothMeshImpl.getInstance().saveDatabase();
            } catch (DatabaseException e) {
                Logger.e(TAG, "handle error: " + e.toString());
            }
        }
    }

    @Override
    public void accept(FlowControlVisitor flowControlVisitor) {
        flowControlVisitor.getSigNotificationControlVisitor().visit(this);
    }

    @Override
    public void timeout() {
        // A timeout reuses handle with a null response and a TIMEOUT error, so callers receive it
        // through the same error path as any other failure.
        handle(null, null, new ErrorType(ErrorType.TYPE.TIMEOUT));
    }

    @Override
    public boolean shouldTimeout() {
        return false;
    }

    @Override
    public PublicationSettingsGetJob cloneVisitable() {
        PublicationSettingsGetJob job = new PublicationSettingsGetJob();
        job.setModel(model);
        job.setCallback(callback);
        return job;
    }
}
