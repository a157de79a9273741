/*
 * Adds to SchedulerJob the one element a scheduler request goes to and the callback its result
 * goes to. RES ties that callback to one response type, so each subclass fixes which kind of
 * scheduler response its caller receives.
 */
package com.belrinor.bluetoothmesh.adk.internal.functionality_control.scheduler.jobs;

import com.belrinor.bluetoothmesh.adk.functionality_control.scheduler.response.SchedulerElementCallback;
import com.belrinor.bluetoothmesh.adk.functionality_control.scheduler.response.SchedulerResponse;
import com.belrinor.bluetoothmesh.adk.internal.data_model.element.ElementImpl;
import com.belrinor.bluetoothmesh.adk.internal.functionality_control.scheduler.SchedulerRequest;

/**
 * Scheduler job sent to a single element. Results go to the callback, typed by the response class
 * RES.
 */
public abstract class SchedulerElementJob<REQ extends SchedulerRequest, RES extends SchedulerResponse> extends SchedulerJob<REQ> {
    /**
     * No constructor sets this field, so it stays null until setElement is called.
     */
    private ElementImpl element;
    private SchedulerElementCallback<RES> callback;

    public ElementImpl getElement() {
        return element;
    }

    public void setElement(ElementImpl element) {
        this.element = element;
    }

    public SchedulerElementCallback<RES> getCallback() {
        return callback;
    }

    public void setCallback(SchedulerElementCallback<RES> callback) {
        this.callback = callback;
    }
}
