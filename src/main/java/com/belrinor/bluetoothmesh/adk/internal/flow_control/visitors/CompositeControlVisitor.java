package com.belrinor.bluetoothmesh.adk.internal.flow_control.visitors;

import com.belrinor.bluetoothmesh.adk.internal.composite_job.CompositeJobEnd;
import com.belrinor.bluetoothmesh.adk.internal.composite_job.CompositeJobStart;
import com.belrinor.bluetoothmesh.adk.internal.flow_control.FlowControl;
import com.belrinor.bluetoothmesh.adk.internal.flow_control.FlowControlVisitable;
import com.belrinor.bluetoothmesh.adk.internal.flow_control.FlowControlVisitor;

/**
 * Unpacks a composite job. The start marker puts every job of its container on the queue followed
 * by an end marker; results reach the group only through the container the jobs report to.
 */
public class CompositeControlVisitor extends FlowControlSubVisitor {

    public CompositeControlVisitor(FlowControlVisitor visitor) {
        super(visitor);
    }

    /**
     * The jobs were built before the start marker ran, so their older timestamps put them ahead of
     * other jobs of the same priority that are already waiting.
     */
    public void visitVisitableCompositeJob(CompositeJobStart job) {
        FlowControl flowControl = getVisitor().getFlowControl();
        for (Object containedJob : job.getJobsContainer().getJobs()) {
            flowControl.enqueueJob((FlowControlVisitable) containedJob);
        }

        CompositeJobEnd end = new CompositeJobEnd();
        end.setCallback(job.getCallback());
        end.setJobsContainer(job.getJobsContainer());
        flowControl.enqueueJob(end);

        flowControl.jobDone(job, null, null);
    }

    /**
     * The end marker only closes the group on the queue. The container has already called its
     * end-of-tasks callback when the last job reported.
     */
    public void visitEndOfCompositeJob(CompositeJobEnd job) {
        getVisitor().getFlowControl().jobDone(job, null, null);
    }
}
