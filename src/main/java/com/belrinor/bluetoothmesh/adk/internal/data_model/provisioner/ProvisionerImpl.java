/*
 * Represents a provisioner: a name, a UUID, and lists of the unicast, group and scene ranges it
 * may assign. The no-argument constructor gives a random UUID and one range of each kind spanning
 * the full limits below. The other constructor keeps the caller's lists. Getters return read-only
 * views of these lists. setName saves through the BluetoothMeshImpl singleton, and equality
 * depends on the UUID alone.
 */
package com.belrinor.bluetoothmesh.adk.internal.data_model.provisioner;

import com.belrinor.bluetoothmesh.adk.data_model.provisioner.AddressRange;
import com.belrinor.bluetoothmesh.adk.data_model.provisioner.Provisioner;
import com.belrinor.bluetoothmesh.adk.data_model.provisioner.ProvisionerChangeNameException;
import com.belrinor.bluetoothmesh.adk.internal.BluetoothMeshImpl;
import com.belrinor.bluetoothmesh.adk.internal.database.DatabaseException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.UUID;

public class ProvisionerImpl implements Provisioner {

    /**
     * 1 to 32767 is 0x0001 to 0x7FFF. Address 0 is left out.
     */
    public static final int UNICAST_LOW_LIMIT = 1;
    public static final int UNICAST_HIGH_LIMIT = 32767;

    /**
     * 49152 to 65279 is 0xC000 to 0xFEFF, which stops below 0xFF00.
     */
    public static final int GROUP_LOW_LIMIT = 49152;
    public static final int GROUP_HIGH_LIMIT = 65279;

    /**
     * Scene numbers span 1 to 0xFFFF, so 0 is left out.
     */
    public static final int SCENE_LOW_LIMIT = 1;
    public static final int SCENE_HIGH_LIMIT = 65535;

    private String name;
    private UUID uuid;
    private List<AddressRange> allocatedUnicastRange;
    private List<AddressRange> allocatedGroupRange;
    private List<AddressRange> allocatedSceneRange;

    /**
     * The empty lists created first are replaced straight away by the arguments, so the caller's
     * lists are stored as given. They must be non-null, because the getters wrap them, and later
     * changes the caller makes to them show through.
     */
    public ProvisionerImpl(String name, UUID uuid, List<AddressRange> allocatedUnicastRange, List<AddressRange> allocatedGroupRange, List<AddressRange> allocatedSceneRange) {
        this.allocatedUnicastRange = new ArrayList<>();
        this.allocatedGroupRange = new ArrayList<>();
        this.allocatedSceneRange = new ArrayList<>();
        this.name = name;
        this.uuid = uuid;
        this.allocatedUnicastRange = allocatedUnicastRange;
        this.allocatedGroupRange = allocatedGroupRange;
        this.allocatedSceneRange = allocatedSceneRange;
    }

    public ProvisionerImpl() {
        this.uuid = UUID.randomUUID();
        allocatedUnicastRange = new ArrayList<>();
        allocatedGroupRange = new ArrayList<>();
        allocatedSceneRange = new ArrayList<>();

        allocatedUnicastRange.add(new AddressRange(UNICAST_LOW_LIMIT, UNICAST_HIGH_LIMIT));
        allocatedGroupRange.add(new AddressRange(GROUP_LOW_LIMIT, GROUP_HIGH_LIMIT));
        allocatedSceneRange.add(new AddressRange(SCENE_LOW_LIMIT, SCENE_HIGH_LIMIT));
    }

    @Override
    public String getName() {
        return this.name;
    }

    @Override
    public void setName(String name) throws ProvisionerChangeNameException {
        this.name = name;

        BluetoothMeshImpl bluetoothMeshImpl = BluetoothMeshImpl.getInstance();
        try {
            bluetoothMeshImpl.saveDatabase();
        } catch (DatabaseException e) {
            throw new ProvisionerChangeNameException(e);
        }
    }

    @Override
    public UUID getUuid() {
        return uuid;
    }

    @Override
    public List<AddressRange> getAllocatedUnicastRange() {
        return Collections.unmodifiableList(allocatedUnicastRange);
    }

    @Override
    public List<AddressRange> getAllocatedGroupRange() {
        return Collections.unmodifiableList(allocatedGroupRange);
    }

    @Override
    public List<AddressRange> getAllocatedSceneRange() {
        return Collections.unmodifiableList(allocatedSceneRange);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        ProvisionerImpl that = (ProvisionerImpl) o;
        // Objects.equals treats two null UUIDs as equal. hashCode hashes the same field, so the
        // two stay consistent.
        return Objects.equals(this.uuid, that.uuid);
    }

    @Override
    public int hashCode() {
        return Objects.hash(uuid);
    }
}
