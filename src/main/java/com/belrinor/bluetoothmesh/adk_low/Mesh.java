/*
 * Builds and owns one set of low-level mesh wrappers, builds the device composition data, and
 * starts and stops the native stack. The constructor creates the wrappers and a default
 * ProvisionerConfig, and wraps the storage and message-queue callbacks. add_vendor_models then
 * builds the composition bytes from that config. init_mesh loads the native library, passes those
 * bytes down, sets up the pools and proxies, and starts the provisioner, keeping its handle for
 * deinit_mesh. The get methods return the shared wrappers, while each create method returns a new
 * client bound to the caller's callback.
 */
package com.belrinor.bluetoothmesh.adk_low;

import android.util.Log;

import com.belrinor.bluetoothmesh.adk.BuildConfig;

public class Mesh {
    /**
     * Every log call in the package uses this tag, Provisioner's included.
     */
    public final static String TAG = String.format("BluetoothMeshLow(%s)", "2.3.0");
    private static final int UINT16_MAX = 0xFFFF;

    private final Pool pool;
    private final Proxy proxy;
    private final Provisioner provisioner;
    private final Stack stack;
    private final ConfigurationClient configurationClient;
    private final VendorClient vendorClient;
    private final StorageCallbackNative storageCallbackNative;
    private final MessageQueueCallbackNative messageQueueCallbackNative;
    /**
     * Stays null until add_vendor_models runs; init_mesh passes it to native code as it is.
     */
    private byte[] meshDCD;
    private ProvisionerConfig deviceConfig;
    /**
     * Holds the handle returned by mesh_provisioner_init. It is 0 until init_mesh runs, and it is
     * the value deinit_mesh hands back.
     */
    private int node_handle;

    public Mesh(StorageCallback storageCallback, MessageQueueCallback messageQueueCallback) {
        pool = new Pool();
        proxy = new Proxy();
        provisioner = new Provisioner();
        stack = new Stack();
        configurationClient = new ConfigurationClient();
        vendorClient = new VendorClient();
        // The config must exist before any composition data is built, because createMeshDCD reads
        // its replay size.
        deviceConfig = initDeviceConfig();
        // MessageQueueCallbackNative keeps its callback in a static field, so creating a second
        // Mesh replaces the callback used by the first.
        this.storageCallbackNative = new StorageCallbackNative(storageCallback);
        this.messageQueueCallbackNative = new MessageQueueCallbackNative(messageQueueCallback);
        Log.d(TAG, "API VERSION: 2.9.0 BUILD NUMBER: " + BuildConfig.BUILD_NUMBER);
    }

    /**
     * Builds base data with createMeshDCD and appends the caller's vendor model bytes unchanged.
     * For example, 8 bytes of models with numVendorModels 2 give a header count of 3 and a total
     * of 61 + 8 = 69 bytes. The count and the byte length are not checked against each other.
     */
    public void add_vendor_models(byte[] models, int numVendorModels) {
        // A null or empty array makes the method ignore numVendorModels and keep the base 61 bytes
        // with a count of 1.
        if (models == null || models.length == 0) {
            meshDCD = createMeshDCD(0);
            return;
        }

        meshDCD = createMeshDCD(numVendorModels);
        byte[] dcd = new byte[meshDCD.length + models.length];
        System.arraycopy(meshDCD, 0, dcd, 0, meshDCD.length);
        System.arraycopy(models, 0, dcd, meshDCD.length, models.length);
        meshDCD = dcd;
    }

    /**
     * Must run after add_vendor_models, the only place meshDCD is set. The library is loaded first
     * because every later call in this method goes into native code.
     */
    public void init_mesh() throws ApiException {
        System.loadLibrary("ble_mesh_lib");
        MeshNative.init_mesh_dcd(meshDCD);
        // The pool is sized first, then its buffer pool is set up, then bgbuf_init runs; every
        // size comes from the pool's own queries.
        getPool().bg_pool_init(getPool().bg_pool_object_max());
        getPool().bg_pool_init_pool(getPool().bg_pool_object_bgbuf(), getPool().bg_pool_bgbuf_sz(), UINT16_MAX, 0);
        getPool().bgbuf_init();
        proxy.mesh_proxy_gatt_client_init();
        proxy.mesh_proxy_gatt_server_init();
        // The provisioner starts last, using the current deviceConfig, so setDeviceConfig has to
        // be called before init_mesh to take effect here.
        node_handle = provisioner.mesh_provisioner_init(getDeviceConfig());
    }

