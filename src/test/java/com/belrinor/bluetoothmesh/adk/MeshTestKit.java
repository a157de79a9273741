package com.belrinor.bluetoothmesh.adk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.os.Looper;

import com.alvolor.btprov.service.BluetoothConnectableDevice;
import com.alvolor.btprov.service.internal.BluetoothMeshLibrary;
import com.alvolor.btprov.stubs.MeshDevicePeer;
import com.belrinor.bluetoothmesh.adk.configuration.LocalVendorModel;
import com.belrinor.bluetoothmesh.adk.configuration_control.*;
import com.belrinor.bluetoothmesh.adk.connectable_device.ConnectableDevice;
import com.belrinor.bluetoothmesh.adk.connectable_device.ConnectionCallback;
import com.belrinor.bluetoothmesh.adk.connectable_device.DisconnectionCallback;
import com.belrinor.bluetoothmesh.adk.connectable_device.ProxyConnection;
import com.belrinor.bluetoothmesh.adk.connectable_device.SecureNetworkBeaconCallback;
import com.belrinor.bluetoothmesh.adk.data_model.dcd.DeviceCompositionData;
import com.belrinor.bluetoothmesh.adk.data_model.element.Element;
import com.belrinor.bluetoothmesh.adk.data_model.group.Group;
import com.belrinor.bluetoothmesh.adk.data_model.group.GroupRemovalCallback;
import com.belrinor.bluetoothmesh.adk.data_model.model.Model;
import com.belrinor.bluetoothmesh.adk.data_model.model.SigModel;
import com.belrinor.bluetoothmesh.adk.data_model.model.VendorModel;
import com.belrinor.bluetoothmesh.adk.data_model.network.Network;
import com.belrinor.bluetoothmesh.adk.data_model.node.Node;
import com.belrinor.bluetoothmesh.adk.data_model.subnet.Subnet;
import com.belrinor.bluetoothmesh.adk.data_model.subnet.SubnetRemovalCallback;
import com.belrinor.bluetoothmesh.adk.functionality_binder.FunctionalityBinderCallback;
import com.belrinor.bluetoothmesh.adk.functionality_control.*;
import com.belrinor.bluetoothmesh.adk.internal.data_model.subnet.SubnetRemovalErrorResult;
import com.belrinor.bluetoothmesh.adk.node_control.NodeControl;
import com.belrinor.bluetoothmesh.adk.node_control.NodeControlCallback;
import com.belrinor.bluetoothmesh.adk.notification_control.*;
import com.belrinor.bluetoothmesh.adk.notification_control.settings.PublicationSettings;
import com.belrinor.bluetoothmesh.adk.notification_control.settings.SubscriptionSettings;
import com.belrinor.bluetoothmesh.adk.provisioning.ProvisionerConnection;
import com.belrinor.bluetoothmesh.adk.provisioning.ProvisioningCallback;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;

/**
 * Shared set-up of the library tests: the library as the app's start left it
 * (BluetoothMeshLibrary), mesh device peers found by a scan as the app's BluetoothConnectableDevice,
 * provisioning, and waiting for answers that come through the main looper and the library's threads.
 */
public final class MeshTestKit {
    /** The app's vendor model. */
    public static final int COMPANY = 0x1111, VENDOR_MODEL = 0x5000;

    public final Application app = RuntimeEnvironment.getApplication();
    public final BluetoothMesh mesh = BluetoothMesh.getInstance();
    public final LocalVendorModel vendorModel;
    public final Network network;
    public final Subnet subnet;
    public final Group group;

    /** The vendor model, network, subnet and group the app's start made (MeshApplication). */
    public MeshTestKit() {
        shadowOf(app.getSystemService(BluetoothManager.class).getAdapter()).setEnabled(true);
        BluetoothMeshLibrary library = BluetoothMeshLibrary.Companion.getInstance();
        vendorModel = library.getVendorModel();
        network = library.getNetwork();
        subnet = library.getSubnet();
        group = library.getNodesGroup();
    }

    /** Removes the network, its subnets first: removeNetwork leaves their and their groups' keys in the stack. */
    public static void removeNetwork(Network network) throws Exception {
        for (Subnet subnet : new ArrayList<>(network.getSubnets())) subnet.removeOnlyFromLocalStructure();
        BluetoothMesh.getInstance().removeNetwork(network);
    }

    /** A device in range, advertising as unprovisioned, with a UUID made from seed. */
    public MeshDevicePeer peer(int seed) {
        byte[] uuid = new byte[16];
        for (int i = 0; i < 16; i++) uuid[i] = (byte) (seed * 31 + i);
        return new MeshDevicePeer(app, String.format("00:11:22:33:44:%02X", seed), "RT*BLE*0" + seed + "*", uuid);
    }

    /** What the app's scanner makes of the peer's next advertisement. */
    public BluetoothConnectableDevice scan(MeshDevicePeer peer) {
        BluetoothLeScanner scanner = app.getSystemService(BluetoothManager.class).getAdapter().getBluetoothLeScanner();
        List<ScanResult> results = new ArrayList<>();
        ScanCallback callback = new ScanCallback() {
            @Override
            public void onScanResult(int callbackType, ScanResult result) {
                results.add(result);
            }
        };
        scanner.startScan(callback);
        peer.advertise(-50);
        scanner.stopScan(callback);
        assertEquals("advertisements seen", 1, results.size());
        return new BluetoothConnectableDevice(app, results.get(0));
    }

    /** Provisions the peer as a proxy, as the app does, and returns the new node. */
    public Node provision(MeshDevicePeer peer) {
        Outcome<Node> outcome = new Outcome<>();
        new ProvisionerConnection(scan(peer), subnet).provisionAsProxy(outcome);
        return outcome.await();
    }

