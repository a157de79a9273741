/*
 * Writes new publication settings to a mesh model and mirrors the result locally. The caller sets
 * model and publicationSettings before dispatch, and accept hands the job to the SIG notification
 * visitor. handle receives the response or error and notifies at most one callback. On success it
 * also updates the model's stored publish state and saves the database. An all-default
 * PublicationSettings counts as a removal, so the local publish is cleared instead of being taken
 * from the response.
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
import com.belrinor.bluetoothmesh.adk.notification_control.settings.PublicationSettings;

public class PublicationSettingsSetJob extends JobBase {
    private static final String TAG = PublicationSettingsSetJob.class.getSimpleName();

    private ModelImpl model;
    /**
     * The settings this job requests. updatePublish compares them with a default instance, so they
     * must be non-null whenever a successful reply is handled, or equals throws a
     * NullPointerException.
     */
    private PublicationSettings publicationSettings;
    private PublicationSettingsCallback callback;
    private PublicationSettingsGenericCallback genericCallback;
    private PublicationSettingsMapper responseMapper = new PublicationSettingsMapper();

    public ModelImpl getModel() {
        return model;
    }

    public void setModel(ModelImpl model) {
        this.model = model;
    }

    public PublicationSettings getPublicationSettings() {
        return publicationSettings;
    }

    public void setPublicationSettings(PublicationSettings publicationSettings) {
        this.publicationSettings = publicationSettings;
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
     * When both callbacks are set, only genericCallback is notified. When neither is set, a
     * successful reply still updates the model and the database.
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
                // The cast requires model to be a SigModel, otherwise it throws
                // ClassCastException.
                callback.error((SigModel) model, error);
            } else {
                callback.success((SigModel) model, responseMapper.map(response));
            }
        }

        // Only success changes local state. An error or timeout leaves the stored publish and the
        // database exactly as they were.
        if (error == null){
            updatePublish(response);
        }
    }

    /**
     * The steps run in order: apply the response, then possibly clear, then save. Example: with
     * default publicationSettings and a non-null response, the publish is first built from the
     * response and then overwritten with null, so the removal wins.
     */
    void updatePublish(SigNotificationResponse response){
        if (response != null) {
            PublishImpl publish = new PublishImpl(response.getParameters());
            getModel().getModelSettings().setPublish(publish);
        }

        // default (empty) settings mean the publication was removed
        if (publicationSettings.equals(new PublicationSettings())){
            getModel().getModelSettings().setPublish(null);
        }

        // The save runs even when response was null and nothing changed. A failure is only logged,
        // after the callbacks have already reported success.
        try {
            BluetoothMeshImpl.getInstance().saveDatabase();
        } catch (DatabaseException e) {
            Logger.e(TAG, "handle error: " + e.toString());
        }
    }

    @Override
    public void accept(FlowControlVisitor flowControlVisitor) {
        flowControlVisitor.getSigNotificationControlVisitor().visit(this);
    }

    @Override
    public void timeout() {
        // A timeout goes through handle with a null response and a TIMEOUT error, so updatePublish
        // is skipped.
        handle(null, null, new ErrorType(ErrorType.TYPE.TIMEOUT));
    }

    @Override
    public boolean shouldTimeout() {
        return false;
    }

    @Override
    public PublicationSettingsSetJob cloneVisitable() {
        PublicationSettingsSetJob job = new PublicationSettingsSetJob();
        job.setModel(model);
        job.setPublicationSettings(publicationSettings);
        job.setCallback(callback);
        return job;
    }
}
