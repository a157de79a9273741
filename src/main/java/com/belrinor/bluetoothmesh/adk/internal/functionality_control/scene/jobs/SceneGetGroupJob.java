/*
 * Scene get job for a group, routed through the scene visitor and clonable.
 */
package com.belrinor.bluetoothmesh.adk.internal.functionality_control.scene.jobs;

import com.belrinor.bluetoothmesh.adk.internal.flow_control.FlowControlVisitable;
import com.belrinor.bluetoothmesh.adk.internal.flow_control.FlowControlVisitor;
import com.belrinor.bluetoothmesh.adk.internal.functionality_control.scene.jobs.base.SceneGetGroupJobBase;

/**
 * Sends a scene get to a group.
 */
public class SceneGetGroupJob extends SceneGetGroupJobBase {

    @Override
    public void accept(FlowControlVisitor visitor) {
        visitor.getFunctionalityControlSceneVisitor().visit(this);
    }

    @Override
    public FlowControlVisitable cloneVisitable() {
        // The clone gets the same group, handler, request and flags; its canceled flag starts
        // false.
        return copyTo(new SceneGetGroupJob());
    }
}
