/*
 * Provisions devices through ProvisionerConnection in three tests, each reading its result from an
 * Outcome. The first shows that a second run started while one is pending is refused, and that a
 * reset peer with a known UUID is refused. The second provisions at a chosen address. The third
 * uses SelfProvisioningDevice, a ConnectableDevice that answers the provisioning writes itself,
 * together with an OOB control that supplies a public key and static auth data, and then a device
 * that fails. SelfProvisioningDevice posts every callback to the main looper and picks its reply
 * by the second byte of each write.
 */
package com.belrinor.bluetoothmesh.adk.provisioning;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Handler;
import android.os.Looper;

import com.alvolor.btprov.stubs.MeshDevicePeer;
import com.belrinor.bluetoothmesh.adk.ErrorType;
import com.belrinor.bluetoothmesh.adk.MeshTestKit;
import com.belrinor.bluetoothmesh.adk.MeshTestKit.Outcome;
import com.belrinor.bluetoothmesh.adk.connectable_device.ConnectableDevice;
import com.belrinor.bluetoothmesh.adk.connectable_device.ConnectableDeviceSubscriptionCallback;
import com.belrinor.bluetoothmesh.adk.connectable_device.ConnectableDeviceWriteCallback;
import com.belrinor.bluetoothmesh.adk.data_model.node.Node;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Provisioning a device, as the app does it and in the other forms. */
@RunWith(RobolectricTestRunner.class)
public class ProvisionerConnectionTest {

    @Test
    public void provisionAsProxyRefusingASecondRunAndAKnownDevice() throws Exception {
        MeshTestKit kit = new MeshTestKit();
        MeshDevicePeer peer = kit.peer(1);
        Outcome<Node> first = new Outcome<>(), second = new Outcome<>(), again = new Outcome<>();
        // Both runs start before either is awaited, so the second finds the first still pending
        // and is refused, while the first still completes.
        new ProvisionerConnection(kit.scan(peer), kit.subnet).provisionAsProxy(first);
        new ProvisionerConnection(kit.scan(kit.peer(2)), kit.subnet).provisionAsProxy(second);
        assertEquals(ErrorType.TYPE.PROVISIONING_ALREADY_PENDING, second.awaitError().getType());
        Node node = first.await();
        // The node takes the unicast address the peer reports for itself.
        assertEquals(peer.unicastAddress(), (int) node.getPrimaryElementAddress());
        assertTrue(kit.subnet.getNodes().contains(node));
        // The composition data the stack made holds the app's vendor model on the first element.
        assertEquals(node.getElements()[0], MeshTestKit.vendorModel(node).getMeshElement());

        peer.reset();    // unprovisioned again, with the same UUID
        new ProvisionerConnection(kit.scan(peer), kit.subnet).provisionAsNode(again);
        // The peer was reset but keeps its UUID, and the node from the first run is still in the
        // subnet, so provisionAsNode is refused.
        assertEquals(ErrorType.TYPE.NODE_EXIST_IN_DATABASE, again.awaitError().getType());
    }

    @Test
    public void provisionAsNodeAtAGivenAddress() throws Exception {
        MeshTestKit kit = new MeshTestKit();
        MeshDevicePeer peer = kit.peer(3);
        Outcome<Node> outcome = new Outcome<>();
        // The first argument, 0x0123, is the address asserted below on both the peer and the node.
        new ProvisionerConnection(kit.scan(peer), kit.subnet).provisionAsNode(new ProvisionerAttentionTimerParameters(0x0123, 2, 5), outcome);
        Node node = outcome.await();
        assertEquals(0x0123, peer.unicastAddress());
        assertEquals(0x0123, (int) node.getPrimaryElementAddress());
        assertEquals(2, node.getElements().length);
        // The second element's address follows the primary one: 0x0123 + 1 = 0x0124.
        assertEquals(0x0124, node.getElements()[1].getAddress());
    }

