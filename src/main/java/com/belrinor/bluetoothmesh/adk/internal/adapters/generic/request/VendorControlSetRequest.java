/*
 * Gathers what the stack needs to send one vendor message from a local vendor model: the stack
 * model, the app key index, the destination address, the payload and the send flags. The two
 * public constructors differ only in where the address comes from, the element of an element job
 * or the group of a group job. Both take the app key from the job's group and resolve the stack
 * model at once, so a failed lookup throws ApiException from the constructor and no request object
 * exists.
 */
package com.belrinor.bluetoothmesh.adk.internal.adapters.generic.request;

import com.belrinor.bluetoothmesh.adk.functionality_control.base.set.ControlValueSetVendorModel;
import com.belrinor.bluetoothmesh.adk.internal.adapters.StackModelFinder;
import com.belrinor.bluetoothmesh.adk.internal.data_model.group.GroupImpl;
import com.belrinor.bluetoothmesh.adk.internal.functionality_control.jobs.ControlElementSetVendorJob;
import com.belrinor.bluetoothmesh.adk.internal.functionality_control.jobs.ControlGroupSetVendorJob;
import com.belrinor.bluetoothmesh.adk_low.ApiException;
import com.belrinor.bluetoothmesh.adk_low.Model;

/**
 * A vendor message sent from a local vendor model to one element or to a group.
 */
public class VendorControlSetRequest {

    /**
     * Asks the receiver for a reply; the same bit the scene and scheduler adapters send for an
     * acknowledged message.
     */
    private static final int MESSAGE_FLAG_REPLY = 0x02;

    private final Model model;
    private final int appKeyIndex;
    private final int address;
    private final byte[] message;
    private final int messageFlags;

    /**
     * The destination is the element, but the app key still comes from the job's group.
     */
    public VendorControlSetRequest(ControlElementSetVendorJob job) throws ApiException {
        this(job.getRequest(), job.getGroupImpl(), job.getElementImpl().getAddress());
    }

    public VendorControlSetRequest(ControlGroupSetVendorJob job) throws ApiException {
        this(job.getRequest(), job.getGroup(), job.getGroup().getAddress());
    }

    private VendorControlSetRequest(ControlValueSetVendorModel request, GroupImpl group, int address) throws ApiException {
        this.model = new StackModelFinder().getVendorModel(request.getLocalVendorModel());
        this.appKeyIndex = group.getAppKey().getKeyIndex();
        this.address = address;
        this.message = request.getData();
        // Only the REPLY flag maps to a bit: REPLY gives 0x02, and any other flag value gives 0.
        this.messageFlags = request.getFlags() == ControlValueSetVendorModel.FLAGS.REPLY ? MESSAGE_FLAG_REPLY : 0;
    }

    public Model getModel() {
        return model;
    }

    public int getAppKeyIndex() {
        return appKeyIndex;
    }

    public int getAddress() {
        return address;
    }

    public byte[] getMessage() {
        return message;
    }

    public int getMessageFlags() {
        return messageFlags;
    }
}
