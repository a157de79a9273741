package com.belrinor.bluetoothmesh.adk.provisioning;

import android.os.Handler;
import android.os.Looper;

import com.belrinor.bluetoothmesh.adk.ErrorType;
import com.belrinor.bluetoothmesh.adk.configuration_control.ConfigurationControl;
import com.belrinor.bluetoothmesh.adk.configuration_control.GetDeviceCompositionDataCallback;
import com.belrinor.bluetoothmesh.adk.configuration_control.SetNodeBehaviourCallback;
import com.belrinor.bluetoothmesh.adk.connectable_device.ConnectableDevice;
import com.belrinor.bluetoothmesh.adk.connectable_device.ConnectionCallback;
import com.belrinor.bluetoothmesh.adk.connectable_device.DisconnectionCallback;
import com.belrinor.bluetoothmesh.adk.connectable_device.ProxyConnection;
import com.belrinor.bluetoothmesh.adk.data_model.Security;
import com.belrinor.bluetoothmesh.adk.data_model.dcd.DeviceCompositionData;
import com.belrinor.bluetoothmesh.adk.data_model.element.Element;
import com.belrinor.bluetoothmesh.adk.data_model.node.Node;
import com.belrinor.bluetoothmesh.adk.data_model.subnet.Subnet;
import com.belrinor.bluetoothmesh.adk.internal.adapters.provisioning.ProvisioningAdapter;
import com.belrinor.bluetoothmesh.adk.internal.adapters.provisioning.ProvisioningOOBAdapter;
import com.belrinor.bluetoothmesh.adk.internal.connectable_device.DeviceConnectionHandler;
import com.belrinor.bluetoothmesh.adk.internal.data_model.keys.DevKeyImpl;
import com.belrinor.bluetoothmesh.adk.internal.data_model.node.NodeImpl;
import com.belrinor.bluetoothmesh.adk.internal.data_model.node.NodeNetKeyImpl;
import com.belrinor.bluetoothmesh.adk.internal.data_model.node.NodeSecurityImpl;
import com.belrinor.bluetoothmesh.adk.internal.data_model.node.NodeSettingsImpl;
import com.belrinor.bluetoothmesh.adk.internal.data_model.subnet.SubnetImpl;
import com.belrinor.bluetoothmesh.adk.internal.database.DatabaseException;
import com.belrinor.bluetoothmesh.adk.internal.provisioning.ProvisionerData;
import com.belrinor.bluetoothmesh.adk.internal.util.Logger;
import com.belrinor.bluetoothmesh.adk_low.ProvisionerDeviceInfo;

import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedList;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

/**
 * In Bluetooth Mesh, Provisioners provision Unprovisioned Devices making them provisioned and configurable.
 * ProvisionerConnection connects to ConnectableDevice via GATT connection and starts process
 * of provisioning and configuring new Node. After completing this operation, a new Node is added
 * to database and ready to configure.
 * Provisioning is made in steps. Before calling any provisioning method one must set various options:
 * <li>provisionerOOB (optional)</li>
 * <p>
 * 1) Getting provisionerOOB. To make provisioning more personalized Provisioner need to set provisionerOOB objects.
 * ProvisionerOOB has parameters that must be set to define capabilities of the Provisioner.
 * <code>connection.setProvisionerOOB(new ProvisionerOOB() {
 * ...
 * });</code>
 * If you wish to not use ProvisionerOOB during provisioning process then call method
 * to set provisionerOOB as null.
 * <code>connection.setProvisionerOOB(null);</code>
 * Also you can use only one:
 * <li>provision</li>
 * It allows to setup  many different options:
 * <li>attentionTimer</li>
 * <li>address</li>
 * <li>number of elements</li>
 * Depending on the parameters set in ProvisionerConfiguration following tasks are performed:
 * <li>connect to Device</li>
 * <li>provision</li>
 * <li>connect to Proxy</li>
 * <li>get Device Composition Data (optional)</li>
 * <li>setup proxy (optional)</li>
 * <li>setup node identity (optional)</li>
 * <li>disconnect from Proxy</li>
 * On the completion of task node is added to database and ready to configure.
 */
public class ProvisionerConnection {

    public static final UUID MESH_UNPROVISIONED_SERVICE = UUID.fromString("0001827-0000-1000-8000-00805f9b34fb");
    public static final UUID MESH_UNPROVISIONED_DATA_IN = UUID.fromString("00002adb-0000-1000-8000-00805f9b34fb");
    public static final UUID MESH_UNPROVISIONED_DATA_OUT = UUID.fromString("00002adc-0000-1000-8000-00805f9b34fb");