    @Test
    public void provisionWithOobAndAFailingDevice() throws Exception {
        MeshTestKit kit = new MeshTestKit();
        List<String> requests = new ArrayList<>();
        // Only the public-key and auth requests are answered; an output request returns ERROR, and
        // the allowed sets offer static OOB alone, with no input or output actions.
        ProvisionerOOBControl oob = new ProvisionerOOBControl() {
            public RESULT oobPublicKeyRequest(byte[] uuid, int keyType, int keySize) {
                // Records the first UUID byte and the key size; with the UUID filled with 7, the
                // expected entry "key 7 64" means a 64-byte key was asked for.
                requests.add("key " + uuid[0] + " " + keySize);
                // The key is provided inside the request, before SUCCESS is returned, and has the
                // size asked for.
                providePublicKey(uuid, new byte[keySize]);
                return RESULT.SUCCESS;
            }

            public RESULT authRequest(byte[] uuid) {
                requests.add("auth " + uuid[0]);
                // Likewise, 16 bytes of auth data are provided before SUCCESS is returned.
                provideAuthData(uuid, new byte[16]);
                return RESULT.SUCCESS;
            }

            public RESULT outputRequest(byte[] uuid, OUTPUT_ACTIONS action, int size) { return RESULT.ERROR; }
            public void inputOobDisplay(byte[] uuid, INPUT_ACTIONS action, int length, byte[] progress) { }
            public Set<AUTH_METHODS_ALLOWED> setOfAuthMethodsAllowed() { return Collections.singleton(AUTH_METHODS_ALLOWED.STATIC_OBB); }
            public Set<INPUT_ACTIONS_ALLOWED> setOfInputActionsAllowed() { return Collections.emptySet(); }
            public Set<OUTPUT_ACTIONS_ALLOWED> setOfOutputActionsAllowed() { return Collections.emptySet(); }
            public PUBLIC_KEY_ALLOWED publicKeyAllowed() { return PUBLIC_KEY_ALLOWED.YES; }
            public int minLengthOfOOBData() { return 1; }
            public int maxLengthOfOOBData() { return 8; }
        };
        // Seed 7 fills the UUID; OOB bits 0x03 are 1 | 2, so the device offers both static OOB and
        // an OOB public key, which is why both requests are recorded.
        SelfProvisioningDevice device = new SelfProvisioningDevice(7, 0x03, new byte[] {3, 0x08});
        ProvisionerConnection connection = new ProvisionerConnection(device, kit.subnet);
        connection.setProvisionerOOB(oob);
        Outcome<Node> outcome = new Outcome<>();
        connection.provision(null, null, outcome);
        Node node = outcome.await();
        // The key request comes before the auth request, and each happens once.
        assertEquals(Arrays.asList("key 7 64", "auth 7"), requests);
        assertArrayEquals(device.uuid, node.getUuid());
        // The address the node got is the one the connectable device helper has recorded for this
        // UUID.
        assertEquals(kit.mesh.getConnectableDeviceHelper().getAddress(device.uuid), node.getPrimaryElementAddress());
        assertNull("no configuration: no composition data asked for", node.getElements());

        // A device without OOB that answers the provisioning data with Failed, error 7: the code
        // reaches the callback, and no node is added.
        Set<Node> nodes = new HashSet<>(kit.subnet.getNodes());
        Outcome<Node> failed = new Outcome<>();
        // Seed 8 gives a UUID unlike the first device's; OOB bits 0 mean no OOB requests; the
        // answer's third byte, 7, is the code the outcome reports.
        new ProvisionerConnection(new SelfProvisioningDevice(8, 0, new byte[] {3, 0x09, 7}), kit.subnet).provision(null, null, failed);
        assertEquals(7, (int) failed.awaitError().getErrorCode());
        assertEquals(nodes, kit.subnet.getNodes());
    }

    /**
     * A device that answers provisioning by itself: Capabilities with the given OOB bits (1 static
     * OOB, 2 OOB public key), then the given answer to the provisioning data.
     */
    private static final class SelfProvisioningDevice extends ConnectableDevice {
        /**
         * Sixteen bytes of the seed value, read directly by the test to match the node's UUID.
         */
        final byte[] uuid = new byte[16];
        private final int mOob;
        private final byte[] mAnswer;
        /**
         * Callbacks are posted to the main looper, so each one runs after the call that triggered
         * it has returned, not inside it.
         */
        private final Handler mHandler = new Handler(Looper.getMainLooper());

        SelfProvisioningDevice(int seed, int oob, byte[] answer) {
            Arrays.fill(uuid, (byte) seed);
            mOob = oob;
            mAnswer = answer;
        }

        public int getMTU() { return 69; }
        public void connect() { mHandler.post(this::onConnected); }
        public void disconnect() { mHandler.post(this::onDisconnected); }
        public byte[] getAdvertisementData() { return null; }
        public boolean hasService(UUID service) { return ProvisionerConnection.MESH_UNPROVISIONED_SERVICE.equals(service); }
        /**
         * Arrays.copyOf pads the 16-byte UUID with two zero bytes to reach 18; other services get
         * null.
         */
        public byte[] getServiceData(UUID service) { return hasService(service) ? Arrays.copyOf(uuid, 18) : null; }
        public String getName() { return "self-provisioning device"; }

        public void subscribe(UUID service, UUID characteristic, ConnectableDeviceSubscriptionCallback callback) {
            mHandler.post(() -> callback.onSuccess(service, characteristic));
        }

        /**
         * Each write is acknowledged first; data[1] then picks the answer, so a write shorter than
         * two bytes throws inside the posted task.
         */
        public void writeData(UUID service, UUID characteristic, byte[] data, ConnectableDeviceWriteCallback callback) {
            mHandler.post(() -> {
                callback.onWrite(service, characteristic);
                // A write with 0x00 there gets Capabilities with mOob as its fourth byte, one with
                // 0x07 gets the configured answer, and any other write gets only the
                // acknowledgement.
                if (data[1] == 0x00) updateData(service, ProvisionerConnection.MESH_UNPROVISIONED_DATA_OUT, new byte[] {3, 0x01, 1, (byte) mOob});
                if (data[1] == 0x07) updateData(service, ProvisionerConnection.MESH_UNPROVISIONED_DATA_OUT, mAnswer);
            });
        }
    }
}
