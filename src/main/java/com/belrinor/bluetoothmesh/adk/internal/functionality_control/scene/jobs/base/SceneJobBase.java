package com.belrinor.bluetoothmesh.adk.internal.functionality_control.scene.jobs.base;

import com.belrinor.bluetoothmesh.adk.ErrorType;
import com.belrinor.bluetoothmesh.adk.functionality_control.scene.SceneMessageFlags;
import com.belrinor.bluetoothmesh.adk.functionality_control.scene.base.SceneResponse;
import com.belrinor.bluetoothmesh.adk.internal.adapters.scene.SceneClientResponse;
import com.belrinor.bluetoothmesh.adk.internal.base.JobBase;
import com.belrinor.bluetoothmesh.adk.internal.data_model.group.GroupImpl;
import com.belrinor.bluetoothmesh.adk.internal.functionality_control.scene.base.ScenePrivateBase;

/**
 * Holds the state shared by scene jobs: the group whose app key is used, the message flags and the
 * request.
 */
public abstract class SceneJobBase<T> extends JobBase {
    private GroupImpl group;
    private T request;
    /**
     * Starts non-null, so scene gets, which never set flags, read as acknowledged.
     */
    private SceneMessageFlags flags = new SceneMessageFlags();

    /**
     * Each job turns the raw client response, or an error, into its own result.
     */
    public abstract void handleResult(SceneClientResponse response, ErrorType errorType);

    /**
     * The request decides which status class the response data becomes.
     */
    protected SceneResponse createStatus(SceneClientResponse response) {
        return ((ScenePrivateBase) request).createStatusFromResponse(response);
    }

    /**
     * Needs a group with an app key set; otherwise this throws NullPointerException.
     */
    public int getAppKeyIndex() {
        return group.getAppKey().getKeyIndex();
    }

    @Override
    public boolean shouldQueue() {
        return false;
    }

    @Override
    public void timeout() {
        handleResult(null, new ErrorType(ErrorType.TYPE.TIMEOUT));
    }

    public GroupImpl getGroup() {
        return group;
    }

    public void setGroup(GroupImpl group) {
        this.group = group;
    }

    public T getRequest() {
        return request;
    }

    public void setRequest(T request) {
        this.request = request;
    }

    public SceneMessageFlags getFlags() {
        return flags;
    }

    public void setFlags(SceneMessageFlags flags) {
        this.flags = flags;
    }
}
