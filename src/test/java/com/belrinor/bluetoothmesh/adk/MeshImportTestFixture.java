package com.belrinor.bluetoothmesh.adk;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.alvolor.btprov.service.internal.BluetoothMeshLibrary;
import com.belrinor.bluetoothmesh.adk.data_model.element.Element;
import com.belrinor.bluetoothmesh.adk.data_model.group.Group;
import com.belrinor.bluetoothmesh.adk.data_model.network.Network;
import com.belrinor.bluetoothmesh.adk.data_model.node.Node;
import com.belrinor.bluetoothmesh.adk.data_model.subnet.Subnet;
import com.belrinor.bluetoothmesh.adk.importer.DevKeyImport;
import com.belrinor.bluetoothmesh.adk.importer.GroupImport;
import com.belrinor.bluetoothmesh.adk.importer.Importer;
import com.belrinor.bluetoothmesh.adk.importer.NetKeyImport;
import com.belrinor.bluetoothmesh.adk.importer.NetworkImport;
import com.belrinor.bluetoothmesh.adk.importer.NodeImport;
import com.belrinor.bluetoothmesh.adk.importer.SubnetImport;

import java.util.Random;
import java.util.UUID;

/**
 * Shared by the library tests: a network with one subnet, one group and one two-element node,
 * added through the library's public Importer (which puts the keys and the node into the native
 * stack), on top of the library the app initialised (MeshApplication runs BluetoothMeshLibrary.init).
 * Key indices and addresses are fixed per {@code slot}, so a test class re-importing them replaces
 * the stack's keys instead of using up key slots; {@link #remove} takes the node and the keys out
 * of the stack.
 */
public final class MeshImportTestFixture {
    public final byte[] netKey = random(16), appKey = random(16), devKey = random(16), uuid = random(16);
    public final int netKeyIndex, appKeyIndex, groupAddress, nodeAddress;
    public final Network network;
    public final Subnet subnet;
    public final Group group;
    public final Node node;

    public MeshImportTestFixture(int slot) throws Exception {
        BluetoothMeshLibrary.Companion.getInstance();   // the app's library is up
        netKeyIndex = 0x300 + slot;
        appKeyIndex = 0x300 + slot;
        groupAddress = 0xC300 + slot;
        nodeAddress = 0x7000 + 0x10 * slot;
        Importer importer = new Importer();
        NetworkImport ni = importer.createNetwork(UUID.randomUUID());
        ni.setName("Imported" + slot);
        SubnetImport si = ni.createSubnet(new NetKeyImport(netKeyIndex, netKey));
        GroupImport gi = si.createGroup(groupAddress, appKeyIndex, appKey);
        NodeImport node = ni.createNode(uuid, nodeAddress, new DevKeyImport(devKey));
        node.addSubnet(si);
        node.addGroup(gi);
        node.createElement(0, 0);
        node.createElement(0, 1);
        importer.performImport();
        network = BluetoothMesh.getInstance().getNetwork(ni.getUuid());
        subnet = network.getSubnets().iterator().next();
        group = subnet.getGroups().iterator().next();
        this.node = subnet.getNodes().iterator().next();
    }

    public Element element(int index) {
        return node.getElements()[index];
    }

    public void remove() throws Exception {
        if (BluetoothMesh.getInstance().getNetwork(network.getUuid()) != null) {
            MeshTestKit.removeNetwork(network);
        }
    }

    /** Runs the main looper until nothing is due: the native stand-in answers through it. */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static byte[] random(int n) {
        byte[] b = new byte[n];
        new Random().nextBytes(b);
        return b;
    }
}
