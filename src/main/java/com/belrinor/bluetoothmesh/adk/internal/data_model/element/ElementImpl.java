/*
 * Stores one element of a mesh node: its address, name, location and the SIG and vendor models
 * parsed from composition bytes. The address is the node's primary element address plus the
 * element index, and getIndex reverses that sum. The model sets and node link are marked @Exclude,
 * while the Sensor Server model is kept in its own field, which is not. setName persists the
 * change through the mesh database, and setNameWithoutSavingDatabase does not.
 */
package com.belrinor.bluetoothmesh.adk.internal.data_model.element;

import com.google.gson.annotations.SerializedName;
import com.belrinor.bluetoothmesh.adk.data_model.element.Element;
import com.belrinor.bluetoothmesh.adk.data_model.element.ElementChangeNameException;
import com.belrinor.bluetoothmesh.adk.data_model.model.ModelIdentifier;
import com.belrinor.bluetoothmesh.adk.data_model.model.Sensor;
import com.belrinor.bluetoothmesh.adk.data_model.model.SigModel;
import com.belrinor.bluetoothmesh.adk.data_model.model.VendorModel;
import com.belrinor.bluetoothmesh.adk.data_model.node.Node;
import com.belrinor.bluetoothmesh.adk.internal.BluetoothMeshImpl;
import com.belrinor.bluetoothmesh.adk.internal.data_model.model.ModelBuilder;
import com.belrinor.bluetoothmesh.adk.internal.data_model.model.SensorImpl;
import com.belrinor.bluetoothmesh.adk.internal.data_model.model.SensorServerModel;
import com.belrinor.bluetoothmesh.adk.internal.data_model.model.SigModelImpl;
import com.belrinor.bluetoothmesh.adk.internal.data_model.model.VendorModelImpl;
import com.belrinor.bluetoothmesh.adk.internal.data_model.node.NodeImpl;
import com.belrinor.bluetoothmesh.adk.internal.database.DatabaseException;
import com.belrinor.bluetoothmesh.adk.internal.util.Exclude;
import com.belrinor.bluetoothmesh.adk.internal.util.Utils;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

public class ElementImpl implements Element {

    /**
     * Factory constructor only for GSON
     */
    ElementImpl() {}

    @SerializedName(alternate = "uuid_database", value = "databaseUuid")
    private UUID databaseUuid = UUID.randomUUID();

    @Exclude
    private Set<SigModelImpl> sigModels = new HashSet<>();
    @Exclude
    private Set<VendorModelImpl> vendorModels = new HashSet<>();

    /*
    Excluded from serialization. Gives the element access to the mesh instance.
     */
    @Exclude
    BluetoothMeshImpl bluetoothMesh = BluetoothMeshImpl.getInstance();

    /**
     * Starts as an empty default model and is replaced by parseModelData when the composition
     * lists a Sensor Server.
     */
    private SensorServerModel sensorServerModel = new SensorServerModel();

    private int address;

    private String name;

    private Integer location;

    @Exclude
    private NodeImpl node;

    public ElementImpl(int index, int location, NodeImpl node) {
        // For example, a primary address of 0x0010 and index 2 give 0x0012. The node must be
        // non-null.
        this.address = node.getPrimaryElementAddress() + index;
        this.location = location;
        this.node = node;
    }

    public ElementImpl(int index, int location, NodeImpl node, byte[] modelIds) {
        this(index, location, node);
        parseModelData(modelIds);
    }

