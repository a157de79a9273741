package com.belrinor.bluetoothmesh.adk.internal.configuration_control.jobs;

import com.belrinor.bluetoothmesh.adk.ErrorType;
import com.belrinor.bluetoothmesh.adk.configuration_control.GetDeviceCompositionDataCallback;
import com.belrinor.bluetoothmesh.adk.internal.data_model.dcd.DeviceCompositionDataImpl;
import com.belrinor.bluetoothmesh.adk.internal.data_model.element.ElementImpl;
import com.belrinor.bluetoothmesh.adk.internal.data_model.node.NodeImpl;
import com.belrinor.bluetoothmesh.adk.internal.flow_control.FlowControlVisitable;
import com.belrinor.bluetoothmesh.adk.internal.flow_control.FlowControlVisitor;

/**
 * Job that reads one page of a node's composition data. A reply replaces the node's elements and
 * composition data and saves the database before the callback runs.
 */
public class ConfigureNodeGetDeviceCompositionDataJob extends ConfigureNodeJobBase {

    private int page;
    private GetDeviceCompositionDataCallback callback;

    public ConfigureNodeGetDeviceCompositionDataJob(NodeImpl node, int page, GetDeviceCompositionDataCallback callback) {
        super(node);
        this.page = page;
        this.callback = callback;
    }

    public int getPage() {
        return page;
    }

    @Override
    public void accept(FlowControlVisitor visitor) {
        visitor.getConfigurationControlVisitor().visit(this);
    }

    @Override
    public void timeout() {
        handleResult(null, new ErrorType(ErrorType.TYPE.TIMEOUT));
    }

    @Override
    public FlowControlVisitable cloneVisitable() {
        return new ConfigureNodeGetDeviceCompositionDataJob(getNode(), page, callback);
    }

    /**
     * data is the composition data as the node sent it, starting with the 10-byte header the
     * element parser skips. No error and no data is reported as UNKNOWN.
     */
    public void handleResult(byte[] data, ErrorType errorType) {
        if (errorType != null) {
            callback.error(getNode(), errorType);
        } else if (data != null) {
            ElementImpl[] elements = getNode().parseElements(data);
            getNode().setElements(elements);
            getNode().setDeviceCompositionData(new DeviceCompositionDataImpl(data));
            updateDatabase();
            callback.success(getNode(), getNode().getDeviceCompositionData(), elements);
        } else {
            callback.error(getNode(), new ErrorType(ErrorType.TYPE.UNKNOWN));
        }
    }

    public GetDeviceCompositionDataCallback getCallback() {
        return callback;
    }
}
