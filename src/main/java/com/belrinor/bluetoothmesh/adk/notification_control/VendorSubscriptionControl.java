/*
 * Enqueues vendor-model jobs on the network's flow control: reading publication settings, checking
 * whether handlers are registered, and registering or unregistering settings. Each method attaches
 * the held model and the caller's callback to a new job and returns at once, so every result is
 * left to the callback.
 */
package com.belrinor.bluetoothmesh.adk.notification_control;

import com.belrinor.bluetoothmesh.adk.data_model.model.VendorModel;
import com.belrinor.bluetoothmesh.adk.internal.data_model.model.VendorModelImpl;
import com.belrinor.bluetoothmesh.adk.internal.flow_control.FlowControl;
import com.belrinor.bluetoothmesh.adk.internal.notifications_control.jobs.VendorIsRegisteredJob;
import com.belrinor.bluetoothmesh.adk.internal.notifications_control.jobs.VendorPublicationSettingsGetJob;
import com.belrinor.bluetoothmesh.adk.internal.notifications_control.jobs.VendorRegisterSettingsJob;
import com.belrinor.bluetoothmesh.adk.internal.notifications_control.jobs.VendorUnregisterSettingsJob;
import com.belrinor.bluetoothmesh.adk.internal.util.Logger;
import com.belrinor.bluetoothmesh.adk.notification_control.settings.VendorRegistrationSettings;

@Deprecated
public class VendorSubscriptionControl {

    private static final String TAG = "VendorSubscriptionControl";

    /**
     * Cast from the public VendorModel in the constructor; a model of another implementation fails
     * there with ClassCastException.
     */
    private VendorModelImpl model;
    private FlowControl flowControl;

    public VendorSubscriptionControl(VendorModel vendorModel){
        Logger.v(TAG, "VendorSubscriptionControl: with model " + vendorModel);
        this.model = (VendorModelImpl) vendorModel;

        // Same first-subnet lookup as SubscriptionControl: a node without subnets makes
        // iterator().next() throw NoSuchElementException.
        flowControl = this.model.getMeshElementImpl().getNodeImpl().getSubnetsImpl().iterator().next().getNetworkImpl().getFlowControl();
    }

    /**
     * Returns the held model through its public interface; never null once construction succeeded.
     */
    public VendorModel getModel() {
        return this.model;
    }

    public void publicationSettings(VendorPublicationSettingsCallback callback){
        Logger.d(TAG, "publicationSettings: enqueue get publication settings job");

        VendorPublicationSettingsGetJob job = new VendorPublicationSettingsGetJob();

        job.setModel(this.model);
        job.setCallback(callback);

        flowControl.enqueueJob(job);
    }

    /**
     * The registration check is queued like the other jobs, so the answer is never returned here
     * and exists only for the callback's job.
     */
    public void isRegistered(VendorIsRegisteredCallback callback) {
        Logger.d(TAG, "isRegistered: enqueue is registered job");

        VendorIsRegisteredJob job = new VendorIsRegisteredJob();

        job.setModel(this.model);
        job.setCallback(callback);

        flowControl.enqueueJob(job);
    }

    /**
     * Enqueues registration of the given settings for the model; the settings object is passed to
     * the job as given.
     */
    public void registerSettings(VendorRegistrationSettings settings, VendorRegistrationCallback callback) {
        Logger.d(TAG, "registerSettings: enqueue register vendor opcodes and callbacks job");

        VendorRegisterSettingsJob job = new VendorRegisterSettingsJob();

        job.setModel(this.model);
        job.setSettings(settings);
        job.setCallback(callback);

        flowControl.enqueueJob(job);
    }

    /**
     * Unregistration carries no settings and uses the same VendorRegistrationCallback type as
     * registerSettings.
     */
    public void unregisterSettings(VendorRegistrationCallback callback) {
        Logger.d(TAG, "unregisterSettings: enqueue unregister vendor opcodes and callbacks job");

        VendorUnregisterSettingsJob job = new VendorUnregisterSettingsJob();

        job.setModel(this.model);
        job.setCallback(callback);

        flowControl.enqueueJob(job);
    }

}
