/*
 * Reads, sets, clears, adds and removes the publication and subscription settings of one mesh
 * model without blocking the caller. Each operation builds a new job from the
 * notifications-control job classes, hands it the held model and the caller's callback, and
 * enqueues it on the network's flow control, so every method returns before any work is done. All
 * jobs from one instance share the same model and flow control, both fixed at construction. Every
 * operation comes in a deprecated form that attaches its callback with setCallback and a current
 * form that uses setGenericCallback; the pairs differ in nothing else.
 */
package com.belrinor.bluetoothmesh.adk.notification_control;

import com.belrinor.bluetoothmesh.adk.data_model.model.SigModel;
import com.belrinor.bluetoothmesh.adk.data_model.model.VendorModel;
import com.belrinor.bluetoothmesh.adk.internal.data_model.model.ModelImpl;
import com.belrinor.bluetoothmesh.adk.internal.flow_control.FlowControl;
import com.belrinor.bluetoothmesh.adk.internal.notifications_control.jobs.PublicationSettingsGetJob;
import com.belrinor.bluetoothmesh.adk.internal.notifications_control.jobs.PublicationSettingsSetJob;
import com.belrinor.bluetoothmesh.adk.internal.notifications_control.jobs.SubscriptionSettingsAddJob;
import com.belrinor.bluetoothmesh.adk.internal.notifications_control.jobs.SubscriptionSettingsClearJob;
import com.belrinor.bluetoothmesh.adk.internal.notifications_control.jobs.SubscriptionSettingsGetJob;
import com.belrinor.bluetoothmesh.adk.internal.notifications_control.jobs.SubscriptionSettingsRemoveJob;
import com.belrinor.bluetoothmesh.adk.internal.notifications_control.jobs.SubscriptionSettingsSetJob;
import com.belrinor.bluetoothmesh.adk.internal.util.Logger;
import com.belrinor.bluetoothmesh.adk.notification_control.settings.PublicationSettings;
import com.belrinor.bluetoothmesh.adk.notification_control.settings.SubscriptionSettings;

public class SubscriptionControl {

    /**
     * Log tag passed to every Logger call in this class.
     */
    private static final String TAG = "SubscriptionControl";

    /**
     * Kept as the internal ModelImpl because the jobs' setModel calls receive it; both
     * constructors cast to this type, so a model of another implementation fails with
     * ClassCastException at construction.
     */
    private ModelImpl model;
    /**
     * Queue that receives every job this instance creates; set once in the constructor and never
     * replaced.
     */
    private FlowControl flowControl;

    public SubscriptionControl(SigModel sigModel){
        Logger.v(TAG, "SubscriptionControl: with sig model " + sigModel);
        this.model = (ModelImpl) sigModel;

        // The flow control is taken from the network of whichever subnet the node's subnet
        // collection yields first; a node with no subnets makes iterator().next() throw
        // NoSuchElementException, so the node must belong to at least one subnet before this
        // control is built.
        flowControl = this.model.getMeshElementImpl().getNodeImpl().getSubnetsImpl().iterator().next().getNetworkImpl().getFlowControl();
    }

    /**
     * Same setup as the SIG constructor; only the accepted interface and the log text differ.
     */
    public SubscriptionControl(VendorModel vendorModel){
        Logger.v(TAG, "SubscriptionControl: with vendor model " + vendorModel);
        this.model = (ModelImpl) vendorModel;
        flowControl = this.model.getMeshElementImpl().getNodeImpl().getSubnetsImpl().iterator().next().getNetworkImpl().getFlowControl();
    }

    /**
     * Returns the model only when it is a SIG model, so a control built from a vendor model yields
     * null here and callers must check before use.
     */
    public SigModel getModel() {
        if(model.isSIGModel())
            return (SigModel) this.model;
        else
            return null;
    }

    /**
     * Mirror of getModel: non-null only when the held model is not a SIG model, so exactly one of
     * the two getters returns the model.
     */
    public VendorModel getVendorModel() {
        if(!model.isSIGModel())
            return (VendorModel) this.model;
        else
            return null;
    }

