/*
 * Holds a scheduler request in the form SchedulerAdapter reads: the stack model chosen for the
 * request, the typed request, its flags, the app key index, the destination and the local element
 * index. The element and group constructors share a private one that resolves the model and can
 * throw ApiException. The group constructor then marks the request as a group request, keeps its
 * handler and records the group's element addresses as the expected reply sources.
 */
package com.belrinor.bluetoothmesh.adk.internal.adapters.scheduler.request;

import com.belrinor.bluetoothmesh.adk.functionality_control.scheduler.request.set.SchedulerMessageFlags;
import com.belrinor.bluetoothmesh.adk.functionality_control.scheduler.response.SchedulerElementPublicationCallback;
import com.belrinor.bluetoothmesh.adk.functionality_control.scheduler.response.SchedulerGroupHandler;
import com.belrinor.bluetoothmesh.adk.functionality_control.scheduler.response.SchedulerGroupPublicationHandler;
import com.belrinor.bluetoothmesh.adk.internal.adapters.StackModelFinder;
import com.belrinor.bluetoothmesh.adk.internal.adapters.generic.request.GenericControlGetRequest;
import com.belrinor.bluetoothmesh.adk.internal.functionality_control.scheduler.SchedulerRequest;
import com.belrinor.bluetoothmesh.adk.internal.functionality_control.scheduler.jobs.SchedulerElementJob;
import com.belrinor.bluetoothmesh.adk.internal.functionality_control.scheduler.jobs.SchedulerGroupJob;
import com.belrinor.bluetoothmesh.adk.internal.functionality_control.scheduler.jobs.SchedulerJob;
import com.belrinor.bluetoothmesh.adk_low.ApiException;
import com.belrinor.bluetoothmesh.adk_low.Model;

import java.util.Set;

/**
 * A scheduler job flattened for SchedulerAdapter. T is the scheduler request class. The local
 * scheduler client model is looked up in the constructor.
 */
public class SchedulerClientRequest<T extends SchedulerRequest> {

    /**
     * The scheduler client lives on the local primary element.
     */
    private static final int LOCAL_ELEMENT_INDEX = 0;

    private final Model model;
    private final T schedulerRequest;
    private final SchedulerMessageFlags flags;
    /**
     * Boxed, but always filled from an int key index in the constructor.
     */
    private final Integer appKeyIndex;
    private final int serverAddress;
    /**
     * Null for a request to one element.
     */
    private Set<Integer> sourceAddresses;
    private SchedulerGroupHandler handler;
    private boolean groupRequest;
    /**
     * Only a notification registration fills these; requests built from jobs leave them null.
     */
    private SchedulerElementPublicationCallback elementPublicationCallback;
    private SchedulerGroupPublicationHandler groupPublicationHandler;

    public SchedulerClientRequest(SchedulerElementJob<T, ?> job) throws ApiException {
        this(job, job.getElement().getAddress());
    }

    public SchedulerClientRequest(SchedulerGroupJob<T, ?> job) throws ApiException {
        this(job, job.getGroup().getAddress());
        // Set after the shared constructor, so it is true only for group jobs.
        this.groupRequest = true;
        this.handler = job.getHandler();
        // These are the addresses of the group's elements, the sources from which replies are
        // expected.
        this.sourceAddresses = GenericControlGetRequest.elementAddresses(job.getGroup());
    }

    private SchedulerClientRequest(SchedulerJob<T> job, int serverAddress) throws ApiException {
        // The stack model is looked up from the request object itself rather than from a fixed
        // scheduler model.
        this.model = new StackModelFinder().getSigModel(job.getRequest());
        this.schedulerRequest = job.getRequest();
        this.flags = job.getFlags();
        // The app key always comes from the job's group, also for an element job.
        this.appKeyIndex = job.getGroup().getAppKey().getKeyIndex();
        this.serverAddress = serverAddress;
    }

    public Model getModel() {
        return model;
    }

    public T getSchedulerRequest() {
        return schedulerRequest;
    }

    public SchedulerMessageFlags getFlags() {
        return flags;
    }

    /**
     * Always 0 boxed as an Integer; the request carries no element index of its own.
     */
    public Integer getElemIndex() {
        return LOCAL_ELEMENT_INDEX;
    }

    public Integer getAppKeyIndex() {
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

    public SchedulerGroupHandler getHandler() {
        return handler;
    }

    public boolean isGroupRequest() {
        return groupRequest;
    }

    public SchedulerElementPublicationCallback getElementPublicationCallback() {
        return elementPublicationCallback;
    }

    public SchedulerGroupPublicationHandler getGroupPublicationHandler() {
        return groupPublicationHandler;
    }
}
