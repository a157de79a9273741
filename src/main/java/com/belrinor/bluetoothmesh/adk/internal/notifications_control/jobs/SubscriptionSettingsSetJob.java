/*
 * Applies a subscription setting to a model once the mesh reports the result of the set request.
 * The flow control visits the job through accept. The notification path then calls handle with the
 * request, response and error. On success the model's stored subscriptions are replaced before any
 * caller is told. A timeout reports through the same handle path, and cloneVisitable yields a new
 * job sharing the same model, settings and callbacks.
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

public class SubscriptionSettingsSetJob extends JobBase {

    private ModelImpl model;
    private SubscriptionSettings settings;
    private SubscriptionSettingsCallback callback;
    private SubscriptionSettingsGenericCallback genericCallback;
    /**
     * Turns the response into the SubscriptionSettings passed to the success callbacks;
     * same-package code can replace it through setResponseMapper.
     */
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

    public void setGenericCallback(SubscriptionSettingsGenericCallback callback) {
        this.genericCallback = callback;
    }

    void setResponseMapper(SubscriptionSettingsMapper mapper) {
        this.responseMapper = mapper;
    }

    public void handle(SigNotificationRequest requestObject, SigNotificationResponse responseObject, ErrorType error) {

        // Local state changes only when there is no error, so a failed or timed-out set leaves the
        // previous subscriptions in place. Clearing first means the model ends up holding just the
        // settings that were sent.
        if (error == null) {
            model.getModelSettings().clearSubscriptions();
            model.getModelSettings().addSubscription(settings);
        }

        // The generic callback takes precedence, and when both callbacks are set only the generic
        // one is told. The typed callback is used only without a generic one, and its cast needs
        // the model to be a SigModel. With neither callback set, the result goes nowhere beyond
        // the local update.
        if (genericCallback != null) {
            if (error != null) {
                genericCallback.error(model, error);
            } else {
                genericCallback.success(model, responseMapper.map(responseObject));
            }
        } else if (callback != null) {
            if (error != null) {
                callback.error((SigModel) model, error);
            } else {
                callback.success((SigModel) model, responseMapper.map(responseObject));
            }
        }
    }

    @Override
    public void accept(FlowControlVisitor visitor) {
        visitor.getSigNotificationControlVisitor().visit(this);
    }

    @Override
    public void timeout() {
        // Request and response are null here, but the mapper is not reached because the error is
        // non-null.
        handle(null, null, new ErrorType(ErrorType.TYPE.TIMEOUT));
    }

    @Override
    public SubscriptionSettingsSetJob cloneVisitable() {
        // The clone gets its own default mapper, not one set through setResponseMapper.
        SubscriptionSettingsSetJob clone = new SubscriptionSettingsSetJob();

        clone.setModel(this.model);
        clone.setSettings(this.settings);
        clone.setCallback(this.callback);
        clone.setGenericCallback(this.genericCallback);

        return clone;
    }

    @Override
    public boolean shouldTimeout() {
        return false;
    }
}
