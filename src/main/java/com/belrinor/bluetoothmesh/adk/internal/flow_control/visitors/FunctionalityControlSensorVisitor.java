package com.belrinor.bluetoothmesh.adk.internal.flow_control.visitors;

import com.belrinor.bluetoothmesh.adk.ErrorType;
import com.belrinor.bluetoothmesh.adk.internal.adapters.sensor.SensorAdapter;
import com.belrinor.bluetoothmesh.adk.internal.adapters.sensor.SensorClientRequest;
import com.belrinor.bluetoothmesh.adk.internal.adapters.sensor.SensorClientResponse;
import com.belrinor.bluetoothmesh.adk.internal.flow_control.FlowControl;
import com.belrinor.bluetoothmesh.adk.internal.flow_control.FlowControlVisitor;
import com.belrinor.bluetoothmesh.adk.internal.functionality_control.base.ControlValueGetSensorModelPrivate;
import com.belrinor.bluetoothmesh.adk.internal.functionality_control.base.ControlValueSetSensorSetupModelPrivate;
import com.belrinor.bluetoothmesh.adk.internal.functionality_control.sensor.jobs.ControlElementSensorGetJob;
import com.belrinor.bluetoothmesh.adk.internal.functionality_control.sensor.jobs.ControlElementSensorSetJob;
import com.belrinor.bluetoothmesh.adk.internal.functionality_control.sensor.jobs.ControlGroupSensorGetJob;
import com.belrinor.bluetoothmesh.adk.internal.functionality_control.sensor.jobs.ControlGroupSensorSetJob;
import com.belrinor.bluetoothmesh.adk.internal.functionality_control.sensor.jobs.base.SensorJobBase;

/**
 * Sends sensor jobs for elements and groups through the sensor adapter; the job's model makes the
 * message. Sensor jobs are not queued, so every reply of a group request reaches the job through
 * flow control.
 */
public class FunctionalityControlSensorVisitor extends FlowControlSubVisitor {

    public FunctionalityControlSensorVisitor(FlowControlVisitor visitor) {
        super(visitor);
    }

    SensorAdapter getAdapter() {
        return SensorAdapter.getInstance();
    }

    public void visit(ControlElementSensorGetJob job) {
        getAdapter().get(new SensorClientRequest(job), (ControlValueGetSensorModelPrivate) job.getModel(), reportTo(job));
    }

    public void visit(ControlGroupSensorGetJob job) {
        // A group task cancelled before it runs is dropped without sending.
        if (job.isCanceled()) {
            getVisitor().getFlowControl().jobDone(job, null, null);
            return;
        }
        getAdapter().get(new SensorClientRequest(job), (ControlValueGetSensorModelPrivate) job.getModel(), reportTo(job));
    }

    public void visit(ControlElementSensorSetJob job) {
        getAdapter().set(new SensorClientRequest(job), (ControlValueSetSensorSetupModelPrivate) job.getModel(), reportTo(job));
    }

    public void visit(ControlGroupSensorSetJob job) {
        // A group task cancelled before it runs is dropped without sending.
        if (job.isCanceled()) {
            getVisitor().getFlowControl().jobDone(job, null, null);
            return;
        }
        getAdapter().set(new SensorClientRequest(job), (ControlValueSetSensorSetupModelPrivate) job.getModel(), reportTo(job));
    }

    /**
     * Reads the flow control before the request is sent, so replies report to the instance that
     * dispatched the job.
     */
    private SensorAdapter.SensorClientCallback reportTo(final SensorJobBase job) {
        final FlowControl flowControl = getVisitor().getFlowControl();
        return new SensorAdapter.SensorClientCallback() {
            @Override
            public void result(SensorClientRequest request, final SensorClientResponse response, final ErrorType errorType) {
                flowControl.jobDone(job, errorType, new Runnable() {
                    @Override
                    public void run() {
                        job.handleResult(response, errorType);
                    }
                });
            }
        };
    }
}
