/*
 * Runs one provisioned peer through a ProxyConnection's life: a rescan that the connectable-device
 * helper maps back to the node, a connect raced by a duplicate connect, the beacon check, a
 * refused second connection, and MeshTestKit.disconnect. Every answer is caught in a
 * MeshTestKit.Outcome and awaited by running the main looper.
 */
package com.belrinor.bluetoothmesh.adk.connectable_device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.alvolor.btprov.service.BluetoothConnectableDevice;
import com.alvolor.btprov.stubs.MeshDevicePeer;
import com.belrinor.bluetoothmesh.adk.ErrorType;
import com.belrinor.bluetoothmesh.adk.MeshTestKit;
import com.belrinor.bluetoothmesh.adk.MeshTestKit.Outcome;
import com.belrinor.bluetoothmesh.adk.data_model.node.Node;
import com.belrinor.bluetoothmesh.adk.data_model.subnet.Subnet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * A proxy connection to a provisioned node, its secure network beacon, and its end; a
 * second connect while one runs, and another connection while one is open, are refused.
 */
@RunWith(RobolectricTestRunner.class)
public class ProxyConnectionTest {

    @Test
    public void connectObserveTheBeaconAndDisconnect() throws Exception {
        MeshTestKit kit = new MeshTestKit();
        MeshDevicePeer peer = kit.peer(4);
        Node node = kit.provision(peer);
        // With node identity on, the next scanned advertisement is the one findNode matches to the
        // provisioned node.
        peer.setNodeIdentity(true);
        BluetoothConnectableDevice device = kit.scan(peer);
        assertEquals(node, kit.mesh.getConnectableDeviceHelper().findNode(device));

        ProxyConnection proxy = new ProxyConnection(device);
        Outcome<Subnet> beacon = new Outcome<>();
        // The beacon callback is registered before connecting, so it is already in place when the
        // connected node sends its beacon.
        proxy.observeSecureNetworkBeacon(beacon);
        Outcome<ConnectableDevice> connected = new Outcome<>(), twice = new Outcome<>();
        proxy.connectToProxy(connected);
        // This is issued before the first connect completes, so it meets the pending operation;
        // awaiting it also runs the looper that completes the first.
        proxy.connectToProxy(twice);
        assertEquals(ErrorType.TYPE.OPERATION_ALREADY_PENDING, twice.awaitError().getType());
        assertSame(device, connected.await());
        // The node's beacon names the net key it was given, that is the subnet's.
        assertEquals(kit.subnet, beacon.await());
        assertTrue(proxy.isConnected());
        assertTrue(node.isConnectedAsProxy());

        Outcome<ConnectableDevice> another = new Outcome<>();
        // A fresh scan and a new ProxyConnection to the same peer, made while the first connection
        // stays open.
        new ProxyConnection(kit.scan(peer)).connectToProxy(another);
        assertEquals(ErrorType.TYPE.MAX_CONNECTIONS_ACTIVE, another.awaitError().getType());

        assertSame(device, MeshTestKit.disconnect(proxy, node));
        assertFalse(proxy.isConnected());
        assertFalse(node.isConnectedAsProxy());
        // The device's own link is polled rather than asserted, since it may drop after the proxy
        // already reports disconnected.
        MeshTestKit.await(() -> !device.isConnected());
    }
}
