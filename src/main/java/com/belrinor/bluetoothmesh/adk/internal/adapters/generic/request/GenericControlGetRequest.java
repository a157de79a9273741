/*
 * Turns one of four get jobs, to one element or to a group, with or without parameters, into the
 * model, state, app key index and address the generic client call needs. Each public constructor
 * delegates to the private one for these shared fields; the group forms then call initGroup to
 * mark the request as a group request and gather the element addresses whose replies count.
 * GenericClientRequest copies these values to match statuses later.
 */
package com.belrinor.bluetoothmesh.adk.internal.adapters.generic.request;

import com.belrinor.bluetoothmesh.adk.data_model.element.Element;
import com.belrinor.bluetoothmesh.adk.data_model.node.Node;
import com.belrinor.bluetoothmesh.adk.functionality_control.GenericGroupHandler;
import com.belrinor.bluetoothmesh.adk.functionality_control.base.GenericProperty;
import com.belrinor.bluetoothmesh.adk.internal.adapters.StackModelFinder;
import com.belrinor.bluetoothmesh.adk.internal.data_model.group.GroupImpl;
import com.belrinor.bluetoothmesh.adk.internal.functionality_control.jobs.ControlElementGetJob;
import com.belrinor.bluetoothmesh.adk.internal.functionality_control.jobs.ControlElementGetWithParamsJob;
import com.belrinor.bluetoothmesh.adk.internal.functionality_control.jobs.ControlGroupGetJob;
import com.belrinor.bluetoothmesh.adk.internal.functionality_control.jobs.ControlGroupGetWithParamsJob;
import com.belrinor.bluetoothmesh.adk.notification_control.settings.ModelNotificationHandler;
import com.belrinor.bluetoothmesh.adk_low.ApiException;
import com.belrinor.bluetoothmesh.adk_low.GenericState;
import com.belrinor.bluetoothmesh.adk_low.Model;

import java.util.HashSet;
import java.util.Set;

/**
 * Flattens a get job into what the generic client call takes. The local client model is looked up
 * in the constructor, which throws when the stack has no such model.
 */
public class GenericControlGetRequest {

    private final GenericProperty controlValueGetSigModel;
    private final Model model;
    private final GenericState state;
    private final int appKeyIndex;
    private final int address;
    /**
     * Starts empty rather than null, so a request to one element returns an empty set from
     * getSourceAddresses.
     */
    private Set<Integer> sourceAddresses = new HashSet<>();
    private GenericGroupHandler handler;
    /**
     * Stays false, and handler null, unless initGroup runs.
     */
    private boolean groupRequest;
    /**
     * Only a notification subscription fills these; requests built from jobs leave them null.
     */
    private Integer elementAddress;
    private byte[] virtualAddress;
    private ModelNotificationHandler notificationHandler;

    /**
     * The app key index comes from the job's group even though the request goes to a single
     * element address.
     */
    public GenericControlGetRequest(ControlElementGetJob job) throws ApiException {
        this(job.getRequest(), new GenericState(job.getRequest().getGenericStateType(), null),
                job.getGroupImpl(), job.getElementImpl().getAddress());
    }

    public GenericControlGetRequest(ControlElementGetWithParamsJob job) throws ApiException {
        // The parameters travel as the data of the state that is asked for.
        this(job.getRequest(), new GenericState(job.getRequest().getGenericStateType(), job.getRequest().getParameters()),
                job.getGroupImpl(), job.getElementImpl().getAddress());
    }

    /**
     * initGroup must run after the delegated constructor, which fills only the fields shared with
     * element requests.
     */
    public GenericControlGetRequest(ControlGroupGetJob job) throws ApiException {
        this(job.getRequest(), new GenericState(job.getRequest().getGenericStateType(), null),
                job.getGroup(), job.getGroup().getAddress());
        initGroup(job.getGroup(), job.getHandler());
    }

    public GenericControlGetRequest(ControlGroupGetWithParamsJob job) throws ApiException {
        this(job.getRequest(), new GenericState(job.getRequest().getGenericStateType(), job.getRequest().getParameters()),
                job.getGroup(), job.getGroup().getAddress());
        initGroup(job.getGroup(), job.getHandler());
    }

    private GenericControlGetRequest(GenericProperty property, GenericState state, GroupImpl group, int address) throws ApiException {
        this.controlValueGetSigModel = property;
        // The model is found from the property, so the same property always selects the same local
        // SIG client model.
        this.model = new StackModelFinder().getSigModel(property);
        this.state = state;
        // For a group request this is the group's own key; for an element request it is the key of
        // the group the job names.
        this.appKeyIndex = group.getAppKey().getKeyIndex();
        this.address = address;
    }

    private void initGroup(GroupImpl group, GenericGroupHandler handler) {
        this.groupRequest = true;
        this.handler = handler;
        // Replaces the empty default set with the addresses that may answer the group address.
        this.sourceAddresses = elementAddresses(group);
    }

    /**
     * Addresses of every element of every node in the group, the possible sources of a status
     * that answers a request sent to the group address.
     */
    public static Set<Integer> elementAddresses(GroupImpl group) {
        // A new set each call, so callers may keep it; an empty group gives an empty set.
        Set<Integer> addresses = new HashSet<>();
        for (Node node : group.getNodes()) {
            // Nodes with no element list yet are skipped instead of failing the whole request.
            if (node.getElements() == null) {
                continue;
            }
            for (Element element : node.getElements()) {
                // Duplicates collapse in the set; for example nodes with elements 2 and 3 and
                // element 5 give {2, 3, 5}.
                addresses.add(element.getAddress());
            }
        }
        return addresses;
    }

    public GenericProperty getControlValueGetSigModel() {
        return controlValueGetSigModel;
    }

    public Model getModel() {
        return model;
    }

    public GenericState getState() {
        return state;
    }

    public int getAppKeyIndex() {
        return appKeyIndex;
    }

    /**
     * The element address, or the group address for a group request.
     */
    public int getAddress() {
        return address;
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

    public Integer getElementAddress() {
        return elementAddress;
    }

    public byte[] getVirtualAddress() {
        return virtualAddress;
    }

    public ModelNotificationHandler getNotificationHandler() {
        return notificationHandler;
    }
}
