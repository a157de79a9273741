/*
 * Implements the SDK's top-level mesh object as a process-wide singleton that ties together a
 * persistent Database, the low-level Mesh stack and the network bookkeeping in NetworksControl.
 * createInstance stores a new object, and init must run after it before any network, connection or
 * sequence-number call, because init builds the database first, then the Mesh on top of it, then
 * the helpers that depend on both. Network operations delegate to NetworksControl, which shares
 * the same Database. Stack initialization and sequence-number access are forced onto the main
 * thread through MainThreadRunner, and at most one proxy connection is tracked as active at a
 * time.
 */
package com.belrinor.bluetoothmesh.adk.internal;

import android.content.Context;

import com.belrinor.bluetoothmesh.adk.BluetoothMesh;
import com.belrinor.bluetoothmesh.adk.BluetoothMeshException;
import com.belrinor.bluetoothmesh.adk.BuildConfig;
import com.belrinor.bluetoothmesh.adk.configuration.BluetoothMeshConfiguration;
import com.belrinor.bluetoothmesh.adk.configuration.BluetoothMeshConfigurationLimits;
import com.belrinor.bluetoothmesh.adk.connectable_device.ProxyConnection;
import com.belrinor.bluetoothmesh.adk.data_model.network.Network;
import com.belrinor.bluetoothmesh.adk.data_model.network.NetworkCreationException;
import com.belrinor.bluetoothmesh.adk.data_model.network.NetworkDeletionException;
import com.belrinor.bluetoothmesh.adk.data_model.network.NetworkInitializeException;
import com.belrinor.bluetoothmesh.adk.internal.adapters.DeviceAdapter;
import com.belrinor.bluetoothmesh.adk.internal.adapters.StackUtilsAdapter;
import com.belrinor.bluetoothmesh.adk.internal.adapters.generic.GenericAdapter;
import com.belrinor.bluetoothmesh.adk.internal.adapters.light_control.LightControlAdapter;
import com.belrinor.bluetoothmesh.adk.internal.adapters.scene.SceneAdapter;
import com.belrinor.bluetoothmesh.adk.internal.adapters.sensor.SensorAdapter;
import com.belrinor.bluetoothmesh.adk.internal.configuration.ProvisionerDCD;
import com.belrinor.bluetoothmesh.adk.internal.connectable_device.ConnectableDeviceHelperImpl;
import com.belrinor.bluetoothmesh.adk.internal.data_model.network.NetworkImpl;
import com.belrinor.bluetoothmesh.adk.internal.data_model.network.NetworksControl;
import com.belrinor.bluetoothmesh.adk.internal.data_model.node.NodeImpl;
import com.belrinor.bluetoothmesh.adk.internal.database.Database;
import com.belrinor.bluetoothmesh.adk.internal.database.DatabaseException;
import com.belrinor.bluetoothmesh.adk.internal.database.DatabaseKeystore;
import com.belrinor.bluetoothmesh.adk.internal.message_queue.MeshMessageQueue;
import com.belrinor.bluetoothmesh.adk.internal.util.ApiExceptionThrowingCallable;
import com.belrinor.bluetoothmesh.adk.internal.util.ApiExceptionThrowingRunnable;
import com.belrinor.bluetoothmesh.adk.internal.util.Logger;
import com.belrinor.bluetoothmesh.adk.internal.util.MainThreadRunner;
import com.belrinor.bluetoothmesh.adk.internal.util.UuidUtils;
import com.belrinor.bluetoothmesh.adk_low.ApiException;
import com.belrinor.bluetoothmesh.adk_low.MemoryConfig;
import com.belrinor.bluetoothmesh.adk_low.Mesh;
import com.belrinor.bluetoothmesh.adk_low.ProvisionerConfig;
import com.belrinor.bluetoothmesh.adk_low.Stack;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

public class BluetoothMeshImpl extends BluetoothMesh {

    private static final String TAG = BluetoothMeshImpl.class.getSimpleName();
    /**
     * Most recently created object; null until createInstance or setInstance runs, and read by
     * getInstance and getStack.
     */
    private static BluetoothMeshImpl instance = null;

    private final Context context;
    private final BluetoothMeshConfiguration configuration;

    private final ProvisionerDCD provisionerDCD;

