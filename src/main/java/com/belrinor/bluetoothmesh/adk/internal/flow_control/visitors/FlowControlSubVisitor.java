package com.belrinor.bluetoothmesh.adk.internal.flow_control.visitors;

import com.belrinor.bluetoothmesh.adk.internal.flow_control.FlowControlVisitor;

/**
 * Base of the visitors FlowControlVisitor hands jobs to. Each keeps its parent so a visit can find
 * the flow control that dispatched the job and report the job done there.
 */
public abstract class FlowControlSubVisitor {

    private final FlowControlVisitor visitor;

    public FlowControlSubVisitor(FlowControlVisitor visitor) {
        this.visitor = visitor;
    }

    public FlowControlVisitor getVisitor() {
        return visitor;
    }
}
