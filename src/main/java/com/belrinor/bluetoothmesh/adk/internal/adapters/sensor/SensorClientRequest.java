/*
 * Holds a sensor request in the form SensorAdapter reads: the app key index, the destination, the
 * event type of the status expected back, an optional property id and, for groups, the handler and
 * the group's element addresses. The four public constructors cover element or group and get or
 * set. Each reads the event type from the job's model cast to the matching private model class,
 * and only get jobs record a property id. Group constructors finish with initGroup after the
 * shared constructor has set the final fields.
 */
package com.belrinor.bluetoothmesh.adk.internal.adapters.sensor;

import com.belrinor.bluetoothmesh.adk.functionality_control.base.SensorPropertiesGet;
import com.belrinor.bluetoothmesh.adk.internal.adapters.ClientRequest;
import com.belrinor.bluetoothmesh.adk.internal.adapters.generic.request.GenericControlGetRequest;
import com.belrinor.bluetoothmesh.adk.internal.functionality_control.base.ControlValueGetSensorModelPrivate;
import com.belrinor.bluetoothmesh.adk.internal.functionality_control.base.ControlValueSetSensorSetupModelPrivate;
import com.belrinor.bluetoothmesh.adk.internal.functionality_control.sensor.jobs.base.ControlElementSensorGetJobBase;
import com.belrinor.bluetoothmesh.adk.internal.functionality_control.sensor.jobs.base.ControlElementSensorSetJobBase;
import com.belrinor.bluetoothmesh.adk.internal.functionality_control.sensor.jobs.base.ControlGroupSensorGetJobBase;
import com.belrinor.bluetoothmesh.adk.internal.functionality_control.sensor.jobs.base.ControlGroupSensorSetJobBase;
import com.belrinor.bluetoothmesh.adk.internal.functionality_control.sensor.jobs.base.SensorJobBase;
import com.belrinor.bluetoothmesh.adk.internal.data_model.group.GroupImpl;
import com.belrinor.bluetoothmesh.adk_low.SensorCallback;

import java.util.Set;

/**
 * A sensor job flattened for SensorAdapter.
 */
public class SensorClientRequest implements ClientRequest {

    private final int appKeyIndex;
    private final int serverAddress;
    /**
     * Event type of the status that answers the request.
     */
    private final SensorCallback.SENSOR_EVENT_TYPE eventType;
    /**
     * Null when every property is asked for.
     */
    private Integer propertyId;
    /**
     * Null for a request to one element.
     */
    private Set<Integer> sourceAddresses;
    /**
     * The group job's handler, compared by identity when a handler is removed.
     */
    private Object handler;
    private boolean groupRequest;

    public SensorClientRequest(ControlElementSensorGetJobBase job) {
        // The model must be a ControlValueGetSensorModelPrivate; any other class makes the cast
        // throw ClassCastException.
        this(job, job.getElement().getAddress(), ((ControlValueGetSensorModelPrivate) job.getModel()).getEventType());
        // A get without SensorPropertiesGet leaves the id null, which SensorAdapter treats as
        // matching any property.
        this.propertyId = propertyIdOf(job.getSensorPropertiesGet());
    }

    public SensorClientRequest(ControlElementSensorSetJobBase job) {
        // Set requests never record a property id, so their statuses are matched on event type
        // alone.
        this(job, job.getElement().getAddress(), ((ControlValueSetSensorSetupModelPrivate) job.getModel()).getEventType());
    }

    public SensorClientRequest(ControlGroupSensorGetJobBase job) {
        this(job, job.getGroupImpl().getAddress(), ((ControlValueGetSensorModelPrivate) job.getModel()).getEventType());
        this.propertyId = propertyIdOf(job.getSensorPropertiesGet());
        // Must come after this(...), which has to be the first statement; it fills only the
        // non-final group fields.
        initGroup(job.getGroupImpl(), job.getHandler());
    }

    public SensorClientRequest(ControlGroupSensorSetJobBase job) {
        this(job, job.getGroupImpl().getAddress(), ((ControlValueSetSensorSetupModelPrivate) job.getModel()).getEventType());
        initGroup(job.getGroupImpl(), job.getHandler());
    }

    /**
     * Only the final fields are set here; propertyId, handler and the group fields keep their
     * defaults, null and false, until a public constructor fills them.
     */
    private SensorClientRequest(SensorJobBase job, int serverAddress, SensorCallback.SENSOR_EVENT_TYPE eventType) {
        this.appKeyIndex = job.getAppKeyIndex();
        this.serverAddress = serverAddress;
        this.eventType = eventType;
    }

    private void initGroup(GroupImpl group, Object handler) {
        this.groupRequest = true;
        this.handler = handler;
        this.sourceAddresses = GenericControlGetRequest.elementAddresses(group);
    }

    private static Integer propertyIdOf(SensorPropertiesGet properties) {
        // For example, no properties object gives null, and one with id 5 gives 5.
        return properties == null ? null : properties.getPropertyId();
    }

    public int getAppKeyIndex() {
        return appKeyIndex;
    }

    public int getServerAddress() {
        return serverAddress;
    }

    public SensorCallback.SENSOR_EVENT_TYPE getEventType() {
        return eventType;
    }

    public Integer getPropertyId() {
        return propertyId;
    }

    public Set<Integer> getSourceAddresses() {
        return sourceAddresses;
    }

    public Object getHandler() {
        return handler;
    }

    public boolean isGroupRequest() {
        return groupRequest;
    }
}