    /**
     * These fields stay null until init assigns them, so calls that use them fail before init.
     */
    private StackUtilsAdapter stackUtilsAdapter;
    private ConnectableDeviceHelperImpl connectableDeviceHelper;
    private NetworksControl networksControl;
    private Database database;
    private Mesh mesh;
    /**
     * The single tracked proxy connection; null means none is open, and openingConnectionsAllowed
     * relies on that.
     */
    private ProxyConnection activeProxyConnection;

    private BluetoothMeshImpl(Context context, BluetoothMeshConfiguration configuration) {
        this.context = context;
        this.configuration = configuration;

        // Built from the configured local vendor models; initMesh later registers them with the
        // stack.
        provisionerDCD = new ProvisionerDCD(configuration.getLocalVendorModels());
        Logger.d(TAG, "API VERSION: 2.9.0 BUILD NUMBER: "+BuildConfig.BUILD_NUMBER);
        Logger.d(TAG, "ADK VERSION: 2.3.0.0");
    }

    /**
     * Replaces whatever object was stored before; the new object has no database or stack until
     * init is called on it.
     */
    public static BluetoothMeshImpl createInstance(Context context, BluetoothMeshConfiguration configuration) {
        instance = new BluetoothMeshImpl(context, configuration);
        return instance;
    }

    public static BluetoothMeshImpl getInstance() {
        return instance;
    }

    /**
     * Package-private way to swap the stored singleton, which getInstance and getStack read.
     */
    static void setInstance(BluetoothMeshImpl instance) {
        BluetoothMeshImpl.instance = instance;
    }

    /**
     * Order matters: initMesh needs the database created in initDatabase, and
     * initConnectableDeviceHelper reads stackUtilsAdapter, so that field must be set first.
     * Database errors are rethrown as ApiException.
     */
    public void init() throws ApiException {
        try {
            initDatabase();
            initMesh();
            stackUtilsAdapter = new StackUtilsAdapter();
            connectableDeviceHelper = initConnectableDeviceHelper();
            networksControl = new NetworksControl(database);
        } catch (DatabaseException exception) {
            throw new ApiException(exception);
        }
    }

    /**
     * Loads the stored versions on a fresh Database before initMesh calls migrateIfNeeded on it.
     */
    void initDatabase() throws DatabaseException {
        database = new Database(context, new DatabaseKeystore());
        database.loadVersions();
    }

    /**
     * Steps run in this order: build the Mesh over the stored mesh database, register vendor
     * models, write limits into the device config, migrate and load the database, then call
     * init_mesh on the main thread. An ApiException from init_mesh propagates out of this method.
     */
    void initMesh() throws ApiException {
        mesh = new Mesh(database.getMeshDatabase(), new MeshMessageQueue());
        if (provisionerDCD != null) {
            // Passes the vendor-model DCD together with the number of configured vendor models.
            mesh.add_vendor_models(provisionerDCD.getProvisionerDCD(), provisionerDCD.getLocalVendorModels().size());
        }
        setLimits(configuration.getLimits(), mesh.getDeviceConfig());
        database.migrateIfNeeded();

        try {
            database.loadDatabase();
        } catch (DatabaseException exception) {
            throw new ApiException(exception);
        }

        getMainThreadRunner().forceRunnableInMainThread(new ApiExceptionThrowingRunnable() {
            @Override
            public void run() throws ApiException {
                mesh.init_mesh();
            }
        });
    }

    /**
     * Nodes, per-node key counts, replay size and segment counts are copied directly from the
     * configuration. Key, bind and provisioning-session counts are clamped with min, so the
     * stack's current value is a ceiling: for example a current maxNetKeys of 7 with 4 configured
     * networks gives 4, while 10 configured gives 7. The net cache uses max, so it never ends up
     * smaller than the configured network count.
     */
    private void setLimits(BluetoothMeshConfigurationLimits limits, ProvisionerConfig config) {
        MemoryConfig memory = config.getMemoryConfig();
        memory.setProvisionerMaxDdbEntries(limits.getNodes());
        memory.setProvisionerMaxNodeNetKeys(limits.getNodeNetworks());
        memory.setProvisionerMaxNodeAppKeys(limits.getNodeGroups());
        memory.setMaxNetKeys(Math.min(memory.getMaxNetKeys(), limits.getNetworks()));
        memory.setNetCacheSize(Math.max(memory.getNetCacheSize(), limits.getNetworks()));
        memory.setMaxAppKeys(Math.min(memory.getMaxAppKeys(), limits.getGroups()));
        memory.setMaxAppBinds(Math.min(memory.getMaxAppBinds(), limits.getGroups()));
        memory.setReplaySize(limits.getRplSize());
        memory.setMaxSendSegs(limits.getSegmentedMessagesSent());
        memory.setMaxRecvSegs(limits.getSegmentedMessagesReceived());
        memory.setMaxProvisionSessions(Math.min(memory.getMaxProvisionSessions(), limits.getProvisionSessions()));
    }

