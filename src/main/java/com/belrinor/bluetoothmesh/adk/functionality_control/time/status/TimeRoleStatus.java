package com.belrinor.bluetoothmesh.adk.functionality_control.time.status;

import com.belrinor.bluetoothmesh.adk.functionality_control.time.TimeRole;
import com.belrinor.bluetoothmesh.adk.functionality_control.time.base.TimeResponse;

/**
 * Time role of an element.
 */
public interface TimeRoleStatus extends TimeResponse {

    /**
     * @return the role, or null for a value without a role
     */
    TimeRole getTimeRole();
}
