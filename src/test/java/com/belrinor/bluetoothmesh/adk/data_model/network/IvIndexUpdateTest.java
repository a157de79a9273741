package com.belrinor.bluetoothmesh.adk.data_model.network;

import static com.belrinor.bluetoothmesh.adk.MeshImportTestFixture.idle;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.os.Looper;

import com.alvolor.btprov.service.BluetoothConnectableDevice;
import com.alvolor.btprov.service.internal.BluetoothMeshLibrary;
import com.alvolor.btprov.stubs.MeshDevicePeer;
import com.belrinor.bluetoothmesh.adk.ErrorType;
import com.belrinor.bluetoothmesh.adk.MeshImportTestFixture;
import com.belrinor.bluetoothmesh.adk.connectable_device.ConnectableDevice;
import com.belrinor.bluetoothmesh.adk.connectable_device.ConnectionCallback;
import com.belrinor.bluetoothmesh.adk.connectable_device.DisconnectionCallback;
import com.belrinor.bluetoothmesh.adk.connectable_device.ProxyConnection;
import com.belrinor.bluetoothmesh.adk.data_model.node.Node;
import com.belrinor.bluetoothmesh.adk.data_model.subnet.Subnet;
import com.belrinor.bluetoothmesh.adk.provisioning.ProvisionerConnection;
import com.belrinor.bluetoothmesh.adk.provisioning.ProvisioningCallback;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * IV index update and recovery (job 34): Network.requestIvIndexUpdate, IvIndexAdapter, the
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

    /** Runs the main looper (and the provisioner's own thread) until done, for at most 5 s. */
    private static void runUntil(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 250 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
    }

    @Test
    public void proxyBeaconFarAheadRecoversTheIvIndex() throws Exception {
        MeshImportTestFixture fx = new MeshImportTestFixture(4);
        try {
            Application app = RuntimeEnvironment.getApplication();
            BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
            shadowOf(adapter).setEnabled(true);
            MeshDevicePeer peer = new MeshDevicePeer(app, "AA:BB:CC:DD:EE:34", "RT*BLE*03*", MeshImportTestFixture.random(16));
            final ScanResult[] seen = new ScanResult[1];
            ScanCallback scan = new ScanCallback() {
                @Override
                public void onScanResult(int type, ScanResult result) {
                    seen[0] = result;
                }
            };
            adapter.getBluetoothLeScanner().startScan(scan);
            peer.advertise(-40);
            BluetoothConnectableDevice device = new BluetoothConnectableDevice(app, seen[0]);
            final Node[] node = new Node[1];
            new ProvisionerConnection(device, fx.subnet).provisionAsNode(new ProvisioningCallback() {
                @Override
                public void success(ConnectableDevice d, Subnet subnet, Node n) {
                    node[0] = n;
                }

                @Override
                public void error(ConnectableDevice d, Subnet subnet, ErrorType errorType) {
                    throw new AssertionError(errorType.getType());
                }
            });
            runUntil(() -> node[0] != null);

            // The network went 5 IV indices on without this provisioner: its proxy's beacon says so,
            // the stack asks for recovery, the library turns recovery mode on, the stack follows.
            int iv = fx.network.getCurrentIvIndex();
            peer.setIvIndex(iv + 5);
            peer.advertise(-40);
            device.initScanResult(seen[0]);
            final boolean[] connected = new boolean[1];
            ProxyConnection proxy = new ProxyConnection(device);
            proxy.connectToProxy(new ConnectionCallback() {
                @Override
                public void success(ConnectableDevice d) {
                    connected[0] = true;
                }

                @Override
                public void error(ConnectableDevice d, ErrorType errorType) {
                    throw new AssertionError(errorType.getType());
                }
            });
            runUntil(() -> connected[0]);
            assertEquals(iv + 5, fx.network.getCurrentIvIndex());

            adapter.getBluetoothLeScanner().stopScan(scan);
            proxy.disconnect(new DisconnectionCallback() {
                @Override
                public void success(ConnectableDevice d) {
                    connected[0] = false;
                }

                @Override
                public void error(ConnectableDevice d, ErrorType errorType) {
                }
            });
            runUntil(() -> !connected[0]);
        } finally {
            fx.remove();
        }
    }
}