    /**
     * Package-private and overridable; it reads the stackUtilsAdapter field as it is at call time.
     */
    ConnectableDeviceHelperImpl initConnectableDeviceHelper() {
        return new ConnectableDeviceHelperImpl(stackUtilsAdapter);
    }

    void setNetworksControl(NetworksControl networksControl) {
        this.networksControl = networksControl;
    }

    /**
     * Returns a new runner on each call; package-private so it can be overridden.
     */
    MainThreadRunner getMainThreadRunner() {
        return new MainThreadRunner();
    }

    @Override
    public BluetoothMeshConfiguration getBluetoothMeshConfiguration() {
        return this.configuration;
    }

    @Override
    public ConnectableDeviceHelperImpl getConnectableDeviceHelper() {
        return this.connectableDeviceHelper;
    }

    /* ------------------------------- network ------------------------------- */

    @Override
    public Network createNetworkWithoutSubnet(String name) throws NetworkCreationException {
        // Creates the network under a fresh random UUID without a subnet, unlike the deprecated
        // createNetwork variants below.
        return networksControl.createNetwork(name, UuidUtils.getRandomUUID());
    }

    @Override
    @Deprecated
    public Network createNetwork(String name) throws NetworkCreationException {
        UUID uuid = UuidUtils.getRandomUUID();
        return networksControl.createNetworkWithSubnet(name, uuid);
    }

    @Override
    @Deprecated
    public Network createNetwork(String name, int networkKeyIndex, int ivIndex) throws NetworkCreationException {
        UUID uuid = UuidUtils.getRandomUUID();
        // The key index and IV index are passed through unchanged to NetworksControl.
        return networksControl.createNetworkWithSubnet(name, uuid, networkKeyIndex, ivIndex);
    }

    @Override
    public void initializeNetwork(Network network, int networkKeyIndex, int ivIndex) throws NetworkInitializeException {
        networksControl.initializeNetwork(network, networkKeyIndex, ivIndex);
    }

    @Override
    public void removeNetwork(Network network) throws NetworkDeletionException {
        // The argument must be a NetworkImpl; any other Network implementation causes a
        // ClassCastException here.
        networksControl.removeNetwork((NetworkImpl)network);
    }

    @Override
    public Network getNetwork(UUID uuid) {
        // Linear scan over all networks; returns null when no network has the given UUID.
        for (NetworkImpl network : networksControl.getNetworks()) {
            if (network.getUuid().equals(uuid)) {
                return network;
            }
        }
        return null;
    }

    @Override
    public Set<Network> getNetworks() {
        // Read-only view over the set from NetworksControl, so callers cannot add or remove
        // networks through it.
        return Collections.unmodifiableSet(networksControl.getNetworks());
    }

    /**
     * Returns the set from NetworksControl without the read-only wrapper, for internal callers.
     */
    public Set<NetworkImpl> getNetworksImpl() { return networksControl.getNetworks(); }

    public void saveDatabase() throws DatabaseException {
        Logger.d(TAG, "saveDatabase");
        // Timestamps are updated only after the save returns; if saveDatabase throws, they stay
        // unchanged. Each network reads the clock separately, so the values can differ slightly.
        database.saveDatabase(getNetworksImpl());

        for (NetworkImpl network : getNetworksImpl()) {
            network.setTimestamp(System.currentTimeMillis());
        }
    }

    /**
     * Prints the stack trace of a failed save and returns normally, so callers cannot tell whether
     * the save succeeded.
     */
    public void saveDatabaseNoException() {
        try {
            saveDatabase();
        } catch (DatabaseException exception) {
            exception.printStackTrace();
        }
    }

