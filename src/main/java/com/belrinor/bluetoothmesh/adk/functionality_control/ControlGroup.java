/*
 * Sends control requests to a mesh group by turning each call into a job and queueing it on the
 * network's flow control. Each request method fills a job with this group, the caller's handler or
 * callback and the request data, then enqueues it. The request methods that take a handler return
 * a MeshTask whose cancel stops the job and removes that handler. Generic SIG and vendor model
 * requests get jobs built here, while sensor, scheduler, scene, light control and time requests
 * supply their own job object, which this class only configures. The group and the flow control
 * queue, both fixed in the constructor, are the only instance state the methods share.
 */
package com.belrinor.bluetoothmesh.adk.functionality_control;

import com.belrinor.bluetoothmesh.adk.data_model.group.Group;
import com.belrinor.bluetoothmesh.adk.functionality_control.base.ControlRequestParameters;
import com.belrinor.bluetoothmesh.adk.functionality_control.base.SensorPropertiesGet;
import com.belrinor.bluetoothmesh.adk.functionality_control.base.get.ControlValueGetSensorModel;
import com.belrinor.bluetoothmesh.adk.functionality_control.base.get.ControlValueGetSigModel;
import com.belrinor.bluetoothmesh.adk.functionality_control.base.get.ControlValueGetWithParamsSigModel;
import com.belrinor.bluetoothmesh.adk.functionality_control.base.set.ControlValueSetSensorSetupModel;
import com.belrinor.bluetoothmesh.adk.functionality_control.base.set.ControlValueSetSigModel;
import com.belrinor.bluetoothmesh.adk.functionality_control.base.set.ControlValueSetVendorModel;
import com.belrinor.bluetoothmesh.adk.functionality_control.light_control.LightControlGroupHandler;
import com.belrinor.bluetoothmesh.adk.functionality_control.light_control.base.LightControlGetRequest;
import com.belrinor.bluetoothmesh.adk.functionality_control.light_control.base.LightControlResponse;
import com.belrinor.bluetoothmesh.adk.functionality_control.light_control.base.LightControlSetRequest;
import com.belrinor.bluetoothmesh.adk.functionality_control.scene.SceneGroupHandler;
import com.belrinor.bluetoothmesh.adk.functionality_control.scene.base.SceneControlRequest;
import com.belrinor.bluetoothmesh.adk.functionality_control.scene.base.SceneGetRequest;
import com.belrinor.bluetoothmesh.adk.functionality_control.scene.base.SceneResponse;
import com.belrinor.bluetoothmesh.adk.functionality_control.scheduler.request.get.SchedulerGetRequest;
import com.belrinor.bluetoothmesh.adk.functionality_control.scheduler.request.set.SchedulerSetRequest;
import com.belrinor.bluetoothmesh.adk.functionality_control.scheduler.response.SchedulerGroupHandler;
import com.belrinor.bluetoothmesh.adk.functionality_control.scheduler.response.SchedulerResponse;
import com.belrinor.bluetoothmesh.adk.functionality_control.time.TimeGroupHandler;
import com.belrinor.bluetoothmesh.adk.functionality_control.time.base.TimeResponse;
import com.belrinor.bluetoothmesh.adk.internal.data_model.group.GroupImpl;
import com.belrinor.bluetoothmesh.adk.internal.flow_control.FlowControl;
import com.belrinor.bluetoothmesh.adk.internal.functionality_control.ControlRemoveHandler;
import com.belrinor.bluetoothmesh.adk.internal.functionality_control.base.ControlValueGetSensorModelPrivate;
import com.belrinor.bluetoothmesh.adk.internal.functionality_control.base.ControlValueSetSensorSetupModelPrivate;
import com.belrinor.bluetoothmesh.adk.internal.functionality_control.jobs.ControlGroupGetJob;
import com.belrinor.bluetoothmesh.adk.internal.functionality_control.jobs.ControlGroupGetWithParamsJob;
import com.belrinor.bluetoothmesh.adk.internal.functionality_control.jobs.ControlGroupSetJob;
import com.belrinor.bluetoothmesh.adk.internal.functionality_control.jobs.ControlGroupSetVendorJob;
import com.belrinor.bluetoothmesh.adk.internal.functionality_control.light_control.jobs.base.LightControlGroupJobBase;
import com.belrinor.bluetoothmesh.adk.internal.functionality_control.scene.base.SceneControlRequestPrivate;
import com.belrinor.bluetoothmesh.adk.internal.functionality_control.scene.base.SceneGetRequestPrivate;
import com.belrinor.bluetoothmesh.adk.internal.functionality_control.scene.jobs.base.SceneControlGroupJobBase;
import com.belrinor.bluetoothmesh.adk.internal.functionality_control.scene.jobs.base.SceneGetGroupJobBase;
import com.belrinor.bluetoothmesh.adk.internal.functionality_control.scheduler.jobs.SchedulerGroupJob;
import com.belrinor.bluetoothmesh.adk.internal.functionality_control.sensor.jobs.base.ControlGroupSensorGetJobBase;
import com.belrinor.bluetoothmesh.adk.internal.functionality_control.sensor.jobs.base.ControlGroupSensorSetJobBase;
import com.belrinor.bluetoothmesh.adk.internal.functionality_control.time.base.TimeGetGroupRequestPrivate;
import com.belrinor.bluetoothmesh.adk.internal.functionality_control.time.jobs.base.TimeGetGroupJobBase;
import com.belrinor.bluetoothmesh.adk.internal.util.Logger;

