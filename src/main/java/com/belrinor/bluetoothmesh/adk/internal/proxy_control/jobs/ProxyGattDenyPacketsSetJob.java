/*
 * A proxy filter job that carries one address to deny, sends itself to the proxy control visitor,
 * and clones itself along with that address.
 */
package com.belrinor.bluetoothmesh.adk.internal.proxy_control.jobs;

import com.belrinor.bluetoothmesh.adk.internal.flow_control.FlowControlVisitor;

/**
 * Denys packets from one address in the filter of the node behind a proxy connection.
 */
public class ProxyGattDenyPacketsSetJob extends ProxyGattPacketsSetJobBase {

    /**
     * Defaults to 0 until setDenyAddress is called.
     */
    private int denyAddress;

    public int getDenyAddress() {
        return denyAddress;
    }

    public void setDenyAddress(int denyAddress) {
        this.denyAddress = denyAddress;
    }

    @Override
    public void accept(FlowControlVisitor visitor) {
        // Picks the proxy control part of the visitor, which has an overload for this job type.
        visitor.getProxyGattControlVisitor().visit(this);
    }

    @Override
    public ProxyGattDenyPacketsSetJob cloneVisitable() {
        // copyTo carries over connection, subnet and callback; the address is copied next, since
        // the base class doesn't hold it.
        ProxyGattDenyPacketsSetJob job = copyTo(new ProxyGattDenyPacketsSetJob());
        job.setDenyAddress(denyAddress);
        return job;
    }
}
