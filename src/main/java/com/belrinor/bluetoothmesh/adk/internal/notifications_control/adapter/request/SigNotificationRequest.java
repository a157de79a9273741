/*
 * Flattens a mesh model and its subscription or publication settings into the plain key indexes,
 * addresses, ids and PublishParameters that the stack calls consume. Each constructor takes one
 * notifications job. Every constructor fills the common node and model fields. Set-publication
 * jobs also build PublishParameters, and add, remove and set subscription jobs also resolve the
 * subscription address. Fields a job type doesn't need keep their Java defaults: 0 for ints and
 * null for references.
 */
package com.belrinor.bluetoothmesh.adk.internal.notifications_control.adapter.request;

import com.belrinor.bluetoothmesh.adk.internal.BluetoothMeshImpl;
import com.belrinor.bluetoothmesh.adk.internal.data_model.model.ModelImpl;
import com.belrinor.bluetoothmesh.adk.internal.notifications_control.jobs.PublicationSettingsGetJob;
import com.belrinor.bluetoothmesh.adk.internal.notifications_control.jobs.PublicationSettingsSetJob;
import com.belrinor.bluetoothmesh.adk.internal.notifications_control.jobs.SubscriptionSettingsAddJob;
import com.belrinor.bluetoothmesh.adk.internal.notifications_control.jobs.SubscriptionSettingsClearJob;
import com.belrinor.bluetoothmesh.adk.internal.notifications_control.jobs.SubscriptionSettingsGetJob;
import com.belrinor.bluetoothmesh.adk.internal.notifications_control.jobs.SubscriptionSettingsRemoveJob;
import com.belrinor.bluetoothmesh.adk.internal.notifications_control.jobs.SubscriptionSettingsSetJob;
import com.belrinor.bluetoothmesh.adk.internal.util.Utils;
import com.belrinor.bluetoothmesh.adk.notification_control.settings.PublicationSettings;
import com.belrinor.bluetoothmesh.adk.notification_control.settings.SubscriptionSettings;
import com.belrinor.bluetoothmesh.adk_low.PublishParameters;
import com.belrinor.bluetoothmesh.adk_low.Stack;

public class SigNotificationRequest {

    /**
     * Address reported for virtual-address and unknown subscription kinds, where no plain address
     * applies.
     */
    private static final int EMPTY_ADDRESS = 0;
    /**
     * Vendor id assigned to SIG models, so SIG and vendor models use the same vendor/model id
     * pair.
     */
    private static final int MESH_SPEC_VENDOR_ID = 0xffff;

    private int devKeyIndex;
    private int netKeyIndex;
    private int destination;
    private int elementAddress;
    private int vendorId;
    private int modelId;
    private int address;
    private byte[] virtualAddress;
    private PublishParameters publishParameters;

    public SigNotificationRequest(PublicationSettingsGetJob job) {
        initCommon(job.getModel());
    }

    public SigNotificationRequest(PublicationSettingsSetJob job) {
        initCommon(job.getModel());
        initPublishParameters(job.getPublicationSettings());
    }

    public SigNotificationRequest(SubscriptionSettingsAddJob job) {
        initCommon(job.getModel());
        initAddresses(job.getSettings());
    }

    public SigNotificationRequest(SubscriptionSettingsClearJob job) {
        initCommon(job.getModel());
    }

    public SigNotificationRequest(SubscriptionSettingsGetJob job) {
        initCommon(job.getModel());
    }

    public SigNotificationRequest(SubscriptionSettingsRemoveJob job) {
        initCommon(job.getModel());
        initAddresses(job.getSettings());
    }

    public SigNotificationRequest(SubscriptionSettingsSetJob job) {
        initCommon(job.getModel());
        initAddresses(job.getSettings());
    }

    private Stack getStack() {
        return BluetoothMeshImpl.getInstance().getMesh().getStack();
    }

