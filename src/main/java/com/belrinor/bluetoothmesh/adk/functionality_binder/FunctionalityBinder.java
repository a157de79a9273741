package com.belrinor.bluetoothmesh.adk.functionality_binder;

import androidx.annotation.NonNull;
import androidx.core.util.Pair;

import com.belrinor.bluetoothmesh.adk.ErrorType;
import com.belrinor.bluetoothmesh.adk.data_model.group.Group;
import com.belrinor.bluetoothmesh.adk.data_model.model.Model;
import com.belrinor.bluetoothmesh.adk.internal.composite_job.CompositeCallback;
import com.belrinor.bluetoothmesh.adk.internal.composite_job.CompositeJobStart;
import com.belrinor.bluetoothmesh.adk.internal.composite_job.functionality_binder.JobsContainerModelBind;
import com.belrinor.bluetoothmesh.adk.internal.composite_job.functionality_binder.JobsContainerModelUnbind;
import com.belrinor.bluetoothmesh.adk.internal.data_model.group.GroupImpl;
import com.belrinor.bluetoothmesh.adk.internal.data_model.model.ModelImpl;
import com.belrinor.bluetoothmesh.adk.internal.flow_control.FlowControl;
import com.belrinor.bluetoothmesh.adk.internal.functionality_binder.jobs.FunctionalityBinderSetBindJob;
import com.belrinor.bluetoothmesh.adk.internal.functionality_binder.jobs.FunctionalityBinderSetUnbindJob;
import com.belrinor.bluetoothmesh.adk.internal.util.Logger;

import java.util.ArrayList;
import java.util.List;

/**
 * Queues bind and unbind jobs between models and one group on the network's flow control. Calls
 * return at once, and results arrive only through the callback.
 */
public class FunctionalityBinder {
    private static final String TAG = FunctionalityBinder.class.getSimpleName();

    private GroupImpl group;
    private FlowControl flowControl;

    /**
     * More about binding models can be found in model documentation.
     *
     * @param group a group binded with models
     */
    public FunctionalityBinder(@NonNull Group group) {
        Logger.v(TAG, "FunctionalityBinder: group " + group);
        // The group must be a GroupImpl with a subnet and a network attached. Otherwise
        // construction fails here with a ClassCastException or NullPointerException.
        this.group = (GroupImpl) group;
        this.flowControl = this.group.getSubnetImpl().getNetworkImpl().getFlowControl();
    }

    /**
     * More about binding models can be found in model documentation.
     *
     * @param model model
     * @param callback success of ModelImpl binding
     */
    public void bindModel(@NonNull Model model, FunctionalityBinderCallback callback) {
        Logger.d(TAG, "bindModel: " + model);
        // The model must be a ModelImpl, or the cast throws before anything is queued.
        this.flowControl.enqueueJob(jobForBindModel((ModelImpl) model, callback));
    }

    /**
     * More about binding models can be found in model documentation.
     *
     * @param models list of models
     * @param callback success of multiple ModelImpl binding
     */
    @Deprecated
    public void bindModels(@NonNull List<Model> models, FunctionalityBinderCallback callback) {
        Logger.d(TAG, "bindModels: " + models);
        CompositeCallback<FunctionalityBinderSetBindJob, Object, ErrorType> compositeCallback =
                new CompositeCallback<FunctionalityBinderSetBindJob, Object, ErrorType>() {
            @Override
            public void callback(List<Pair<FunctionalityBinderSetBindJob, Object>> succeededJobs, List<Pair<FunctionalityBinderSetBindJob, ErrorType>> failedJobs) {
                List<Model> modelList = new ArrayList<>();
                // Success requires a success for every requested model, compared against the input
                // size. With 3 models and 2 successes the error path runs.
                if (succeededJobs.size() < models.size()) {
                    for (Pair<FunctionalityBinderSetBindJob, ErrorType> pair : failedJobs) {
                        modelList.add(pair.first.getModel());
                    }
                    // The error callback always gets the full requested list and an UNKNOWN error,
                    // whatever the individual job failures were.
                    callback.error(models, group, new ErrorType(ErrorType.TYPE.UNKNOWN));
                } else {
                    for (Pair<FunctionalityBinderSetBindJob, Object> pair : succeededJobs) {
                        modelList.add(pair.first.getModel());
                    }
                    // The success list follows the order of succeededJobs, not necessarily the
                    // input order.
                    callback.succeed(modelList, group);
                }
            }
        };
        JobsContainerModelBind jobsContainerModelBind = new JobsContainerModelBind(compositeCallback);
        // Each per-model job is built with a null callback, so results are reported only through
        // the composite callback.
        jobsContainerModelBind.setJobs(modelsToBindJobs(getModelsImpl(models)));

        CompositeJobStart compositeJobStart = new CompositeJobStart();
        compositeJobStart.setJobsContainer(jobsContainerModelBind);

        // The whole batch is queued as a single composite job.
        this.flowControl.enqueueJob(compositeJobStart);}