    private static final String TAG = "ProvisionerConnection";

    private static final ScheduledExecutorService executor = Executors.newSingleThreadScheduledExecutor();
    private final Handler uiHandler = new Handler(Looper.getMainLooper());

    private final ProvisioningAdapter provisioningAdapter;
    private final ProvisioningOOBAdapter oobAdapter;
    /**
     * The queue is rebuilt on each provision() call and drained by takeNextTask. It belongs to
     * this connection, while the pending flag is shared by all connections.
     */
    private final LinkedList<Runnable> taskList = new LinkedList<>();

    private final ConnectableDevice connectableDevice;
    private final SubnetImpl subnet;

    private ProvisionerOOB provisionerOOB;
    /**
     * Static, so the flag is shared by every ProvisionerConnection: only one provisioning can run
     * in the whole process at a time. It is set in provision() and cleared only when the task
     * queue runs empty or handleError runs. A task whose callback never fires leaves it set, and
     * every later provision() call is then refused with PROVISIONING_ALREADY_PENDING.
     */
    private static boolean provisioningPending = false;

    private ProxyConnection proxyConnection;

    /**
     * The subnet must be a SubnetImpl. Any other Subnet implementation fails here with a
     * ClassCastException.
     */
    public ProvisionerConnection(ConnectableDevice device, Subnet subnet) {
        Logger.v(TAG, "ProvisionerConnection: " + device + ", " + subnet);
        this.connectableDevice = device;
        this.subnet = (SubnetImpl) subnet;
        this.provisioningAdapter = ProvisioningAdapter.getInstance();
        this.oobAdapter = ProvisioningOOBAdapter.getInstance();
    }

    public Subnet getSubnet() {
        return subnet;
    }

    /**
     * Returns ConnectableDevice to which ProvisionerConnection is attached
     *
     * @return ConnectableDevice or null
     */
    public ConnectableDevice getConnectableDevice() {
        return connectableDevice;
    }

    /**
     * @return provisionerOOB
     */
    public ProvisionerOOB getProvisionerOOB() {
        return provisionerOOB;
    }

    /**
     * @param provisionerOOB if provisionerOOB will be set to null then procedure will be
     *                       conducted with default OOB settings.
     */
    public void setProvisionerOOB(ProvisionerOOB provisionerOOB) {
        this.provisionerOOB = provisionerOOB;
    }

    /**
     * In Bluetooth Mesh, Provisioners can provision and configure Nodes in a Mesh Network.
     * This method starts provisioning process of device attached to this connection.
     * New device will be provisioned, configured and added to the Subnet specified before.
     * After successful finalization of process a new Node is set in database, ready to configure.
     *
     * @param callback - If not reached any error Provisioner will return newly created Node via callback.
     *                 At any stage an error may occurred.
     *                 If an error particular to that situation occurred the system returns it.
     *                 It is mandatory to implement method reacting to any errors of this type.
     */
    @Deprecated
    public void provisionAsNode(ProvisioningCallback callback) {
        provisionAsNode(null, callback);
    }

    /**
     * In Bluetooth Mesh, Provisioners can provision and configure Nodes in a Mesh Network.
     * This method starts provisioning process of device attached to this connection.
     * New device will be provisioned, configured and added to the Subnet specified before.
     * After successful finalization of process a new Node is set in database, ready to configure.
     *
     * @param parameters     - parameters used in provisioning for instance attention timer.
     * @param nodeProvisionerCallback - If not reached any error Provisioner will return newly created Node via callback.
     *                       At any stage an error may occurred.
     *                       If an error particular to that situation occurred the system returns it.
     *                       It is mandatory to implement method reacting to any errors of this type.
     */
    @Deprecated
    public void provisionAsNode(ProvisionerAttentionTimerParameters parameters, ProvisioningCallback nodeProvisionerCallback) {
        Logger.d(TAG, "provisionAsNode");
        // This variant only adds reading composition data. The proxy variants below also enable
        // the proxy, and node identity unless the method name says otherwise.
        ProvisionerConfiguration provisionerConfiguration = new ProvisionerConfiguration();
        provisionerConfiguration.setGettingDeviceCompositionData(true);
        if (parameters == null)
            provision(provisionerConfiguration, null, nodeProvisionerCallback);
        else
            provision(provisionerConfiguration, parameters.generateNodeProperties(), nodeProvisionerCallback);
    }

