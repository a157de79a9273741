/*
 * Time group get jobs turn the outcome of a time get sent to a group into handler calls, with the
 * group and request kept in TimeJobBase. There is no unacknowledged branch, so a result with
 * neither reply nor error is always an UNKNOWN error. The cancel flag is only touched inside
 * synchronized methods.
 */
package com.belrinor.bluetoothmesh.adk.internal.functionality_control.time.jobs.base;

import com.belrinor.bluetoothmesh.adk.ErrorType;
import com.belrinor.bluetoothmesh.adk.functionality_control.time.TimeGroupHandler;
import com.belrinor.bluetoothmesh.adk.internal.adapters.time.TimeClientResponse;
import com.belrinor.bluetoothmesh.adk.internal.functionality_control.time.base.TimeBasePrivate;
import com.belrinor.bluetoothmesh.adk.internal.functionality_control.time.base.TimeGetGroupRequestPrivate;

/**
 * Base of the jobs that read a time state through a group. Each reply is reported to the handler
 * with the element that sent it.
 */
public abstract class TimeGetGroupJobBase extends TimeJobBase<TimeGetGroupRequestPrivate> {
    private TimeGroupHandler handler;
    private boolean canceled = false;

    /**
     * The request must also implement TimeBasePrivate, because the reply branch casts it to that
     * type to build the status.
     */
    @Override
    @SuppressWarnings("unchecked")
    public void handleResult(TimeClientResponse response, ErrorType errorType) {
        if (errorType != null) {
            handler.error(getGroup(), errorType);
        } else if (response == null) {
            handler.error(getGroup(), new ErrorType(ErrorType.TYPE.UNKNOWN));
        } else {
            // The reporting element is looked up in the job's group by the reply's source address.
            handler.success(getGroup().findElementByAddress(response.getSrc()), getGroup(),
                    ((TimeBasePrivate) getRequest()).createStatusFromResponse(response));
        }
    }

    /**
     * handleResult does not check this flag.
     */
    public synchronized void cancel() {
        canceled = true;
    }

    public synchronized boolean isCanceled() {
        return canceled;
    }

    public TimeGroupHandler getHandler() {
        return handler;
    }

    public void setHandler(TimeGroupHandler handler) {
        this.handler = handler;
    }
}
