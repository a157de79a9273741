/*
 * Orders queued jobs so higher priority values are polled first, with equal priorities falling
 * back to the smaller timestamp.
 */
package com.belrinor.bluetoothmesh.adk.internal.flow_control;

import java.util.Comparator;

/**
 * Comparator for sorting the FlowControlVisitable objects in the Priority Queue
 */
class FlowControlVisitableComparator implements Comparator<FlowControlVisitable> {
    @Override
    public int compare(FlowControlVisitable o1, FlowControlVisitable o2) {
        int comparedPriority = comparePriorities(o1, o2);
        return (comparedPriority == 0) ? compareTimestamps(o1, o2) : comparedPriority;
    }

    private int comparePriorities(FlowControlVisitable o1, FlowControlVisitable o2) {
        // Negating the result puts higher values first: High (750) against Normal (500) gives -1,
        // so High sorts ahead.
        return -Integer.compare(o1.getPriority().getValue(), o2.getPriority().getValue());
    }

    private int compareTimestamps(FlowControlVisitable o1, FlowControlVisitable o2) {
        // An equal-priority job with the smaller timestamp is polled first.
        return Long.compare(o1.getTimestamp(), o2.getTimestamp());
    }
}
