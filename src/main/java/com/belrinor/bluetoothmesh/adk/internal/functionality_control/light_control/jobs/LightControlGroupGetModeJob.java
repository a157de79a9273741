/*
 * Reports the outcome of a light control mode get sent to a group back to the job's handler. A
 * flow-control visitor dispatches the job through accept, and a response or error later arrives at
 * handleResult. Timeout feeds a timeout error into that same path. cloneVisitable builds a fresh
 * job that is given this job's group, handler and state.
 */
package com.belrinor.bluetoothmesh.adk.internal.functionality_control.light_control.jobs;

import com.belrinor.bluetoothmesh.adk.ErrorType;
import com.belrinor.bluetoothmesh.adk.functionality_control.light_control.get.LightControlModeGet;
import com.belrinor.bluetoothmesh.adk.functionality_control.light_control.status.LightControlModeStatus;
import com.belrinor.bluetoothmesh.adk.internal.adapters.light_control.LightControlClientResponse;
import com.belrinor.bluetoothmesh.adk.internal.flow_control.FlowControlVisitable;
import com.belrinor.bluetoothmesh.adk.internal.flow_control.FlowControlVisitor;
import com.belrinor.bluetoothmesh.adk.internal.functionality_control.light_control.jobs.base.LightControlGroupJobBase;
import com.belrinor.bluetoothmesh.adk.internal.functionality_control.light_control.status.LightControlModeStatusImpl;

public class LightControlGroupGetModeJob extends LightControlGroupJobBase<LightControlModeGet, LightControlModeStatus> {

	@Override
	public void handleResult(LightControlClientResponse result, ErrorType errorType) {
		// The error check comes first, so a timeout or transport error is reported even if a
		// response object was also passed. A null result with no error becomes an UNKNOWN error.
		if (errorType != null) {
			getHandler().error(getGroup(), errorType);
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
		LightControlGroupGetModeJob item = new LightControlGroupGetModeJob();
		item.setGroup(this.getGroup());
		item.setHandler(this.getHandler());
		item.setState(this.getState());

		return item;
	}
}
