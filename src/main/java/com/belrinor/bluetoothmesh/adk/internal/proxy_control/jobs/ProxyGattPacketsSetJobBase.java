package com.belrinor.bluetoothmesh.adk.internal.proxy_control.jobs;

import com.belrinor.bluetoothmesh.adk.ErrorType;
import com.belrinor.bluetoothmesh.adk.connectable_device.ProxyConnection;
import com.belrinor.bluetoothmesh.adk.data_model.subnet.Subnet;
import com.belrinor.bluetoothmesh.adk.internal.base.JobBase;
import com.belrinor.bluetoothmesh.adk.internal.proxy_control.ProxyGattControlCallback;

/**
 * Changes the filter of the node behind a proxy connection. The subnet names the network key the
 * filter message is sent with.
 */
public abstract class ProxyGattPacketsSetJobBase extends JobBase {

    private ProxyConnection proxyConnection;
    private Subnet subnet;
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

    /**
     * The adapter never answers when the connection is unknown to it, so the timeout is what ends
     * such a job.
     */
    @Override
    public void timeout() {
        handle(new ErrorType(ErrorType.TYPE.TIMEOUT));
    }

    /**
     * Copies connection, subnet and callback into a clone.
     */
    <T extends ProxyGattPacketsSetJobBase> T copyTo(T job) {
        job.setProxyConnection(proxyConnection);
        job.setSubnet(subnet);
        job.setCallback(callback);
        return job;
    }
}
