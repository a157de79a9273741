/*
 * Holds one mesh network's in-memory model (subnets, nodes, provisioners, scenes, name, uuid) and
 * writes most changes through the BluetoothMeshImpl singleton's saveDatabase. Subnet creation
 * checks how many network keys the stack holds against the device memory limit, gets a key index
 * from the stack, wraps it in a NetKeyImpl and registers a SubnetImpl. Removing a node detaches it
 * from its groups and subnets, saves, and then removes the device from the mesh stack.
 * updateScenes brings a node's scene membership in line with a reported list of scene numbers.
 * Equality rests only on the uuid.
 */
package com.belrinor.bluetoothmesh.adk.internal.data_model.network;

import com.belrinor.bluetoothmesh.adk.data_model.key.NetKey;
import com.belrinor.bluetoothmesh.adk.data_model.network.IvIndexUpdateEventHandler;
import com.belrinor.bluetoothmesh.adk.data_model.network.Network;
import com.belrinor.bluetoothmesh.adk.data_model.network.NetworkChangeNameException;
import com.belrinor.bluetoothmesh.adk.data_model.network.SubnetMaxExceededException;
import com.belrinor.bluetoothmesh.adk.data_model.scene.Scene;
import com.belrinor.bluetoothmesh.adk.data_model.scene.SceneChangeException;
import com.belrinor.bluetoothmesh.adk.data_model.scene.SceneCreateException;
import com.belrinor.bluetoothmesh.adk.data_model.subnet.Subnet;
import com.belrinor.bluetoothmesh.adk.data_model.subnet.SubnetCreationException;
import com.belrinor.bluetoothmesh.adk.internal.BluetoothMeshImpl;
import com.belrinor.bluetoothmesh.adk.internal.adapters.IvIndexAdapter;
import com.belrinor.bluetoothmesh.adk.internal.adapters.StackKeys;
import com.belrinor.bluetoothmesh.adk.internal.data_model.group.GroupImpl;
import com.belrinor.bluetoothmesh.adk.internal.data_model.keys.NetKeyImpl;
import com.belrinor.bluetoothmesh.adk.internal.data_model.node.NodeImpl;
import com.belrinor.bluetoothmesh.adk.internal.data_model.provisioner.ProvisionerImpl;
import com.belrinor.bluetoothmesh.adk.internal.data_model.scene.SceneImpl;
import com.belrinor.bluetoothmesh.adk.internal.data_model.subnet.SubnetImpl;
import com.belrinor.bluetoothmesh.adk.internal.database.DatabaseException;
import com.belrinor.bluetoothmesh.adk.internal.flow_control.FlowControl;
import com.belrinor.bluetoothmesh.adk.internal.flow_control.FlowControlVisitor;
import com.belrinor.bluetoothmesh.adk.internal.util.Exclude;
import com.belrinor.bluetoothmesh.adk.internal.util.UuidUtils;
import com.belrinor.bluetoothmesh.adk_low.ApiException;
import com.belrinor.bluetoothmesh.adk_low.Provisioner;
import com.belrinor.bluetoothmesh.adk_low.Stack;

import java.util.Collections;
import java.util.HashSet;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;

public class NetworkImpl implements Network {

    public static final String NODES_FIELD_NAME = "nodes";
    public static final String SUBNETS_FIELD_NAME = "subnets";

    @Exclude
    public BluetoothMeshImpl bluetoothMesh = BluetoothMeshImpl.getInstance();

    @Exclude
    private Set<SubnetImpl> subnets = new HashSet<>();

    //Set of prov models
    private Set<ProvisionerImpl> provisioners= new HashSet<>();

    private Set<SceneImpl> scenes = new HashSet<>();

    private Long timestamp;

    private UUID uuid;

    private String name;

    private String version = "0.9.0";

    @Exclude
    private Set<NodeImpl> nodes = new HashSet<>();

    @Exclude
    public FlowControl flowControl = createFlowControl();
    @Exclude
    public Provisioner provisioner;


    NetworkImpl() {
        // Field initialisers have already run here, so bluetoothMesh is set, but the singleton's
        // mesh must already exist or this line fails for every constructor.
        provisioner = bluetoothMesh.getMesh().getProvisioner();
    }