public class ControlGroup {

    private static final String TAG = ControlGroup.class.getSimpleName();
    /**
     * Held as GroupImpl so the constructor can reach its subnet and network. The getter still
     * hands it out as the public Group type.
     */
    private final GroupImpl group;

    /**
     * Resolved once through the group's subnet and network, then reused by every request method as
     * the single queue their jobs go to.
     */
    private final FlowControl flowControl;

    /**
     * Expects the internal GroupImpl implementation, since any other Group fails the cast with a
     * ClassCastException. A null group gets through the log line and the cast but then throws a
     * NullPointerException when the subnet is looked up.
     */
    public ControlGroup(Group group) {
        Logger.v(TAG, "ControlGroup: group " + group);

        this.group = (GroupImpl) group;
        flowControl = this.group.getSubnetImpl().getNetworkImpl().getFlowControl();
    }

    public Group getGroup() {
        return group;
    }

    /**
     * Overload for plain SIG get models. The compiler chooses between it and the with-params
     * variant from the static type of model, since the two differ only in the bound on T.
     */
    public <T extends ControlValueGetSigModel> MeshTask getStatus(T model, GenericGroupHandler<T> handler) {
        Logger.d(TAG, "getStatus: getting status of model " + model);
        ControlGroupGetJob job = new ControlGroupGetJob<>(model, this.group, handler);
        flowControl.enqueueJob(job);
        return new MeshTask() {
            @Override
            public void cancel() {
                // Cancel does two separate things: it cancels the job that is still held by the
                // flow control queue, and it removes the handler through a fresh
                // ControlRemoveHandler. Every handler-based method below returns a task built the
                // same way.
                job.cancel();
                getControlRemoveHandler().removeHandler(handler);
            }
        };
    }

    /**
     * The params object is passed to the job unchanged alongside the model, and the job is fully
     * built before it reaches the queue.
     */
    public <T extends ControlValueSetSigModel> MeshTask setStatus(T model, ControlRequestParameters params, GenericGroupHandler<T> handler) {
        Logger.d(TAG, "setStatus: setting status for model " + model);
        ControlGroupSetJob job = new ControlGroupSetJob<>(model, this.group, params, handler);
        flowControl.enqueueJob(job);
        return new MeshTask() {
            @Override
            public void cancel() {
                job.cancel();
                getControlRemoveHandler().removeHandler(handler);
            }
        };
    }

    /**
     * Callback form of the plain get. It returns nothing, so a job queued this way cannot be
     * cancelled through this class.
     */
    @Deprecated()
    public <T extends ControlValueGetSigModel> void getStatus(T model, GetGroupStatusCallback<T> callback) {
        Logger.d(TAG, "getStatus: getting status of model " + model);
        ControlGroupGetJob job = new ControlGroupGetJob<>(model, this.group, callback);
        flowControl.enqueueJob(job);
    }