    /**
     * Enqueues a read of the model's publication settings; nothing is returned here, the callback
     * is only attached to the job.
     */
    @Deprecated
    public void publicationSettings(PublicationSettingsCallback callback){
        Logger.d(TAG, "publicationSettings: enqueue get publication settings job");

        PublicationSettingsGetJob job = new PublicationSettingsGetJob();

        job.setModel(this.model);
        job.setCallback(callback);

        flowControl.enqueueJob(job);
    }

    /**
     * Same read as the deprecated overload, with the callback attached through setGenericCallback.
     */
    public void publicationSettings(PublicationSettingsGenericCallback callback){
        Logger.d(TAG, "publicationSettings: enqueue get publication settings job");

        PublicationSettingsGetJob job = new PublicationSettingsGetJob();

        job.setModel(this.model);
        job.setGenericCallback(callback);

        flowControl.enqueueJob(job);
    }

    /**
     * Enqueues a write of the given publication settings; the settings object is passed to the job
     * as given, not checked here.
     */
    @Deprecated
    public void setPublicationSettings(PublicationSettings publicationSettings, PublicationSettingsCallback callback){
        Logger.d(TAG, "setPublicationSettings: enqueue set publication settings job");

        PublicationSettingsSetJob job = new PublicationSettingsSetJob();

        job.setModel(this.model);
        job.setPublicationSettings(publicationSettings);
        job.setCallback(callback);

        flowControl.enqueueJob(job);
    }

    /**
     * Same write as the deprecated overload, differing only in the callback setter.
     */
    public void setPublicationSettings(PublicationSettings publicationSettings, PublicationSettingsGenericCallback callback){
        Logger.d(TAG, "setPublicationSettings: enqueue set publication settings job");

        PublicationSettingsSetJob job = new PublicationSettingsSetJob();

        job.setModel(this.model);
        job.setPublicationSettings(publicationSettings);
        job.setGenericCallback(callback);

        flowControl.enqueueJob(job);
    }

    @Deprecated
    public void clearPublicationSettings(PublicationSettingsCallback callback){
        Logger.d(TAG, "clearPublicationSettings: enqueue clear publication settings job");

        PublicationSettingsSetJob job = new PublicationSettingsSetJob();

        job.setModel(this.model);
        // The clear is sent as an ordinary set job carrying a freshly constructed
        // PublicationSettings, so whatever that constructor's defaults are is what gets written.
        job.setPublicationSettings(new PublicationSettings());
        job.setCallback(callback);

        flowControl.enqueueJob(job);
    }

    /**
     * Same clear as the deprecated overload, again a set job with a new PublicationSettings,
     * differing only in the callback setter.
     */
    public void clearPublicationSettings(PublicationSettingsGenericCallback callback){
        Logger.d(TAG, "clearPublicationSettings: enqueue clear publication settings job");

        PublicationSettingsSetJob job = new PublicationSettingsSetJob();

        job.setModel(this.model);
        job.setPublicationSettings(new PublicationSettings());
        job.setGenericCallback(callback);

        flowControl.enqueueJob(job);
    }

    /**
     * Reads subscriptions with the callback whose success receives a java.util.Set of
     * SubscriptionSettings, because the result may hold several entries; set, add and remove use
     * the single-settings SubscriptionSettingsCallback instead.
     */
    @Deprecated
    public void subscriptionSettings(SubscriptionSettingsSetCallback callback) {
        Logger.d(TAG, "subscriptionSettings: enqueue get subscription settings job");

        SubscriptionSettingsGetJob job = new SubscriptionSettingsGetJob();

        job.setModel(this.model);
        job.setCallback(callback);

        flowControl.enqueueJob(job);
    }

    /**
     * Same read as the deprecated overload, with the callback attached through setGenericCallback.
     */
    public void subscriptionSettings(SubscriptionSettingsSetGenericCallback callback) {
        Logger.d(TAG, "subscriptionSettings: enqueue get subscription settings job");

        SubscriptionSettingsGetJob job = new SubscriptionSettingsGetJob();

        job.setModel(this.model);
        job.setGenericCallback(callback);

        flowControl.enqueueJob(job);
    }

