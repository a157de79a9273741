package com.belrinor.bluetoothmesh.adk.internal.flow_control.visitors;

import com.belrinor.bluetoothmesh.adk.internal.flow_control.FlowControlVisitor;
import com.belrinor.bluetoothmesh.adk.internal.functionality_binder.jobs.FunctionalityBinderSetBindJob;
import com.belrinor.bluetoothmesh.adk.internal.functionality_binder.jobs.FunctionalityBinderSetUnbindJob;

/**
 * Visits model bind and unbind jobs. Subclasses choose which app key a binding uses.
 */
public abstract class FunctionalityBinderVisitor extends FlowControlSubVisitor {

    public FunctionalityBinderVisitor(FlowControlVisitor visitor) {
        super(visitor);
    }

    public abstract void visit(FunctionalityBinderSetBindJob job);

    public abstract void visit(FunctionalityBinderSetUnbindJob job);
}