    /**
     * Chosen for models typed as ControlValueGetWithParamsSigModel. It uses a job type of its own,
     * but cancelling works as in the plain get.
     */
    public <T extends ControlValueGetWithParamsSigModel> MeshTask getStatus(T model, GenericGroupHandler<T> handler) {
        Logger.d(TAG, "getStatus: getting status of model " + model);
        ControlGroupGetWithParamsJob job = new ControlGroupGetWithParamsJob<>(model, this.group, handler);
        flowControl.enqueueJob(job);
        return new MeshTask() {
            @Override
            public void cancel() {
                job.cancel();
                getControlRemoveHandler().removeHandler(handler);
            }
        };
    }

    /**
     * Callback form of the SIG set. Like the deprecated get, it gives the caller no task to
     * cancel.
     */
    @Deprecated
    public <T extends ControlValueSetSigModel> void setStatus(T model, ControlRequestParameters params, SetGroupStatusCallback<T> callback) {
        Logger.d(TAG, "setStatus: setting status for model " + model);
        ControlGroupSetJob job = new ControlGroupSetJob<>(model, this.group, params, callback);
        flowControl.enqueueJob(job);
    }

    /**
     * Vendor models take no ControlRequestParameters and report through a callback only. The job
     * is queued without returning a task.
     */
    public <T extends ControlValueSetVendorModel> void setStatus(T model, SetVendorGroupStatusCallback callback) {
        Logger.d(TAG, "setStatus: setting status for model " + model);
        ControlGroupSetVendorJob job = new ControlGroupSetVendorJob<>(model, this.group, callback);
        flowControl.enqueueJob(job);
    }

    /**
     * The request must also implement ControlValueGetSensorModelPrivate, because its job comes
     * from that interface. Any other implementation fails the cast before anything is queued.
     */
    public <T extends ControlValueGetSensorModel> MeshTask getSensorStatus(T request, SensorPropertiesGet sensorProperty, GetGroupSensorStatusHandler<T> handler) {
        Logger.d(TAG, "getSensorStatus: for request " + request + " and properties " + sensorProperty);
        ControlGroupSensorGetJobBase job = ((ControlValueGetSensorModelPrivate) request).provideGroupJob();
        // Group, handler, property selection and model are set on the job supplied by the request
        // before it is enqueued. The queue therefore receives a complete job.
        job.setGroupImpl(this.group);
        job.setHandler(handler);
        job.setSensorPropertiesGet(sensorProperty);
        job.setModel(request);
        flowControl.enqueueJob(job);
        return new MeshTask() {
            @Override
            public void cancel() {
                job.cancel();
                getControlRemoveHandler().removeHandler(handler);
            }
        };
    }


    /**
     * The handler is typed on a sensor get model U, which is independent of the setup model T. The
     * job again comes from the request through a cast, here to
     * ControlValueSetSensorSetupModelPrivate.
     */
    public <T extends ControlValueSetSensorSetupModel, U extends ControlValueGetSensorModel> MeshTask setSensorSetupValue(T request, SetGroupSensorStatusHandler<U> handler) {
        Logger.d(TAG, "setSensorSetupValue: for request " + request);
        ControlGroupSensorSetJobBase job = ((ControlValueSetSensorSetupModelPrivate) request).provideGroupJob();
        job.setGroupImpl(this.group);
        job.setHandler(handler);
        job.setModel(request);
        flowControl.enqueueJob(job);
        return new MeshTask() {
            @Override
            public void cancel() {
                job.cancel();
                getControlRemoveHandler().removeHandler(handler);
            }
        };
    }

    /**
     * The request supplies its own scheduler job. This method attaches the handler, group and
     * request to it.
     */
    public <REQ extends SchedulerSetRequest<REQ, RES>, RES extends SchedulerResponse> MeshTask setScheduleRegister(REQ request, SchedulerGroupHandler<RES> handler) {
        SchedulerGroupJob job = request.getSchedulerGroupJob();
        job.setHandler(handler);
        // Flags are copied from the request when this method is called, so changing them on the
        // request afterwards does not reach this job.
        job.setFlags(request.getFlags());
        job.setGroup(group);
        job.setRequest(request);
        flowControl.enqueueJob(job);
        return new MeshTask() {
            @Override
            public void cancel() {
                job.cancel();
                getControlRemoveHandler().removeHandler(handler);
            }
        };
    }

