/*
 * Marks the start of a composite job in the flow control queue. Accepting a visitor sends it to
 * the composite control visitor's handler for composite jobs.
 */
package com.belrinor.bluetoothmesh.adk.internal.composite_job;

import com.belrinor.bluetoothmesh.adk.internal.flow_control.FlowControlVisitable;
import com.belrinor.bluetoothmesh.adk.internal.flow_control.FlowControlVisitor;

public class CompositeJobStart<Job extends FlowControlVisitable, Res, Err> extends CompositeJobBase {

    @Override
    public void accept(FlowControlVisitor visitor) {
        visitor.getCompositeControlVisitor().visitVisitableCompositeJob(this);
    }

    @Override
    public CompositeJobStart cloneVisitable() {
        // The clone points to the same callback and container objects, so results reported through
        // either copy reach one shared set of lists.
        CompositeJobStart compositeJobStart = new CompositeJobStart();
        compositeJobStart.setCallback(this.getCallback());
        compositeJobStart.setJobsContainer(this.getJobsContainer());

        return compositeJobStart;
    }
}
