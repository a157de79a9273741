/*
 * Turns each proxy allow or deny job into a call on the proxy GATT adapter and routes the
 * adapter's answer back through flow control. Both visit methods take the same three values from
 * the job (the address, the subnet's key index and the connection's GATT handle) and share one
 * callback builder. Success and failure therefore end in a single jobDone call, whose Runnable
 * passes the error, or null on success, to the job's handle.
 */
package com.belrinor.bluetoothmesh.adk.internal.flow_control.visitors;

import com.belrinor.bluetoothmesh.adk.ErrorType;
import com.belrinor.bluetoothmesh.adk.internal.connectable_device.ProxyGattAdapter;
import com.belrinor.bluetoothmesh.adk.internal.flow_control.FlowControl;
import com.belrinor.bluetoothmesh.adk.internal.flow_control.FlowControlVisitor;
import com.belrinor.bluetoothmesh.adk.internal.proxy_control.jobs.ProxyGattAllowPacketsSetJob;
import com.belrinor.bluetoothmesh.adk.internal.proxy_control.jobs.ProxyGattDenyPacketsSetJob;
import com.belrinor.bluetoothmesh.adk.internal.proxy_control.jobs.ProxyGattPacketsSetJobBase;

/**
 * Sends proxy filter jobs through the proxy GATT adapter, addressed by the GATT handle of the job's
 * connection and the key index of its subnet.
 */
public class ProxyGattControlVisitor extends FlowControlSubVisitor {

    /**
     * The adapter is the shared instance from getInstance, fetched once when this visitor is
     * built.
     */
    private ProxyGattAdapter adapter = ProxyGattAdapter.getInstance();

    public ProxyGattControlVisitor(FlowControlVisitor visitor) {
        super(visitor);
    }

    public void visit(final ProxyGattAllowPacketsSetJob job) {
        // The getter chain needs a subnet with a net key and a proxy connection with a connectable
        // device. A null link throws before the adapter is called, so no callback runs and jobDone
        // is never reached.
        adapter.allowAddress(job.getAllowAddress(),
                job.getSubnet().getNetKey().getKeyIndex(),
                job.getProxyConnection().getConnectableDevice().getGattHandle(),
                callback(job));
    }

    public void visit(final ProxyGattDenyPacketsSetJob job) {
        adapter.denyAddress(job.getDenyAddress(),
                job.getSubnet().getNetKey().getKeyIndex(),
                job.getProxyConnection().getConnectableDevice().getGattHandle(),
                callback(job));
    }

    /**
     * Reports the outcome to the flow control that dispatched the job, read before the request is sent.
     */
    private ProxyGattAdapter.ProxyGattCallback callback(final ProxyGattPacketsSetJobBase job) {
        final FlowControl flowControl = getVisitor().getFlowControl();
        return new ProxyGattAdapter.ProxyGattCallback() {
            @Override
            public void success() {
                // Success is passed on as a null error, so handle tells the two outcomes apart
                // only by whether the error is null.
                done(null);
            }

            @Override
            public void failure(ErrorType error) {
                done(error);
            }

            private void done(final ErrorType error) {
                // The Runnable leaves job.handle to flow control instead of calling it here.
                flowControl.jobDone(job, error, new Runnable() {
                    @Override
                    public void run() {
                        job.handle(error);
                    }
                });
            }
        };
    }
}
