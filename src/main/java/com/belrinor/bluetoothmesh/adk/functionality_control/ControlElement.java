package com.belrinor.bluetoothmesh.adk.functionality_control;

import androidx.annotation.NonNull;

import com.belrinor.bluetoothmesh.adk.data_model.element.Element;
import com.belrinor.bluetoothmesh.adk.data_model.group.Group;
import com.belrinor.bluetoothmesh.adk.functionality_control.base.ControlRequestParameters;
import com.belrinor.bluetoothmesh.adk.functionality_control.base.SensorPropertiesGet;
import com.belrinor.bluetoothmesh.adk.functionality_control.base.get.ControlValueGetSensorModel;
import com.belrinor.bluetoothmesh.adk.functionality_control.base.get.ControlValueGetSigModel;
import com.belrinor.bluetoothmesh.adk.functionality_control.base.get.ControlValueGetWithParamsSigModel;
import com.belrinor.bluetoothmesh.adk.functionality_control.base.set.ControlValueSetSensorSetupModel;
import com.belrinor.bluetoothmesh.adk.functionality_control.base.set.ControlValueSetSigModel;
import com.belrinor.bluetoothmesh.adk.functionality_control.base.set.ControlValueSetVendorModel;
import com.belrinor.bluetoothmesh.adk.functionality_control.light_control.LightControlElementCallback;
import com.belrinor.bluetoothmesh.adk.functionality_control.light_control.base.LightControlGetRequest;
import com.belrinor.bluetoothmesh.adk.functionality_control.light_control.base.LightControlResponse;
import com.belrinor.bluetoothmesh.adk.functionality_control.light_control.base.LightControlSetRequest;
import com.belrinor.bluetoothmesh.adk.functionality_control.scene.SceneElementCallback;
import com.belrinor.bluetoothmesh.adk.functionality_control.scene.base.SceneControlRequest;
import com.belrinor.bluetoothmesh.adk.functionality_control.scene.base.SceneGetRequest;
import com.belrinor.bluetoothmesh.adk.functionality_control.scene.base.SceneResponse;
import com.belrinor.bluetoothmesh.adk.functionality_control.scheduler.request.get.SchedulerGetRequest;
import com.belrinor.bluetoothmesh.adk.functionality_control.scheduler.request.set.SchedulerSetRequest;
import com.belrinor.bluetoothmesh.adk.functionality_control.scheduler.response.SchedulerElementCallback;
import com.belrinor.bluetoothmesh.adk.functionality_control.scheduler.response.SchedulerResponse;
import com.belrinor.bluetoothmesh.adk.functionality_control.time.TimeElementCallback;
import com.belrinor.bluetoothmesh.adk.functionality_control.time.base.TimeResponse;
import com.belrinor.bluetoothmesh.adk.internal.data_model.element.ElementImpl;
import com.belrinor.bluetoothmesh.adk.internal.data_model.group.GroupImpl;
import com.belrinor.bluetoothmesh.adk.internal.flow_control.FlowControl;
import com.belrinor.bluetoothmesh.adk.internal.functionality_control.base.ControlValueGetSensorModelPrivate;
import com.belrinor.bluetoothmesh.adk.internal.functionality_control.base.ControlValueSetSensorSetupModelPrivate;
import com.belrinor.bluetoothmesh.adk.internal.functionality_control.jobs.ControlElementGetJob;
import com.belrinor.bluetoothmesh.adk.internal.functionality_control.jobs.ControlElementGetWithParamsJob;
import com.belrinor.bluetoothmesh.adk.internal.functionality_control.jobs.ControlElementSetJob;
import com.belrinor.bluetoothmesh.adk.internal.functionality_control.jobs.ControlElementSetVendorJob;
import com.belrinor.bluetoothmesh.adk.internal.functionality_control.light_control.jobs.base.LightControlElementJobBase;
import com.belrinor.bluetoothmesh.adk.internal.functionality_control.scene.base.SceneControlRequestPrivate;
import com.belrinor.bluetoothmesh.adk.internal.functionality_control.scene.base.SceneGetRequestPrivate;
import com.belrinor.bluetoothmesh.adk.internal.functionality_control.scene.jobs.base.SceneControlElementJobBase;
import com.belrinor.bluetoothmesh.adk.internal.functionality_control.scene.jobs.base.SceneGetElementJobBase;
import com.belrinor.bluetoothmesh.adk.internal.functionality_control.scheduler.jobs.SchedulerElementJob;
import com.belrinor.bluetoothmesh.adk.internal.functionality_control.sensor.jobs.base.ControlElementSensorGetJobBase;
import com.belrinor.bluetoothmesh.adk.internal.functionality_control.sensor.jobs.base.ControlElementSensorSetJobBase;
import com.belrinor.bluetoothmesh.adk.internal.functionality_control.time.base.TimeGetElementRequestPrivate;
import com.belrinor.bluetoothmesh.adk.internal.functionality_control.time.base.TimeSetRequestPrivate;
import com.belrinor.bluetoothmesh.adk.internal.functionality_control.time.jobs.base.TimeGetElementJobBase;
import com.belrinor.bluetoothmesh.adk.internal.functionality_control.time.jobs.base.TimeSetElementJobBase;
import com.belrinor.bluetoothmesh.adk.internal.util.Logger;

