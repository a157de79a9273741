/*
 * Carries a group read of a SIG model whose get takes parameters. Each reply, error or timeout
 * passes through handleResult to the group handler, so one job can call the handler several times.
 * The success path looks up the sender in the group by its server address before building the
 * status from the request. A cancel flag that can be set from another thread is exposed alongside
 * the handler. The handler is the type that ControlRemoveHandler's GenericGroupHandler overload
 * accepts.
 */
package com.belrinor.bluetoothmesh.adk.internal.functionality_control.jobs;

import com.belrinor.bluetoothmesh.adk.ErrorType;
import com.belrinor.bluetoothmesh.adk.functionality_control.GenericGroupHandler;
import com.belrinor.bluetoothmesh.adk.functionality_control.base.get.ControlValueGetWithParamsSigModel;
import com.belrinor.bluetoothmesh.adk.internal.adapters.generic.GenericClientResponse;
import com.belrinor.bluetoothmesh.adk.internal.data_model.element.ElementImpl;
import com.belrinor.bluetoothmesh.adk.internal.data_model.group.GroupImpl;
import com.belrinor.bluetoothmesh.adk.internal.flow_control.FlowControlVisitable;
import com.belrinor.bluetoothmesh.adk.internal.flow_control.FlowControlVisitor;

/**
 * Reads a SIG model state whose get message carries parameters through a group. Every replying
 * element is reported to the handler.
 */
public class ControlGroupGetWithParamsJob<T extends ControlValueGetWithParamsSigModel> extends ControlGroupJobBase {

    private ControlValueGetWithParamsSigModel request;
    /**
     * This handler is called once per reply, error or timeout rather than once per job.
     */
    private GenericGroupHandler<T> handler;
    /**
     * Only cancel sets this. Synchronized access keeps the flag visible across threads.
     */
    private boolean canceled;

    public ControlGroupGetWithParamsJob(ControlValueGetWithParamsSigModel request, GroupImpl group, GenericGroupHandler<T> handler) {
        super(group);
        this.request = request;
        this.handler = handler;
    }

    public ControlValueGetWithParamsSigModel getRequest() {
        return request;
    }

    @Override
    public void accept(FlowControlVisitor visitor) {
        visitor.getFunctionalityControlVisitor().visit(this);
    }

    @Override
    public void timeout() {
        // A timeout is reported as a group-wide error through the handler. Replies that were
        // already handled are not withdrawn.
        handleResult(null, new ErrorType(ErrorType.TYPE.TIMEOUT));
    }

    @Override
    public FlowControlVisitable cloneVisitable() {
        // The clone starts with canceled false, because the constructor does not take the flag.
        return new ControlGroupGetWithParamsJob<>(request, getGroup(), handler);
    }

    /**
     * The replying element is found in the group by the response's server address.
     */
    public void handleResult(GenericClientResponse res, ErrorType type) {
        if (type != null) {
            handler.error(getGroup(), type);
        } else if (res != null) {
            // Whatever the group lookup returns for the server address is passed to the handler
            // unchanged as the source element.
            ElementImpl source = getGroup().findElementByAddress(res.getServer());
            ControlValueGetWithParamsSigModel model = request.updateModel(res.getCurrentState(), res.getTargetState(), res.getRemainingMs());
            ((GenericGroupHandler) handler).success(source, getGroup(), model);
        } else {
            // Reaching this branch means there was neither an error nor a response, which is
            // reported as UNKNOWN for the whole group.
            handler.error(getGroup(), new ErrorType(ErrorType.TYPE.UNKNOWN));
        }
    }

    public synchronized void cancel() {
        // Once set, the flag is never cleared by anything in this class.
        this.canceled = true;
    }

    public synchronized boolean isCanceled() {
        return this.canceled;
    }

    /**
     * The handler is returned as a raw type, matching the removeHandler(GenericGroupHandler)
     * overload it can be passed to.
     */
    public GenericGroupHandler getHandler() {
        return handler;
    }
}
