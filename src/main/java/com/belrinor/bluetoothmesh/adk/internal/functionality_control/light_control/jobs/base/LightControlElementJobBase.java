/*
 * Holds the target element and its callback for a light-control job sent to one element, on top of
 * the group, flags and request state kept by LightControlJobBase. The destination address is read
 * from the element, so setElement must be called before getDst.
 */
package com.belrinor.bluetoothmesh.adk.internal.functionality_control.light_control.jobs.base;

import com.belrinor.bluetoothmesh.adk.functionality_control.light_control.LightControlElementCallback;
import com.belrinor.bluetoothmesh.adk.functionality_control.light_control.base.LightControlRequest;
import com.belrinor.bluetoothmesh.adk.functionality_control.light_control.base.LightControlResponse;
import com.belrinor.bluetoothmesh.adk.internal.data_model.element.ElementImpl;

public abstract class LightControlElementJobBase <T extends LightControlRequest, U extends LightControlResponse> extends LightControlJobBase<T> {
    private ElementImpl element;
    private LightControlElementCallback<U> callback;

    public ElementImpl getElement() {
        return element;
    }

    public void setElement(ElementImpl element) {
        this.element = element;
    }

    /**
     * Reads the address from the stored element on every call, so it throws NullPointerException
     * while no element has been set.
     */
    public int getDst() {
        return element.getAddress();
    }

    public LightControlElementCallback<U> getCallback() {
        return callback;
    }

    public void setCallback(LightControlElementCallback<U> callback) {
        this.callback = callback;
    }
}