    /**
     * Byte 2 holds the SIG model count and byte 3 the vendor model count. SIG IDs follow from
     * offset 4 at two bytes each, then vendor IDs at four bytes each. For example, counts of 2 and
     * 1 put the SIG IDs at offsets 4 and 6 and the vendor ID at offset 8, so 12 bytes are read.
     * Bytes 0 and 1 are not read here.
     */
    private void parseModelData(byte[] modelIds){
        ModelBuilder modelBuilder = new ModelBuilder();

        int sigModelCount = Utils.convertUint8ToInt(modelIds, 2);
        int vendorModelCount = Utils.convertUint8ToInt(modelIds, 3);
        int currentOffset = 4;
        for(int i = 0; i < sigModelCount; i++) {
            int modelId = Utils.convertUint16ToInt(modelIds, currentOffset);
            SigModelImpl sigModel;

            ModelIdentifier foundIdentifier = null;

            // Linear search over the enum; an ID with no match leaves foundIdentifier null and
            // goes to the generic buildSigModel.
            for(ModelIdentifier modelIdentifier : ModelIdentifier.values()) {
                if(modelIdentifier.getId() == modelId) {
                    foundIdentifier = modelIdentifier;
                    break;
                }
            }

            if(foundIdentifier == ModelIdentifier.SensorServer) {
                // The Sensor Server model is stored both in sigModels and in sensorServerModel, so
                // sensorsFromSensorServerModel can read it. If the data lists it twice, the last
                // one wins.
                sigModel = sensorServerModel = modelBuilder.buildSigSensorServerWithIdentifier(modelId, this);
            } else {
                sigModel = modelBuilder.buildSigModel(modelId, this);
            }

            currentOffset += 2;
            sigModels.add(sigModel);
        }
        for(int i = 0; i < vendorModelCount; i++) {
            int vendorModelId = Utils.convertUint32ToInt(modelIds, currentOffset);
            currentOffset += 4;
            VendorModelImpl vendorModel = modelBuilder.buildVendorModel(vendorModelId, this);
            vendorModels.add(vendorModel);
        }
    }

    //region Getters & Setters

    @Override
    public int getAddress()
    {
        return this.address;
    }

    @Override
    public Node getNode()
    {
        return this.node;
    }

    public void setNode(NodeImpl node) {
        this.node = node;
    }

    public NodeImpl getNodeImpl() {
        return this.node;
    }

    @Override
    public Set<SigModel> getSigModels()
    {
        // Read-only view over the live internal set, while getSigModelsImpl hands out the mutable
        // set itself.
        return Collections.unmodifiableSet(sigModels);
    }

    public Set<SigModelImpl> getSigModelsImpl()
    {
        return sigModels;
    }

    @Override
    public Set<VendorModel> getVendorModels()
    {
        return Collections.unmodifiableSet(vendorModels);
    }

    @Override
    public Set<Sensor> sensorsFromSensorServerModel() {
        return sensorServerModel.getSensors();
    }

    public void updateSensorsInSensorServer(Set<SensorImpl> sensorServerModel) throws DatabaseException {
        // The sensors are updated in memory before the save, so if saving throws DatabaseException
        // the new sensors stay in place.
        this.sensorServerModel.updateSensors(sensorServerModel);
        bluetoothMesh.saveDatabase();
    }

    public Set<VendorModelImpl> getVendorModelsImpl()
    {
        return vendorModels;
    }

    public UUID getDatabaseUuid()
    {
        return databaseUuid;
    }

    @Override
    public String getName()
    {
        return this.name;
    }

    @Override
    public void setName(String name) throws ElementChangeNameException
    {
        // The name is assigned before the save, so if saving fails the in-memory name stays
        // changed, and the DatabaseException is wrapped in ElementChangeNameException.
        this.name = name;
        try {
            bluetoothMesh.saveDatabase();
        } catch (DatabaseException e) {
            throw new ElementChangeNameException(e);
        }
    }

    // Does not persist element name.
    public void setNameWithoutSavingDatabase(String name)
    {
        this.name = name;
    }

    @Override
    public int getIndex()
    {
        // Reverses the constructor's sum using the current node. For example, address 0x0012 and
        // primary 0x0010 give 2. After setNode with a node whose primary address differs, the
        // result changes.
        return this.address - this.getNode().getPrimaryElementAddress();
    }

    @Override
    public Integer getLocation()
    {
        return this.location;
    }

    //endregion
}
