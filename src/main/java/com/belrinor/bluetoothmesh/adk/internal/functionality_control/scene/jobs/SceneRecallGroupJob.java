/*
 * Scene recall job for a group, handled by the scene visitor and clonable.
 */
package com.belrinor.bluetoothmesh.adk.internal.functionality_control.scene.jobs;

import com.belrinor.bluetoothmesh.adk.internal.flow_control.FlowControlVisitable;
import com.belrinor.bluetoothmesh.adk.internal.flow_control.FlowControlVisitor;
import com.belrinor.bluetoothmesh.adk.internal.functionality_control.scene.jobs.base.SceneControlGroupJobBase;

/**
 * Sends a scene recall to a group.
 */
public class SceneRecallGroupJob extends SceneControlGroupJobBase {

    @Override
    public void accept(FlowControlVisitor visitor) {
        visitor.getFunctionalityControlSceneVisitor().visit(this);
    }

    @Override
    public FlowControlVisitable cloneVisitable() {
        // copyTo carries over group, handler, request and flags; canceled is not copied, so the
        // clone starts uncanceled.
        return copyTo(new SceneRecallGroupJob());
    }
}
