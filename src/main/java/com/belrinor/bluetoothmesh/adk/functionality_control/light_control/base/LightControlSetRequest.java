package com.belrinor.bluetoothmesh.adk.functionality_control.light_control.base;

import com.belrinor.bluetoothmesh.adk.functionality_control.light_control.LightControlMessageFlags;
import com.belrinor.bluetoothmesh.adk.internal.functionality_control.light_control.jobs.base.LightControlElementJobBase;
import com.belrinor.bluetoothmesh.adk.internal.functionality_control.light_control.jobs.base.LightControlGroupJobBase;

/**
 * Light control request that changes a state.
 */
public interface LightControlSetRequest extends LightControlRequest {

    /**
     * A new job that sends this request to one element.
     */
    LightControlElementJobBase provideElementJob();

    /**
     * A new job that sends this request to a group.
     */
    LightControlGroupJobBase provideGroupJob();

    LightControlMessageFlags getFlags();

    void setFlags(LightControlMessageFlags flags);
}
