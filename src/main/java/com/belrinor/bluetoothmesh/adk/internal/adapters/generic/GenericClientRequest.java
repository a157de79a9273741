package com.belrinor.bluetoothmesh.adk.internal.adapters.generic;

import com.belrinor.bluetoothmesh.adk.functionality_control.GenericGroupHandler;
import com.belrinor.bluetoothmesh.adk.internal.adapters.generic.request.GenericControlGetRequest;
import com.belrinor.bluetoothmesh.adk.internal.adapters.generic.request.GenericControlSetRequest;
import com.belrinor.bluetoothmesh.adk_low.GenericStateType;
import com.belrinor.bluetoothmesh.adk_low.Model;

import java.util.Set;

/**
 * What GenericAdapter keeps of a sent get or set request to recognise the status that answers it.
 */
public class GenericClientRequest {

    private final Model model;
    private final int appKeyIndex;
    private final int serverAddress;
    private final Set<Integer> sourceAddresses;
    private final GenericStateType responseType;
    private final GenericGroupHandler handler;
    private final boolean groupRequest;

    public GenericClientRequest(GenericControlGetRequest request) {
        this.model = request.getModel();
        this.appKeyIndex = request.getAppKeyIndex();
        this.serverAddress = request.getAddress();
        this.sourceAddresses = request.getSourceAddresses();
        // A get is answered with a status of the state kind it asked for.
        this.responseType = request.getState().getKind();
        this.handler = request.getHandler();
        this.groupRequest = request.isGroupRequest();
    }

    public GenericClientRequest(GenericControlSetRequest request) {
        this.model = request.getModel();
        this.appKeyIndex = request.getAppKeyIndex();
        this.serverAddress = request.getAddress();
        this.sourceAddresses = request.getSourceAddresses();
        this.responseType = request.getResponseType();
        this.handler = request.getHandler();
        this.groupRequest = request.isGroupRequest();
    }

    public Model getModel() {
        return model;
    }

    public int getAppKeyIndex() {
        return appKeyIndex;
    }

    /**
     * The element or group address the request was sent to.
     */
    public int getServerAddress() {
        return serverAddress;
    }

    /**
     * Element addresses that may answer a group request; empty for a request to one element.
     */
    public Set<Integer> getSourceAddresses() {
        return sourceAddresses;
    }

    public GenericStateType getResponseType() {
        return responseType;
    }

    /**
     * Null unless the request came from a group job built with a handler.
     */
    public GenericGroupHandler getHandler() {
        return handler;
    }

    public boolean isGroupRequest() {
        return groupRequest;
    }
}
