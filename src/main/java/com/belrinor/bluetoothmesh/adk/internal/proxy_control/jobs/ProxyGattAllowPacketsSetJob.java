package com.belrinor.bluetoothmesh.adk.internal.proxy_control.jobs;

import com.belrinor.bluetoothmesh.adk.ErrorType;
import com.belrinor.bluetoothmesh.adk.connectable_device.ProxyConnection;
import com.belrinor.bluetoothmesh.adk.data_model.subnet.Subnet;
import com.belrinor.bluetoothmesh.adk.internal.base.JobBase;
import com.belrinor.bluetoothmesh.adk.internal.flow_control.FlowControlVisitor;
import com.belrinor.bluetoothmesh.adk.internal.proxy_control.ProxyGattControlCallback;

/**
 * Allows packets from one address in the filter of the node behind a proxy connection. The
 * subnet names the network key the filter message is sent with.
 */
public class ProxyGattAllowPacketsSetJob extends JobBase {

    private ProxyConnection proxyConnection;
    private Subnet subnet;
    private int allowAddress;
    private ProxyGattControlCallback callback;

    public ProxyConnection getProxyConnection() {
        return proxyConnection;
    }

    public void setProxyConnection(ProxyConnection proxyConnection) {
        this.proxyConnection = proxyConnection;
    }

    public Subnet getSubnet() {
        return subnet;
    }

    public void setSubnet(Subnet subnet) {
        this.subnet = subnet;
    }

    public int getAllowAddress() {
        return allowAddress;
    }

    public void setAllowAddress(int allowAddress) {
        this.allowAddress = allowAddress;
    }

    public void setCallback(ProxyGattControlCallback callback) {
        this.callback = callback;
    }

    /**
     * A null error means the proxy accepted the change.
     */
    public void handle(ErrorType error) {
        if (error == null) {
            callback.success();
        } else {
            callback.error(error);
        }
    }

    @Override
    public void accept(FlowControlVisitor visitor) {
        visitor.getProxyGattControlVisitor().visit(this);
    }

    /**
     * The adapter never answers when the connection is unknown to it, so the timeout is what ends
     * such a job.
     */
    @Override
    public void timeout() {
        handle(new ErrorType(ErrorType.TYPE.TIMEOUT));
    }

    @Override
    public ProxyGattAllowPacketsSetJob cloneVisitable() {
        ProxyGattAllowPacketsSetJob job = new ProxyGattAllowPacketsSetJob();
        job.setProxyConnection(proxyConnection);
        job.setSubnet(subnet);
        job.setAllowAddress(allowAddress);
        job.setCallback(callback);
        return job;
    }
}
