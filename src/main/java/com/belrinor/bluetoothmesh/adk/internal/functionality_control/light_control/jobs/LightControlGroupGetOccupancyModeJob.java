/*
 * Turns the result of an occupancy mode get addressed to a group into an error or success callback
 * on the handler. The visitor routes the job through accept, and replies or errors are funnelled
 * into handleResult, with timeout reusing it. cloneVisitable rebuilds the job from its group,
 * handler and state.
 */
package com.belrinor.bluetoothmesh.adk.internal.functionality_control.light_control.jobs;

import com.belrinor.bluetoothmesh.adk.ErrorType;
import com.belrinor.bluetoothmesh.adk.functionality_control.light_control.get.LightControlOccupancyModeGet;
import com.belrinor.bluetoothmesh.adk.functionality_control.light_control.status.LightControlOccupancyModeStatus;
import com.belrinor.bluetoothmesh.adk.internal.adapters.light_control.LightControlClientResponse;
import com.belrinor.bluetoothmesh.adk.internal.flow_control.FlowControlVisitable;
import com.belrinor.bluetoothmesh.adk.internal.flow_control.FlowControlVisitor;
import com.belrinor.bluetoothmesh.adk.internal.functionality_control.light_control.jobs.base.LightControlGroupJobBase;
import com.belrinor.bluetoothmesh.adk.internal.functionality_control.light_control.status.LightControlOccupancyModeStatusImpl;

public class LightControlGroupGetOccupancyModeJob extends LightControlGroupJobBase<LightControlOccupancyModeGet, LightControlOccupancyModeStatus> {

	@Override
	public void handleResult(LightControlClientResponse result, ErrorType errorType) {
		if (errorType != null) {
			getHandler().error(getGroup(), errorType);
		} else if (result == null) {
			getHandler().error(getGroup(), new ErrorType(ErrorType.TYPE.UNKNOWN));
		} else {
			// The raw response data is wrapped in the occupancy mode status, and success receives
			// the element whose address matches the response source along with the group, so each
			// reply is tied to the member that sent it.
			LightControlOccupancyModeStatus data = new LightControlOccupancyModeStatusImpl(result.getData());
			getHandler().success(getGroup().findElementByAddress(result.getSrc()), getGroup(), data);
		}
	}

	@Override
	public void accept(FlowControlVisitor visitor) {
		visitor.getFunctionalityControlLightControlVisitor().visit(this);
	}

	@Override
	public void timeout() {
		// A timeout never reaches the success branch because handleResult tests errorType before
		// result.
		handleResult(null, new ErrorType(ErrorType.TYPE.TIMEOUT));
	}

	@Override
	public FlowControlVisitable cloneVisitable() {
		LightControlGroupGetOccupancyModeJob item = new LightControlGroupGetOccupancyModeJob();
		item.setGroup(this.getGroup());
		item.setHandler(this.getHandler());
		item.setState(this.getState());

		return item;
	}
}
