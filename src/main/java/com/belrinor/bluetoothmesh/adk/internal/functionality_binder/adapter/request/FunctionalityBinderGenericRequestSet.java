/*
 * Holds the values a bind or unbind call needs for one model, filled in from a
 * FunctionalityBinderSetJob. buildWithModel picks the SIG or vendor path from the model's
 * isSIGModel flag. Each path sets the model and vendor ids, then both call build for the node,
 * element and key fields. Setters let callers overwrite any field afterwards.
 */
package com.belrinor.bluetoothmesh.adk.internal.functionality_binder.adapter.request;

import com.belrinor.bluetoothmesh.adk.internal.functionality_binder.jobs.FunctionalityBinderSetJob;
import com.belrinor.bluetoothmesh.adk.internal.util.Utils;

public class FunctionalityBinderGenericRequestSet {

    /**
     * Fixed vendor id used for every SIG model; vendor models take theirs from the model id
     * instead.
     */
    private final static int MESH_SPEC_VENDOR_ID = 0xffff;

    private int deviceKeyIndex;
    private int cryptoSubnetKeyIndex;
    private int devicePrimaryElementIndex;
    private int elementAddressForModel;
    private int applicationKeyIndexToBind;
    private int modelId;
    private int vendorId;

    public static FunctionalityBinderGenericRequestSet buildWithModel(FunctionalityBinderSetJob job) {
        if (job.getModel().isSIGModel()) {
            return buildWithSIGModel(job);
        } else {
            return buildWithVendorModel(job);
        }
    }

    private static FunctionalityBinderGenericRequestSet buildWithSIGModel(FunctionalityBinderSetJob job) {
        FunctionalityBinderGenericRequestSet functionalityBinderGenericRequestSet = new FunctionalityBinderGenericRequestSet();

        // The SIG path copies the model id unchanged.
        functionalityBinderGenericRequestSet.modelId = job.getModel().getId();
        functionalityBinderGenericRequestSet.vendorId = MESH_SPEC_VENDOR_ID;
        build(job, functionalityBinderGenericRequestSet);

        return functionalityBinderGenericRequestSet;
    }

    private static FunctionalityBinderGenericRequestSet buildWithVendorModel(FunctionalityBinderSetJob job) {
        FunctionalityBinderGenericRequestSet functionalityBinderGenericRequestSet = new FunctionalityBinderGenericRequestSet();

        // Both ids are taken from the same full model id through the Utils byte helpers, unlike
        // the SIG path, which copies the id as is.
        functionalityBinderGenericRequestSet.modelId = Utils.lastTwoBytesFrom(job.getModel().getId());
        functionalityBinderGenericRequestSet.vendorId = Utils.firstTwoBytesFrom(job.getModel().getId());
        build(job, functionalityBinderGenericRequestSet);

        return functionalityBinderGenericRequestSet;
    }

    /**
     * Needs the model's element and node, the node's dev key and at least one subnet, and the
     * group's app key, all reachable from the job.
     */
    private static void build(FunctionalityBinderSetJob job, FunctionalityBinderGenericRequestSet functionalityBinderGenericRequestSet) {
        functionalityBinderGenericRequestSet.deviceKeyIndex = job.getModel().getMeshElement().getNode().getDevKey().getKeyIndex();
        // Takes the net key of whichever subnet the node's collection yields first. A node with no
        // subnets makes next() throw NoSuchElementException.
        functionalityBinderGenericRequestSet.cryptoSubnetKeyIndex = job.getModel().getMeshElement().getNode().getSubnets().iterator().next().getNetKey().getKeyIndex();
        // Despite the field name, this holds the node's primary element address;
        // elementAddressForModel below holds the address of the model's own element.
        functionalityBinderGenericRequestSet.devicePrimaryElementIndex = job.getModel().getMeshElement().getNode().getPrimaryElementAddress();
        functionalityBinderGenericRequestSet.elementAddressForModel = job.getModel().getMeshElement().getAddress();
        // The key to bind or unbind is the app key of the job's group, not one read from the node.
        functionalityBinderGenericRequestSet.applicationKeyIndexToBind = job.getGroup().getAppKey().getKeyIndex();
    }

    public int getDeviceKeyIndex() {
        return deviceKeyIndex;
    }

    public void setDeviceKeyIndex(int deviceKeyIndex) {
        this.deviceKeyIndex = deviceKeyIndex;
    }

    public int getCryptoSubnetKeyIndex() {
        return cryptoSubnetKeyIndex;
    }

    public void setCryptoSubnetKeyIndex(int cryptoSubnetKeyIndex) {
        this.cryptoSubnetKeyIndex = cryptoSubnetKeyIndex;
    }

    public int getDevicePrimaryElementIndex() {
        return devicePrimaryElementIndex;
    }

    public void setDevicePrimaryElementIndex(int devicePrimaryElementIndex) {
        this.devicePrimaryElementIndex = devicePrimaryElementIndex;
    }

    public int getElementAddressForModel() {
        return elementAddressForModel;
    }

    public void setElementAddressForModel(int elementAddressForModel) {
        this.elementAddressForModel = elementAddressForModel;
    }

    public int getApplicationKeyIndexToBind() {
        return applicationKeyIndexToBind;
    }

    public void setApplicationKeyIndexToBind(int applicationKeyIndexToBind) {
        this.applicationKeyIndexToBind = applicationKeyIndexToBind;
    }

    public int getModelId() {
        return modelId;
    }

    public void setModelId(int modelId) {
        this.modelId = modelId;
    }

    public int getVendorId() {
        return vendorId;
    }

    public void setVendorId(int vendorId) {
        this.vendorId = vendorId;
    }
}
