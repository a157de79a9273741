/*
 * Serializes the key material of a set of mesh networks into one JSON string holding three arrays:
 * netKeys, appKeys and devKeys. export walks every subnet of every network and adds one
 * createNetKey entry per subnet, one createAppKey entry per group in that subnet and one
 * createDevKey entry per node. Key bytes are written as hex with no spaces, and a field is left
 * out when its source object is null, so an entry can be an empty object. Any exception during the
 * walk is logged and rethrown wrapped in ExportKeysException.
 */
package com.belrinor.bluetoothmesh.adk.export_data;

import com.belrinor.bluetoothmesh.adk.data_model.group.Group;
import com.belrinor.bluetoothmesh.adk.data_model.key.AppKey;
import com.belrinor.bluetoothmesh.adk.data_model.key.NetKey;
import com.belrinor.bluetoothmesh.adk.data_model.network.Network;
import com.belrinor.bluetoothmesh.adk.data_model.node.Node;
import com.belrinor.bluetoothmesh.adk.data_model.subnet.Subnet;
import com.belrinor.bluetoothmesh.adk.internal.util.Logger;
import com.belrinor.bluetoothmesh.adk.internal.util.Utils;

import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ExportKeys {
    private static final String TAG = ExportKeys.class.getSimpleName();

    private static final String INDEX_KEY = "index";
    private static final String VALUE_KEY = "value";
    private static final String OLD_VALUE_KEY = "oldValue";

    /**
     * Held by reference as given to the constructor and only read when export runs.
     */
    private Set<Network> networks;

    public ExportKeys(Set<Network> networks) {
        Logger.v(TAG, "ExportKeys: " + networks);
        this.networks = networks;
    }

    public String export() throws ExportKeysException {
        Logger.d(TAG, "keys export: begin");
        JSONArray netKeys = new JSONArray();
        JSONArray appKeys = new JSONArray();
        JSONArray devKeys = new JSONArray();
        try {
            // Entries follow subnet order; a node listed under two subnets yields two devKeys
            // entries.
            for(Network network: networks) {
                for (Subnet subnet : network.getSubnets()) {
                    netKeys.put(createNetKey(subnet));

                    for(Group group: subnet.getGroups()) {
                        appKeys.put(createAppKey(group));
                    }

                    for(Node node: subnet.getNodes()) {
                        devKeys.put(createDevKey(node));
                    }
                }
            }

            JSONObject mainObject = new JSONObject();
            mainObject.put("netKeys", netKeys);
            mainObject.put("devKeys", devKeys);
            mainObject.put("appKeys", appKeys);

            Logger.d(TAG, "keys export: success");
            return mainObject.toString();
        } catch (Exception e) {
            Logger.e(TAG, "keys export: error", e);
            throw new ExportKeysException(e);
        }
    }

    JSONObject createNetKey(Subnet subnet) throws JSONException {
        Logger.v(TAG, "createNetKey: " + subnet);
        JSONObject object = new JSONObject();

        NetKey netKey = subnet.getNetKey();
        if(netKey != null) {
            // The index is stored as a decimal string, so key index 3 becomes "3" rather than a
            // JSON number.
            object.put(INDEX_KEY, String.valueOf(netKey.getKeyIndex()));
            object.put(VALUE_KEY, Utils.convertByteToNoSpacesHex(netKey.getKey()));

            // oldValue appears only while an old key is held; otherwise the entry has just index
            // and value.
            if(netKey.getOldKey() != null) {
                object.put(OLD_VALUE_KEY, Utils.convertByteToNoSpacesHex(netKey.getOldKey()));
            }
        }
        return object;
    }

    JSONObject createAppKey(Group group) throws JSONException {
        Logger.v(TAG, "createAppKey: " + group);
        JSONObject object = new JSONObject();

        // The bound index comes from the group's own subnet, not from the subnet being iterated in
        // export.
        if(group.getSubnet() != null) {
            NetKey netKey = group.getSubnet().getNetKey();
            if(netKey != null) {
                object.put("boundNetKeyIndex", String.valueOf(netKey.getKeyIndex()));
            }
        }

        AppKey appKey = group.getAppKey();
        if(appKey != null) {
            object.put(INDEX_KEY, String.valueOf(appKey.getKeyIndex()));
            object.put(VALUE_KEY, Utils.convertByteToNoSpacesHex(appKey.getKey()));

            if(appKey.getOldKey() != null) {
                object.put(OLD_VALUE_KEY, Utils.convertByteToNoSpacesHex(appKey.getOldKey()));
            }
        }
        return object;
    }

    JSONObject createDevKey(Node node) throws JSONException {
        Logger.v(TAG, "createDevKey: " + node);
        JSONObject object = new JSONObject();

        if(node.getPrimaryElementAddress() != null) {
            // The address is written as the text its toString returns.
            object.put("primaryAddress", node.getPrimaryElementAddress().toString());
        }

        if(node.getDevKey() != null) {
            object.put(VALUE_KEY, Utils.convertByteToNoSpacesHex(node.getDevKey().getKey()));
        }

        if(node.getUuid() != null) {
            object.put("uuid", Utils.convertByteToNoSpacesHex(node.getUuid()));
        }

        return object;
    }

}