/**
 *
 * Control element class is used in communication with elements.
 * More about it can be found in model documentation.
 *
 */
public class ControlElement {
    private static final String TAG = ControlElement.class.getSimpleName();

    private final ElementImpl element;
    private final GroupImpl group;
    private final FlowControl flowControl;

    /**
     * Element and group must be the internal implementations, and the group must have a subnet and
     * a network attached. Otherwise the casts or the flow control lookup throw here.
     */
    public ControlElement(@NonNull Element element, @NonNull Group group) {
        Logger.v(TAG, "ControlElement: element " + element + ", in group " + group);
        this.element = (ElementImpl) element;
        this.group = (GroupImpl) group;
        // The flow control is fixed at construction, so all requests from this instance go to that
        // one network's queue in the order they are made.
        this.flowControl = this.group.getSubnetImpl().getNetworkImpl().getFlowControl();
    }

    @NonNull
    public Element getElement() {
        return element;
    }

    @NonNull
    public Group getGroup() {
        return group;
    }
    /**
     * Get a status of remote element
     *
     * @param status status to get
     * @param callback success callback
     * @param <T> type of status to get
     */
    public <T extends ControlValueGetSigModel<T>> void getStatus(@NonNull T status, @NonNull GetElementStatusCallback<T> callback) {
        // Which getStatus overload runs is chosen at compile time from the static type of status.
        // A type satisfying both bounds makes the call ambiguous.
        Logger.d(TAG, "getStatus: getting status of model " + status);
        ControlElementGetJob<T> job = new ControlElementGetJob<>(status, this.element, this.group, callback);
        this.flowControl.enqueueJob(job);
    }

    /**
     *  Get a status of remote element
     *
     * @param status status to get
     * @param callback success callback
     * @param <T> type of status to get
     */
    public <T extends ControlValueGetWithParamsSigModel> void getStatus(@NonNull T status, @NonNull GetElementStatusCallback<T> callback) {
        Logger.d(TAG, "getStatus: getting status of model " + status);
        ControlElementGetWithParamsJob<T> job = new ControlElementGetWithParamsJob<>(status, this.element, this.group, callback);
        this.flowControl.enqueueJob(job);
    }

    /**
     * Send set status request to a remote element
     *
     * @param status status to be set
     * @param parameters request parameters
     * @param callback result callback
     * @param <T> type of status to be set
     */
    public <T extends ControlValueSetSigModel<T>> void setStatus(@NonNull T status, ControlRequestParameters parameters, @NonNull SetElementStatusCallback<T> callback) {
        Logger.d(TAG, "setStatus: setting status for model " + status);
        // parameters is not marked NonNull and is passed to the job unchanged.
        ControlElementSetJob<T> job = new ControlElementSetJob<>(status, this.element, this.group, parameters, callback);
        this.flowControl.enqueueJob(job);
    }

