/*
 * Two public constructors build a request, one from a job aimed at a single element and one from a
 * group get job. Both delegate to the private constructor, which takes the request object and the
 * app key index from the job, along with the address to send to. The group constructor then sets
 * groupRequest, the handler and the set of the group's element addresses. For an element request
 * these three fields stay false or null. Nothing changes any field after construction.
 */
package com.belrinor.bluetoothmesh.adk.internal.adapters.time;

import com.belrinor.bluetoothmesh.adk.functionality_control.time.TimeGroupHandler;
import com.belrinor.bluetoothmesh.adk.internal.adapters.ClientRequest;
import com.belrinor.bluetoothmesh.adk.internal.adapters.generic.request.GenericControlGetRequest;
import com.belrinor.bluetoothmesh.adk.internal.functionality_control.time.base.TimeBasePrivate;
import com.belrinor.bluetoothmesh.adk.internal.functionality_control.time.jobs.base.TimeElementJobBase;
import com.belrinor.bluetoothmesh.adk.internal.functionality_control.time.jobs.base.TimeGetGroupJobBase;
import com.belrinor.bluetoothmesh.adk.internal.functionality_control.time.jobs.base.TimeJobBase;

import java.util.Set;

/**
 * A time job flattened for TimeAdapter; the request decides which status answers it.
 */
public class TimeClientRequest implements ClientRequest {

    private final TimeBasePrivate request;
    private final int appKeyIndex;
    private final int serverAddress;
    /**
     * Null for a request to one element.
     */
    private Set<Integer> sourceAddresses;
    private TimeGroupHandler handler;
    private boolean groupRequest;

    public TimeClientRequest(TimeElementJobBase job) {
        // The element's own address becomes serverAddress.
        this(job, job.getElement().getAddress());
    }

    public TimeClientRequest(TimeGetGroupJobBase job) {
        // The group address becomes serverAddress, so the request is addressed to the whole group
        // rather than to one element.
        this(job, job.getGroup().getAddress());
        this.groupRequest = true;
        this.handler = job.getHandler();
        // These are the element addresses of the group as
        // GenericControlGetRequest.elementAddresses computes them. This is the only place the
        // field is set.
        this.sourceAddresses = GenericControlGetRequest.elementAddresses(job.getGroup());
    }

    private TimeClientRequest(TimeJobBase job, int serverAddress) {
        // Every time request class extends TimeBasePrivate.
        this.request = (TimeBasePrivate) job.getRequest();
        this.appKeyIndex = job.getAppKeyIndex();
        this.serverAddress = serverAddress;
    }

    public TimeBasePrivate getRequest() {
        return request;
    }

    public int getAppKeyIndex() {
        return appKeyIndex;
    }

    public int getServerAddress() {
        return serverAddress;
    }

    public Set<Integer> getSourceAddresses() {
        return sourceAddresses;
    }

    public TimeGroupHandler getHandler() {
        return handler;
    }

    public boolean isGroupRequest() {
        return groupRequest;
    }
}
