/*
 * Maps the outcome of an occupancy mode set sent to a group onto the handler's error and success
 * callbacks. accept hands the job to the light control visitor, and handleResult receives replies
 * or errors, with timeout reusing it. The branch chosen for a missing reply depends on the
 * acknowledged flag, so cloneVisitable copies flags alongside group, handler and state.
 */
package com.belrinor.bluetoothmesh.adk.internal.functionality_control.light_control.jobs;

import com.belrinor.bluetoothmesh.adk.ErrorType;
import com.belrinor.bluetoothmesh.adk.functionality_control.light_control.set.LightControlOccupancyModeSet;
import com.belrinor.bluetoothmesh.adk.functionality_control.light_control.status.LightControlOccupancyModeStatus;
import com.belrinor.bluetoothmesh.adk.internal.adapters.light_control.LightControlClientResponse;
import com.belrinor.bluetoothmesh.adk.internal.flow_control.FlowControlVisitable;
import com.belrinor.bluetoothmesh.adk.internal.flow_control.FlowControlVisitor;
import com.belrinor.bluetoothmesh.adk.internal.functionality_control.light_control.jobs.base.LightControlGroupJobBase;
import com.belrinor.bluetoothmesh.adk.internal.functionality_control.light_control.status.LightControlOccupancyModeStatusImpl;

public class LightControlGroupSetOccupancyModeJob extends LightControlGroupJobBase<LightControlOccupancyModeSet, LightControlOccupancyModeStatus> {

	@Override
	public void handleResult(LightControlClientResponse result, ErrorType errorType) {
		if (errorType != null) {
			getHandler().error(getGroup(), errorType);
		} else if (result != null) {
			LightControlOccupancyModeStatus data = new LightControlOccupancyModeStatusImpl(result.getData());
			getHandler().success(getGroup().findElementByAddress(result.getSrc()), getGroup(), data);
		} else if (getFlags().getAcknowledged()) {
			getHandler().error(getGroup(), new ErrorType(ErrorType.TYPE.UNKNOWN));
		} else {
			getHandler().success(null, getGroup(), null);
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
		LightControlGroupSetOccupancyModeJob item = new LightControlGroupSetOccupancyModeJob();
		item.setGroup(this.getGroup());
		item.setHandler(this.getHandler());
		// Without the flags, the clone's handleResult could not choose between the last two
		// branches.
		item.setFlags(this.getFlags());
		item.setState(this.getState());

		return item;
	}
}
