package com.belrinor.bluetoothmesh.adk.internal.functionality_control.scene.jobs.base;

import com.belrinor.bluetoothmesh.adk.ErrorType;
import com.belrinor.bluetoothmesh.adk.functionality_control.scene.SceneElementCallback;
import com.belrinor.bluetoothmesh.adk.internal.adapters.scene.SceneClientResponse;
import com.belrinor.bluetoothmesh.adk.internal.data_model.element.ElementImpl;

/**
 * Scene job sent to a single element. Results go to the callback.
 */
public abstract class SceneElementJobBase<T> extends SceneJobBase<T> {
    private ElementImpl element;
    private SceneElementCallback callback;

    /**
     * An error wins over a reply. An unacknowledged request succeeds with a null status as soon as
     * it is sent; an acknowledged one with neither reply nor error ends as UNKNOWN.
     */
    @Override
    @SuppressWarnings("unchecked")
    public void handleResult(SceneClientResponse response, ErrorType errorType) {
        if (errorType != null) {
            callback.error(element, getGroup(), errorType);
        } else if (!getFlags().getAcknowledged()) {
            callback.success(element, getGroup(), null);
        } else if (response == null) {
            callback.error(element, getGroup(), new ErrorType(ErrorType.TYPE.UNKNOWN));
        } else {
            callback.success(element, getGroup(), createStatus(response));
        }
    }

    public ElementImpl getElement() {
        return element;
    }

    public void setElement(ElementImpl element) {
        this.element = element;
    }

    public SceneElementCallback getCallback() {
        return callback;
    }

    public void setCallback(SceneElementCallback callback) {
        this.callback = callback;
    }

    /**
     * Copies the fields of this job into a new job of the same kind, for cloneVisitable.
     */
    protected <J extends SceneElementJobBase<T>> J copyTo(J job) {
        job.setElement(element);
        job.setGroup(getGroup());
        job.setCallback(callback);
        job.setRequest(getRequest());
        job.setFlags(getFlags());
        return job;
    }
}