    /**
     * Destination is the node's primary element address, while elementAddress is the address of
     * the model's own element. The two are equal only for models on the primary element.
     */
    private void initCommon(ModelImpl model) {
        devKeyIndex = model.getMeshElement().getNode().getDevKey().getKeyIndex();
        // Takes the key index of the first subnet the node's collection yields; a node with no
        // subnets makes next() throw NoSuchElementException.
        netKeyIndex = model.getMeshElement().getNode().getSubnets().iterator().next().getNetKey().getKeyIndex();
        destination = model.getMeshElement().getNode().getPrimaryElementAddress();
        elementAddress = model.getMeshElement().getAddress();

        if (model.isSIGModel()) {
            modelId = model.getId();
            vendorId = MESH_SPEC_VENDOR_ID;
        } else {
            modelId = Utils.lastTwoBytesFrom(model.getId());
            vendorId = Utils.firstTwoBytesFrom(model.getId());
        }
    }

    private void initPublishParameters(PublicationSettings publicationSettings) {
        publishParameters = new PublishParameters();
        publishParameters.setTtl(publicationSettings.getTtl());
        publishParameters.setPeriod(publicationSettings.getPeriod());
        // Packs the retransmit count into the top three bits and the interval steps into the low
        // five bits. For example, count 2 and steps 10 give 0x40 | 0x0A = 0x4A. Only the low three
        // bits of the count survive, so a count of 9 is stored as 1.
        publishParameters.setRetrans((publicationSettings.getRetransmitCount() << 5 & 0xE0) | (publicationSettings.getRetransmitIntervalSteps() & 0x1F));
        publishParameters.setFriendcred(publicationSettings.isFriendshipCredential() ? 1 : 0);

        switch (publicationSettings.getKind()) {
            case NODE:
                publishParameters.setAddr(publicationSettings.getNode().getPrimaryElementAddress());
                break;
            case GROUP:
                publishParameters.setAddr(publicationSettings.getGroup().getAddress());
                // Only the group kind sets a key index, taken from the group's application key;
                // the other kinds leave it at the PublishParameters default.
                publishParameters.setKeyIndex(publicationSettings.getGroup().getAppKey().getKeyIndex());
                break;
            case VIRTUAL_ADDRESS:
                publishParameters.setVa(publicationSettings.getVirtualAddress());
                break;
            case LOCAL_ADDRESS:
                // Local publication and subscription both resolve to the address of the stack's
                // element 0.
                publishParameters.setAddr(getStack().mesh_stack_element_addr(0));
                break;
        }
    }

    private void initAddresses(SubscriptionSettings settings) {
        switch (settings.getKind()) {
            case NODE:
                address = settings.getNode().getPrimaryElementAddress();
                virtualAddress = null;
                break;
            case GROUP:
                address = settings.getGroup().getAddress();
                virtualAddress = null;
                break;
            case VIRTUAL_ADDRESS:
                // Virtual subscriptions pass the label through virtualAddress and leave the plain
                // address empty.
                address = EMPTY_ADDRESS;
                virtualAddress = settings.getVirtualAddress();
                break;
            case LOCAL_ADDRESS:
                // virtualAddress is not reset here, but it is still null because each constructor
                // calls initAddresses at most once.
                address = getStack().mesh_stack_element_addr(0);
                break;
            default:
                address = EMPTY_ADDRESS;
                virtualAddress = null;
        }
    }

    public int getDevKeyIndex() {
        return devKeyIndex;
    }

    public int getNetKeyIndex() {
        return netKeyIndex;
    }

    public int getDestination() {
        return destination;
    }

    public int getElementAddress() {
        return elementAddress;
    }

    public int getVendorId() {
        return vendorId;
    }

    public int getModelId() {
        return modelId;
    }

    public int getAddress() {
        return address;
    }

    public byte[] getVirtualAddress() {
        return virtualAddress;
    }

    public PublishParameters getPublishParameters() {
        return publishParameters;
    }
}
