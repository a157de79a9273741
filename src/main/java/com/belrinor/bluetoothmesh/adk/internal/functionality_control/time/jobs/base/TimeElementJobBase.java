package com.belrinor.bluetoothmesh.adk.internal.functionality_control.time.jobs.base;

import com.belrinor.bluetoothmesh.adk.ErrorType;
import com.belrinor.bluetoothmesh.adk.functionality_control.time.TimeElementCallback;
import com.belrinor.bluetoothmesh.adk.internal.adapters.time.TimeClientResponse;
import com.belrinor.bluetoothmesh.adk.internal.data_model.element.ElementImpl;
import com.belrinor.bluetoothmesh.adk.internal.functionality_control.time.base.TimeBasePrivate;

/**
 * Time job sent to a single element. Every time message is acknowledged, so a result without a
 * reply and without an error ends as UNKNOWN.
 */
public abstract class TimeElementJobBase<T> extends TimeJobBase<T> {
    private ElementImpl element;
    private TimeElementCallback callback;

    @Override
    @SuppressWarnings("unchecked")
    public void handleResult(TimeClientResponse response, ErrorType errorType) {
        if (errorType != null) {
            callback.error(element, getGroup(), errorType);
        } else if (response == null) {
            callback.error(element, getGroup(), new ErrorType(ErrorType.TYPE.UNKNOWN));
        } else {
            // The request decides which status class the response data becomes.
            callback.success(element, getGroup(), ((TimeBasePrivate) getRequest()).createStatusFromResponse(response));
        }
    }

    public ElementImpl getElement() {
        return element;
    }

    public void setElement(ElementImpl element) {
        this.element = element;
    }

    public TimeElementCallback getCallback() {
        return callback;
    }

    public void setCallback(TimeElementCallback callback) {
        this.callback = callback;
    }
}
