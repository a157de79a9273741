/*
 * Handles the outcome of a light on/off set sent to a group, including the case where no
 * acknowledgement is requested. accept routes the job through the light control visitor, and
 * handleResult converts errors or replies into handler callbacks. timeout feeds a timeout error
 * into that same path. cloneVisitable also carries the flags, because handleResult depends on
 * them.
 */
package com.belrinor.bluetoothmesh.adk.internal.functionality_control.light_control.jobs;

import com.belrinor.bluetoothmesh.adk.ErrorType;
import com.belrinor.bluetoothmesh.adk.functionality_control.light_control.set.LightControlLightOnOffSet;
import com.belrinor.bluetoothmesh.adk.functionality_control.light_control.status.LightControlLightOnOffStatus;
import com.belrinor.bluetoothmesh.adk.internal.adapters.light_control.LightControlClientResponse;
import com.belrinor.bluetoothmesh.adk.internal.flow_control.FlowControlVisitable;
import com.belrinor.bluetoothmesh.adk.internal.flow_control.FlowControlVisitor;
import com.belrinor.bluetoothmesh.adk.internal.functionality_control.light_control.jobs.base.LightControlGroupJobBase;
import com.belrinor.bluetoothmesh.adk.internal.functionality_control.light_control.status.LightControlLightOnOffStatusImpl;

public class LightControlGroupSetLightOnOffJob extends LightControlGroupJobBase<LightControlLightOnOffSet, LightControlLightOnOffStatus> {

	@Override
	public void handleResult(LightControlClientResponse result, ErrorType errorType) {
		if (errorType != null) {
			getHandler().error(getGroup(), errorType);
		} else if (result != null) {
			LightControlLightOnOffStatus data = new LightControlLightOnOffStatusImpl(result.getData());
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
		LightControlGroupSetLightOnOffJob item = new LightControlGroupSetLightOnOffJob();
		item.setGroup(this.getGroup());
		item.setHandler(this.getHandler());
		// The flags must travel with the clone, or getFlags() in handleResult would see whatever
		// the new job starts with.
		item.setFlags(this.getFlags());
		item.setState(this.getState());

		return item;
	}
}
