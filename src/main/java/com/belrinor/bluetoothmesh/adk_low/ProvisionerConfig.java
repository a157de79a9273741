package com.belrinor.bluetoothmesh.adk_low;

/**
 * Settings handed to ProvisionerNative.mesh_provisioner_init, which reads the fields below (and
 * those of memoryConfig) directly. A new instance already holds a default MemoryConfig, since Mesh
 * and BluetoothMeshImpl read and adjust it before init_mesh. A null netConfig or sarConfig leaves
 * the stack's defaults in place.
 */
public class ProvisionerConfig {

    private byte[] netConfig;
    private byte[] sarConfig;
    private MemoryConfig memoryConfig = new MemoryConfig();
    private byte[] pUuid;
    private byte flags;
    private int oobLocation;
    private int oobAuthOutputSize;
    private int oobAuthInputActions;
    private int oobAuthInputSize;

    public ProvisionerConfig() {
    }

    public MemoryConfig getMemoryConfig() {
        return memoryConfig;
    }

    public void setMemoryConfig(MemoryConfig memoryConfig) {
        this.memoryConfig = memoryConfig;
    }

    public void setNetConfig(byte[] netConfig) {
        this.netConfig = netConfig;
    }

    public void setSarConfig(byte[] sarConfig) {
        this.sarConfig = sarConfig;
    }

    public void setpUuid(byte[] pUuid) {
        this.pUuid = pUuid;
    }

    public void setFlags(byte flags) {
        this.flags = flags;
    }

    public void setOobLocation(int oobLocation) {
        this.oobLocation = oobLocation;
    }

    public void setOobAuthOutputSize(int oobAuthOutputSize) {
        this.oobAuthOutputSize = oobAuthOutputSize;
    }

    public void setOobAuthInputActions(int oobAuthInputActions) {
        this.oobAuthInputActions = oobAuthInputActions;
    }

    public void setOobAuthInputSize(int oobAuthInputSize) {
        this.oobAuthInputSize = oobAuthInputSize;
    }
}
