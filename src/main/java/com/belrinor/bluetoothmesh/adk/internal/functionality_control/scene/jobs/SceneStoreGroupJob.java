/*
 * Scene store job for a group, routed through the scene visitor and clonable.
 */
package com.belrinor.bluetoothmesh.adk.internal.functionality_control.scene.jobs;

import com.belrinor.bluetoothmesh.adk.internal.flow_control.FlowControlVisitable;
import com.belrinor.bluetoothmesh.adk.internal.flow_control.FlowControlVisitor;
import com.belrinor.bluetoothmesh.adk.internal.functionality_control.scene.jobs.base.SceneControlGroupJobBase;

/**
 * Sends a scene store to a group.
 */
public class SceneStoreGroupJob extends SceneControlGroupJobBase {

    @Override
    public void accept(FlowControlVisitor visitor) {
        visitor.getFunctionalityControlSceneVisitor().visit(this);
    }

    @Override
    public FlowControlVisitable cloneVisitable() {
        // Group, handler, request and flags are copied; canceled is left false on the clone.
        return copyTo(new SceneStoreGroupJob());
    }
}
