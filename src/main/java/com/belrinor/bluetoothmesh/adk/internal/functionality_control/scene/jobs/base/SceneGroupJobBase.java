/*
 * Group scene jobs turn the outcome of a scene message sent to a group into handler calls, while
 * the group, request and flags stay in SceneJobBase. handleResult is reached either with a reply
 * from the client adapter or through SceneJobBase.timeout with a TIMEOUT error. The cancel flag is
 * read and written only under the object's lock.
 */
package com.belrinor.bluetoothmesh.adk.internal.functionality_control.scene.jobs.base;

import com.belrinor.bluetoothmesh.adk.ErrorType;
import com.belrinor.bluetoothmesh.adk.functionality_control.scene.SceneGroupHandler;
import com.belrinor.bluetoothmesh.adk.internal.adapters.scene.SceneClientResponse;

/**
 * Scene job sent to a group. Each reply is reported to the handler with the element that sent it.
 */
public abstract class SceneGroupJobBase<T> extends SceneJobBase<T> {
    private SceneGroupHandler handler;
    private boolean canceled = false;

    /**
     * An error comes first, then an unacknowledged send succeeds with no element and a null
     * status, and only then is a missing reply an UNKNOWN error.
     */
    @Override
    @SuppressWarnings("unchecked")
    public void handleResult(SceneClientResponse response, ErrorType errorType) {
        if (errorType != null) {
            handler.error(getGroup(), errorType);
        } else if (!getFlags().getAcknowledged()) {
            handler.success(null, getGroup(), null);
        } else if (response == null) {
            handler.error(getGroup(), new ErrorType(ErrorType.TYPE.UNKNOWN));
        } else {
            // The reporting element is looked up in the job's group by the reply's source address.
            handler.success(getGroup().findElementByAddress(response.getSrc()), getGroup(), createStatus(response));
        }
    }

    /**
     * handleResult does not read the flag.
     */
    public synchronized void cancel() {
        canceled = true;
    }

    public synchronized boolean isCanceled() {
        return canceled;
    }

    public SceneGroupHandler getHandler() {
        return handler;
    }

    public void setHandler(SceneGroupHandler handler) {
        this.handler = handler;
    }

    /**
     * The cancel flag is not copied, so the new job starts uncanceled.
     */
    protected <J extends SceneGroupJobBase<T>> J copyTo(J job) {
        job.setGroup(getGroup());
        job.setHandler(handler);
        job.setRequest(getRequest());
        job.setFlags(getFlags());
        return job;
    }
}
