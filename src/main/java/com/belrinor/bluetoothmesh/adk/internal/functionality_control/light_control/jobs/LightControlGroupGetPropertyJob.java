/*
 * Delivers the outcome of a light control property get sent to a group to the job's handler.
 * accept passes the job to the light control visitor, and handleResult maps errors, a missing
 * response or a status reply onto the handler. timeout reuses handleResult with a timeout error.
 * cloneVisitable creates a new job carrying the same group, handler and state.
 */
package com.belrinor.bluetoothmesh.adk.internal.functionality_control.light_control.jobs;

import com.belrinor.bluetoothmesh.adk.ErrorType;
import com.belrinor.bluetoothmesh.adk.functionality_control.light_control.get.LightControlPropertyGet;
import com.belrinor.bluetoothmesh.adk.functionality_control.light_control.status.LightControlPropertyStatus;
import com.belrinor.bluetoothmesh.adk.internal.adapters.light_control.LightControlClientResponse;
import com.belrinor.bluetoothmesh.adk.internal.flow_control.FlowControlVisitable;
import com.belrinor.bluetoothmesh.adk.internal.flow_control.FlowControlVisitor;
import com.belrinor.bluetoothmesh.adk.internal.functionality_control.light_control.jobs.base.LightControlGroupJobBase;
import com.belrinor.bluetoothmesh.adk.internal.functionality_control.light_control.status.LightControlPropertyStatusImpl;

public class LightControlGroupGetPropertyJob extends LightControlGroupJobBase<LightControlPropertyGet, LightControlPropertyStatus> {

	@Override
	public void handleResult(LightControlClientResponse result, ErrorType errorType) {
		if (errorType != null) {
			getHandler().error(getGroup(), errorType);
		} else if (result == null) {
			getHandler().error(getGroup(), new ErrorType(ErrorType.TYPE.UNKNOWN));
		} else {
			LightControlPropertyStatus data = new LightControlPropertyStatusImpl(result.getData());
			getHandler().success(getGroup().findElementByAddress(result.getSrc()), getGroup(), data);
		}
	}

	@Override
	public void accept(FlowControlVisitor visitor) {
		// Because this is passed with its own class as the static type, overload resolution picks
		// the visit method for property get jobs.
		visitor.getFunctionalityControlLightControlVisitor().visit(this);
	}

	@Override
	public void timeout() {
		handleResult(null, new ErrorType(ErrorType.TYPE.TIMEOUT));
	}

	@Override
	public FlowControlVisitable cloneVisitable() {
		// The new instance is given this job's group, handler and state before it is returned.
		LightControlGroupGetPropertyJob item = new LightControlGroupGetPropertyJob();
		item.setGroup(this.getGroup());
		item.setHandler(this.getHandler());
		item.setState(this.getState());

		return item;
	}
}
