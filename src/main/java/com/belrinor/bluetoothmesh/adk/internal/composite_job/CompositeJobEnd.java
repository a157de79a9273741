/*
 * Marks the end of a composite job in the flow control queue. Accepting a visitor sends it to the
 * composite control visitor's end handler, and cloning keeps the same callback and container.
 */
package com.belrinor.bluetoothmesh.adk.internal.composite_job;

import com.belrinor.bluetoothmesh.adk.internal.flow_control.FlowControlVisitor;

public class CompositeJobEnd extends CompositeJobBase {

    @Override
    public void accept(FlowControlVisitor visitor) {
        visitor.getCompositeControlVisitor().visitEndOfCompositeJob(this);
    }

    @Override
    public CompositeJobEnd cloneVisitable() {
        CompositeJobEnd compositeJobEnd = new CompositeJobEnd();
        compositeJobEnd.setCallback(this.getCallback());
        compositeJobEnd.setJobsContainer(this.getJobsContainer());

        return compositeJobEnd;
    }
}