    @Override
    public void clearDatabase() {
        // Runs on the main thread: shuts the stack down, wipes stored data, rebuilds the stack
        // through initMesh on the same Database object (without calling loadVersions again), then
        // re-initializes each adapter's client. An ApiException is only logged, so the remaining
        // steps are skipped and the caller gets no error.
        getMainThreadRunner().forceRunnableInMainThread(new Runnable() {
            @Override
            public void run() {
                Logger.d(TAG, "clearDatabase");
                try {
                    mesh.deinit_mesh();
                    database.clearDatabase();
                    initMesh();
                    GenericAdapter.getInstance().initGenericClient();
                    SensorAdapter.getInstance().initSensorClient();
                    LightControlAdapter.getInstance().initLightControlClient();
                    SceneAdapter.getInstance().initSceneClient();
                    DeviceAdapter.getInstance().initDeviceClient();

                } catch (ApiException exception) {
                    Logger.e(TAG, "clearDatabase: error="+exception);
                }
            }
        });

    }

    public Mesh getMesh() {
        return mesh;
    }

    /**
     * Maps each active connection's device to its node through the connectable-device helper and
     * returns true on the first match. With single-connection tracking, there is at most one
     * candidate.
     */
    public boolean isNodeConnected(NodeImpl node) {
        Logger.v(TAG,"isNodeConnected");
        ConnectableDeviceHelperImpl connectableDeviceHelper = getConnectableDeviceHelper();
        for (ProxyConnection activeConnection : getActiveConnections()) {
            NodeImpl closestNode = connectableDeviceHelper.findNode(activeConnection.getConnectableDevice());
            if (closestNode != null && closestNode.equals(node)) {
                return true;
            }
        }
        return false;
    }

    public void addActiveMeshConnection(ProxyConnection proxyConnection) {
        Logger.v(TAG, "addActiveMeshConnection: " + proxyConnection);
        this.activeProxyConnection = proxyConnection;
    }

    /**
     * Clears the active connection whatever argument is passed, even if it differs from the stored
     * connection.
     */
    public void removeActiveMeshConnection(ProxyConnection proxyConnection) {
        Logger.v(TAG, "removeActiveMeshConnection: " + proxyConnection);
        this.activeProxyConnection = null;
    }

    /**
     * Only one proxy connection is allowed, so a new one may be opened only while none is stored.
     */
    public boolean openingConnectionsAllowed() {
        return activeProxyConnection == null;
    }

    public Set<ProxyConnection> getActiveConnections() {
        // Returns a new empty set when nothing is connected, or an immutable one-element set
        // holding the stored connection otherwise.
        return activeProxyConnection == null ? new HashSet<ProxyConnection>() : Collections.singleton(activeProxyConnection);
    }

    @Override
    public int getSequenceNumber() throws BluetoothMeshException {
        try {
            // Reads the sequence number from the stack on the main thread; an ApiException is
            // rethrown as BluetoothMeshException.
            return getMainThreadRunner().forceRunnableInMainThread(new ApiExceptionThrowingCallable<Integer>() {
                @Override
                public Integer call() throws ApiException {
                    return getStack().mesh_stack_seq(0);
                }
            });
        } catch (ApiException exception) {
            throw new BluetoothMeshException(exception);
        }
    }

    @Override
    public void setSequenceNumber(final int sequenceNumber) throws BluetoothMeshException {
        try {
            getMainThreadRunner().forceRunnableInMainThread(new ApiExceptionThrowingRunnable() {
                @Override
                public void run() throws ApiException {
                    getStack().mesh_stack_seq_set(0, sequenceNumber);
                }
            });
        } catch (ApiException exception) {
            throw new BluetoothMeshException(exception);
        }
    }

    /**
     * Goes through the static instance, not this object, so it returns the stack of the current
     * singleton's Mesh.
     */
    Stack getStack() {
        return getInstance().getMesh().getStack();
    }

    /**
     * Package-private replacement of the Mesh; getStack, clearDatabase and getMesh use whichever
     * Mesh is set.
     */
    void setMesh(Mesh mesh) {
        this.mesh = mesh;
    }

    /**
     * Package-private replacement of the Database used by initMesh, saveDatabase and
     * clearDatabase.
     */
    void setDatabase(Database database) {
        this.database = database;
    }
}
