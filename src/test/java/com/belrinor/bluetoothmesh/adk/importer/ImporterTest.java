package com.belrinor.bluetoothmesh.adk.importer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.belrinor.bluetoothmesh.adk.BluetoothMesh;
import com.belrinor.bluetoothmesh.adk.MeshImportTestFixture;
import com.belrinor.bluetoothmesh.adk.export_data.ExportKeys;
import com.belrinor.bluetoothmesh.adk.internal.util.Utils;
import com.belrinor.bluetoothmesh.adk_low.ApiException;

import java.util.Collections;
import java.util.UUID;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Importing a network (Importer down to the stack's keys and device database) and
 * exporting its keys (ExportKeys, which reads every key back from the stack).
 */
@RunWith(RobolectricTestRunner.class)
public class ImporterTest {
    private MeshImportTestFixture fx;

    @Before
    public void setUp() throws Exception {
        fx = new MeshImportTestFixture(3);
    }

    @After
    public void tearDown() throws Exception {
        fx.remove();
    }

    @Test
    public void importedNetworkExportsTheKeysTheStackHolds() throws Exception {
        assertTrue(BluetoothMesh.getInstance().getNetworks().contains(fx.network));
        assertEquals(Integer.valueOf(fx.nodeAddress), fx.node.getPrimaryElementAddress());
        assertEquals(fx.nodeAddress + 1, fx.element(1).getAddress());
        assertEquals(Collections.singleton(fx.node), fx.group.getNodes());

        JSONObject keys = new JSONObject(new ExportKeys(Collections.singleton(fx.network)).export());
        JSONObject net = keys.getJSONArray("netKeys").getJSONObject(0);
        assertEquals(String.valueOf(fx.netKeyIndex), net.getString("index"));
        assertEquals(Utils.convertByteToNoSpacesHex(fx.netKey), net.getString("value"));
        JSONObject app = keys.getJSONArray("appKeys").getJSONObject(0);
        assertEquals(String.valueOf(fx.netKeyIndex), app.getString("boundNetKeyIndex"));
        assertEquals(String.valueOf(fx.appKeyIndex), app.getString("index"));
        assertEquals(Utils.convertByteToNoSpacesHex(fx.appKey), app.getString("value"));
        JSONObject dev = keys.getJSONArray("devKeys").getJSONObject(0);
        assertEquals(String.valueOf(fx.nodeAddress), dev.getString("primaryAddress"));
        assertEquals(Utils.convertByteToNoSpacesHex(fx.devKey), dev.getString("value"));
        assertEquals(Utils.convertByteToNoSpacesHex(fx.uuid), dev.getString("uuid"));
    }

    /**
     * Imports a network with one node at the given address; returns the error, null on success.
     * Its subnet has the fixture's net key, which the fixture takes out of the stack again: a
     * refused import leaves the keys it gave the stack there.
     */
    private ImportException tryImport(UUID uuid, int unicastLow, int nodeAddress) {
        Importer importer = new Importer();
        NetworkImport network = importer.createNetwork(uuid);
        network.createProvisioner(UUID.randomUUID()).createUnicastRange(unicastLow, 0x7FFF);
        SubnetImport subnet = network.createSubnet(new NetKeyImport(fx.netKeyIndex, fx.netKey));
        NodeImport node = network.createNode(MeshImportTestFixture.random(16), nodeAddress, new DevKeyImport(new byte[16]));
        node.addSubnet(subnet);
        node.createElement(0, 0);
        try {
            importer.performImport();
            return null;
        } catch (ImportException e) {
            return e;
        }
    }

    @Test
    public void refusedImportsAddNoNetwork() {
        int networks = BluetoothMesh.getInstance().getNetworks().size();

        ImportException collision = tryImport(fx.network.getUuid(), 1, 0x7400);
        assertEquals("Network.uuid: " + fx.network.getUuid() + " already exists", collision.getMessage());

        ImportException range = tryImport(UUID.randomUUID(), 0, 0x7400);
        assertEquals("ProvisionerImport.allocatedUnicastRange: 0 exceeds limit 1", range.getMessage());

        // The stack already has a node at that address: it refuses the device (already exists, 2).
        ImportException taken = tryImport(UUID.randomUUID(), 1, fx.nodeAddress + 1);
        assertTrue(taken.getCause() instanceof ApiException);
        assertEquals(2, ((ApiException) taken.getCause()).getErrorCode());

        // A node in no subnet is refused by the node's own checks.
        Importer importer = new Importer();
        importer.createNetwork(UUID.randomUUID()).createNode(MeshImportTestFixture.random(16), 0x7400,
                new DevKeyImport(new byte[16])).createElement(0, 0);
        ImportException noSubnet = assertThrows(ImportException.class, importer::performImport);
        assertEquals("Node subnets: is empty", noSubnet.getMessage());

        assertEquals(networks, BluetoothMesh.getInstance().getNetworks().size());
    }
}
