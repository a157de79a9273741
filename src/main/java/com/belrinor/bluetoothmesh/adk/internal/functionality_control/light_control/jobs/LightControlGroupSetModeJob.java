/*
 * Reports the outcome of a light control mode set sent to a group to the handler, with separate
 * outcomes for acknowledged and unacknowledged sends. The visitor dispatches the job via accept,
 * and errors or replies land in handleResult, which timeout also calls. cloneVisitable carries
 * group, handler, state and flags into a new job.
 */
package com.belrinor.bluetoothmesh.adk.internal.functionality_control.light_control.jobs;

import com.belrinor.bluetoothmesh.adk.ErrorType;
import com.belrinor.bluetoothmesh.adk.functionality_control.light_control.set.LightControlModeSet;
import com.belrinor.bluetoothmesh.adk.functionality_control.light_control.status.LightControlModeStatus;
import com.belrinor.bluetoothmesh.adk.internal.adapters.light_control.LightControlClientResponse;
import com.belrinor.bluetoothmesh.adk.internal.flow_control.FlowControlVisitable;
import com.belrinor.bluetoothmesh.adk.internal.flow_control.FlowControlVisitor;
import com.belrinor.bluetoothmesh.adk.internal.functionality_control.light_control.jobs.base.LightControlGroupJobBase;
import com.belrinor.bluetoothmesh.adk.internal.functionality_control.light_control.status.LightControlModeStatusImpl;

public class LightControlGroupSetModeJob extends LightControlGroupJobBase<LightControlModeSet, LightControlModeStatus> {

	@Override
	public void handleResult(LightControlClientResponse result, ErrorType errorType) {
		if (errorType != null) {
			getHandler().error(getGroup(), errorType);
		}  else if( !getFlags().getAcknowledged() ) {
			getHandler().success(null, getGroup(), null);
		} else if (result == null) {
			getHandler().error(getGroup(), new ErrorType(ErrorType.TYPE.UNKNOWN));
		} else {
			LightControlModeStatus data = new LightControlModeStatusImpl(result.getData());
			getHandler().success(getGroup().findElementByAddress(result.getSrc()), getGroup(), data);
		}
	}

	@Override
	public void accept(FlowControlVisitor visitor) {
		visitor.getFunctionalityControlLightControlVisitor().visit(this);
	}

	@Override
	public void timeout() {
		handleResult(null, new ErrorType(ErrorType.TYPE.TIMEOUT));
	}

	@Override
	public FlowControlVisitable cloneVisitable() {
		LightControlGroupSetModeJob item = new LightControlGroupSetModeJob();
		item.setGroup(this.getGroup());
		item.setHandler(this.getHandler());
		item.setState(this.getState());
		// Flags are copied because handleResult chooses its branch from them.
		item.setFlags(this.getFlags());

		return item;
	}
}
