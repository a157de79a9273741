/*
 * Receives, in one call, every job of a composite run paired with its result, and every job paired
 * with its error.
 */
package com.belrinor.bluetoothmesh.adk.internal.composite_job;

import androidx.core.util.Pair;

import com.belrinor.bluetoothmesh.adk.internal.flow_control.FlowControlVisitable;

import java.util.List;

public interface CompositeCallback<Job extends FlowControlVisitable, Res, Err> {
    void callback(List<Pair<Job, Res>> res,
                             List<Pair<Job, Err>> error);
}
