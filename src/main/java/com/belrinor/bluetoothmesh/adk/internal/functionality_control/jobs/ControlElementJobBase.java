/*
 * Shared base for jobs aimed at one element within a group. It keeps the element and group passed
 * at construction, gives every such job Normal priority, and asks to be queued by default, which
 * subclasses may override.
 */
package com.belrinor.bluetoothmesh.adk.internal.functionality_control.jobs;

import com.belrinor.bluetoothmesh.adk.internal.base.JobBase;
import com.belrinor.bluetoothmesh.adk.internal.data_model.element.ElementImpl;
import com.belrinor.bluetoothmesh.adk.internal.data_model.group.GroupImpl;
import com.belrinor.bluetoothmesh.adk.internal.flow_control.FlowControlVisitable;

public abstract class ControlElementJobBase extends JobBase {

    private ElementImpl element;
    private GroupImpl group;

    public ControlElementJobBase(ElementImpl element, GroupImpl group) {
        super();
        this.element = element;
        this.group = group;
    }

    public ElementImpl getElementImpl() {
        return element;
    }

    public GroupImpl getGroupImpl() {
        return group;
    }

    @Override
    public FlowControlVisitable.Priority getPriority() {
        return FlowControlVisitable.Priority.Normal;
    }

    /**
     * The get job keeps this true; the set and vendor set subclasses override it to return false.
     */
    @Override
    public boolean shouldQueue() {
        return true;
    }
}
