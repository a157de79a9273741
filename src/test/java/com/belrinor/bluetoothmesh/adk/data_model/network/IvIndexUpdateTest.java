package com.belrinor.bluetoothmesh.adk.data_model.network;

import static com.belrinor.bluetoothmesh.adk.MeshImportTestFixture.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.alvolor.btprov.service.internal.BluetoothMeshLibrary;
import com.alvolor.btprov.stubs.MeshDevicePeer;
import com.belrinor.bluetoothmesh.adk.ErrorType;
import com.belrinor.bluetoothmesh.adk.MeshTestKit;
import com.belrinor.bluetoothmesh.adk.MeshTestKit.Outcome;
import com.belrinor.bluetoothmesh.adk.connectable_device.ConnectableDevice;
import com.belrinor.bluetoothmesh.adk.connectable_device.ProxyConnection;
import com.belrinor.bluetoothmesh.adk.data_model.node.Node;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * IV index update and recovery: Network.requestIvIndexUpdate, IvIndexAdapter, the
 * stand-in's IV update procedure and its StackIvCallbackNative events; recovery when a proxy's
 * secure network beacon is too far ahead.
 */
@RunWith(RobolectricTestRunner.class)
public class IvIndexUpdateTest {

    static final class Events implements IvIndexUpdateEventHandler {
        final List<String> events = new ArrayList<>();
        ErrorType error;

        @Override
        public void success(int ivIndex, Network.IvIndexUpdateState state) {
            events.add(ivIndex + " " + state);
        }

        @Override
        public void error(ErrorType errorType) {
            error = errorType;
        }
    }

    @Test
    public void updateRaisesTheIvIndexAndASecondRequestIsRefused() {
        Network network = BluetoothMeshLibrary.Companion.getInstance().getNetwork();
        int iv = network.getCurrentIvIndex();
        Events first = new Events(), second = new Events();
        network.requestIvIndexUpdate(first);
        // A second request while one is under way is refused by the stack (wrong state, 5) ...
        network.requestIvIndexUpdate(second);
        assertEquals(ErrorType.TYPE.API_ERROR, second.error.getType());
        assertEquals(Integer.valueOf(5), second.error.getErrorCode());

        idle();
        // ... and, one handler being kept, the newest handler receives the update's events.
        assertNull(first.error);
        assertEquals(Arrays.asList(), first.events);
        assertEquals(Arrays.asList((iv + 1) + " IN_PROGRESS", (iv + 1) + " NORMAL"), second.events);
        assertEquals(iv + 1, network.getCurrentIvIndex());
    }

    @Test
    public void proxyBeaconFarAheadRecoversTheIvIndex() throws Exception {
        MeshTestKit kit = new MeshTestKit();
        MeshDevicePeer peer = kit.peer(11);
        Node node = kit.provision(peer);

        // The network went 5 IV indices on without this provisioner: its proxy's beacon says so,
        // the stack asks for recovery, the library turns recovery mode on, the stack follows.
        int iv = kit.network.getCurrentIvIndex();
        peer.setIvIndex(iv + 5);
        ProxyConnection proxy = new ProxyConnection(kit.scan(peer));
        Outcome<ConnectableDevice> connected = new Outcome<>();
        proxy.connectToProxy(connected);
        connected.await();
        MeshTestKit.await(() -> kit.network.getCurrentIvIndex() == iv + 5);
        MeshTestKit.disconnect(proxy, node);
    }
}
