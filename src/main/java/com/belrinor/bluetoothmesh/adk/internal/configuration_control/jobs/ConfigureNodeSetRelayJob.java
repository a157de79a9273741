/*
 * A queued configuration job that changes a node's relay feature and, once the node answers,
 * records the reported relay state and retransmit settings on the node and persists them. Visitors
 * dispatch it through the configuration-control visitor, and every outcome, including a timeout,
 * ends in handleResult, which reports to the callback.
 */
package com.belrinor.bluetoothmesh.adk.internal.configuration_control.jobs;

import com.belrinor.bluetoothmesh.adk.ErrorType;
import com.belrinor.bluetoothmesh.adk.configuration_control.SetNodeBehaviourCallback;
import com.belrinor.bluetoothmesh.adk.internal.data_model.node.NodeImpl;
import com.belrinor.bluetoothmesh.adk.internal.data_model.node.RelayRetransmitImpl;
import com.belrinor.bluetoothmesh.adk.internal.flow_control.FlowControlVisitable;
import com.belrinor.bluetoothmesh.adk.internal.flow_control.FlowControlVisitor;

public class ConfigureNodeSetRelayJob extends ConfigureNodeJobBase {

    private boolean enable;
    private int retransmitCount;
    private int intervalSteps;
    private SetNodeBehaviourCallback callback;

    public ConfigureNodeSetRelayJob(NodeImpl node, boolean enable, int retransmitCount, int intervalSteps, SetNodeBehaviourCallback callback) {
        super(node);
        this.enable = enable;
        this.retransmitCount = retransmitCount;
        this.intervalSteps = intervalSteps;
        this.callback = callback;
    }

    @Override
    public void accept(FlowControlVisitor visitor) {
        visitor.getConfigurationControlVisitor().visit(this);
    }

    @Override
    public void timeout() {
        // A timeout reuses handleResult with all reply values null, so only the error branch runs.
        handleResult(null, null, null, new ErrorType(ErrorType.TYPE.TIMEOUT));
    }

    @Override
    public FlowControlVisitable cloneVisitable() {
        // The copy shares the same node and callback, so whichever instance finishes reports to
        // the same listener.
        return new ConfigureNodeSetRelayJob(getNode(), this.enable, this.retransmitCount, this.intervalSteps, this.callback);
    }

    public boolean isEnable() {
        return enable;
    }

    public int getRetransmitCount() {
        return retransmitCount;
    }

    public int getIntervalSteps() {
        return intervalSteps;
    }

    public void handleResult(Boolean enabled, Integer retransmitCount, Integer intervalSteps, ErrorType errorType) {

        // An error wins even if values are present; a reply with no error and no enabled flag is
        // reported as UNKNOWN.
        if (errorType != null) {
            callback.error(getNode(), errorType);
        } else if (enabled != null) {
            // The raw fields are unboxed here, so both must be non-null whenever enabled is; for
            // example, count 2 and steps 4 give 3 transmissions and an interval of 50.
            int count = retransmitCount + 1;
            int interval = (intervalSteps + 1) * 10;

            getNode().getNodeSettings().getFeatures().setRelayEnabled(enabled);
            getNode().getNodeSettings().setRelayRetransmit(new RelayRetransmitImpl(count, interval));
            // Settings are saved before success is reported, so the callback already sees
            // persisted values.
            updateDatabase();

            callback.success(getNode(), enabled);
        } else {
            callback.error(getNode(), new ErrorType(ErrorType.TYPE.UNKNOWN));
        }
    }

    public SetNodeBehaviourCallback getCallback() {
        return callback;
    }
}
