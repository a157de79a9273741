/*
 * Removes one subscription from a mesh model and reports the result. On success, handle first
 * removes settings from the model's settings and then notifies at most one callback. The callback
 * receives the response mapped by SubscriptionSettingsMapper.map. Errors and timeouts leave the
 * model unchanged, and this job saves nothing to the database.
 */
package com.belrinor.bluetoothmesh.adk.internal.notifications_control.jobs;

import com.belrinor.bluetoothmesh.adk.ErrorType;
import com.belrinor.bluetoothmesh.adk.data_model.model.SigModel;
import com.belrinor.bluetoothmesh.adk.internal.base.JobBase;
import com.belrinor.bluetoothmesh.adk.internal.data_model.model.ModelImpl;
import com.belrinor.bluetoothmesh.adk.internal.flow_control.FlowControlVisitor;
import com.belrinor.bluetoothmesh.adk.internal.notifications_control.adapter.request.SigNotificationRequest;
import com.belrinor.bluetoothmesh.adk.internal.notifications_control.adapter.response.SigNotificationResponse;
import com.belrinor.bluetoothmesh.adk.internal.notifications_control.jobs.mappers.SubscriptionSettingsMapper;
import com.belrinor.bluetoothmesh.adk.notification_control.SubscriptionSettingsCallback;
import com.belrinor.bluetoothmesh.adk.notification_control.SubscriptionSettingsGenericCallback;
import com.belrinor.bluetoothmesh.adk.notification_control.settings.SubscriptionSettings;

public class SubscriptionSettingsRemoveJob extends JobBase {
    private ModelImpl model;
    /**
     * The subscription to remove. It is passed unchanged to removeSubscription, so it must be set
     * before a successful reply is handled.
     */
    private SubscriptionSettings settings;
    private SubscriptionSettingsCallback callback;
    private SubscriptionSettingsGenericCallback genericCallback;
    private SubscriptionSettingsMapper responseMapper = new SubscriptionSettingsMapper();

    public ModelImpl getModel() {
        return model;
    }

    public void setModel(ModelImpl model) {
        this.model = model;
    }

    public SubscriptionSettings getSettings() {
        return settings;
    }

    public void setSettings(SubscriptionSettings settings) {
        this.settings = settings;
    }

    public SubscriptionSettingsCallback getCallback() {
        return callback;
    }

    public void setCallback(SubscriptionSettingsCallback callback) {
        this.callback = callback;
    }

    public SubscriptionSettingsGenericCallback getGenericCallback() {
        return genericCallback;
    }

    public void setGenericCallback(SubscriptionSettingsGenericCallback genericCallback) {
        this.genericCallback = genericCallback;
    }

    void setResponseMapper(SubscriptionSettingsMapper responseMapper) {
        this.responseMapper = responseMapper;
    }

    /**
     * When both callbacks are set, only genericCallback is notified. When neither is set, the
     * removal still happens on success.
     */
    public void handle(SigNotificationRequest request, SigNotificationResponse response, ErrorType error) {
        // The removal runs before the callbacks, so a success callback that reads the model no
        // longer sees this subscription.
        if (error == null) {
            model.getModelSettings().removeSubscription(settings);
        }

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
    }

    @Override
    public void accept(FlowControlVisitor flowControlVisitor) {
        flowControlVisitor.getSigNotificationControlVisitor().visit(this);
    }

    @Override
    public void timeout() {
        // A timeout goes through handle with a null response and a TIMEOUT error, so nothing is
        // removed.
        handle(null, null, new ErrorType(ErrorType.TYPE.TIMEOUT));
    }

    @Override
    public boolean shouldTimeout() {
        return false;
    }

    @Override
    public SubscriptionSettingsRemoveJob cloneVisitable() {
        // The copy keeps model, settings and callback. Its genericCallback stays null and it gets
        // a fresh mapper.
        SubscriptionSettingsRemoveJob job = new SubscriptionSettingsRemoveJob();
        job.setModel(model);
        job.setSettings(settings);
        job.setCallback(callback);
        return job;
    }
}
