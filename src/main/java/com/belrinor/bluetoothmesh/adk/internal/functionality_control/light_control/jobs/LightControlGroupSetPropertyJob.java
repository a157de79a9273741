/*
 * Sends the outcome of a light control property set addressed to a group to the handler. The
 * visitor reaches the job through accept, and handleResult turns an error, an unacknowledged send
 * or a reply into a callback, with timeout routed through it as a timeout error. cloneVisitable
 * builds a new job from this one's group, handler, state and flags.
 */
package com.belrinor.bluetoothmesh.adk.internal.functionality_control.light_control.jobs;

import com.belrinor.bluetoothmesh.adk.ErrorType;
import com.belrinor.bluetoothmesh.adk.functionality_control.light_control.set.LightControlPropertySet;
import com.belrinor.bluetoothmesh.adk.functionality_control.light_control.status.LightControlPropertyStatus;
import com.belrinor.bluetoothmesh.adk.internal.adapters.light_control.LightControlClientResponse;
import com.belrinor.bluetoothmesh.adk.internal.flow_control.FlowControlVisitable;
import com.belrinor.bluetoothmesh.adk.internal.flow_control.FlowControlVisitor;
import com.belrinor.bluetoothmesh.adk.internal.functionality_control.light_control.jobs.base.LightControlGroupJobBase;
import com.belrinor.bluetoothmesh.adk.internal.functionality_control.light_control.status.LightControlPropertyStatusImpl;

public class LightControlGroupSetPropertyJob extends LightControlGroupJobBase<LightControlPropertySet, LightControlPropertyStatus> {

	@Override
	public void handleResult(LightControlClientResponse result, ErrorType errorType) {
		if (errorType != null) {
			getHandler().error(getGroup(), errorType);
		} else if( !getFlags().getAcknowledged() ) {
			getHandler().success(null, getGroup(), null);
		} else if (result == null) {
			getHandler().error(getGroup(), new ErrorType(ErrorType.TYPE.UNKNOWN));
		} else {
			LightControlPropertyStatus data = new LightControlPropertyStatusImpl(result.getData());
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
		LightControlGroupSetPropertyJob item = new LightControlGroupSetPropertyJob();
		item.setGroup(this.getGroup());
		item.setHandler(this.getHandler());
		item.setState(this.getState());
		// Flags are copied because the branch choice in handleResult depends on them.
		item.setFlags(this.getFlags());

		return item;
	}
}