    /**
     * Enqueues a set job that carries one SubscriptionSettings; the callback type reports a single
     * settings object back.
     */
    @Deprecated
    public void setSubscriptionSettings(SubscriptionSettings subscriptionSettings, SubscriptionSettingsCallback callback) {
        Logger.d(TAG, "setSubscriptionSettings: enqueue set subscription settings job");

        SubscriptionSettingsSetJob job = new SubscriptionSettingsSetJob();

        job.setModel(this.model);
        job.setSettings(subscriptionSettings);
        job.setCallback(callback);

        flowControl.enqueueJob(job);
    }

    /**
     * Same set as the deprecated overload, differing only in the callback setter.
     */
    public void setSubscriptionSettings(SubscriptionSettings subscriptionSettings, SubscriptionSettingsGenericCallback callback) {
        Logger.d(TAG, "setSubscriptionSettings: enqueue set subscription settings job");

        SubscriptionSettingsSetJob job = new SubscriptionSettingsSetJob();

        job.setModel(this.model);
        job.setSettings(subscriptionSettings);
        job.setGenericCallback(callback);

        flowControl.enqueueJob(job);
    }

    /**
     * Clear uses its own job type with no settings attached and, like the read, reports through
     * the Set-valued callback.
     */
    @Deprecated
    public void clearSubscriptionSettings(SubscriptionSettingsSetCallback callback) {
        Logger.d(TAG, "clearSubscriptionSettings: enqueue clear subscription settings job");

        SubscriptionSettingsClearJob job = new SubscriptionSettingsClearJob();

        job.setModel(this.model);
        job.setCallback(callback);

        flowControl.enqueueJob(job);
    }

    /**
     * Same clear as the deprecated overload, differing only in the callback setter.
     */
    public void clearSubscriptionSettings(SubscriptionSettingsSetGenericCallback callback) {
        Logger.d(TAG, "clearSubscriptionSettings: enqueue clear subscription settings job");

        SubscriptionSettingsClearJob job = new SubscriptionSettingsClearJob();

        job.setModel(this.model);
        job.setGenericCallback(callback);

        flowControl.enqueueJob(job);
    }

    /**
     * Enqueues an add job carrying one SubscriptionSettings, reported through the single-settings
     * callback.
     */
    @Deprecated
    public void addSubscriptionSettings(SubscriptionSettings subscriptionSettings, SubscriptionSettingsCallback callback) {
        Logger.d(TAG, "addSubscriptionSettings: enqueue add subscription settings job");

        SubscriptionSettingsAddJob job = new SubscriptionSettingsAddJob();

        job.setModel(this.model);
        job.setSettings(subscriptionSettings);
        job.setCallback(callback);

        flowControl.enqueueJob(job);
    }

    /**
     * Same add as the deprecated overload, differing only in the callback setter.
     */
    public void addSubscriptionSettings(SubscriptionSettings subscriptionSettings, SubscriptionSettingsGenericCallback callback) {
        Logger.d(TAG, "addSubscriptionSettings: enqueue add subscription settings job");

        SubscriptionSettingsAddJob job = new SubscriptionSettingsAddJob();

        job.setModel(this.model);
        job.setSettings(subscriptionSettings);
        job.setGenericCallback(callback);

        flowControl.enqueueJob(job);
    }

    /**
     * Enqueues a remove job carrying the SubscriptionSettings to take away, reported through the
     * single-settings callback.
     */
    @Deprecated
    public void removeSubscriptionSettings(SubscriptionSettings subscriptionSettings, SubscriptionSettingsCallback callback) {
        Logger.d(TAG, "removeSubscriptionSettings: enqueue remove subscription settings job");

        SubscriptionSettingsRemoveJob job = new SubscriptionSettingsRemoveJob();

        job.setModel(this.model);
        job.setSettings(subscriptionSettings);
        job.setCallback(callback);

        flowControl.enqueueJob(job);
    }

    /**
     * Same remove as the deprecated overload, differing only in the callback setter.
     */
    public void removeSubscriptionSettings(SubscriptionSettings subscriptionSettings, SubscriptionSettingsGenericCallback callback) {
        Logger.d(TAG, "removeSubscriptionSettings: enqueue remove subscription settings job");

        SubscriptionSettingsRemoveJob job = new SubscriptionSettingsRemoveJob();

        job.setModel(this.model);
        job.setSettings(subscriptionSettings);
        job.setGenericCallback(callback);

        flowControl.enqueueJob(job);
    }
}
