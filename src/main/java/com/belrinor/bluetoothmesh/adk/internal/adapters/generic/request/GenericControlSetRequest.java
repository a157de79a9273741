/*
 * Turns a set job, for one element or a group, into the model, generic request, expected status
 * kind, app key index, address and timing options the generic client call needs. Both public
 * constructors delegate to the private one for the shared fields; the group form then marks the
 * request as a group request, stores its handler and collects the group's element addresses with
 * GenericControlGetRequest.elementAddresses. The timing and reply getters read the stored
 * parameters on each call.
 */
package com.belrinor.bluetoothmesh.adk.internal.adapters.generic.request;

import com.belrinor.bluetoothmesh.adk.functionality_control.GenericGroupHandler;
import com.belrinor.bluetoothmesh.adk.functionality_control.base.ControlRequestParameters;
import com.belrinor.bluetoothmesh.adk.functionality_control.base.set.ControlValueSetSigModel;
import com.belrinor.bluetoothmesh.adk.internal.adapters.StackModelFinder;
import com.belrinor.bluetoothmesh.adk.internal.data_model.group.GroupImpl;
import com.belrinor.bluetoothmesh.adk.internal.functionality_control.jobs.ControlElementSetJob;
import com.belrinor.bluetoothmesh.adk.internal.functionality_control.jobs.ControlGroupSetJob;
import com.belrinor.bluetoothmesh.adk_low.ApiException;
import com.belrinor.bluetoothmesh.adk_low.GenericRequest;
import com.belrinor.bluetoothmesh.adk_low.GenericStateType;
import com.belrinor.bluetoothmesh.adk_low.Model;

import java.util.HashSet;
import java.util.Set;

/**
 * Flattens a set job into what the generic client call takes. The timing and reply options come
 * from the job's ControlRequestParameters.
 */
public class GenericControlSetRequest {

    private final Model model;
    private final GenericRequest genericRequest;
    private final GenericStateType responseType;
    private final int appKeyIndex;
    private final int address;
    private final ControlRequestParameters parameters;
    /**
     * Empty, not null, for a request to one element; replaced only by the group constructor.
     */
    private Set<Integer> sourceAddresses = new HashSet<>();
    private GenericGroupHandler handler;
    private boolean groupRequest;

    public GenericControlSetRequest(ControlElementSetJob job) throws ApiException {
        this(job.getRequest(), job.getParameters(), job.getGroupImpl(), job.getElementImpl().getAddress());
    }

    public GenericControlSetRequest(ControlGroupSetJob job) throws ApiException {
        this(job.getRequest(), job.getParameters(), job.getGroup(), job.getGroup().getAddress());
        // These three fields are set after delegation because the private constructor knows
        // nothing of group handling.
        this.groupRequest = true;
        this.handler = job.getHandler();
        // Reuses the get request's address collection, so sets and gets to a group accept replies
        // from the same elements.
        this.sourceAddresses = GenericControlGetRequest.elementAddresses(job.getGroup());
    }

    private GenericControlSetRequest(ControlValueSetSigModel request, ControlRequestParameters parameters, GroupImpl group, int address) throws ApiException {
        // An ApiException from the model lookup leaves no request built, and the job cannot be
        // sent.
        this.model = new StackModelFinder().getSigModel(request);
        this.genericRequest = request.createGenericRequest();
        // The status answering a set reports the state kind of the model that was set.
        this.responseType = request.getGenericStateType();
        // Kept as the job's object, not copied, so the getters below see any later change to it; a
        // null value would make them throw NullPointerException.
        this.parameters = parameters;
        // Taken from the group's app key in both forms, as for get requests.
        this.appKeyIndex = group.getAppKey().getKeyIndex();
        this.address = address;
    }

    public Model getModel() {
        return model;
    }

    public GenericRequest getGenericRequest() {
        return genericRequest;
    }

    public GenericStateType getResponseType() {
        return responseType;
    }

    public int getAppKeyIndex() {
        return appKeyIndex;
    }

    public int getAddress() {
        return address;
    }

    /**
     * Delegated to the stored parameters, like the delay, reply and transaction getters that
     * follow.
     */
    public int getTransitionMs() {
        return parameters.getTransitionTime();
    }

    public int getDelayMs() {
        return parameters.getDelayTime();
    }

    public boolean getRequestReply() {
        return parameters.getRequestReply();
    }

    /**
     * Null when the caller left the transaction id to the adapter.
     */
    public Integer getTransactionId() {
        return parameters.getTransactionId();
    }

    public Set<Integer> getSourceAddresses() {
        return sourceAddresses;
    }

    public GenericGroupHandler getHandler() {
        return handler;
    }

    public boolean isGroupRequest() {
        return groupRequest;
    }
}