    public NetworkImpl(String name, UUID uuid){
        this();
        this.name = name;
        this.uuid = uuid;
    }



    @Override
    public UUID getUuid() {
        return uuid;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public void setName(String name) throws NetworkChangeNameException {
        this.name = name;
        try {
            bluetoothMesh.saveDatabase();
        } catch (DatabaseException e) {
            throw new NetworkChangeNameException(e);
        }
    }

    @Override
    public boolean canCreateSubnet() {
        // The count comes from the stack, not from the subnets set. A null count means the stack
        // gave no answer, and that is treated as no room.
        Long keys = getStackKeys().getNumberOfKeys(Stack.MESH_CRYPTO_KEY_TYPE.NET);
        if(keys == null) return false;

        // Strict comparison: with a limit of 4, a count of 3 allows one more subnet and a count of
        // 4 refuses.
        return keys < getMaxNetKeys();
    }

    int getMaxNetKeys() {
        // Read fresh from the singleton's device memory configuration on every check.
        return BluetoothMeshImpl.getInstance().getMesh().getDeviceConfig().getMemoryConfig().getMaxNetKeys();
    }

    @Override
    public SubnetImpl createSubnet(String subnetName) throws SubnetCreationException {
        // Only the first subnet of a network becomes primary. With an empty set the flag is true,
        // and every later call passes false.
        return createSubnet(subnetName, subnets.size() == 0);
    }

    @Override
    public Subnet createSubnet(String subnetName, NetKey netKeyImpl) throws SubnetCreationException {
        // The cast throws ClassCastException for a NetKey that is not a NetKeyImpl. A null key
        // passes the cast and gets a fresh key at the private overload.
        return createSubnet(subnetName, (NetKeyImpl)netKeyImpl, subnets.size() == 0);
    }

    @Override
    public Set<com.belrinor.bluetoothmesh.adk.data_model.provisioner.Provisioner> getProvisioners() {
        return Collections.unmodifiableSet(provisioners);
    }
    public Set<ProvisionerImpl> getProvisionersImpl() {
        return provisioners;
    }

    public void setSubnets(Set<SubnetImpl> subnets) { this.subnets = subnets; }

    @Override
    public Set<Subnet> getSubnets() {
        return Collections.unmodifiableSet(subnets);
    }

    @Override
    public Subnet getPrimarySubnet() {
        return getPrimarySubnetImpl();
    }

    @Override
    public int getCurrentIvIndex() {
        return IvIndexAdapter.getInstance().getCurrentIndex();
    }

    @Override
    public void requestIvIndexUpdate(IvIndexUpdateEventHandler handler) {
        IvIndexAdapter.getInstance().requestUpdate(handler);
    }

    public FlowControl getFlowControl() { return flowControl; }

    public void setFlowControl(FlowControl flowControl) { this.flowControl = flowControl; }


    /**
     * Steps run in a fixed order: capacity check, random key material, stack-assigned key index,
     * SubnetImpl, then addSubnet, which saves. Stack and database failures both surface as
     * SubnetCreationException.
     */
    private SubnetImpl createSubnet(String subnetName, boolean primary) throws SubnetCreationException {
        if (!canCreateSubnet()) {
            throw new SubnetCreationException(new SubnetMaxExceededException());
        }
        try {
            byte[] keyMaterial = UuidUtils.getRandomUUIDBytes();
            int keyIndex = getStackKeys().createNetworkKey(keyMaterial);
            NetKeyImpl netKey = new NetKeyImpl(keyIndex);

            SubnetImpl subnet = new SubnetImpl(subnetName, primary, netKey, this);

            addSubnet(subnet);
            return subnet;
        } catch (ApiException | DatabaseException e) {
            throw new SubnetCreationException(e);
        }
    }

    private SubnetImpl createSubnet(String subnetName, NetKeyImpl netKeyImpl, boolean primary) throws SubnetCreationException {
        if (!canCreateSubnet()) {
            throw new SubnetCreationException(new SubnetMaxExceededException());
        }
        // Key creation happens only when the caller supplied no key. Its ApiException is already
        // wrapped inside createNetKey, so only DatabaseException is caught below.
        NetKeyImpl netKeyToUse = netKeyImpl == null ? createNetKey() : netKeyImpl;

        try {
            SubnetImpl subnet = new SubnetImpl(subnetName, primary, netKeyToUse, this);

            addSubnet(subnet);
            return subnet;
        }  catch (DatabaseException e) {
            throw new SubnetCreationException(e);
        }
    }

    private NetKeyImpl createNetKey() throws SubnetCreationException {
        byte[] keyMaterial = UuidUtils.getRandomUUIDBytes();
        int keyIndex;
        try {
            keyIndex = StackKeys.getInstance().createNetworkKey(keyMaterial);
        } catch (ApiException e) {
            throw new SubnetCreationException(e);
        }

        return new NetKeyImpl(keyIndex);
    }

    public Set<SubnetImpl> getSubnetsImpl() {
        return subnets;
    }

    public void addSubnet(SubnetImpl subnet) throws DatabaseException {
        // A subnet already in the set is a no-op, so no extra save happens for duplicates.
        if (subnets.contains(subnet)) {
            return;
        }
        subnets.add(subnet);
        bluetoothMesh.saveDatabase();
    }

    public void removeSubnet(SubnetImpl subnet) throws DatabaseException {
        // Mirrors addSubnet: an absent subnet returns without saving.
        if (!subnets.contains(subnet)) {
            return;
        }
        subnets.remove(subnet);
        bluetoothMesh.saveDatabase();
    }

    public Set<NodeImpl> getNodesImpl() {
        return nodes;
    }

    public void setNodes(Set<NodeImpl> nodes) {
        this.nodes = nodes;
    }

    public void addNode(NodeImpl node) throws DatabaseException {
        if (nodes.contains(node)) return;

        nodes.add(node);
        bluetoothMesh.saveDatabase();
    }

    public void removeNode(NodeImpl node) throws DatabaseException {
        // Unlike addNode there is no membership check, so the cleanup, save and stack removal run
        // even for a node not in this network's set.
        nodes.remove(node);
        removeNodeFromOtherStructures(node);
    }

    /**
     * Package-private so NetworksControl.removeNetwork can run it after removing the node through
     * its own iterator. Order: the node leaves every group's node set, its own group set is
     * cleared, it leaves every subnet's node set, the database is saved, and only then is the
     * device removed from the stack by its uuid.
     */
    void removeNodeFromOtherStructures(NodeImpl nodeToRemove) throws DatabaseException {
        for(GroupImpl group : nodeToRemove.getGroupsImpl()) {
            group.getNodesImpl().remove(nodeToRemove);
        }
        nodeToRemove.getGroupsImpl().clear();
        for(SubnetImpl subnet: nodeToRemove.getSubnetsImpl()) {
            subnet.getNodesImpl().remove(nodeToRemove);
        }

        bluetoothMesh.saveDatabase();
        StackKeys.getInstance().removeDeviceFromTheMeshStack(nodeToRemove.getUuid());
    }

    @Override
    public void removeOnlyFromLocalStructure() throws DatabaseException {
        bluetoothMesh.getNetworksImpl().remove(this);
        bluetoothMesh.saveDatabase();
    }

    @Override
    public Set<Scene> getScenes() {
        return Collections.unmodifiableSet(scenes);
    }

    public Set<SceneImpl> getScenesImpl() {
        return scenes;
    }


    @Override
    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    @Override
    public Long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(Long timestamp) {
        this.timestamp = timestamp;
    }

    @Override
    public Scene createScene(String sceneName, int sceneNumber) throws SceneCreateException {
        // If the set already holds a scene equal to the new one, add returns false. Nothing is
        // saved and null is returned instead of a scene.
        SceneImpl scene = new SceneImpl(sceneName, sceneNumber, this);
        if (scenes.add(scene)) {
            try {
                bluetoothMesh.saveDatabase();
                return scene;
            } catch (DatabaseException e) {
                throw new SceneCreateException(e);
            }
        }
        return null;
    }

    public void removeNodeFromScenes(NodeImpl node) throws SceneChangeException {
        // A SceneChangeException from any scene propagates at once, so later scenes are left
        // unchanged.
        for(SceneImpl scene : scenes) {
            scene.removeNodeFromLocalStructure(node);
        }
    }

    /**
     * Reconciles by scene number. For a node now in scenes {1, 2} and received [2, 3], it removes
     * the node from 1, keeps 2, and adds it to 3, creating scene 3 if no scene has that number.
     * The save swallows database errors.
     */
    public void updateScenes(NodeImpl node, int[] sceneNumbers) {
        HashSet<Integer> numbersToRemove = new HashSet<>();
        HashSet<Integer> numbersToAdd = new HashSet<>();
        determineSceneNumbersToBeChanged(node, sceneNumbers, numbersToRemove, numbersToAdd);

        removeNodeFromScenes(node, numbersToRemove);
        addNodeToScenes(node, numbersToAdd);
        bluetoothMesh.saveDatabaseNoException();
    }

    /**
     * Pure set differences: remove is current minus received, add is received minus current.
     * Duplicate numbers in the array collapse, and both output sets are cleared first, so callers
     * may pass non-empty sets.
     */
    private void determineSceneNumbersToBeChanged(NodeImpl node, int[] sceneNumbers,
                                                         Set<Integer> numbersToRemove, Set<Integer> numbersToAdd) {
        Set<Integer> receivedNumbers = new HashSet<>();
        Set<Integer> currentNumbers = new HashSet<>();

        for (int number : sceneNumbers) {
            receivedNumbers.add(number);
        }

        for(SceneImpl scene : scenes) {
            if(scene.getNodes().contains(node))
                currentNumbers.add(scene.getNumber());
        }

        numbersToRemove.clear();
        numbersToRemove.addAll(currentNumbers);
        numbersToRemove.removeAll(receivedNumbers);

        numbersToAdd.clear();
        numbersToAdd.addAll(receivedNumbers);
        numbersToAdd.removeAll(currentNumbers);
    }

    private void removeNodeFromScenes(NodeImpl node, Set<Integer> numbersToRemove) {
        for(SceneImpl scene : scenes) {
            // Matching is by scene number, so every scene carrying a number in the set loses the
            // node.
            if(numbersToRemove.contains(scene.getNumber())) {
                scene.getNodesImpl().remove(node);
            }
        }
    }

    /**
     * Only the first scene found with a matching number receives the node. A number with no scene
     * gets a new unnamed (null name) scene holding just this node.
     */
    private void addNodeToScenes(NodeImpl node, Set<Integer> numbersToAdd) {
        for(int numberToAdd : numbersToAdd) {
            boolean sceneExists = false;
            for(SceneImpl scene : scenes) {
                if(scene.getNumber() == numberToAdd) {
                    sceneExists = true;
                    scene.getNodesImpl().add(node);
                    break;
                }
            }
            if(!sceneExists) {
                SceneImpl sceneToAdd = new SceneImpl(null, numberToAdd, this);
                sceneToAdd.getNodesImpl().add(node);
                scenes.add(sceneToAdd);
            }
        }
    }

    public SubnetImpl getPrimarySubnetImpl() {
        // Returns the first primary subnet met in HashSet iteration order, or null when the set is
        // empty or none is marked primary.
        for (SubnetImpl subnet : subnets) {
            if(subnet.isPrimary()) {
                return subnet;
            }
        }
        return null;
    }

    public SubnetImpl getSubnet(NetKey netKey) {
        for (SubnetImpl subnetImpl : subnets) {
            // Lookup relies on the stored key's equals. It returns null when no subnet uses the
            // key.
            if(subnetImpl.getNetKey().equals(netKey)) {
                return subnetImpl;
            }
        }
        return null;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        NetworkImpl network = (NetworkImpl) o;
        // Identity is the uuid alone, so two instances with the same uuid are equal, and two with
        // null uuids are equal as well. hashCode uses the same field to stay consistent.
        return Objects.equals(uuid, network.uuid);
    }

    @Override
    public int hashCode() {
        return Objects.hash(uuid);
    }


    /**
     * Each network gets its own FlowControl with a fresh visitor.
     */
    private FlowControl createFlowControl() {
        FlowControlVisitor visitor = new FlowControlVisitor();
        return new FlowControl(visitor, 5000, 500, 3);
    }

    /**
     * Package-private indirection used by canCreateSubnet and the random-key createSubnet. A
     * same-package subclass can override it to supply a different StackKeys.
     */
    StackKeys getStackKeys() {
        return StackKeys.getInstance();
    }
}
