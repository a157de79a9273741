/*
 * Removes a subnet either from the local model alone or by first factory-resetting its nodes. With
 * nodes present, removeWithCallback builds one ConfigureNodeFactoryResetJob for each node whose
 * only subnet is this one, places the node behind the active proxy connection last, wraps the jobs
 * in a composite job and queues it on the network's flow control. When all jobs end, any failure
 * reports an error with per-node results and leaves the local model unchanged; otherwise local
 * removal runs and success is reported. A SubnetRemovalContainer carries the callback and job
 * results between these steps.
 */
package com.belrinor.bluetoothmesh.adk.internal.data_model.subnet;

import androidx.core.util.Pair;

import com.belrinor.bluetoothmesh.adk.ErrorType;
import com.belrinor.bluetoothmesh.adk.connectable_device.ProxyConnection;
import com.belrinor.bluetoothmesh.adk.data_model.subnet.SubnetRemovalCallback;
import com.belrinor.bluetoothmesh.adk.internal.adapters.StackKeys;
import com.belrinor.bluetoothmesh.adk.internal.composite_job.CompositeCallback;
import com.belrinor.bluetoothmesh.adk.internal.composite_job.CompositeJobStart;
import com.belrinor.bluetoothmesh.adk.internal.composite_job.configuration_control.JobsContainerFactoryReset;
import com.belrinor.bluetoothmesh.adk.internal.configuration_control.jobs.ConfigureNodeFactoryResetJob;
import com.belrinor.bluetoothmesh.adk.internal.data_model.group.GroupImpl;
import com.belrinor.bluetoothmesh.adk.internal.data_model.node.NodeImpl;
import com.belrinor.bluetoothmesh.adk.internal.database.DatabaseException;
import com.belrinor.bluetoothmesh.adk.internal.flow_control.FlowControl;
import com.belrinor.bluetoothmesh.adk_low.ApiException;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class SubnetRemovalManagement {
    private static String TAG = SubnetRemovalManagement.class.getSimpleName();

    private SubnetImpl subnetImpl;
    private FlowControl flowControl;

    SubnetRemovalManagement(SubnetImpl subnetImpl) {
        this.subnetImpl = subnetImpl;
        // The flow control is captured once here, so the subnet must already belong to a network
        // when this manager is created.
        this.flowControl = subnetImpl.getNetworkImpl().getFlowControl();
    }

    public SubnetImpl getSubnetImpl() {
        return subnetImpl;
    }

    public void removeWithCallback(SubnetRemovalCallback callback) {
        // Each removal gets its own container, so results from different calls are kept apart.
        SubnetRemovalContainer container = new SubnetRemovalContainer();
        container.subnetRemovalCallback = callback;
        factoryResetAllNodes(container);
    }

    public void removeOnlyFromLocalStructure() throws DatabaseException {
        // Only nodes that belong to this subnet alone are dropped from its node set; nodes shared
        // with other subnets stay.
        List<NodeImpl> nodesToRemove = filterNodesToRemove();
        for (NodeImpl node : nodesToRemove) {
            subnetImpl.getNodesImpl().remove(node);
        }
        // Iterates over a copy, so the loop is not disturbed if the group set changes as each
        // group removes itself.
        for (GroupImpl group : new HashSet<>(subnetImpl.getGroupsImpl())) {
            group.removeOnlyFromLocalStructure();
        }
        // The subnet leaves the network before the key check, so isKeyInUse sees only the
        // remaining subnets.
        subnetImpl.getNetworkImpl().removeSubnet(subnetImpl);
        // The network key is deleted from the stack only when no remaining subnet uses the same
        // key index; an ApiException there is only printed and the local removal still counts as
        // done.
        if (!isKeyInUse()) {
            try {
                StackKeys.getInstance().removeNetKey(subnetImpl.getNetKey().getKeyIndex());
            } catch (ApiException e) {
                e.printStackTrace();
            }
        }
    }

    private boolean isKeyInUse() {
        for (SubnetImpl subnet : subnetImpl.getNetworkImpl().getSubnetsImpl()) {
            // For example, if another subnet still has key index 0 and this one also has index 0,
            // the key is kept.
            if (subnet.getNetKey().getKeyIndex() == subnetImpl.getNetKey().getKeyIndex()) {
                return true;
            }
        }
        return false;
    }

    private void factoryResetAllNodes(final SubnetRemovalContainer subnetRemovalContainer) {
        // With no nodes to reset, the subnet is removed locally at once; an error result here is
        // built from the container's empty lists.
        if (subnetImpl.getNodesImpl() == null || subnetImpl.getNodesImpl().size() == 0) {
            try {
                removeOnlyFromLocalStructure();
                subnetRemovalContainer.subnetRemovalCallback.success(subnetImpl);
            } catch (DatabaseException e) {
                subnetRemovalContainer.subnetRemovalCallback.error(subnetImpl, subnetRemovalErrorResultFrom(subnetRemovalContainer), new ErrorType(ErrorType.TYPE.CANNOT_SAVE_TO_DATABASE));
            }
            return;
        }

        final JobsContainerFactoryReset jobsContainerFactoryReset = jobsContainerFactoryResetNodes(subnetRemovalContainer);

        CompositeJobStart<ConfigureNodeFactoryResetJob, Object, ErrorType> compositeJobStart = new CompositeJobStart<>();
        compositeJobStart
                .setCallback(new CompositeCallback<ConfigureNodeFactoryResetJob, Object, ErrorType>() {
                    @Override
                    public void callback(List<Pair<ConfigureNodeFactoryResetJob, Object>> endWithSuccess,
                                         List<Pair<ConfigureNodeFactoryResetJob, ErrorType>> endWithError) {
                        // Forwards the composite result to the end-of-tasks callback built in
                        // jobsContainerFactoryResetNodes.
                        jobsContainerFactoryReset
                                .getEndOfTasks()
                                .callback(endWithSuccess, endWithError);
                    }
                });
        compositeJobStart.setJobsContainer(jobsContainerFactoryReset);

        // Queued rather than run directly, so the resets start when the flow control reaches this
        // job.
        flowControl.enqueueJob(compositeJobStart);
    }

    private JobsContainerFactoryReset jobsContainerFactoryResetNodes(final SubnetRemovalContainer subnetRemovalContainer) {
        // Recomputes the list, so nodes shared with other subnets are never factory reset.
        List<NodeImpl> nodesToRemove = filterNodesToRemove();
        // Resetting the node behind the active proxy connection last keeps that connection
        // available while the other nodes are reset.
        moveActiveConnectionToEndOfArray(nodesToRemove);

        CompositeCallback<ConfigureNodeFactoryResetJob, Object, ErrorType>
                callback = new CompositeCallback<ConfigureNodeFactoryResetJob, Object, ErrorType>() {
            @Override
            public void callback(List<Pair<ConfigureNodeFactoryResetJob, Object>> endWithSuccess, List<Pair<ConfigureNodeFactoryResetJob, ErrorType>> endWithError) {
                subnetRemovalContainer.endWithSuccess = endWithSuccess;
                subnetRemovalContainer.endWithError = endWithError;
                subnetRemovalResult(subnetRemovalContainer);
            }
        };
        JobsContainerFactoryReset container = new JobsContainerFactoryReset(callback);

        List<ConfigureNodeFactoryResetJob> jobs = new ArrayList<>();
        for (NodeImpl node : nodesToRemove) {
            jobs.add(new ConfigureNodeFactoryResetJob(node));
        }
        container.setJobs(jobs);
        return container;
    }

    private void subnetRemovalResult(SubnetRemovalContainer subnetRemovalContainer) {
        // A single failed reset fails the whole removal with UNKNOWN, and the local model is left
        // unchanged, including nodes that were reset successfully.
        if (subnetRemovalContainer.endWithError != null && subnetRemovalContainer.endWithError.size() > 0) {
            subnetRemovalContainer.subnetRemovalCallback.error(subnetImpl, subnetRemovalErrorResultFrom(subnetRemovalContainer), new ErrorType(ErrorType.TYPE.UNKNOWN));
        } else {
            try {
                removeOnlyFromLocalStructure();
                subnetRemovalContainer.subnetRemovalCallback.success(subnetImpl);
            } catch (DatabaseException e) {
                subnetRemovalContainer.subnetRemovalCallback.error(subnetImpl, subnetRemovalErrorResultFrom(subnetRemovalContainer), new ErrorType(ErrorType.TYPE.CANNOT_SAVE_TO_DATABASE));
            }
        }
    }

    /**
     * Maps each job back to its node; for example, three jobs with two successes and one failure
     * give two removed nodes and one not-removed pair.
     */
    private SubnetRemovalErrorResult subnetRemovalErrorResultFrom(SubnetRemovalContainer subnetRemovalContainer) {
        SubnetRemovalErrorResult result = new SubnetRemovalErrorResult();
        List<Pair<NodeImpl, ErrorType>> errorsOnNodes = new ArrayList<>();
        for (Pair<ConfigureNodeFactoryResetJob, ErrorType> pair : subnetRemovalContainer.endWithError) {
            errorsOnNodes.add(new Pair<NodeImpl, ErrorType>(pair.first.getNode(), pair.second));
        }
        List<NodeImpl> removedNodes = new ArrayList<>();
        for (Pair<ConfigureNodeFactoryResetJob, Object> pair : subnetRemovalContainer.endWithSuccess) {
            removedNodes.add(pair.first.getNode());
        }
        result.setRemovedNodes(removedNodes);
        result.setNotRemovedNodes(errorsOnNodes);
        return result;
    }

    private void moveActiveConnectionToEndOfArray(List<NodeImpl> nodesToRemove) {
        Set<ProxyConnection> activeConnections = subnetImpl.bluetoothMesh.getActiveConnections();
        if (activeConnections.isEmpty()) {
            return;
        }
        // Only the first connection from the set is considered; if it maps to no node, the order
        // is left as it is.
        ProxyConnection connection = activeConnections.iterator().next();
        NodeImpl nodeWithActiveConnection = subnetImpl.bluetoothMesh.getConnectableDeviceHelper()
                .findNode(connection.getConnectableDevice());

        if (nodeWithActiveConnection != null) {
            // Removing and then appending places this node last in the list.
            nodesToRemove.remove(nodeWithActiveConnection);
            nodesToRemove.add(nodeWithActiveConnection);
        }
    }

    private List<NodeImpl> filterNodesToRemove() {
        List<NodeImpl> nodesToRemove = new ArrayList<>();

        // Iterates a copy of the node set; a node in subnets A and B has two subnets and is kept
        // when A is removed.
        for (NodeImpl node : new ArrayList<>(subnetImpl.getNodesImpl())) {
            if (node.getSubnetsImpl().size() == 1) {
                nodesToRemove.add(node);
            }
        }
        return nodesToRemove;
    }

    private class SubnetRemovalContainer {
        SubnetRemovalCallback subnetRemovalCallback;
        /**
         * Both lists start empty, so an error result can be built even when no jobs ran.
         */
        List<Pair<ConfigureNodeFactoryResetJob, Object>> endWithSuccess = new ArrayList<>();
        List<Pair<ConfigureNodeFactoryResetJob, ErrorType>> endWithError = new ArrayList<>();
    }
}
