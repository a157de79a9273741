/*
 * Base for scheduler jobs sent to a group: it holds the result handler and a cancel flag and maps
 * the source address of each reply back to an element of the group's nodes. Subclasses use that
 * lookup when reporting success.
 */
package com.belrinor.bluetoothmesh.adk.internal.functionality_control.scheduler.jobs;

import com.belrinor.bluetoothmesh.adk.data_model.element.Element;
import com.belrinor.bluetoothmesh.adk.data_model.node.Node;
import com.belrinor.bluetoothmesh.adk.functionality_control.scheduler.response.SchedulerGroupHandler;
import com.belrinor.bluetoothmesh.adk.functionality_control.scheduler.response.SchedulerResponse;
import com.belrinor.bluetoothmesh.adk.internal.adapters.scheduler.response.SchedulerClientResponse;
import com.belrinor.bluetoothmesh.adk.internal.functionality_control.scheduler.SchedulerRequest;

public abstract class SchedulerGroupJob<REQ extends SchedulerRequest, RES extends SchedulerResponse> extends SchedulerJob<REQ> {
    /**
     * Defaults to false; the synchronized accessors make a cancel on one thread visible to
     * another, and nothing here resets it.
     */
    private boolean canceled;
    private SchedulerGroupHandler<RES> handler;

    public SchedulerGroupHandler<RES> getHandler() {
        return handler;
    }

    public void setHandler(SchedulerGroupHandler<RES> handler) {
        this.handler = handler;
    }

    public synchronized void cancel() {
        canceled = true;
    }

    public synchronized boolean isCanceled() {
        return canceled;
    }

    /**
     * Searches nodes in group order and returns the first element whose address equals the
     * response source, skipping nodes with no element list; returns null for a null response or no
     * match. Example: elements at 2 and 3, source 3, gives the second element.
     */
    public Element getElement(SchedulerClientResponse response) {
        if (response == null) {
            return null;
        }
        for (Node node : getGroup().getNodes()) {
            if (node.getElements() == null) {
                continue;
            }
            for (Element element : node.getElements()) {
                if (response.getSrc() == element.getAddress()) {
                    return element;
                }
            }
        }

        return null;
    }
}
