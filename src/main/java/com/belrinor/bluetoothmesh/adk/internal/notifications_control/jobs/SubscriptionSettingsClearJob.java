/*
 * Removes every subscription from a mesh model and reports the resulting subscription set. On
 * success, handle empties the model's subscriptions before notifying at most one set-style
 * callback. That callback receives the response mapped by mapAsSet. Errors and timeouts leave the
 * model untouched, and no database save happens in this job.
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
import com.belrinor.bluetoothmesh.adk.notification_control.SubscriptionSettingsSetCallback;
import com.belrinor.bluetoothmesh.adk.notification_control.SubscriptionSettingsSetGenericCallback;

public class SubscriptionSettingsClearJob extends JobBase {
    private ModelImpl model;
    private SubscriptionSettingsSetCallback callback;
    private SubscriptionSettingsSetGenericCallback genericCallback;
    private SubscriptionSettingsMapper responseMapper = new SubscriptionSettingsMapper();

    public ModelImpl getModel() {
        return model;
    }

    public void setModel(ModelImpl model) {
        this.model = model;
    }

    public SubscriptionSettingsSetCallback getCallback() {
        return callback;
    }

    public void setCallback(SubscriptionSettingsSetCallback callback) {
        this.callback = callback;
    }

    public SubscriptionSettingsSetGenericCallback getGenericCallback() {
        return genericCallback;
    }

    public void setGenericCallback(SubscriptionSettingsSetGenericCallback genericCallback) {
        this.genericCallback = genericCallback;
    }

    void setResponseMapper(SubscriptionSettingsMapper responseMapper) {
        this.responseMapper = responseMapper;
    }

    /**
     * When both callbacks are set, only genericCallback is notified. When neither is set, a
     * success still clears the model's subscriptions.
     */
    public void handle(SigNotificationRequest request, SigNotificationResponse response, ErrorType error) {
        // Clearing happens before the callbacks, so a success callback that reads the model sees
        // an empty subscription list.
        if (error == null) {
            model.getModelSettings().clearSubscriptions();
        }

        if (genericCallback != null) {
            if (error != null) {
                genericCallback.error(model, error);
            } else {
                // mapAsSet is used instead of map because the set-style callbacks take the whole
                // subscription set rather than a single entry.
                genericCallback.success(model, responseMapper.mapAsSet(response));
            }
        } else if (callback != null) {
            if (error != null) {
                // The cast requires model to be a SigModel, otherwise it throws
                // ClassCastException.
                callback.error((SigModel) model, error);
            } else {
                callback.success((SigModel) model, responseMapper.mapAsSet(response));
            }
        }
    }

    @Override
    public void accept(FlowControlVisitor flowControlVisitor) {
        flowControlVisitor.getSigNotificationControlVisitor().visit(this);
    }

    @Override
    public void timeout() {
        // A timeout goes through handle with a null response and a TIMEOUT error, so no clearing
        // happens.
        handle(null, null, new ErrorType(ErrorType.TYPE.TIMEOUT));
    }

    @Override
    public boolean shouldTimeout() {
        return false;
    }

    @Override
    public SubscriptionSettingsClearJob cloneVisitable() {
        // The copy keeps model and callback only. Its genericCallback stays null and it gets a
        // fresh mapper.
        SubscriptionSettingsClearJob job = new SubscriptionSettingsClearJob();
        job.setModel(model);
        job.setCallback(callback);
        return job;
    }
}
