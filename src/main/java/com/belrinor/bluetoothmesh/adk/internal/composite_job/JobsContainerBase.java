/*
 * Collects the outcome of each job in a composite run. Once every job has reported success or
 * failure, it passes both result lists to the end callback in one call.
 */
package com.belrinor.bluetoothmesh.adk.internal.composite_job;

import androidx.core.util.Pair;

import com.belrinor.bluetoothmesh.adk.internal.flow_control.FlowControlVisitable;

import java.util.ArrayList;
import java.util.List;

public class JobsContainerBase<Job extends FlowControlVisitable, Res, Err> {
    private List<Job> jobs;
    private Integer tasksToDo;
    private List<Pair<Job, Res>> endWithSuccess = new ArrayList<>();
    private List<Pair<Job, Err>> endWithError = new ArrayList<>();
    private CompositeCallback<Job, Res, Err> endOfTasks;

    public JobsContainerBase(CompositeCallback<Job, Res, Err> endOfTasks) {
        this.endOfTasks = endOfTasks;
    }

    public List<Job> getJobs() {
        return jobs;
    }

    public void setJobs(List<Job> jobs) {
        // The countdown starts from the list size, so setJobs must run before any job reports.
        // With an empty list the count starts at 0, no job ever reports, and the callback never
        // fires.
        this.tasksToDo = jobs.size();
        this.jobs = jobs;
    }

    public void jobEndWithSuccess(Job visitable, Res result) {
        endWithSuccess.add(new Pair<>(visitable, result));
        decrementNumberOfTasksToDo();
    }

    public void jobEndWithFailure(Job visitable, Err error) {
        endWithError.add(new Pair<>(visitable, error));
        decrementNumberOfTasksToDo();
    }

    private void decrementNumberOfTasksToDo() {
        tasksToDo--;
        // The callback fires exactly when the count reaches 0. For example, with three jobs the
        // third report triggers it. A further report takes the count to -1, so the callback does
        // not fire a second time.
        if (tasksToDo == 0) {
            endOfTasks.callback(endWithSuccess, endWithError);
        }
    }

    public CompositeCallback<Job, Res, Err> getEndOfTasks() {
        return endOfTasks;
    }
}
