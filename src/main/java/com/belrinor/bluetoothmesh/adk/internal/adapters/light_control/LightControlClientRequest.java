/*
 * Holds a light control request in the form LightControlAdapter reads: the stack's LC client
 * model, the typed request, its flags, the app key index and the destination. Both public
 * constructors go through the private one, which looks up the model and may throw ApiException.
 * The group constructor then also marks the request as a group request, keeps the group's handler
 * and records the addresses of the group's elements as the expected sources of replies.
 */
package com.belrinor.bluetoothmesh.adk.internal.adapters.light_control;

import com.belrinor.bluetoothmesh.adk.functionality_control.light_control.LightControlGroupHandler;
import com.belrinor.bluetoothmesh.adk.functionality_control.light_control.LightControlMessageFlags;
import com.belrinor.bluetoothmesh.adk.internal.adapters.ClientRequest;
import com.belrinor.bluetoothmesh.adk.internal.adapters.StackModelFinder;
import com.belrinor.bluetoothmesh.adk.internal.adapters.generic.request.GenericControlGetRequest;
import com.belrinor.bluetoothmesh.adk.internal.functionality_control.light_control.base.LightControlPrivate;
import com.belrinor.bluetoothmesh.adk.internal.functionality_control.light_control.jobs.base.LightControlElementJobBase;
import com.belrinor.bluetoothmesh.adk.internal.functionality_control.light_control.jobs.base.LightControlGroupJobBase;
import com.belrinor.bluetoothmesh.adk.internal.functionality_control.light_control.jobs.base.LightControlJobBase;
import com.belrinor.bluetoothmesh.adk_low.ApiException;
import com.belrinor.bluetoothmesh.adk_low.Model;

import java.util.Set;

/**
 * A light control job flattened for LightControlAdapter. T is the request class; it also decides
 * which status answers the request. The local LC client model is looked up in the constructor.
 */
public class LightControlClientRequest<T extends LightControlPrivate> implements ClientRequest {

    private final Model model;
    private final T request;
    private final LightControlMessageFlags flags;
    private final int appKeyIndex;
    private final int serverAddress;
    /**
     * Null for a request to one element.
     */
    private Set<Integer> sourceAddresses;
    private LightControlGroupHandler handler;
    /**
     * False unless the group constructor ran.
     */
    private boolean groupRequest;

    /**
     * An element job's destination comes from getDst.
     */
    public LightControlClientRequest(LightControlElementJobBase job) throws ApiException {
        this(job, job.getDst());
    }

    public LightControlClientRequest(LightControlGroupJobBase job) throws ApiException {
        // The group address becomes the destination, and the fields below are set only after the
        // shared constructor has finished.
        this(job, job.getGroup().getAddress());
        this.groupRequest = true;
        this.handler = job.getHandler();
        this.sourceAddresses = GenericControlGetRequest.elementAddresses(job.getGroup());
    }

    /**
     * Generic erasure means the cast to T is not checked here; a mismatch surfaces as
     * ClassCastException where a caller uses the result as T.
     */
    @SuppressWarnings("unchecked")
    private LightControlClientRequest(LightControlJobBase job, int serverAddress) throws ApiException {
        // A failing model lookup throws ApiException out of both public constructors.
        this.model = new StackModelFinder().getLCModel();
        // Every light control request class extends LightControlPrivate.
        this.request = (T) job.getState();
        this.flags = job.getFlags();
        this.appKeyIndex = job.getAppKeyIndex();
        this.serverAddress = serverAddress;
    }

    public Model getModel() {
        return model;
    }

    public T getRequest() {
        return request;
    }

    public LightControlMessageFlags getFlags() {
        return flags;
    }

    public int getAppKeyIndex() {
        return appKeyIndex;
    }

    /**
     * The element address, or the group address for a group request.
     */
    public int getServerAddress() {
        return serverAddress;
    }

    public Set<Integer> getSourceAddresses() {
        return sourceAddresses;
    }

    public LightControlGroupHandler getHandler() {
        return handler;
    }

    public boolean isGroupRequest() {
        return groupRequest;
    }
}
