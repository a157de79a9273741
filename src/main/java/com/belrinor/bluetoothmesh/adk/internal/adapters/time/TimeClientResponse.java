package com.belrinor.bluetoothmesh.adk.internal.adapters.time;

import com.belrinor.bluetoothmesh.adk.internal.adapters.ClientResponseBase;
import com.belrinor.bluetoothmesh.adk_low.TimeCallback;

/**
 * One time status message as the stack delivered it to TimeAdapter.
 */
public class TimeClientResponse extends ClientResponseBase<TimeCallback.EVENT_TYPE> {

    private int element;

    /**
     * Index of the local element whose time client received the status.
     */
    public int getElement() {
        return element;
    }

    public void setElement(int element) {
        this.element = element;
    }
}