    /**
     * Send set status request to a remote element
     *
     * @param status status to be set
     * @param callback result callback
     * @param <T> type of status to b set
     */
    public <T extends ControlValueSetVendorModel> void setStatus(@NonNull T status, @NonNull SetVendorElementStatusCallback callback) {
        Logger.d(TAG, "setStatus: setting status for model " + status);
        // Vendor sets take no request parameters and use a non-generic callback, unlike the SIG
        // overload.
        ControlElementSetVendorJob<T> job = new ControlElementSetVendorJob<>(status, this.element, this.group, callback);
        this.flowControl.enqueueJob(job);
    }

    /**
     * Send sensor get request to remote element
     *
     * @param status descriptor of sensor
     * @param properties sensor properties
     * @param callback result callback
     * @param <T> status type
     */
    public <T extends ControlValueGetSensorModel> void getSensorStatus(@NonNull T status, SensorPropertiesGet properties, @NonNull GetElementSensorStatusCallback<T> callback) {
        Logger.d(TAG, "getSensorStatus: for status " + status + " and properties " + properties);
        // The status must also implement ControlValueGetSensorModelPrivate, since it builds its
        // own job. Otherwise the cast throws before queuing.
        ControlElementSensorGetJobBase job = ((ControlValueGetSensorModelPrivate) status).provideElementJob();
        job.setElement(element);
        job.setGroupImpl(group);
        job.setCallback(callback);
        job.setSensorPropertiesGet(properties);
        // All setters run before enqueueJob, so the queued job already carries element, group,
        // callback, properties and model.
        job.setModel(status);

        flowControl.enqueueJob(job);
    }

    /**
     * Send sensor setup set request to remote element
     *
     * @param request descriptor of registers
     * @param callback result callback
     * @param <T> request type
     */
    public <T extends ControlValueSetSensorSetupModel> void setSensorSetupValue(@NonNull T request, @NonNull SetElementSensorStatusCallback callback) {
        Logger.d(TAG, "setSensorSetupValue: for request " + request);
        // The request must also implement ControlValueSetSensorSetupModelPrivate, or the cast
        // throws.
        ControlElementSensorSetJobBase job = ((ControlValueSetSensorSetupModelPrivate) request).provideElementJob();
        job.setElement(element);
        job.setGroupImpl(group);
        job.setCallback(callback);
        job.setModel(request);

        flowControl.enqueueJob(job);
    }

    /**
     *  Send request to get part of registers with states.
     *
     * @param request descriptor of registers
     * @param callback result callback
     * @param <T> request type
     * @param <U> response type
     */
    public <T extends SceneGetRequest, U extends SceneResponse> void getSceneValue(@NonNull T request, @NonNull SceneElementCallback<U> callback) {
        Logger.d(TAG, "getSceneValue: for request " + request);
        // The request must also implement SceneGetRequestPrivate, or the cast throws.
        SceneGetElementJobBase job = ((SceneGetRequestPrivate) request).provideElementJob();
        job.setElement(element);
        job.setGroup(group);
        job.setCallback(callback);
        job.setRequest(request);

        flowControl.enqueueJob(job);
    }

    /**
     *  Send request to update registers with states.
     *
     * @param request descriptor of registers to be set
     * @param callback result callback
     * @param <T> request type
     * @param <U> response type
     */
    public <T extends SceneControlRequest, U extends SceneResponse> void changeSceneRegister(@NonNull T request, @NonNull SceneElementCallback<U> callback) {
        Logger.d(TAG, "changeSceneRegister: for request " + request);
        SceneControlElementJobBase job = ((SceneControlRequestPrivate) request).provideElementJob();
        job.setElement(element);
        job.setGroup(group);
        job.setCallback(callback);
        job.setRequest(request);
        // Set requests pass their flags to the job; the scene get path sets none.
        job.setFlags(request.getFlags());

        flowControl.enqueueJob(job);
    }

