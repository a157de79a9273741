/*
 * A proxy filter job that carries one address to allow, sends itself to the proxy control visitor,
 * and clones itself along with that address.
 */
package com.belrinor.bluetoothmesh.adk.internal.proxy_control.jobs;

import com.belrinor.bluetoothmesh.adk.internal.flow_control.FlowControlVisitor;

/**
 * Allows packets from one address in the filter of the node behind a proxy connection.
 */
public class ProxyGattAllowPacketsSetJob extends ProxyGattPacketsSetJobBase {

    /**
     * Defaults to 0 until setAllowAddress is called.
     */
    private int allowAddress;

    public int getAllowAddress() {
        return allowAddress;
    }

    public void setAllowAddress(int allowAddress) {
        this.allowAddress = allowAddress;
    }

    @Override
    public void accept(FlowControlVisitor visitor) {
        // Picks the proxy control part of the visitor, which has an overload for this job type.
        visitor.getProxyGattControlVisitor().visit(this);
    }

    @Override
    public ProxyGattAllowPacketsSetJob cloneVisitable() {
        // copyTo carries over connection, subnet and callback; the address is set on the next line
        // because the base class doesn't hold it.
        ProxyGattAllowPacketsSetJob job = copyTo(new ProxyGattAllowPacketsSetJob());
        job.setAllowAddress(allowAddress);
        return job;
    }
}
