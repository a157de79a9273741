package com.belrinor.bluetoothmesh.adk.internal.functionality_control.sensor.jobs.base;

import com.belrinor.bluetoothmesh.adk.ErrorType;
import com.belrinor.bluetoothmesh.adk.internal.adapters.sensor.SensorClientResponse;
import com.belrinor.bluetoothmesh.adk.internal.base.JobBase;
import com.belrinor.bluetoothmesh.adk.internal.data_model.group.GroupImpl;

/**
 * Holds the state shared by sensor jobs: the group whose app key is used and the sensor model
 * value that is read or written.
 */
public abstract class SensorJobBase<T> extends JobBase {
    private GroupImpl groupImpl;
    private T model;

    /**
     * Each job turns the raw client response, or an error, into its own result.
     */
    public abstract void handleResult(SensorClientResponse response, ErrorType errorType);

    /**
     * Needs a group with an app key set; otherwise this throws NullPointerException.
     */
    public int getAppKeyIndex() {
        return groupImpl.getAppKey().getKeyIndex();
    }

    @Override
    public boolean shouldQueue() {
        return false;
    }

    @Override
    public void timeout() {
        handleResult(null, new ErrorType(ErrorType.TYPE.TIMEOUT));
    }

    public GroupImpl getGroupImpl() {
        return groupImpl;
    }

    public void setGroupImpl(GroupImpl groupImpl) {
        this.groupImpl = groupImpl;
    }

    public T getModel() {
        return model;
    }

    public void setModel(T model) {
        this.model = model;
    }
}