    /**
     *  Send request to get light value.
     *
     * @param request descriptor of registers
     * @param callback result callback
     * @param <T> request type
     * @param <U> response type
     */
    public <T extends LightControlGetRequest, U extends LightControlResponse> void getLightControlValue(@NonNull T request, @NonNull LightControlElementCallback<U> callback) {
        Logger.d(TAG, "getLightControlValue: for request " + request);
        // Light requests build their job directly, so no cast to a private interface is needed
        // here.
        LightControlElementJobBase job = request.provideElementJob();
        job.setElement(element);
        job.setGroup(group);
        job.setCallback(callback);
        job.setState(request);

        flowControl.enqueueJob(job);
    }

    /**
     *  Send request to set light state.
     *
     * @param request descriptor of registers
     * @param callback result callback
     * @param <T> request type
     * @param <U> response type
     */
    public <T extends LightControlSetRequest, U extends LightControlResponse> void setLightControlValue(@NonNull T request, @NonNull LightControlElementCallback<U> callback) {
        Logger.d(TAG, "setLightControlValue: for request " + request);
        LightControlElementJobBase job = request.provideElementJob();
        job.setElement(element);
        job.setGroup(group);
        job.setCallback(callback);
        job.setState(request);
        // Flags are copied from the request only on the set path.
        job.setFlags(request.getFlags());

        flowControl.enqueueJob(job);
    }

    /**
     *  Send request to get time.
     *
     * @param request descriptor of registers
     * @param callback result callback
     * @param <T> request type
     * @param <U> response type
     */
    public <T extends TimeGetElementRequestPrivate, U extends TimeResponse> void getTimeValue(@NonNull T request, @NonNull TimeElementCallback<U> callback) {
        Logger.d(TAG, "getTimeValue: for request " + request);
        // The bounds here are the private request types themselves, so callers pass the internal
        // request classes directly.
        TimeGetElementJobBase job = request.provideElementJob();
        job.setElement(element);
        job.setGroup(group);
        job.setCallback(callback);
        job.setRequest(request);

        flowControl.enqueueJob(job);
    }

    /**
     *  Send request to update registers with time and zone.
     *
     * @param request descriptor of register to be set
     * @param callback result callback
     * @param <T> request type
     * @param <U> response type
     */
    public <T extends TimeSetRequestPrivate, U extends TimeResponse> void setTimeValue(@NonNull T request, @NonNull TimeElementCallback<U> callback) {
        Logger.d(TAG, "changeTimeRegister: for request " + request);
        TimeSetElementJobBase job = request.provideElementJob();
        job.setElement(element);
        job.setGroup(group);
        job.setCallback(callback);
        job.setRequest(request);

        flowControl.enqueueJob(job);
    }

    /**
     * Send request to update registers with scheduled actions.
     *
     * @param request descriptor of registers and actions to be set
     * @param callback result callback
     * @param <REQ> request type
     * @param <RES> response type
     */
    public <REQ extends SchedulerSetRequest<REQ, RES>, RES extends SchedulerResponse> void setScheduleRegister(@NonNull REQ request, @NonNull SchedulerElementCallback<RES> callback) {
        // The job object comes from the request, and it is configured completely before it is
        // queued.
        SchedulerElementJob schedulerElementJob = request.getSchedulerElementJob();
        schedulerElementJob.setCallback(callback);
        schedulerElementJob.setGroup(group);
        schedulerElementJob.setElement(element);
        schedulerElementJob.setRequest(request);
        // Only the scheduler set path passes flags; the get path below does not.
        schedulerElementJob.setFlags(request.getFlags());

        flowControl.enqueueJob(schedulerElementJob);
    }

    /**
     * Send request to get scheduled actions.
     *
     * @param request descriptor of registers
     * @param callback result callback
     * @param <REQ> request type
     * @param <RES> response type
     */
    public <REQ extends SchedulerGetRequest<REQ, RES>, RES extends SchedulerResponse> void getScheduleRegister(@NonNull REQ request, @NonNull SchedulerElementCallback<RES> callback) {
        SchedulerElementJob schedulerElementJob = request.getSchedulerElementJob();
        schedulerElementJob.setCallback(callback);
        schedulerElementJob.setGroup(group);
        schedulerElementJob.setElement(element);
        schedulerElementJob.setRequest(request);

        flowControl.enqueueJob(schedulerElementJob);
    }

}