    /**
     * More about binding models can be found in model documentation.
     *
     * @param model models binded with the group
     * @param callback unbinding models result
     */
    public void unbindModel(@NonNull Model model, FunctionalityBinderCallback callback) {
        Logger.d(TAG, "unbindModel: " + model);
        this.flowControl.enqueueJob(jobForUnbindModel((ModelImpl) model, callback));
    }

    /**
     * More about binding models can be found in model documentation.
     *
     * @param models models binded with the group
     * @param callback unbind multiple models result
     */
    @Deprecated
    public void unbindModels(@NonNull List<Model> models, FunctionalityBinderCallback callback) {
        Logger.d(TAG, "unbindModels: " + models);
        CompositeCallback<FunctionalityBinderSetUnbindJob, Object, ErrorType> compositeCallback =
                new CompositeCallback<FunctionalityBinderSetUnbindJob, Object, ErrorType>() {
            @Override
            public void callback(List<Pair<FunctionalityBinderSetUnbindJob, Object>> succeededJobs, List<Pair<FunctionalityBinderSetUnbindJob, ErrorType>> failedJobs) {
                List<Model> modelList = new ArrayList<>();
                // Same rule as binding: any shortfall in successes reports an error for every
                // requested model.
                if (succeededJobs.size() < models.size()) {
                    for (Pair<FunctionalityBinderSetUnbindJob, ErrorType> pair : failedJobs) {
                        modelList.add(pair.first.getModel());
                    }
                    callback.error(models, group, new ErrorType(ErrorType.TYPE.UNKNOWN));
                } else {
                    for (Pair<FunctionalityBinderSetUnbindJob, Object> pair : succeededJobs) {
                        modelList.add(pair.first.getModel());
                    }
                    callback.succeed(modelList, group);
                }
            }
        };
        JobsContainerModelUnbind compositeJob = new JobsContainerModelUnbind(compositeCallback);
        compositeJob.setJobs(modelsToUnbindJobs(getModelsImpl(models)));

        CompositeJobStart compositeJobStart = new CompositeJobStart();
        compositeJobStart.setJobsContainer(compositeJob);

        this.flowControl.enqueueJob(compositeJobStart);
    }

    /**
     * Create list of job for bind models
     * @param models list of models
     * @return list of bind models jobs
     */
    private List<FunctionalityBinderSetBindJob> modelsToBindJobs(@NonNull List<ModelImpl> models) {
        List<FunctionalityBinderSetBindJob> jobList = new ArrayList<>();
        for (ModelImpl model : models) {
            // The null callback is intended: the enclosing composite callback reports the outcome.
            jobList.add(jobForBindModel(model, null));
        }
        return jobList;
    }

    /**
     * Create list of job for unbind models
     * @param models list of model
     * @return list of unbind models jobs
     */
    private List<FunctionalityBinderSetUnbindJob> modelsToUnbindJobs(@NonNull List<ModelImpl> models) {
        List<FunctionalityBinderSetUnbindJob> jobList = new ArrayList<>();
        for (ModelImpl model : models) {
            jobList.add(jobForUnbindModel(model, null));
        }
        return jobList;
    }

    /**
     * Create job for binding model with group
     * @param model model
     * @param callback result of binding
     * @return bind group and model job
     */
    private FunctionalityBinderSetBindJob jobForBindModel(ModelImpl model, FunctionalityBinderCallback callback) {
        // Every job targets this binder's group, so binding to another group needs another binder.
        FunctionalityBinderSetBindJob job = new FunctionalityBinderSetBindJob();
        job.setModelImpl(model);
        job.setGroupImpl(group);
        job.setCallback(callback);
        return job;
    }

    /**
     * Create job for unbinding model with group
     * @param model model
     * @param callback result of unbinding
     * @return unbind group and model job
     */
    private FunctionalityBinderSetUnbindJob jobForUnbindModel(ModelImpl model, FunctionalityBinderCallback callback) {
        FunctionalityBinderSetUnbindJob job = new FunctionalityBinderSetUnbindJob();
        job.setModelImpl(model);
        job.setGroupImpl(group);
        job.setCallback(callback);
        return job;
    }

    /**
     * Change list of Model to list of ModelImpl
     * @param models list of model
     * @return list of ModelImpl
     */
    private List<ModelImpl> getModelsImpl(List<Model> models) {
        List<ModelImpl> impl = new ArrayList<>();
        for (Model model : models) {
            // Every element must be a ModelImpl. Because conversion runs before any job is built,
            // one foreign Model aborts the whole batch with a ClassCastException.
            impl.add((ModelImpl) model);
        }
        return impl;
    }
}
