/*
 * Persists the mesh data model as JSON and rebuilds it on load. Writing flattens the object graph
 * into seven top-level arrays (networks, subnets, groups, nodes, elements, sig_models,
 * vendor_models), and each object carries database UUID strings in place of links to other
 * objects. Reading goes through those arrays in dependency order, matches each UUID list against
 * the objects built in earlier passes, and sets the links in both directions. The group, node and
 * subnet deserializers parse the plain fields first, then rebuild key objects from the stored key
 * data and repair node settings.
 */
package com.belrinor.bluetoothmesh.adk.internal.database.storage;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.google.gson.reflect.TypeToken;
import com.belrinor.bluetoothmesh.adk.internal.data_model.element.ElementImpl;
import com.belrinor.bluetoothmesh.adk.internal.data_model.group.GroupImpl;
import com.belrinor.bluetoothmesh.adk.internal.data_model.keys.AppKeyImpl;
import com.belrinor.bluetoothmesh.adk.internal.data_model.keys.BaseKey;
import com.belrinor.bluetoothmesh.adk.internal.data_model.keys.DevKeyImpl;
import com.belrinor.bluetoothmesh.adk.internal.data_model.keys.NetKeyImpl;
import com.belrinor.bluetoothmesh.adk.internal.data_model.model.SigModelImpl;
import com.belrinor.bluetoothmesh.adk.internal.data_model.model.VendorModelImpl;
import com.belrinor.bluetoothmesh.adk.internal.data_model.network.NetworkImpl;
import com.belrinor.bluetoothmesh.adk.internal.data_model.node.FeaturesImpl;
import com.belrinor.bluetoothmesh.adk.internal.data_model.node.NetworkTransmitImpl;
import com.belrinor.bluetoothmesh.adk.internal.data_model.node.NodeImpl;
import com.belrinor.bluetoothmesh.adk.internal.data_model.node.NodeSettingsImpl;
import com.belrinor.bluetoothmesh.adk.internal.data_model.node.RelayRetransmitImpl;
import com.belrinor.bluetoothmesh.adk.internal.data_model.scene.SceneImpl;
import com.belrinor.bluetoothmesh.adk.internal.data_model.subnet.SubnetImpl;
import com.belrinor.bluetoothmesh.adk.internal.data_model.subnet.SubnetSecurityImpl;
import com.belrinor.bluetoothmesh.adk.internal.database.DatabaseException;
import com.belrinor.bluetoothmesh.adk.internal.database.DatabaseKeystore;
import com.belrinor.bluetoothmesh.adk.internal.database.DatabaseStructure;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class BluetoothMeshStorage extends StorageBase<DatabaseStructure> {

    public static String FILE_NAME = "database.json";

    private static Type TYPE = new TypeToken<DatabaseStructure>(){}.getType();
    private DatabaseKeystore databaseKeystore;

    public BluetoothMeshStorage(Context context, DatabaseKeystore databaseKeystore) {
        super(context, TYPE, FILE_NAME);

        this.databaseKeystore = databaseKeystore;
    }

    @Override
    public Gson getGson() {
        // A new Gson is built on each call. The exclusion strategy applies to every
        // context.serialize and context.deserialize call made inside the adapters below.
        // DatabaseStructureSerializer handles the top level in both directions, while the group,
        // node and subnet adapters take part only in reading. No adapter is registered for
        // NetworkImpl, ElementImpl, BaseKey or the model classes, so those go through Gson
        // reflection with the exclusion strategy.
        return new GsonBuilder()
                .setExclusionStrategies(new AnnotationExclusionStrategy())
                .registerTypeAdapter(GroupImpl.class, new GroupDeserializer())
                .registerTypeAdapter(NodeImpl.class, new NodeDeserializer())
                .registerTypeAdapter(SubnetImpl.class, new SubnetDeserializer())
                .registerTypeAdapter(DatabaseStructure.class, new DatabaseStructureSerializer())
                .create();
    }

    @Override
    public DatabaseStructure loadData() throws DatabaseException {
        DatabaseStructure databaseStructure = loadDataFromFile();

        // loadDataFromFile can yield null, and an empty DatabaseStructure is returned in that
        // case, so this method never returns null.
        if (databaseStructure == null) {
            databaseStructure = new DatabaseStructure();
        }

        return databaseStructure;
    }




    /**
     * Maps the whole DatabaseStructure to and from one JSON object. The links handled here are
     * written as arrays of database UUID strings and resolved back into objects on load. The key
     * names written in serialize must match those read in deserialize.
     */
    private class DatabaseStructureSerializer implements JsonDeserializer<DatabaseStructure>, JsonSerializer<DatabaseStructure> {

        @Override
        public JsonElement serialize(DatabaseStructure databaseStructure, Type typeOfSrc, JsonSerializationContext context) {
            // Each entity set goes into its own top-level array, so an object reachable from
            // several parents is stored once and referred to elsewhere by UUID.
            JsonObject mesh = new JsonObject();

            JsonArray networks = new JsonArray();
            JsonArray subnets = new JsonArray();
            JsonArray groups = new JsonArray();
            JsonArray nodes = new JsonArray();
            JsonArray elements = new JsonArray();
            JsonArray sigModels = new JsonArray();
            JsonArray vendorModels = new JsonArray();

            //networks
            for (NetworkImpl network : databaseStructure.getNetworkSet()) {
                // context.serialize uses the configured Gson, so fields hidden by the exclusion
                // strategy are left out. The reference arrays are then added to the result by
                // hand.
                JsonObject jsonNetwork = context.serialize(network).getAsJsonObject();

                // The UUIDs are collected in a HashSet, so the written array has no fixed order
                // and no duplicates. For example, subnets s1 and s2 give a two-string array under
                // "subnets", in either order.
                Set<String> subnetsUuids = new HashSet<>();
                for (SubnetImpl subnet : network.getSubnetsImpl()) {
                    subnetsUuids.add(subnet.getDatabaseUuid().toString());
                }
                JsonElement jsonRefArray = new Gson().toJsonTree(subnetsUuids, new TypeToken<Set<String>>(){}.getType());
                jsonNetwork.add("subnets", jsonRefArray);

                Set<String> nodesUuids = new HashSet<>();
                for (NodeImpl node : network.getNodesImpl()) {
                    nodesUuids.add(node.getDatabaseUuid().toString());
                }
                JsonElement jsonNodesArray = new Gson().toJsonTree(nodesUuids, new TypeToken<Set<String>>(){}.getType());
                jsonNetwork.add("nodes", jsonNodesArray);

                networks.add(jsonNetwork);
            }

            //subnets
            for (SubnetImpl subnet : databaseStructure.getSubnetsSet()) {
                // A subnet records its member nodes and its groups. On load these are resolved
                // only after the nodes and groups have been built.
                JsonObject jsonSubnet = context.serialize(subnet).getAsJsonObject();

                Set<String> nodesUuids = new HashSet<>();
                for (NodeImpl node : subnet.getNodesImpl()) {
                    nodesUuids.add(node.getDatabaseUuid().toString());
                }
                JsonElement jsonRefArray = new Gson().toJsonTree(nodesUuids, new TypeToken<Set<String>>(){}.getType());
                jsonSubnet.add("nodes", jsonRefArray);

                Set<String> groupsUuids = new HashSet<>();
                for (GroupImpl group : subnet.getGroupsImpl()) {
                    groupsUuids.add(group.getDatabaseUuid().toString());
                }
                JsonElement jsonGroupsArray = new Gson().toJsonTree(groupsUuids, new TypeToken<Set<String>>(){}.getType());
                jsonSubnet.add("groups", jsonGroupsArray);

                subnets.add(jsonSubnet);
            }

            //groups
            for (GroupImpl group : databaseStructure.getGroupsSet()) {
                JsonObject jsonGroup = context.serialize(group).getAsJsonObject();

                // Inside objects the model arrays are named "sigModels" and "vendorModels", in
                // camel case, unlike the top-level "sig_models" and "vendor_models" keys.
                Set<String> vendorModelUuids = new HashSet<>();
                for (VendorModelImpl vendorModel : group.getVendorModelsImpl()) {
                    vendorModelUuids.add(vendorModel.getDatabaseUuid().toString());
                }

                JsonElement jsonVendorModelsArray = new Gson().toJsonTree(vendorModelUuids, new TypeToken<Set<String>>(){}.getType());
                jsonGroup.add("vendorModels", jsonVendorModelsArray);

                Set<String> sigModelsUuids = new HashSet<>();
                for (SigModelImpl sigModel : group.getSigModelsImpl()) {
                    sigModelsUuids.add(sigModel.getDatabaseUuid().toString());
                }

                JsonElement jsonSigModelsArray = new Gson().toJsonTree(sigModelsUuids, new TypeToken<Set<String>>(){}.getType());
                jsonGroup.add("sigModels", jsonSigModelsArray);

                groups.add(jsonGroup);
            }

            //nodes
            for (NodeImpl node : databaseStructure.getNodesSet()) {
                JsonObject jsonNode = context.serialize(node).getAsJsonObject();

                Set<String> groupsUuids = new HashSet<>();
                for (GroupImpl group : node.getGroupsImpl()) {
                    groupsUuids.add(group.getDatabaseUuid().toString());
                }
                JsonElement jsonGroupsArray = new Gson().toJsonTree(groupsUuids, new TypeToken<Set<String>>(){}.getType());
                jsonNode.add("groups", jsonGroupsArray);

                // Node elements use a List, so their order survives the round trip, unlike the
                // HashSet arrays. When getElementsImpl is null, no "elements" key is written, and
                // on load the node then gets an empty element array.
                List<String> elementUuids = new ArrayList<>();
                if (node.getElementsImpl() != null) {
                    for (ElementImpl element : node.getElementsImpl()) {
                        elementUuids.add(element.getDatabaseUuid().toString());
                    }
                    JsonElement jsonElementUuidsArray = new Gson().toJsonTree(elementUuids, new TypeToken<List<String>>(){}.getType());
                    jsonNode.add("elements", jsonElementUuidsArray);
                }

                nodes.add(jsonNode);
            }

            //elements
            for (ElementImpl element : databaseStructure.getElementsSet()) {
                JsonObject jsonElement = context.serialize(element).getAsJsonObject();

                // An element records its models by UUID. On load each listed model gets this
                // element as its back reference.
                Set<String> vendorModelUuids = new HashSet<>();
                for (VendorModelImpl vendorModel : element.getVendorModelsImpl()) {
                    vendorModelUuids.add(vendorModel.getDatabaseUuid().toString());
                }

                JsonElement jsonVendorModelsArray = new Gson().toJsonTree(vendorModelUuids, new TypeToken<Set<String>>(){}.getType());
                jsonElement.add("vendorModels", jsonVendorModelsArray);

                Set<String> sigModelsUuids = new HashSet<>();
                for (SigModelImpl sigModel : element.getSigModelsImpl()) {
                    sigModelsUuids.add(sigModel.getDatabaseUuid().toString());
                }

                JsonElement jsonSigModelsArray = new Gson().toJsonTree(sigModelsUuids, new TypeToken<Set<String>>(){}.getType());
                jsonElement.add("sigModels", jsonSigModelsArray);

                elements.add(jsonElement);
            }

            //sigModels
            for (SigModelImpl model : databaseStructure.getSigModelsSet()) {
                JsonObject jsonModel = context.serialize(model).getAsJsonObject();

                // The models' "groups" arrays are written but dropped on load, where membership is
                // rebuilt from each group's own model arrays.
                Set<String> groupsUuids = new HashSet<>();
                for (GroupImpl group : model.getGroupsImpl()) {
                    groupsUuids.add(group.getDatabaseUuid().toString());
                }
                JsonElement jsonGroupsArray = new Gson().toJsonTree(groupsUuids, new TypeToken<Set<String>>(){}.getType());
                jsonModel.add("groups", jsonGroupsArray);

                sigModels.add(jsonModel);
            }

            //vendorModels
            for (VendorModelImpl model : databaseStructure.getVendorModelsSet()) {
                JsonObject jsonModel = context.serialize(model).getAsJsonObject();

                Set<String> groupsUuids = new HashSet<>();
                for (GroupImpl group : model.getGroupsImpl()) {
                    groupsUuids.add(group.getDatabaseUuid().toString());
                }
                JsonElement jsonGroupsArray = new Gson().toJsonTree(groupsUuids, new TypeToken<Set<String>>(){}.getType());
                jsonModel.add("groups", jsonGroupsArray);

                vendorModels.add(jsonModel);
            }

            // These key names are the ones deserialize reads. Renaming one side alone would break
            // loading.
            mesh.add("networks", networks);
            mesh.add("subnets", subnets);
            mesh.add("groups", groups);
            mesh.add("nodes", nodes);
            mesh.add("elements", elements);
            mesh.add("sig_models", sigModels);
            mesh.add("vendor_models", vendorModels);

            return mesh;
        }


        // Deserialization works in the following order: vendorModels -> sigModels -> groups -> elements -> nodes -> subnets -> networks
        // (parent-children dependencies).
        @Override
        public DatabaseStructure deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {


            //vendorModels, do not contain groups reference
            JsonArray vendorModelsJson = json.getAsJsonObject().getAsJsonArray("vendor_models");
            // All seven top-level arrays must be present, because getAsJsonArray gives null for a
            // missing key and the for loop would then throw a NullPointerException. The passes
            // also change the input tree, since reference arrays are removed from each object
            // before it is parsed.
            Set<VendorModelImpl> vendorModels = new HashSet<>();
            for (JsonElement jsonElement : vendorModelsJson) {
                // The groups pass rebuilds model-to-group links from both sides. Removing the
                // stored "groups" array keeps those strings away from the model parser.
                jsonElement.getAsJsonObject().remove("groups");
                VendorModelImpl vendorModel = context.deserialize(jsonElement, VendorModelImpl.class);
                vendorModels.add(vendorModel);
            }

            //sigModels, do not contain groups reference
            JsonArray sigModelsJson = json.getAsJsonObject().getAsJsonArray("sig_models");
            Set<SigModelImpl> sigModels = new HashSet<>();
            for (JsonElement jsonElement : sigModelsJson) {
                jsonElement.getAsJsonObject().remove("groups");
                SigModelImpl sigModel = context.deserialize(jsonElement, SigModelImpl.class);
                sigModels.add(sigModel);
            }

            //groups
            JsonArray groupsJson = json.getAsJsonObject().getAsJsonArray("groups");
            Set<GroupImpl> groups = new HashSet<>();
            for (JsonElement jsonElement : groupsJson) {
                JsonObject groupJson = jsonElement.getAsJsonObject();

                // The group's model UUID arrays are taken out of the JSON and matched against the
                // models built above. UUIDs with no matching model are skipped. Taking them out
                // before context.deserialize keeps the strings away from the group parser.
                Set<SigModelImpl> augmentedSigModels = new HashSet<>();
                if (groupJson.has("sigModels")) {
                    JsonElement sigModelsToFilter = groupJson.remove("sigModels");
                    augmentedSigModels = filterOutSigModelsForElement(sigModels, sigModelsToFilter.getAsJsonArray());
                }

                Set<VendorModelImpl> augmentedVendorModels = new HashSet<>();
                if (groupJson.has("vendorModels")) {
                    JsonElement vendorModelsToFilter = groupJson.remove("vendorModels");
                    augmentedVendorModels = filterOutVendorModelsForElement(vendorModels, vendorModelsToFilter.getAsJsonArray());
                }

                // This call goes to GroupDeserializer, which parses with a plain Gson and rebuilds
                // the app key.
                GroupImpl group = context.deserialize(jsonElement, GroupImpl.class);

                // Links are set on both sides. For example, a group listing model a gets a in its
                // model set, and a gets the group in its own group set.
                group.getSigModelsImpl().addAll(augmentedSigModels);
                for (SigModelImpl sigModel : augmentedSigModels) {
                    sigModel.getGroupsImpl().add(group);
                }

                group.getVendorModelsImpl().addAll(augmentedVendorModels);
                for (VendorModelImpl vendorModel : augmentedVendorModels) {
                    vendorModel.getGroupsImpl().add(group);
                }

                groups.add(group);
            }

            JsonArray elementsJson = json.getAsJsonObject().getAsJsonArray("elements");
            // Elements are kept in a map by UUID string rather than in a set, because nodes look
            // them up one at a time to keep the stored order.
            Map<String, ElementImpl> elements = new HashMap<>();
            for (JsonElement jsonElement : elementsJson) {
                JsonObject elementJson = jsonElement.getAsJsonObject();

                Set<SigModelImpl> augmentedSigModels = new HashSet<>();
                if (elementJson.has("sigModels")) {
                    JsonElement sigModelsToFilter = elementJson.remove("sigModels");
                    augmentedSigModels = filterOutSigModelsForElement(sigModels, sigModelsToFilter.getAsJsonArray());
                }

                Set<VendorModelImpl> augmentedVendorModels = new HashSet<>();
                if (elementJson.has("vendorModels")) {
                    JsonElement vendorModelsToFilter = elementJson.remove("vendorModels");
                    augmentedVendorModels = filterOutVendorModelsForElement(vendorModels, vendorModelsToFilter.getAsJsonArray());
                }

                ElementImpl element = context.deserialize(elementJson, ElementImpl.class);

                // Each model gets the element as its back reference. A model listed by two
                // elements ends up pointing to whichever of them comes later in the array.
                for (SigModelImpl sigModel : augmentedSigModels) {
                    sigModel.setMeshElement(element);
                }
                element.getSigModelsImpl().addAll(augmentedSigModels);

                for (VendorModelImpl vendorModel : augmentedVendorModels) {
                    vendorModel.setMeshElement(element);
                }
                element.getVendorModelsImpl().addAll(augmentedVendorModels);

                elements.put(element.getDatabaseUuid().toString(), element);
            }

            //nodes
            JsonArray nodesJson = json.getAsJsonObject().getAsJsonArray("nodes");
            Set<NodeImpl> nodes = new HashSet<>();
            for (JsonElement jsonElement : nodesJson) {
                JsonObject nodeJson = jsonElement.getAsJsonObject();


                // Elements are resolved by direct lookup, which keeps their order. Groups reuse
                // filterOutGroupsForSubnet, which matches any set of groups by UUID.
                List<ElementImpl> augmentedElements = new ArrayList<>();
                if (nodeJson.has("elements")) {
                    JsonElement elementsToFilter = nodeJson.remove("elements");
                    augmentedElements = filterOutElementsForNode(elements, elementsToFilter.getAsJsonArray());
                }

                Set<GroupImpl> augmentedGroups = new HashSet<>();
                if (nodeJson.has("groups")) {
                    JsonElement groupsToFilter = nodeJson.remove("groups");
                    augmentedGroups = filterOutGroupsForSubnet(groups, groupsToFilter.getAsJsonArray());
                }

                NodeImpl node = context.deserialize(jsonElement, NodeImpl.class);

                // Group membership is recorded on both the group and the node.
                for (GroupImpl group : augmentedGroups) {
                    group.getNodesImpl().add(node);
                    node.getGroupsImpl().add(group);
                }

                // Each element first gets the node as its back reference. The list, in JSON order,
                // then becomes the node's element array, which is empty when no "elements" key was
                // stored.
                for (ElementImpl element : augmentedElements) {
                    element.setNode(node);
                }

                node.setElements(augmentedElements.toArray(new ElementImpl[0]));
                nodes.add(node);
            }


            //subnets
            JsonArray subnetsJson = json.getAsJsonObject().getAsJsonArray("subnets");
            Set<SubnetImpl> subnets = new HashSet<>();
            for (JsonElement jsonElement : subnetsJson) {
                JsonObject subnetJson = jsonElement.getAsJsonObject();

                // Nodes and groups built in the earlier passes are matched by UUID. The subnet
                // itself is then parsed by SubnetDeserializer, which rebuilds the net key and the
                // subnet security.
                Set<NodeImpl> augmentedNodes = new HashSet<>();
                if (subnetJson.has("nodes")) {
                    JsonElement nodesToFilter = subnetJson.remove("nodes");
                    augmentedNodes = filterOutNodes(nodes, nodesToFilter.getAsJsonArray());
                }

                Set<GroupImpl> augmentedGroups = new HashSet<>();
                if (subnetJson.has("groups")) {
                    JsonElement groupsToFilter = subnetJson.remove("groups");
                    augmentedGroups = filterOutGroupsForSubnet(groups, groupsToFilter.getAsJsonArray());
                }

                SubnetImpl subnet = context.deserialize(subnetJson, SubnetImpl.class);

                // Links are set from both sides: each group and each node learns about the subnet,
                // and the subnet gets the same groups and nodes.
                for (GroupImpl group : augmentedGroups) {
                    group.setSubnet(subnet);
                }

                for (NodeImpl node : augmentedNodes) {
                    node.getSubnetsImpl().add(subnet);
                }

                for (GroupImpl group : augmentedGroups) {
                    subnet.addGroup(group);
                }

                // setNodes is handed exactly the nodes resolved from this subnet's "nodes" array.
                subnet.setNodes(augmentedNodes);
                subnets.add(subnet);
            }

            //networks
            JsonArray networksJson = json.getAsJsonObject().getAsJsonArray("networks");
            Set<NetworkImpl> networks = new HashSet<>();
            for (JsonElement jsonElement : networksJson) {
                // Networks come last because they need both the subnet set and the node set. A
                // network's nodes are resolved from its own "nodes" array, independently of its
                // subnets.
                Set<SubnetImpl> augmentedSubnets = new HashSet<>();
                if (jsonElement.getAsJsonObject().has("subnets")) {
                    JsonElement subnetsToFilter = jsonElement.getAsJsonObject().remove("subnets");
                    augmentedSubnets = filterOutSubnetsForNetwork(subnets, subnetsToFilter.getAsJsonArray());
                }

                Set<NodeImpl> augmentedNodes = new HashSet<>();
                if (jsonElement.getAsJsonObject().has("nodes")) {
                    JsonElement nodesToFilter = jsonElement.getAsJsonObject().remove("nodes");
                    augmentedNodes = filterOutNodes(nodes, nodesToFilter.getAsJsonArray());
                }

                // With no adapter for NetworkImpl, this parse uses reflection with the exclusion
                // strategy. Scenes come from the network's own JSON and get their network back
                // reference only after this call.
                NetworkImpl network = context.deserialize(jsonElement, NetworkImpl.class);
                network.setSubnets(augmentedSubnets);
                network.setNodes(augmentedNodes);

                for (SubnetImpl subnet : augmentedSubnets) {
                    subnet.setNetwork(network);
                }

                for (SceneImpl scene : network.getScenesImpl()) {
                    scene.setNetwork(network);
                }

                networks.add(network);
            }

            // Only the network set is passed in. The subnets, nodes, groups, elements and models
            // built above are not passed themselves and reach the result only through the links
            // set in the earlier passes.
            return new DatabaseStructure(networks);
        }

        /**
         * Collects the requested UUIDs into a set, then keeps each model whose UUID is in that
         * set. For example, the request ["a","b","x"] over models {a,b,c} gives {a,b}. Duplicate
         * UUIDs collapse, unknown ones are skipped, and the result is an unordered HashSet. It is
         * used for both groups and elements.
         */
        private Set<VendorModelImpl> filterOutVendorModelsForElement(Set<VendorModelImpl> allModels, JsonArray uuidsArray) {
            Set<String> uuids = new HashSet<>();
            for (JsonElement jsonElement : uuidsArray) {
                uuids.add(jsonElement.getAsString());
            }
            Set<VendorModelImpl> output = new HashSet<>();
            for (VendorModelImpl vendorModel : allModels) {
                if (uuids.contains(vendorModel.getDatabaseUuid().toString())) {
                    output.add(vendorModel);
                }
            }
            return output;
        }

        /**
         * Uses the same UUID matching as the vendor-model filter, applied to sig models and used
         * for both groups and elements.
         */
        private Set<SigModelImpl> filterOutSigModelsForElement(Set<SigModelImpl> allModels, JsonArray uuidsArray) {
            Set<String> uuids = new HashSet<>();
            for (JsonElement jsonElement : uuidsArray) {
                uuids.add(jsonElement.getAsString());
            }
            Set<SigModelImpl> output = new HashSet<>();
            for (SigModelImpl sigModel : allModels) {
                if (uuids.contains(sigModel.getDatabaseUuid().toString())) {
                    output.add(sigModel);
                }
            }
            return output;
        }

        /**
         * Looks each UUID up directly in the map, so the list keeps the JSON order and length. A
         * UUID with no element yields a null entry, and a repeated UUID yields the same element
         * twice.
         */
        private List<ElementImpl> filterOutElementsForNode(Map<String, ElementImpl> allElements, JsonArray uuidsArray) {
            List<ElementImpl> elements = new ArrayList<>();
            for (JsonElement jsonElement : uuidsArray) {
                ElementImpl element = allElements.get(jsonElement.getAsString());
                elements.add(element);
            }
            return elements;
        }

        /**
         * Uses the same set-based UUID matching, applied to groups. It serves both nodes and
         * subnets.
         */
        private Set<GroupImpl> filterOutGroupsForSubnet(Set<GroupImpl> allGroups, JsonArray uuidsArray) {
            Set<String> uuids = new HashSet<>();
            for (JsonElement jsonElement : uuidsArray) {
                uuids.add(jsonElement.getAsString());
            }
            Set<GroupImpl> output = new HashSet<>();
            for (GroupImpl group : allGroups) {
                if (uuids.contains(group.getDatabaseUuid().toString())) {
                    output.add(group);
                }
            }
            return output;
        }

        /**
         * Uses the same set-based UUID matching, applied to nodes. It serves both subnets and
         * networks.
         */
        private Set<NodeImpl> filterOutNodes(Set<NodeImpl> allNodes, JsonArray uuidsArray) {
            Set<String> uuids = new HashSet<>();
            for (JsonElement jsonElement : uuidsArray) {
                uuids.add(jsonElement.getAsString());
            }
            Set<NodeImpl> output = new HashSet<>();
            for (NodeImpl node : allNodes) {
                if (uuids.contains(node.getDatabaseUuid().toString())) {
                    output.add(node);
                }
            }
            return output;
        }

        /**
         * Uses the same set-based UUID matching, applied to the subnets listed by a network.
         */
        private Set<SubnetImpl> filterOutSubnetsForNetwork(Set<SubnetImpl> allSubnets, JsonArray uuidsArray) {
            Set<String> uuids = new HashSet<>();
            for (JsonElement jsonElement : uuidsArray) {
                uuids.add(jsonElement.getAsString());
            }
            Set<SubnetImpl> output = new HashSet<>();
            for (SubnetImpl subnet : allSubnets) {
                if (uuids.contains(subnet.getDatabaseUuid().toString())) {
                    output.add(subnet);
                }
            }
            return output;
        }


    }




    private class NetworkDeserializer implements JsonDeserializer<NetworkImpl> {

        @Override
        public NetworkImpl deserialize(JsonElement json, Type typeOfT,
                                                    JsonDeserializationContext context) throws JsonParseException {

            Gson gson = new Gson();
            NetworkImpl network = gson.fromJson(json, NetworkImpl.class);

            // subnets - create array from list of subnets
            // - for each => set network reference
            SubnetImpl subnets[] = context.deserialize(json.getAsJsonObject().get("subnets"), SubnetImpl[].class);
            for (SubnetImpl subnet : subnets) {
                subnet.setNetwork(network);
            }

            network.setSubnets(new HashSet<>(Arrays.asList(subnets)));

            return network;
        }
    }

    private class SubnetDeserializer implements JsonDeserializer<SubnetImpl> {

        @Override
        public SubnetImpl deserialize(JsonElement json, Type typeOfT,
                                                    JsonDeserializationContext context) throws JsonParseException {

            // Parsing with a plain Gson rather than the context avoids calling this adapter again
            // for the same type, which would recurse without end. The plain Gson has neither the
            // registered adapters nor the exclusion strategy.
            Gson gson = new Gson();
            SubnetImpl subnet = gson.fromJson(json, SubnetImpl.class);

            // Only the key index of the stored "netKey" object is kept, in a new NetKeyImpl that
            // replaces whatever the plain parse set. Without a "netKey" entry, the parsed value
            // stays as it is.
            JsonElement jsonNetKey = json.getAsJsonObject().get("netKey");
            if (jsonNetKey != null) {
                BaseKey readBaseKey = context.deserialize(jsonNetKey, BaseKey.class); // Parse base key

                NetKeyImpl netKey = new NetKeyImpl(readBaseKey.getKeyIndex());
                subnet.setNetKey(netKey);
            }

            JsonElement jsonSubnetSecurity = json.getAsJsonObject().get("subnetSecurity");
            if (jsonSubnetSecurity != null) {
                // Subnet security is parsed again through the context and gets the subnet as its
                // back reference before it is attached.
                SubnetSecurityImpl subnetSecurity = context.deserialize(jsonSubnetSecurity, SubnetSecurityImpl.class);
                subnetSecurity.setSubnet(subnet);
                subnet.setSubnetSecurity(subnetSecurity);
            }

            return subnet;
        }
    }

    private class NodeDeserializer implements JsonDeserializer<NodeImpl> {

        @Override
        public NodeImpl deserialize(JsonElement json, Type typeOfT,
                                    JsonDeserializationContext context) throws JsonParseException {

            Gson gson = new Gson();
            // A plain Gson is used here too, so this adapter is not re-entered for NodeImpl.
            NodeImpl node = gson.fromJson(json, NodeImpl.class);


            JsonElement jsonDevKey = json.getAsJsonObject().get("devKey");

            if (jsonDevKey != null) {
                BaseKey readBaseKey = context.deserialize(jsonDevKey, BaseKey.class); // Parse base key

                // Unlike the net and app keys, the dev key wraps the whole parsed BaseKey rather
                // than only its index.
                DevKeyImpl devKey = new DevKeyImpl(readBaseKey);
                node.setDevKey(devKey);
            }

            // The parsed node must carry settings, because fixSettingsNullabilityIssues reads them
            // without a null check.
            NodeSettingsImpl settings = node.getNodeSettings();
            fixSettingsNullabilityIssues(settings);

            return node;
        }

        /**
         * Afterwards each of the two transmit settings is either absent or has both count and
         * interval, and features is never null.
         */
        private void fixSettingsNullabilityIssues(NodeSettingsImpl settings) {

            // drop a network transmit setting with missing count or interval
            NetworkTransmitImpl networkTransmit = settings.getNetworkTransmit();
            if (networkTransmit != null && (networkTransmit.getCount() == null || networkTransmit.getInterval() == null)) {
                settings.setNetworkTransmit(null);
            }

            // drop a relay retransmit setting with missing count or interval
            RelayRetransmitImpl relayRetransmit = settings.getRelayRetransmit();
            if (relayRetransmit != null && (relayRetransmit.getCount() == null || relayRetransmit.getInterval() == null)) {
                settings.setRelayRetransmit(null);
            }

            if (settings.getFeatures() == null) {
                settings.setFeatures(new FeaturesImpl());
            }
        }
    }

    private class GroupDeserializer implements JsonDeserializer<GroupImpl> {

        @Override
        public GroupImpl deserialize(JsonElement json, Type typeOfT,
                                       JsonDeserializationContext context) throws JsonParseException {

            Gson gson = new Gson();
            GroupImpl group = gson.fromJson(json, GroupImpl.class);

            JsonElement jsonAppKey = json.getAsJsonObject().get("appKey");
            if (jsonAppKey != null) {
                BaseKey readBaseKey = context.deserialize(jsonAppKey, BaseKey.class);

                // As with the net key, only the key index of the stored "appKey" survives, in a
                // new AppKeyImpl.
                AppKeyImpl appKey = new AppKeyImpl(readBaseKey.getKeyIndex());
                group.setAppKey(appKey);
            }

            return group;
        }
    }

}
