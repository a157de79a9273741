/*
 * Base for jobs aimed at a whole group; it stores only the group and leaves priority and queuing
 * to JobBase or to subclasses.
 */
package com.belrinor.bluetoothmesh.adk.internal.functionality_control.jobs;

import com.belrinor.bluetoothmesh.adk.internal.base.JobBase;
import com.belrinor.bluetoothmesh.adk.internal.data_model.group.GroupImpl;

public abstract class ControlGroupJobBase extends JobBase {

    private GroupImpl group;

    public ControlGroupJobBase(GroupImpl group) {
        this.group = group;
    }

    public GroupImpl getGroup() {
        return group;
    }

}