    /**
     * In Bluetooth Mesh, Provisioners can provision and configure Nodes in a Mesh Network.
     * This method starts provisioning process of device attached to this connection.
     * New device will be provisioned, configured and added to the Subnet specified before.
     * After successful finalization of process a new Node is set in database, ready to configure.
     * {@link ProvisionerAttentionTimerParameters} are set to default values in this method.
     *
     * @param nodeProvisionerCallback - If not reached any error Provisioner will return newly created Node via callback.
     *                       At any stage an error may occurred.
     *                       If an error particular to that situation occurred the system returns it.
     *                       It is mandatory to implement method reacting to any errors of this type.
     */
    @Deprecated
    public void provisionAsProxy(ProvisioningCallback nodeProvisionerCallback) {
        provisionAsProxy(null, nodeProvisionerCallback);
    }

    /**
     * In Bluetooth Mesh, Provisioners can provision and configure Nodes in a Mesh Network.
     * This method starts provisioning process of device attached to this connection.
     * New device will be provisioned, configured and added to the Subnet specified before.
     * After successful finalization of process a new Node is set in database, ready to configure.
     *
     * @param parameters     - parameters used in provisioning for instance attention timer.
     * @param nodeProvisionerCallback - If not reached any error Provisioner will return newly created Node via callback.
     *                       At any stage an error may occurred.
     *                       If an error particular to that situation occurred the system returns it.
     *                       It is mandatory to implement method reacting to any errors of this type.
     */
    @Deprecated
    public void provisionAsProxy(ProvisionerAttentionTimerParameters parameters, ProvisioningCallback nodeProvisionerCallback) {
        Logger.d(TAG, "provisionAsProxy");
        ProvisionerConfiguration provisionerConfiguration = new ProvisionerConfiguration();
        provisionerConfiguration.setGettingDeviceCompositionData(true);
        provisionerConfiguration.setEnablingProxy(true);
        provisionerConfiguration.setEnablingNodeIdentity(true);
        if (parameters == null)
            provision(provisionerConfiguration, null, nodeProvisionerCallback);
        else
            provision(provisionerConfiguration, parameters.generateNodeProperties(), nodeProvisionerCallback);
    }

    /**
     * In Bluetooth Mesh, Provisioners can provision and configure Nodes in a Mesh Network.
     * This method starts provisioning process of device attached to this connection.
     * New device will be provisioned, configured and added to the Subnet specified before.
     * After successful finalization of process a new Node is set in database, ready to configure.
     * {@link ProvisionerAttentionTimerParameters} are set to default values in this method.
     *
     * @param nodeProvisionerCallback - If not reached any error Provisioner will return newly created Node via callback.
     *                       At any stage an error may occurred.
     *                       If an error particular to that situation occurred the system returns it.
     *                       It is mandatory to implement method reacting to any errors of this type.
     */
    @Deprecated
    public void provisionAsProxyWithoutNodeIdentity(ProvisioningCallback nodeProvisionerCallback) {
        provisionAsProxyWithoutNodeIdentity(null, nodeProvisionerCallback);
    }

    /**
     * In Bluetooth Mesh, Provisioners can provision and configure Nodes in a Mesh Network.
     * This method starts provisioning process of device attached to this connection.
     * New device will be provisioned, configured and added to the Subnet specified before.
     * After successful finalization of process a new Node is set in database, ready to configure.
     *
     * @param parameters     - parameters used in provisioning for instance attention timer.
     * @param nodeProvisionerCallback - If not reached any error Provisioner will return newly created Node via callback.
     *                       At any stage an error may occurred.
     *                       If an error particular to that situation occurred the system returns it.
     *                       It is mandatory to implement method reacting to any errors of this type.
     */
    @Deprecated
    public void provisionAsProxyWithoutNodeIdentity(ProvisionerAttentionTimerParameters parameters, ProvisioningCallback nodeProvisionerCallback) {
        Logger.d(TAG, "provisionAsProxyWithoutNodeIdentity");
        ProvisionerConfiguration provisionerConfiguration = new ProvisionerConfiguration();
        provisionerConfiguration.setGettingDeviceCompositionData(true);
        provisionerConfiguration.setEnablingProxy(true);
        if (parameters == null)
            provision(provisionerConfiguration, null, nodeProvisionerCallback);
        else
            provision(provisionerConfiguration, parameters.generateNodeProperties(), nodeProvisionerCallback);
    }