    /** Binds the node to the default group, as the app does before it binds models. */
    public void bind(Node node) {
        Outcome<Boolean> outcome = new Outcome<>();
        new NodeControl(node).bind(group, outcome);
        outcome.await();
    }

    /**
     * Ends the proxy connection once the proxy filter jobs its start queued are answered (after
     * it they would wait out their timeout on the network's queue): the queue runs its jobs in
     * turn, so the node's answer to a later request tells that they are done.
     */
    public static ConnectableDevice disconnect(ProxyConnection proxy, Node node) {
        Outcome<Boolean> later = new Outcome<>();
        new ConfigurationControl(node).checkProxyStatus(later);
        later.await();
        Outcome<ConnectableDevice> disconnected = new Outcome<>();
        proxy.disconnect(disconnected);
        return disconnected.await();
    }

    /** The SIG model with this id on the node's first element. */
    public static SigModel sigModel(Node node, int id) {
        for (SigModel model : node.getElements()[0].getSigModels()) if (model.getId() == id) return model;
        throw new AssertionError("no SIG model " + id);
    }

    /** The app's vendor model on the node's first element, found as the app finds it. */
    public static VendorModel vendorModel(Node node) {
        for (VendorModel model : node.getElements()[0].getVendorModels()) {
            if (model.vendorCompanyIdentifier() == COMPANY && model.vendorAssignedModelIdentifier() == VENDOR_MODEL) return model;
        }
        throw new AssertionError("no vendor model " + COMPANY + "/" + VENDOR_MODEL);
    }

    /** Runs the main looper, with short real pauses for the library's own threads, until done. */
    public static void await(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 5000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) fail("no answer within 5 s");
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /**
     * The first answer given to any of the library's callbacks: the value that matters of a
     * success, or the error.
     */
    @SuppressWarnings("unchecked")
    public static final class Outcome<T> implements ProvisioningCallback, ConnectionCallback, DisconnectionCallback,
            SecureNetworkBeaconCallback, GroupRemovalCallback, SubnetRemovalCallback, SetNodeBehaviourCallback,
            CheckNodeBehaviourCallback, NodeRetransmissionConfigurationCallback, HeartbeatPublicationCallback,
            HeartbeatSubscriptionCallback, GetDeviceCompositionDataCallback, LpnPollTimeoutCallback, FactoryResetCallback,
            NodeControlCallback, FunctionalityBinderCallback, GetElementStatusCallback<T>, SetElementStatusCallback<T>,
            GenericGroupHandler<T>, SetVendorElementStatusCallback, SetVendorGroupStatusCallback, VendorRegistrationCallback,
            VendorIsRegisteredCallback, PublicationSettingsGenericCallback, SubscriptionSettingsGenericCallback,
            SubscriptionSettingsSetGenericCallback {
        public T value;
        public ErrorType error;
        public Element element;
        private boolean answered;

        private void answer(Object value, ErrorType error) {
            if (answered) return;
            answered = true;
            this.value = (T) value;
            this.error = error;
        }

        /** Waits for the answer and returns its value; fails on an error. */
        public T await() {
            MeshTestKit.await(() -> answered);
            if (error != null) fail("error answer: " + error);
            return value;
        }

        /** Waits for the answer and returns its error; fails on a success. */
        public ErrorType awaitError() {
            MeshTestKit.await(() -> answered);
            if (error == null) fail("success answer: " + value);
            return error;
        }

        public void success(ConnectableDevice device, Subnet subnet, Node node) { answer(node, null); }
        public void error(ConnectableDevice device, Subnet subnet, ErrorType error) { answer(null, error); }
        public void success(ConnectableDevice device) { answer(device, null); }
        public void error(ConnectableDevice device, ErrorType error) { answer(null, error); }
        public void success(Subnet subnet) { answer(subnet, null); }
        public void error(Subnet subnet, SubnetRemovalErrorResult result, ErrorType error) { answer(null, error); }
        public void success(Group group) { answer(group, null); }
        public void error(Group group, ErrorType error) { answer(null, error); }
        public void success(Node node, boolean enabled) { answer(enabled, null); }
        public void success(Node node, int count, int steps) { answer(count + "/" + steps, null); }
        public void success(Node node, HeartbeatPublication publication) { answer(publication, null); }
        public void success(Node node, int source, int destination, int period) { answer(source + " " + destination + " " + period, null); }
        public void success(Node node, DeviceCompositionData data, Element[] elements) { answer(elements, null); }
        public void success(Node node, int pollTimeout) { answer(pollTimeout, null); }
        public void success(Node node) { answer(node, null); }
        public void error(Node node, ErrorType error) { answer(null, error); }
        public void succeed() { answer(true, null); }
        public void error(ErrorType error) { answer(null, error); }
        public void succeed(List<Model> models, Group group) { answer(group, null); }
        public void error(List<Model> models, Group group, ErrorType error) { answer(null, error); }
        public void success(Element element, Group group, T value) { this.element = element; answer(value, null); }
        public void error(Element element, Group group, ErrorType error) { answer(null, error); }
        public void success(Element element, Group group) { answer(element, null); }
        public void success(VendorModel model) { answer(model, null); }
        public void error(VendorModel model, ErrorType error) { answer(null, error); }
        public void success(VendorModel model, boolean registered) { answer(registered, null); }
        public void success(Model model, PublicationSettings settings) { answer(settings, null); }
        public void success(Model model, SubscriptionSettings settings) { answer(settings, null); }
        public void success(Model model, Set<SubscriptionSettings> settings) { answer(settings, null); }
        public void error(Model model, ErrorType error) { answer(null, error); }
    }
}
