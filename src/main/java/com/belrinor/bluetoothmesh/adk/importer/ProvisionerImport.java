/*
 * Collects a provisioner's UUID, name and allocated unicast, group and scene address ranges, and
 * builds a ProvisionerImpl from them. Ranges are added only through the create methods, while the
 * getters return read-only views. Validation checks each range against the limits ProvisionerImpl
 * defines for that kind of range.
 */
package com.belrinor.bluetoothmesh.adk.importer;

import com.belrinor.bluetoothmesh.adk.internal.data_model.provisioner.ProvisionerImpl;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

public class ProvisionerImport extends Validatable {

    /**
     * Each list keeps ranges in creation order, and the same order reaches ProvisionerImpl.
     */
    private final List<AddressRangeImport> allocatedUnicastRanges = new ArrayList<>();
    private final List<AddressRangeImport> allocatedGroupRanges = new ArrayList<>();
    private final List<AddressRangeImport> allocatedSceneRanges = new ArrayList<>();

    private final UUID uuid;
    private String name;

    @Override
    void setValidators() {
        validators.add(new NotNullValidator(uuid, "ProvisionerImport.uuid"));
        // There is one RangeValidator per range. For example, a unicast range created with low
        // above high fails the order check even when both ends lie within the limits.
        for (AddressRangeImport ari : allocatedUnicastRanges) {
            validators.add(new RangeValidator(ari.getLowAddress(), ari.getHighAddress(), ProvisionerImpl.UNICAST_LOW_LIMIT, ProvisionerImpl.UNICAST_HIGH_LIMIT, "ProvisionerImport.allocatedUnicastRange"));
        }
        for (AddressRangeImport ari : allocatedGroupRanges) {
            validators.add(new RangeValidator(ari.getLowAddress(), ari.getHighAddress(), ProvisionerImpl.GROUP_LOW_LIMIT, ProvisionerImpl.GROUP_HIGH_LIMIT, "ProvisionerImport.allocatedGroupRange"));
        }
        for (AddressRangeImport ari : allocatedSceneRanges) {
            validators.add(new RangeValidator(ari.getLowAddress(), ari.getHighAddress(), ProvisionerImpl.SCENE_LOW_LIMIT, ProvisionerImpl.SCENE_HIGH_LIMIT, "ProvisionerImport.allocatedSceneRange"));
        }
    }

    ProvisionerImport(UUID uuid) {
        this.uuid = uuid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public UUID getUuid() {
        return uuid;
    }

    public List<AddressRangeImport> getAllocatedUnicastRanges() {
        return Collections.unmodifiableList(allocatedUnicastRanges);
    }

    public List<AddressRangeImport> getAllocatedGroupRanges() {
        return Collections.unmodifiableList(allocatedGroupRanges);
    }

    public List<AddressRangeImport> getAllocatedSceneRanges() {
        return Collections.unmodifiableList(allocatedSceneRanges);
    }

    /**
     * Each create call appends a new range, so repeated calls allocate several ranges rather than
     * replacing one.
     */
    public AddressRangeImport createUnicastRange(int low, int high) {
        AddressRangeImport ari = new AddressRangeImport(low, high);
        allocatedUnicastRanges.add(ari);
        return ari;
    }

    public AddressRangeImport createGroupRange(int low, int high) {
        AddressRangeImport ari = new AddressRangeImport(low, high);
        allocatedGroupRanges.add(ari);
        return ari;
    }

    public AddressRangeImport createSceneRange(int low, int high) {
        AddressRangeImport ari = new AddressRangeImport(low, high);
        allocatedSceneRanges.add(ari);
        return ari;
    }

    /**
     * Each list is copied into a new ArrayList, so ranges created after import do not change the
     * built ProvisionerImpl; the range objects themselves are shared.
     */
    ProvisionerImpl performImport() {
        return new ProvisionerImpl(name, uuid,
                new ArrayList<>(allocatedUnicastRanges),
                new ArrayList<>(allocatedGroupRanges),
                new ArrayList<>(allocatedSceneRanges));
    }
}
