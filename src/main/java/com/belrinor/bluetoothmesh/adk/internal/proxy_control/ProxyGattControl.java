/*
 * Builds proxy filter jobs that allow or deny packets from mesh addresses on one proxy connection,
 * and queues them on a network's flow control. A single-address call queues one job carrying the
 * caller's callback. A group call builds one job per group with no callback of its own. It wraps
 * those jobs in a jobs container under a CompositeJobStart and reports all outcomes together
 * through the composite callback.
 */
package com.belrinor.bluetoothmesh.adk.internal.proxy_control;

import androidx.core.util.Pair;

import com.belrinor.bluetoothmesh.adk.ErrorType;
import com.belrinor.bluetoothmesh.adk.connectable_device.ProxyConnection;
import com.belrinor.bluetoothmesh.adk.data_model.group.Group;
import com.belrinor.bluetoothmesh.adk.data_model.subnet.Subnet;
import com.belrinor.bluetoothmesh.adk.internal.composite_job.CompositeCallback;
import com.belrinor.bluetoothmesh.adk.internal.composite_job.CompositeJobStart;
import com.belrinor.bluetoothmesh.adk.internal.data_model.group.GroupImpl;
import com.belrinor.bluetoothmesh.adk.internal.data_model.subnet.SubnetImpl;
import com.belrinor.bluetoothmesh.adk.internal.proxy_control.jobs.JobsContainerAllow;
import com.belrinor.bluetoothmesh.adk.internal.proxy_control.jobs.JobsContainerDeny;
import com.belrinor.bluetoothmesh.adk.internal.proxy_control.jobs.ProxyGattAllowPacketsSetJob;
import com.belrinor.bluetoothmesh.adk.internal.proxy_control.jobs.ProxyGattDenyPacketsSetJob;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class ProxyGattControl {

    /**
     * The connection that every job built here is bound to.
     */
    private ProxyConnection proxyConnection;

    public ProxyGattControl(ProxyConnection proxyConnection) {
        this.proxyConnection = proxyConnection;
    }

    public void allowPacketsFromAddress(int address, SubnetImpl subnet, ProxyGattControlCallback callback) {
        // The job is queued on the flow control of the network that owns the given subnet, so
        // subnet must not be null.
        subnet.getNetworkImpl().getFlowControl().enqueueJob(getAllowPacketsFromAddressJob(address, subnet, callback));
    }

    public void denyPacketsFromAddress(int address, SubnetImpl subnet, ProxyGattControlCallback callback) {
        subnet.getNetworkImpl().getFlowControl().enqueueJob(getDenyPacketsFromAddressJob(address, subnet, callback));
    }

    public void allowPacketsFromGroups(Set<GroupImpl> groups, ProxyGattControlAllowCompositeCallback callback) {
        // An empty set returns at once: no job is queued and the callback is not called.
        if (groups.isEmpty()) {
            return;
        }

        CompositeCallback<ProxyGattAllowPacketsSetJob, Object, ErrorType> compositeCallback = new CompositeCallback<ProxyGattAllowPacketsSetJob, Object, ErrorType>() {
            @Override
            public void callback(List<Pair<ProxyGattAllowPacketsSetJob, Object>> successes, List<Pair<ProxyGattAllowPacketsSetJob, ErrorType>> errors) {
                // Each time the composite callback fires, both lists are passed on with successes
                // first, so the caller's success and error methods are both called.
                callback.success(successes);
                callback.error(errors);
            }
        };

        JobsContainerAllow container = new JobsContainerAllow(compositeCallback);
        container.setJobs(getProxyGattAllowPacketsSetJobs(groups));

        final CompositeJobStart jobStart = new CompositeJobStart();
        jobStart.setJobsContainer(container);

        // All jobs go into the queue of the network of whichever group the set yields first.
        groups.iterator().next().getSubnetImpl().getNetworkImpl().getFlowControl().enqueueJob(jobStart);
    }

    public void denyPacketsFromGroups(Set<GroupImpl> groups, ProxyGattControlDenyCompositeCallback callback) {
        // Follows the same empty-set rule and flow as allowPacketsFromGroups, using deny jobs.
        if (groups.isEmpty()) {
            return;
        }

        CompositeCallback<ProxyGattDenyPacketsSetJob, Object, ErrorType> compositeCallback = new CompositeCallback<ProxyGattDenyPacketsSetJob, Object, ErrorType>() {
            @Override
            public void callback(List<Pair<ProxyGattDenyPacketsSetJob, Object>> successes, List<Pair<ProxyGattDenyPacketsSetJob, ErrorType>> errors) {
                callback.success(successes);
                callback.error(errors);
            }
        };

        JobsContainerDeny container = new JobsContainerDeny(compositeCallback);
        container.setJobs(getProxyGattDenyPacketsSetJobs(groups));

        final CompositeJobStart jobStart = new CompositeJobStart();
        jobStart.setJobsContainer(container);

        groups.iterator().next().getSubnetImpl().getNetworkImpl().getFlowControl().enqueueJob(jobStart);
    }

    /**
     * The parameter type is Subnet, so group paths can pass group.getSubnet() directly. In
     * composite jobs the callback is null, and their results travel through the container instead.
     */
    private ProxyGattAllowPacketsSetJob getAllowPacketsFromAddressJob(int address, Subnet subnet, ProxyGattControlCallback callback) {
        ProxyGattAllowPacketsSetJob job = new ProxyGattAllowPacketsSetJob();

        job.setProxyConnection(proxyConnection);
        job.setSubnet(subnet);
        job.setAllowAddress(address);
        job.setCallback(callback);

        return job;
    }

    private ProxyGattDenyPacketsSetJob getDenyPacketsFromAddressJob(int address, Subnet subnet, ProxyGattControlCallback callback) {
        ProxyGattDenyPacketsSetJob job = new ProxyGattDenyPacketsSetJob();

        job.setProxyConnection(proxyConnection);
        job.setSubnet(subnet);
        job.setDenyAddress(address);
        job.setCallback(callback);

        return job;
    }

    private List<ProxyGattAllowPacketsSetJob> getProxyGattAllowPacketsSetJobs(Set<GroupImpl> groups) {
        List<ProxyGattAllowPacketsSetJob> jobs = new ArrayList<>();
        for (Group group : groups) {
            // Each group contributes its own address and subnet, so a set with two groups yields
            // two jobs in set iteration order.
            jobs.add(getAllowPacketsFromAddressJob(group.getAddress(), group.getSubnet(), null));
        }
        return jobs;
    }

    private List<ProxyGattDenyPacketsSetJob> getProxyGattDenyPacketsSetJobs(Set<GroupImpl> groups) {
        List<ProxyGattDenyPacketsSetJob> jobs = new ArrayList<>();
        for (Group group : groups) {
            // Mirrors the allow builder, producing one deny job per group.
            jobs.add(getDenyPacketsFromAddressJob(group.getAddress(), group.getSubnet(), null));
        }
        return jobs;
    }

}