    /**
     * Every refusal is reported through the callback before anything is queued. A null callback
     * makes a refused call return silently. The callback is stored in ProvisionerData and receives
     * the final node or error.
     */
    public void provision(ProvisionerConfiguration provisionerConfiguration, NodeProperties nodeProvisionerProperties, ProvisioningCallback provisioningCallback) {
        Logger.d(TAG, "provision");
        ErrorType.TYPE errorType = getProvisioningBlocker();
        if (errorType != null) {
            Logger.d(TAG, "provision:" + errorType);
            if (provisioningCallback != null) {
                // This error is delivered synchronously on the caller's thread, unlike all later
                // results, which arrive through the task queue.
                provisioningCallback.error(connectableDevice, subnet, new ErrorType(errorType));
            }
            return;
        }
        // The flag is set before any task is queued, because the first task runs later on the main
        // thread. A second provision() made in the meantime is already blocked.
        provisioningPending = true;
        final ProvisionerData provisionerData = generateProvisionerData(provisioningCallback);
        setupTasks(provisionerData, nodeProvisionerProperties, provisionerConfiguration);
        takeNextTask(provisionerData);
    }

    /**
     * Drives the task queue. A finished ProvisionerData stops the chain, so a late success
     * callback cannot restart it. The task is polled on the caller's thread but runs later on the
     * main thread. An empty queue means every step succeeded, and the run is finished with a null
     * error.
     */
    private void takeNextTask(final ProvisionerData provisionerData) {
        Logger.v(TAG, "takeNextTask");
        if (provisionerData.isFinished())
            return;
        final Runnable currentTask = taskList.poll();
        execute(new Runnable() {
            @Override
            public void run() {
                if (currentTask != null) {
                    currentTask.run();
                } else {
                    Logger.d(TAG, "takeNextTask: provisioning completed");
                    provisionerData.finishProvisioningWithNode(null);
                    provisioningPending = false;
                }
            }
        });
    }

    /**
     * Clearing the queue first means no later step can run after the error is reported. A node
     * already added by the provisioning step is not removed here; it stays in the subnet and
     * network.
     */
    private void handleError(ProvisionerData provisionerData, ErrorType error) {
        Logger.e(TAG, "handleError: " + error);
        taskList.clear();
        provisionerData.finishProvisioningWithNode(error);
        provisioningPending = false;
    }

