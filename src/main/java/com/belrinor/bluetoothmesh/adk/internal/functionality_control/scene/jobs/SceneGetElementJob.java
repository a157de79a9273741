/*
 * Scene get job for one element, dispatched through the scene visitor and clonable.
 */
package com.belrinor.bluetoothmesh.adk.internal.functionality_control.scene.jobs;

import com.belrinor.bluetoothmesh.adk.internal.flow_control.FlowControlVisitable;
import com.belrinor.bluetoothmesh.adk.internal.flow_control.FlowControlVisitor;
import com.belrinor.bluetoothmesh.adk.internal.functionality_control.scene.jobs.base.SceneGetElementJobBase;

/**
 * Sends a scene get to one element.
 */
public class SceneGetElementJob extends SceneGetElementJobBase {

    @Override
    public void accept(FlowControlVisitor visitor) {
        // Because this has the static type SceneGetElementJob, that exact visit overload is
        // chosen.
        visitor.getFunctionalityControlSceneVisitor().visit(this);
    }

    @Override
    public FlowControlVisitable cloneVisitable() {
        // The new job shares the element, group, callback, request and flags references with this
        // one.
        return copyTo(new SceneGetElementJob());
    }
}