    /**
     * Shuts down the GATT client proxy and then the provisioner, passing the handle kept from
     * init_mesh.
     */
    public void deinit_mesh() throws ApiException {
        proxy.mesh_proxy_gatt_client_deinit();
        provisioner.mesh_provisioner_deinit(node_handle);
    }

    public Pool getPool() {
        return pool;
    }

    public Proxy getProxy() {
        return proxy;
    }

    public Stack getStack() {
        return stack;
    }

    public Provisioner getProvisioner() {
        return provisioner;
    }

    public ConfigurationClient getConfigurationClient() {
        return configurationClient;
    }

    /**
     * Unlike the get methods, each create call returns a new object, so callbacks are never shared
     * between clients.
     */
    public ConfigurationServer createConfigurationServer(ConfigurationServerCallback callback) {
        return new ConfigurationServer(callback);
    }

    public VendorClient getVendorClient() {
        return vendorClient;
    }

    public DeviceProvisioner createDeviceProvisioner(DeviceProvisionerCallback callback) {
         return new DeviceProvisioner(callback);
    }

    public KeyRefresh createKeyRefresh(KeyRefreshCallback keyRefreshCallback) {
        return new KeyRefresh(keyRefreshCallback);
    }

    public Connection createConnection(ConnectionCallback callback) {
        return new Connection(callback);
    }

    public Generic createGeneric(GenericCallback callback) {
        return new Generic(callback);
    }

    public SensorClient createSensorClient(SensorCallback callback) {
       return new SensorClient(callback);
    }

    public TimeClient createTimeClient(TimeCallback callback) {
        return new TimeClient(callback);
    }

    /**
     * Replaces most MemoryConfig defaults. For example, elements go from 1 to 255 and net keys
     * from 7 to 16, while the GATT tx queue drops from 255 to 4. The three friend cache fields are
     * not set here, so they stay 0.
     */
    private ProvisionerConfig initDeviceConfig() {
        MemoryConfig memConfig = new MemoryConfig();
        memConfig.setPstoreWriteIntervalElemSeq(1);
        memConfig.setMaxElements(255);
        memConfig.setMaxModels(255);
        memConfig.setMaxAppBinds(255);
        memConfig.setMaxSubscriptions(255);
        memConfig.setMaxNetKeys(16);
        memConfig.setMaxAppKeys(255);
        memConfig.setMaxDevKeys(255);
        memConfig.setNetCacheSize(16);
        memConfig.setReplaySize(255);
        memConfig.setMaxFriendships(0);
        memConfig.setMaxFoundationModelCommands(4);
        memConfig.setMaxSendSegs(4);
        memConfig.setMaxRecvSegs(4);
        memConfig.setMaxVirtualAddresses(4);
        memConfig.setMaxProvisionSessions(2);
        memConfig.setMaxProvisionBearers(2);
        memConfig.setMaxGattConnections(3);
        memConfig.setGattTxqueueSize(4);
        memConfig.setProvisionerMaxDdbEntries(255);
        memConfig.setProvisionerMaxNodeNetKeys(255);
        memConfig.setProvisionerMaxNodeAppKeys(255);

        ProvisionerConfig config = new ProvisionerConfig();
        // The net and SAR configs are left null; only the memory config and the provisioning
        // fields below are filled in.
        config.setNetConfig(null);
        config.setSarConfig(null);
        config.setMemoryConfig(memConfig);
        config.setpUuid(new byte[16]);
        config.setFlags((byte) 0xA6);
        config.setOobLocation(1);
        config.setOobAuthOutputSize(0x4C);
        config.setOobAuthInputActions(0x61);
        config.setOobAuthInputSize(0x3C);
        return config;
    }

    public LightControlClient createLightControlClient(LightControlCallback callback) {
        return new LightControlClient(callback);
    }

    public SchedulerClient createSchedulerClient(SchedulerCallback callback) {
        return new SchedulerClient(callback);
    }

    public SceneClient createSceneClient(SceneCallback callback) {
        return new SceneClient(callback);
    }