    /**
     * Every task and every completion step takes two hops: first onto the single executor thread,
     * then onto the main looper. Tasks therefore always run on the main thread, and a task is
     * never started inside the callback that finished the previous one. That callback's stack
     * unwinds before the next step begins.
     */
    private void execute(final Runnable runnable) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                uiHandler.post(runnable);
            }
        });
    }

    /**
     * Provisionability is decided only by whether the device exposes the unprovisioned mesh
     * service UUID.
     */
    private boolean isDeviceProvisionable() {
        return connectableDevice.hasService(MESH_UNPROVISIONED_SERVICE);
    }

    /**
     * Method checks if provisioning is possible because there is no other provisioning process performed on other device
     * and if process can be started. Method checks also if ConnectableDevice supports provisioning and if it is advertising UUID.
     *
     * @return null, when no error occurred, or specific ErrorType.
     */
    private ErrorType.TYPE getProvisioningBlocker() {
        // The checks run in this order, so a device without the unprovisioned service always
        // reports COULD_NOT_PROVISION, even while another provisioning is pending. A device with
        // no UUID is refused because the UUID is the node's identity in the database check and in
        // provisioning.
        if (!isDeviceProvisionable()) {
            return ErrorType.TYPE.COULD_NOT_PROVISION;
        } else if (provisioningPending) {
            return ErrorType.TYPE.PROVISIONING_ALREADY_PENDING;
        } else if (connectableDevice.getUUID() == null) {
            return ErrorType.TYPE.COULD_NOT_READ_SERVICE_DATA;
        } else {
            return null;
        }
    }

    private ProvisionerData generateProvisionerData(ProvisioningCallback nodeProvisioningCallback) {
        final ProvisionerData provisionerData = new ProvisionerData();
        provisionerData.setCallback(nodeProvisioningCallback);
        provisionerData.setConnectableDevice(connectableDevice);
        provisionerData.setSubnet(subnet);
        byte[] uuid = connectableDevice.getUUID();
        provisionerData.setUuid(uuid);
        return provisionerData;
    }

    private void setupTasks(final ProvisionerData provisionerData, NodeProperties nodeProvisionerProperties, ProvisionerConfiguration provisionerConfiguration) {
        setupCommonTasks(provisionerData, nodeProvisionerProperties);
        // With a null configuration only the common tasks run: no proxy connection, no composition
        // data, no proxy or node identity setup. The node is still added to the database by the
        // provisioning step.
        if (provisionerConfiguration != null)
            setUpProvisionerConfigurationTasks(provisionerData, provisionerConfiguration);
    }

    private void setupCommonTasks(final ProvisionerData provisionerData, NodeProperties nodeProvisionerProperties) {
        // The order matters. The duplicate-UUID check runs before any connection is opened. The
        // GATT connection must exist before OOB requirements are sent. Both must be in place
        // before provisionDevice uses the GATT handle.
        taskList.add(checkIfNodeExistsInDatabaseTask(provisionerData));
        taskList.add(connectToDeviceTask(provisionerData));
        taskList.add(setOOBRequirementsTask(provisionerData));
        taskList.add(provisionDeviceTask(nodeProvisionerProperties, provisionerData));
    }

    /**
     * Whenever a configuration is given, connect-to-proxy is always first and disconnect is always
     * last, even when none of the optional flags are set. The optional steps between them need the
     * proxy connection and the node created by provisionDeviceTask.
     */
    private void setUpProvisionerConfigurationTasks(ProvisionerData provisionerData, ProvisionerConfiguration provisionerConfiguration) {
        taskList.add(connectToProxyTask(provisionerData));
        if (provisionerConfiguration.isGettingDeviceCompositionData()) {
            taskList.add(getDeviceCompositionDataTask(provisionerData));
        }
        if (provisionerConfiguration.isEnablingProxy()) {
            taskList.add(setupProxyTask(provisionerData));
        }
        if (provisionerConfiguration.isEnablingNodeIdentity()) {
            taskList.add(setupNodeIdentityTask(provisionerData));
        }

        taskList.add(disconnectFromProxyTask(provisionerData));
    }

    private Runnable setOOBRequirementsTask(final ProvisionerData provisionerData) {
        return new Runnable() {
            @Override
            public void run() {
                Logger.d(TAG, "setOOBRequirementsTask");
                ProvisioningOOBAdapter.SetOOBRequirementsCallback oobRequirementsCallback = new ProvisioningOOBAdapter.SetOOBRequirementsCallback() {
                    @Override
                    public void success() {
                        Logger.d(TAG, "setOOBRequirementsTask success");
                        takeNextTask(provisionerData);
                    }

                    @Override
                    public void error(ErrorType errorType) {
                        Logger.e(TAG, "setOOBRequirementsTask error " + errorType);
                        handleError(provisionerData, errorType);
                    }
                };
                // These are the defaults used when no ProvisionerOOB is set. Each mask has all of
                // its low bits set (15 = 2^4 - 1), so every method of that kind is allowed, with
                // OOB data from 1 to 8 characters.
                int publicKeyAllowed = 0;
                int authMethodsAllowed = 15;
                int outputActionsAllowed = 31; //2^5 - 1
                int inputActionsAllowed = 15; // 2^4 - 1
                int minLengthOfOOBData = 1;
                int maxLengthOfOOBData = 8;

                if (provisionerOOB != null) {
                    publicKeyAllowed = provisionerOOB.publicKeyAllowed().getValue();
                    authMethodsAllowed = getAuthMethods(provisionerOOB);
                    outputActionsAllowed = getOutputActions(provisionerOOB);
                    inputActionsAllowed = getInputActions(provisionerOOB);
                    minLengthOfOOBData = provisionerOOB.minLengthOfOOBData();
                    maxLengthOfOOBData = provisionerOOB.maxLengthOfOOBData();
                }
                oobAdapter.setOOBRequirements(
                        publicKeyAllowed,
                        authMethodsAllowed,
                        outputActionsAllowed,
                        inputActionsAllowed,
                        minLengthOfOOBData,
                        maxLengthOfOOBData,
                        oobRequirementsCallback);
            }
        };
    }

    /**
     * Sums the flag values of the set. Because a Set holds no duplicates, the sum equals a bitwise
     * OR as long as each value is a distinct bit; for example, values 1 and 4 give 5. An empty set
     * gives 0, meaning none allowed. Only a null set falls back to the single authMethodsAllowed()
     * value. The same rules apply to the output and input action helpers below.
     */
    private int getAuthMethods(ProvisionerOOB provisionerOOB) {
        Set<ProvisionerOOB.AUTH_METHODS_ALLOWED> authMethods = provisionerOOB.setOfAuthMethodsAllowed();
        if (authMethods != null) {
            int sum = 0;
            for (ProvisionerOOB.AUTH_METHODS_ALLOWED auth_methods_allowed : authMethods) {
                sum += auth_methods_allowed.getValue();
            }
            return sum;
        }
        return provisionerOOB.authMethodsAllowed().getValue();
    }

    private int getOutputActions(ProvisionerOOB provisionerOOB) {
        Set<ProvisionerOOB.OUTPUT_ACTIONS_ALLOWED> outputActions = provisionerOOB.setOfOutputActionsAllowed();
        if (outputActions != null) {
            int sum = 0;
            for (ProvisionerOOB.OUTPUT_ACTIONS_ALLOWED output_actions_allowed : outputActions) {
                sum += output_actions_allowed.getValue();
            }
            return sum;
        }
        return provisionerOOB.outputActionsAllowed().getValue();
    }

    private int getInputActions(ProvisionerOOB provisionerOOB) {
        Set<ProvisionerOOB.INPUT_ACTIONS_ALLOWED> inputActions = provisionerOOB.setOfInputActionsAllowed();
        if (inputActions != null) {
            int result = 0;
            for (ProvisionerOOB.INPUT_ACTIONS_ALLOWED input_actions_allowed : inputActions) {
                result += input_actions_allowed.getValue();
            }
            return result;
        }
        return provisionerOOB.inputActionsAllowed().getValue();
    }

    private ProvisioningAdapter.DeviceProvisionerCallback getDeviceProvisionerCallback(final ProvisionerData provisionerData) {
        return new ProvisioningAdapter.DeviceProvisionerCallback() {
            @Override
            public void success(DevKeyImpl devKey, ProvisionerDeviceInfo info) {
                Logger.d(TAG, "provisionDeviceTask success");
                // Once the run has already finished, for example through an earlier error, a late
                // success is dropped. No node is created and the queue is not advanced.
                if (provisionerData.isFinished()) {
                    return;
                }
                NodeImpl node = new NodeImpl(connectableDevice.getName(), provisionerData.getUuid(), subnet, devKey);
                NodeSecurityImpl nodeSecurity = node.getNodeSecurity();
                NodeSettingsImpl nodeSettings = node.getNodeSettings();

                // The adapter reports the address it actually assigned. This may differ from any
                // requested address, so the node takes its primary element address from that
                // report.
                node.setPrimaryElementAddress(info.getMeshAddress());
                nodeSecurity.getNetKeysImpl().add(new NodeNetKeyImpl(subnet.getNetKey()));
                nodeSecurity.setSecurity(getSecurityFromOOB());

                nodeSecurity.setBlacklisted(false);
                // Configuration is not complete at this point. The optional proxy and node
                // identity steps still follow, and the node is left for the caller to configure.
                nodeSettings.setConfigComplete(false);

                try {
                    // The node is stored in both the subnet and the network before the
                    // configuration steps run, so those steps and the final callback see it as a
                    // member.
                    subnet.getNodesImpl().add(node);
                    subnet.getNetworkImpl().addNode(node);
                } catch (DatabaseException e) {
                    e.printStackTrace();
                    handleError(provisionerData, new ErrorType(ErrorType.TYPE.COULD_NOT_PROVISION));
                    return;
                }

                // Later tasks (composition data, proxy, node identity) read the node from
                // provisionerData. They are only queued after this task, so they always find it
                // set.
                provisionerData.setNode(node);
                takeNextTask(provisionerData);
            }


            @Override
            public void error(ErrorType errorType) {
                Logger.e(TAG, "provisionDeviceTask error " + errorType);
                handleError(provisionerData, errorType);
            }

            @Override
            public ProvisionerOOB getProvisionerOOB() {
                return provisionerOOB;
            }
        };
    }

    private Runnable checkIfNodeExistsInDatabaseTask(final ProvisionerData provisionerData) {
        return new Runnable() {
            @Override
            public void run() {
                Logger.d(TAG, "checkIfNodeExistInDatabaseTask");
                // The comparison is by byte content, because UUIDs are byte arrays and reference
                // equality would never match. Only nodes of this subnet are checked.
                for (Node node : subnet.getNodes()) {
                    if (Arrays.equals(node.getUuid(), provisionerData.getUuid())) {
                        handleError(provisionerData, new ErrorType(ErrorType.TYPE.NODE_EXIST_IN_DATABASE));
                        return;
                    }
                }
                takeNextTask(provisionerData);
            }
        };
    }

    private Runnable provisionDeviceTask(final NodeProperties nodeProvisionerProperties, final ProvisionerData provisionerData) {
        return new Runnable() {
            @Override
            public void run() {
                Logger.d(TAG, "provisionDeviceTask");
                // Without NodeProperties the adapter chooses the address itself. With them, the
                // address, element count and attention timer are passed through explicitly.
                if (nodeProvisionerProperties == null)
                    provisioningAdapter.provisionDevice(connectableDevice.getGattHandle(), provisionerData.getUuid(), subnet.getNetKey().getKeyIndex(),
                            getDeviceProvisionerCallback(provisionerData));
                else
                    provisioningAdapter.provisionDeviceWithAddress(connectableDevice.getGattHandle(), provisionerData.getUuid(), nodeProvisionerProperties.getAddress(),
                            nodeProvisionerProperties.getNumberOfElements(), nodeProvisionerProperties.getAttentionTimer(),
                            subnet.getNetKey().getKeyIndex(), getDeviceProvisionerCallback(provisionerData));
            }
        };

    }

    private Runnable disconnectFromProxyTask(final ProvisionerData provisionerData) {
        return new Runnable() {
            @Override
            public void run() {
                Logger.d(TAG, "disconnectFromProxyTask");
                // This relies on connectToProxyTask having assigned proxyConnection. The queue
                // order built in setUpProvisionerConfigurationTasks guarantees that it did.
                proxyConnection.disconnect(new DisconnectionCallback() {
                    @Override
                    public void success(ConnectableDevice device) {
                        Logger.d(TAG, "disconnectFromProxyTask success");
                        takeNextTask(provisionerData);
                    }

                    @Override
                    public void error(ConnectableDevice device, ErrorType errorType) {
                        Logger.e(TAG, "disconnectFromProxyTask error " + errorType);
                        handleError(provisionerData, errorType);
                    }
                });
            }
        };
    }

    private Runnable connectToProxyTask(final ProvisionerData provisionerData) {
        return new Runnable() {
            @Override
            public void run() {
                Logger.d(TAG, "connectToProxyTask");
                // A new ProxyConnection is made for each run. It is kept in the field for
                // disconnectFromProxyTask and also recorded in provisionerData.
                proxyConnection = new ProxyConnection(connectableDevice);
                proxyConnection.connectToProxy(new ConnectionCallback() {
                    @Override
                    public void success(ConnectableDevice device) {
                        Logger.d(TAG, "connectToProxyTask success");
                        takeNextTask(provisionerData);
                    }

                    @Override
                    public void error(ConnectableDevice device, ErrorType errorType) {
                        Logger.e(TAG, "connectToProxyTask error " + errorType);
                        handleError(provisionerData, errorType);
                    }
                });
                provisionerData.setProxyConnection(proxyConnection);
            }
        };
    }

    private Runnable setupProxyTask(final ProvisionerData provisionerData) {
        return new Runnable() {
            @Override
            public void run() {
                Logger.d(TAG, "setupProxyTask");
                // Enables the proxy feature on the newly provisioned node. The reported
                // isProxyEnabled value is only logged; any success advances the queue.
                new ConfigurationControl(provisionerData.getNode()).setProxy(true, new SetNodeBehaviourCallback() {
                    @Override
                    public void success(Node node, boolean isProxyEnabled) {
                        Logger.d(TAG, "setupProxyTask success: " + isProxyEnabled);
                        takeNextTask(provisionerData);
                    }

                    @Override
                    public void error(Node node, ErrorType errorType) {
                        Logger.e(TAG, "setupProxyTask error: " + errorType);
                        handleError(provisionerData, errorType);
                    }
                });
            }
        };
    }

    private Runnable setupNodeIdentityTask(final ProvisionerData provisionerData) {
        return new Runnable() {
            @Override
            public void run() {
                Logger.d(TAG, "setupNodeIdentityTask");
                // Node identity is enabled for this connection's subnet. As with the proxy step,
                // only the error path stops the run.
                new ConfigurationControl(provisionerData.getNode())
                        .setNodeIdentity(true, subnet, new SetNodeBehaviourCallback() {
                            @Override
                            public void success(Node node, boolean newNodeIdentity) {
                                Logger.d(TAG, "setupNodeIdentityTask success: " + newNodeIdentity);
                                takeNextTask(provisionerData);
                            }

                            @Override
                            public void error(Node node, ErrorType errorType) {
                                Logger.e(TAG, "setupNodeIdentityTask error: " + errorType);
                                handleError(provisionerData, errorType);
                            }
                        });
            }
        };
    }

    private Runnable connectToDeviceTask(final ProvisionerData provisionerData) {
        return new Runnable() {
            @Override
            public void run() {
                Logger.d(TAG, "connectToDeviceTask");
                // An already connected device skips the connect step entirely, so provisioning
                // reuses the existing GATT connection.
                if (connectableDevice.isConnected()) {
                    takeNextTask(provisionerData);
                } else {
                    new DeviceConnectionHandler(connectableDevice).connect(new DeviceConnectionHandler.DeviceConnectionHandlerListener() {
                        @Override
                        public void onConnected() {
                            Logger.d(TAG, "connectToDeviceTask onConnected");
                            takeNextTask(provisionerData);
                        }

                        @Override
                        public void onError(ErrorType errorType) {
                            Logger.d(TAG, "connectToDeviceTask onError " + errorType);
                            handleError(provisionerData, errorType);
                        }

                        // A disconnect reported here is only logged. It does not fail or finish
                        // the run; a broken connection surfaces as an error from a later step.
                        @Override
                        public void onDisconnected() {
                            Logger.d(TAG, "connectToDeviceTask onDisconnected");
                        }
                    });
                }
            }
        };
    }

    private Runnable getDeviceCompositionDataTask(final ProvisionerData provisionerData) {
        return new Runnable() {
            @Override
            public void run() {
                Logger.d(TAG, "setupNodeTask");
                NodeImpl node = provisionerData.getNode();
                ConfigurationControl configurationControl = new ConfigurationControl(node);
                // Requests composition data page 0. The result is not used here; only success or
                // failure decides whether the queue continues.
                configurationControl.getDeviceCompositionData(0, new GetDeviceCompositionDataCallback() {
                    @Override
                    public void success(Node node, DeviceCompositionData deviceCompositionData, Element[] elements) {
                        Logger.d(TAG, "setupNodeTask success");
                        // As in the provisioning callback, a success arriving after the run has
                        // finished is ignored, so the queue is not resumed.
                        if (provisionerData.isFinished()) {
                            return;
                        }
                        takeNextTask(provisionerData);
                    }

                    @Override
                    public void error(Node node, ErrorType errorType) {
                        Logger.e(TAG, "setupNodeTask error: " + errorType);
                        handleError(provisionerData, errorType);
                    }
                });
            }
        };

    }

    /**
     * Classifies the security of the provisioning. Without ProvisionerOOB it is always LOW. It is
     * HIGH when the public key is allowed together with static auth, or when an alphanumeric input
     * or output action is allowed with at least 6 characters of OOB data. Every other case is LOW.
     */
    private Security getSecurityFromOOB() {
        if (provisionerOOB == null) {
            return Security.LOW;
        } else {
            boolean isPublicKeyAvailable = provisionerOOB.publicKeyAllowed() == ProvisionerOOB.PUBLIC_KEY_ALLOWED.YES;
            Set<ProvisionerOOB.AUTH_METHODS_ALLOWED> authMethods = provisionerOOB.setOfAuthMethodsAllowed();
            if (authMethods == null)
                authMethods = Collections.singleton(provisionerOOB.authMethodsAllowed());
            boolean isStaticAuth = authMethods.contains(ProvisionerOOB.AUTH_METHODS_ALLOWED.STATIC_OBB);

            if (isPublicKeyAvailable && isStaticAuth) {
                return Security.HIGH;
            } else {
                Set<ProvisionerOOB.INPUT_ACTIONS_ALLOWED> inputActions = provisionerOOB.setOfInputActionsAllowed();
                Set<ProvisionerOOB.OUTPUT_ACTIONS_ALLOWED> outputActions = provisionerOOB.setOfOutputActionsAllowed();
                if (inputActions == null)
                    inputActions = Collections.singleton(provisionerOOB.inputActionsAllowed());
                if (outputActions == null)
                    outputActions = Collections.singleton(provisionerOOB.outputActionsAllowed());

                boolean isInputOrOutputAlphaNumeric = inputActions.contains(ProvisionerOOB.INPUT_ACTIONS_ALLOWED.ALPHA)
                        || inputActions.contains(ProvisionerOOB.INPUT_ACTIONS_ALLOWED.NUMERIC)
                        || outputActions.contains(ProvisionerOOB.OUTPUT_ACTIONS_ALLOWED.ALPHA)
                        || outputActions.contains(ProvisionerOOB.OUTPUT_ACTIONS_ALLOWED.NUMERIC);

                // The 6-character minimum applies to minLengthOfOOBData, not the maximum. A range
                // of 4 to 8, for example, still yields LOW.
                if (isInputOrOutputAlphaNumeric && provisionerOOB.minLengthOfOOBData() >= 6) {
                    return Security.HIGH;

                } else {
                    return Security.LOW;
                }
            }
        }
    }
}