    /**
     * Unlike the scheduler set, no flags are copied onto the job for a get.
     */
    public <REQ extends SchedulerGetRequest<REQ, RES>, RES extends SchedulerResponse> MeshTask getScheduleRegister(REQ request, SchedulerGroupHandler<RES> handler) {
        SchedulerGroupJob job = request.getSchedulerGroupJob();
        job.setHandler(handler);
        job.setGroup(group);
        job.setRequest(request);
        flowControl.enqueueJob(job);
        return new MeshTask() {
            @Override
            public void cancel() {
                job.cancel();
                getControlRemoveHandler().removeHandler(handler);
            }
        };
    }

    /**
     * The request must implement SceneGetRequestPrivate to supply its job. The handler type U is
     * not tied to the request type T.
     */
    public <T extends SceneGetRequest, U extends SceneResponse> MeshTask getSceneValue(T request, SceneGroupHandler<U> handler) {
        Logger.d(TAG, "getSceneValue: for request " + request);
        SceneGetGroupJobBase job = ((SceneGetRequestPrivate) request).provideGroupJob();
        job.setGroup(group);
        job.setHandler(handler);
        job.setRequest(request);
        flowControl.enqueueJob(job);
        return new MeshTask() {
            @Override
            public void cancel() {
                job.cancel();
                getControlRemoveHandler().removeHandler(handler);
            }
        };
    }

    /**
     * The request must implement SceneControlRequestPrivate to supply its job.
     */
    public <T extends SceneControlRequest, U extends SceneResponse> MeshTask changeSceneRegister(T request, SceneGroupHandler<U> handler) {
        Logger.d(TAG, "changeSceneRegister: for request " + request);
        SceneControlGroupJobBase job = ((SceneControlRequestPrivate) request).provideGroupJob();
        job.setGroup(group);
        job.setHandler(handler);
        job.setRequest(request);
        // As with the other set-style requests, the request's flags are copied onto the job here.
        // The get paths skip this step.
        job.setFlags(request.getFlags());
        flowControl.enqueueJob(job);
        return new MeshTask() {
            @Override
            public void cancel() {
                job.cancel();
                getControlRemoveHandler().removeHandler(handler);
            }
        };
    }

    /**
     * Light control requests supply their job directly, without a cast. The request is stored on
     * the job as its state.
     */
    public <T extends LightControlGetRequest, U extends LightControlResponse> MeshTask getLightControlValue(T request, LightControlGroupHandler<U> handler) {
        Logger.d(TAG, "getLightControlValue: for request " + request);
        LightControlGroupJobBase job = request.provideGroupJob();
        job.setGroup(group);
        job.setHandler(handler);
        job.setState(request);
        flowControl.enqueueJob(job);
        return new MeshTask() {
            @Override
            public void cancel() {
                job.cancel();
                getControlRemoveHandler().removeHandler(handler);
            }
        };
    }

    public <T extends LightControlSetRequest, U extends LightControlResponse> MeshTask setLightControlValue(T request, LightControlGroupHandler<U> handler) {
        Logger.d(TAG, "setLightControlValue: for request " + request);
        LightControlGroupJobBase job = request.provideGroupJob();
        job.setGroup(group);
        job.setHandler(handler);
        job.setState(request);
        // Only the set path copies flags from the request. The light control get path leaves them
        // unset.
        job.setFlags(request.getFlags());
        flowControl.enqueueJob(job);
        return new MeshTask() {
            @Override
            public void cancel() {
                job.cancel();
                getControlRemoveHandler().removeHandler(handler);
            }
        };
    }


    /**
     * A new ControlRemoveHandler is created on every call, so the cancelled tasks share no remover
     * instance. Because the method is package-private, code in the same package can override it.
     */
    ControlRemoveHandler getControlRemoveHandler() {
        return new ControlRemoveHandler();
    }

    /**
     * The bound on T is already the private request type, so the job is obtained without a cast.
     */
    public <T extends TimeGetGroupRequestPrivate, U extends TimeResponse> MeshTask getTimeValue(T request, TimeGroupHandler<U> handler) {
        Logger.d(TAG, "getTimeValue: for request " + request);
        TimeGetGroupJobBase job = request.provideGroupJob();
        job.setGroup(group);
        job.setHandler(handler);
        job.setRequest(request);
        flowControl.enqueueJob(job);
        return new MeshTask() {
            @Override
            public void cancel() {
                job.cancel();
                // This task calls removeHandler on the ControlRemoveHandler class itself instead
                // of going through getControlRemoveHandler. Overriding that method therefore has
                // no effect on time requests.
                ControlRemoveHandler.removeHandler(handler);
            }
        };
    }
}