    public DeviceClient createDeviceClient(DeviceCallback callback) {
        return new DeviceClient(callback);
    }

    public ProvisionerConfig getDeviceConfig() {
        return deviceConfig;
    }

    /**
     * Replaces the config that later createMeshDCD and init_mesh calls read. A config set after
     * init_mesh does not reach the provisioner that is already running.
     */
    public void setDeviceConfig(ProvisionerConfig deviceConfig) {
        this.deviceConfig = deviceConfig;
    }

    // Fixed composition data; only the replay size and the vendor model count vary
    private byte[] createMeshDCD(int numVendorModels) {
        // Throws NullPointerException if setDeviceConfig was given a config with no MemoryConfig.
        int rpsize = deviceConfig.getMemoryConfig().getReplaySize();
        int idx = 0;

        // The writes below fill exactly 61 bytes. Adding one more write without raising length
        // throws ArrayIndexOutOfBoundsException.
        int length = 61;
        byte[] buf = new byte[length];

        buf[idx++] = (byte) 0xFF;
        buf[idx++] = (byte) 0x02;

        buf[idx++] = (byte) 0xb0;
        buf[idx++] = (byte) 0xf0;
        buf[idx++] = (byte) 0x34;
        buf[idx++] = (byte) 0x12;
        // Writes the low byte first: 255 gives 0xFF then 0x00, and 300 gives 0x2C then 0x01.
        buf[idx++] = (byte) ((rpsize >> 0) & 0xFF);
        buf[idx++] = (byte) ((rpsize >> 8) & 0xFF);

        buf[idx++] = (byte) 0x01;
        buf[idx++] = (byte) 0x00;
        buf[idx++] = (byte) 0x00;
        buf[idx++] = (byte) 0x00;
        buf[idx++] = (byte) 0x15;
        // Writes numVendorModels plus one, cast to a byte, so 255 vendor models wraps to 0.
        buf[idx++] = (byte) (numVendorModels + 1);
        buf[idx++] = (byte) 0x00;

        buf[idx++] = (byte) 0x00;
        buf[idx++] = (byte) 0x00;
        buf[idx++] = (byte) 0x01;
        buf[idx++] = (byte) 0x00;

        buf[idx++] = (byte) 0x02;
        buf[idx++] = (byte) 0x00;
        buf[idx++] = (byte) 0x03;
        buf[idx++] = (byte) 0x00;
        buf[idx++] = (byte) 0x01;
        buf[idx++] = (byte) 0x10;
        buf[idx++] = (byte) 0x03;
        buf[idx++] = (byte) 0x10;
        buf[idx++] = (byte) 0x05;
        buf[idx++] = (byte) 0x10;
        buf[idx++] = (byte) 0x08;
        buf[idx++] = (byte) 0x10;
        buf[idx++] = (byte) 0x0b;
        buf[idx++] = (byte) 0x10;
        buf[idx++] = (byte) 0x0d;
        buf[idx++] = (byte) 0x10;
        buf[idx++] = (byte) 0x10;
        buf[idx++] = (byte) 0x10;
        buf[idx++] = (byte) 0x15;
        buf[idx++] = (byte) 0x10;
        buf[idx++] = (byte) 0x02;
        buf[idx++] = (byte) 0x11;
        buf[idx++] = (byte) 0x02;
        buf[idx++] = (byte) 0x12;
        buf[idx++] = (byte) 0x05;
        buf[idx++] = (byte) 0x12;
        buf[idx++] = (byte) 0x08;
        buf[idx++] = (byte) 0x12;
        buf[idx++] = (byte) 0x02;
        buf[idx++] = (byte) 0x13;
        buf[idx++] = (byte) 0x05;
        buf[idx++] = (byte) 0x13;
        buf[idx++] = (byte) 0x09;
        buf[idx++] = (byte) 0x13;
        buf[idx++] = (byte) 0x0e;
        buf[idx++] = (byte) 0x13;
        buf[idx++] = (byte) 0x11;
        buf[idx++] = (byte) 0x13;

        buf[idx++] = (byte) 0xFF;
        buf[idx++] = (byte) 0x02;

        buf[idx++] = (byte) 0xcd;
        buf[idx++] = (byte) 0xab;


        return buf;
    }
}
