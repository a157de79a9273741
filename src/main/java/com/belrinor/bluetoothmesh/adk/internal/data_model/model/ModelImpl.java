/*
 * Base for mesh models. It holds a name, a SIG flag, settings and a random database UUID, and
 * keeps the set of groups bound to the model. The element link, the mesh reference and the group
 * set are excluded from serialization, so they have to be set again after loading. Every change
 * made through addGroup, removeGroup or removeAllGroups saves the whole database through
 * BluetoothMeshImpl.
 */
package com.belrinor.bluetoothmesh.adk.internal.data_model.model;

import com.google.gson.annotations.SerializedName;
import com.belrinor.bluetoothmesh.adk.data_model.element.Element;
import com.belrinor.bluetoothmesh.adk.data_model.group.Group;
import com.belrinor.bluetoothmesh.adk.data_model.model.Model;
import com.belrinor.bluetoothmesh.adk.internal.BluetoothMeshImpl;
import com.belrinor.bluetoothmesh.adk.internal.data_model.element.ElementImpl;
import com.belrinor.bluetoothmesh.adk.internal.data_model.group.GroupImpl;
import com.belrinor.bluetoothmesh.adk.internal.database.DatabaseException;
import com.belrinor.bluetoothmesh.adk.internal.util.Exclude;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

public abstract class ModelImpl implements Model {

    private String name;
    private boolean isSIGModel;
    private ModelSettingsImpl modelSettings;

    @SerializedName(value = "databaseUuid", alternate = "uuid_database")
    private UUID databaseUuid;
    @Exclude
    public BluetoothMeshImpl bluetoothMesh;

    @Exclude
    private ElementImpl meshElement;
    @Exclude
    private Set<GroupImpl> subscribers;

    /**
     * Creates the settings, the group set and the UUID that the other methods use without null
     * checks; the three-argument constructor chains to this one.
     */
    public ModelImpl() {
        bluetoothMesh = BluetoothMeshImpl.getInstance();
        modelSettings = new ModelSettingsImpl();
        subscribers = new HashSet<>();
        databaseUuid = UUID.randomUUID();
    }

    public ModelImpl(String name, ElementImpl meshElement, boolean isSIGModel) {
        this();
        this.name = name;
        this.meshElement = meshElement;
        this.isSIGModel = isSIGModel;
    }

    public String getName() {
        return name;
    }

    public Element getMeshElement() {
        return meshElement;
    }

    public void setMeshElement(ElementImpl meshElement) { this.meshElement = meshElement; }

    public ElementImpl getMeshElementImpl() { return meshElement; }

    public boolean isSIGModel() {
        return isSIGModel;
    }

    /**
     * Returns the live set, so changes made through it skip the database save that addGroup and
     * removeGroup perform.
     */
    public Set<GroupImpl> getGroupsImpl() {
        return subscribers;
    }

    public ModelSettingsImpl getModelSettings() {
        return modelSettings;
    }

    public void setModelSettings(ModelSettingsImpl modelSettings) {
        this.modelSettings = modelSettings;
    }

    /**
     * A read-only view over the same set, so it reflects later additions and removals.
     */
    @Override
    public Set<Group> getBindedGroups() {
        return Collections.unmodifiableSet(subscribers);
    }

    /**
     * The set is updated before the save, so if saving throws DatabaseException the group stays
     * added in memory. A group that is already present is not added twice.
     */
    public void addGroup(GroupImpl group) throws DatabaseException {
        subscribers.add(group);
        bluetoothMesh.saveDatabase();
    }

    public void removeGroup(GroupImpl group) throws DatabaseException {
        subscribers.remove(group);
        bluetoothMesh.saveDatabase();
    }

    public void removeAllGroups() throws DatabaseException {
        subscribers.clear();
        bluetoothMesh.saveDatabase();
    }

    public UUID getDatabaseUuid() {
        return databaseUuid;
    }
}
