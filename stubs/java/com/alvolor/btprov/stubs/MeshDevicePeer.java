// Stand-in for a mesh device (not project code): it advertises through Robolectric's Bluetooth LE
// scanner, as an unprovisioned node (service 1827) until provisioned and as a proxy (service 1828)
// afterwards, and answers the app's GATT connection the way the device side of the exchange
// documented at the top of stubs/ble_mesh_lib/ble_mesh_lib.c does. Robolectric answers service
// discovery, descriptor and characteristic writes by itself; the peer sees them through a
// callback placed between Robolectric's BluetoothGatt and the app's callback, and answers with
// notifications posted to the main looper.
package com.alvolor.btprov.stubs;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import org.robolectric.shadows.ShadowBluetoothGatt;

/**
 * A mesh device in range. Its BluetoothDevice is the one the adapter hands out for its address, so
 * the app's connectGatt on a scan result of {@link #advertise} reaches this peer.
 */
public final class MeshDevicePeer {
    private static final int PROVISIONING = 0x1827, PROXY = 0x1828;
    private static final UUID CCCD = uuid16(0x2902);

    private final BluetoothAdapter mAdapter;
    private final BluetoothDevice mDevice;
    private final String mName;
    private final byte[] mUuid;
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private boolean mProvisioned;
    private boolean mNodeIdentity;
    private int mNetKeyIndex;
    private int mUnicastAddress;
    private int mIvIndex = -1;

    /**
     * @param name the advertised name, RT*BLE*xx* with xx the device type id in hex
     * @param uuid the 16-byte device UUID of the unprovisioned service data
     */
    public MeshDevicePeer(Context context, String address, String name, byte[] uuid) {
        mAdapter = context.getSystemService(BluetoothManager.class).getAdapter();
        mDevice = mAdapter.getRemoteDevice(address);
        mName = name;
        mUuid = uuid.clone();
        shadowOf(mDevice).setName(name);
        shadowOf(mDevice).setGattConnectionInterceptor(this::accept);
    }

    /** Delivers one advertisement with this RSSI to every running scan. */
    public void advertise(int rssi) {
        BluetoothLeScanner scanner = mAdapter.getBluetoothLeScanner();
        if (scanner == null) return;
        ScanResult result = new ScanResult(mDevice, ScanRecord.parseFromBytes(scanRecord()), rssi,
                SystemClock.elapsedRealtimeNanos());
        for (ScanCallback callback : new ArrayList<>(shadowOf(scanner).getScanCallbacks())) {
            callback.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, result);
        }
    }

    public boolean isProvisioned() {
        return mProvisioned;
    }

    /** The unicast address the provisioner gave, 0 before. */
    public int unicastAddress() {
        return mUnicastAddress;
    }

    /** As a proxy, advertise the node identity (01 AA AA) instead of the network id (00 NN NN). */
    public void setNodeIdentity(boolean nodeIdentity) {
        mNodeIdentity = nodeIdentity;
    }

    /** As a proxy, let secure network beacons carry this IV index (none while negative). */
    public void setIvIndex(int ivIndex) {
        mIvIndex = ivIndex;
    }

    /** A factory reset: the device forgets its node and advertises as unprovisioned again. */
    public void reset() {
        mProvisioned = false;
        mNetKeyIndex = 0;
        mUnicastAddress = 0;
    }

    /** Flags, complete 16-bit service UUIDs, the service's data and the complete local name. */
    private byte[] scanRecord() {
        ByteArrayOutputStream record = new ByteArrayOutputStream();
        int service = mProvisioned ? PROXY : PROVISIONING;
        byte[] data;
        if (!mProvisioned) {
            data = Arrays.copyOf(mUuid, 18);    // UUID, then OOB information 00 00
        } else if (mNodeIdentity) {
            data = new byte[] {1, (byte) (mUnicastAddress >> 8), (byte) mUnicastAddress};
        } else {
            data = new byte[] {0, (byte) (mNetKeyIndex >> 8), (byte) mNetKeyIndex};
        }
        record.write(new byte[] {2, 0x01, 0x06, 3, 0x03, (byte) service, (byte) (service >> 8)}, 0, 7);
        record.write(data.length + 3);
        record.write(new byte[] {0x16, (byte) service, (byte) (service >> 8)}, 0, 3);
        record.write(data, 0, data.length);
        byte[] name = mName.getBytes(StandardCharsets.UTF_8);
        record.write(name.length + 1);
        record.write(0x09);
        record.write(name, 0, name.length);
        return record.toByteArray();
    }

    /** Called by Robolectric's connectGatt: offers both mesh services and connects. */
    private void accept(BluetoothGatt gatt) {
        ShadowBluetoothGatt shadow = shadowOf(gatt);
        Link link = new Link(gatt, shadow.getGattCallback());
        shadow.setGattCallback(link);
        shadow.addDiscoverableService(service(shadow, PROVISIONING, 0x2ADB, 0x2ADC));
        shadow.addDiscoverableService(service(shadow, PROXY, 0x2ADD, 0x2ADE));
        mMainHandler.post(() -> shadow.notifyConnection(mDevice.getAddress()));
    }

    private static BluetoothGattService service(ShadowBluetoothGatt shadow, int uuid, int dataIn, int dataOut) {
        BluetoothGattService service = new BluetoothGattService(uuid16(uuid), BluetoothGattService.SERVICE_TYPE_PRIMARY);
        BluetoothGattCharacteristic in = new BluetoothGattCharacteristic(uuid16(dataIn),
                BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE, BluetoothGattCharacteristic.PERMISSION_WRITE);
        BluetoothGattCharacteristic out = new BluetoothGattCharacteristic(uuid16(dataOut),
                BluetoothGattCharacteristic.PROPERTY_NOTIFY, 0);
        out.addDescriptor(new BluetoothGattDescriptor(CCCD,
                BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
        service.addCharacteristic(in);
        service.addCharacteristic(out);
        shadow.allowCharacteristicNotification(out);
        return service;
    }

    private static UUID uuid16(int uuid) {
        return new UUID(0x0000000000001000L | (long) uuid << 32, 0x800000805f9b34fbL);
    }

    /**
     * One GATT connection: passes Robolectric's answers on to the app's callback, then acts on what
     * the app wrote.
     */
    private final class Link extends BluetoothGattCallback {
        private final BluetoothGatt mGatt;
        private final BluetoothGattCallback mApp;
        private final Set<UUID> mSubscribed = new HashSet<>();

        Link(BluetoothGatt gatt, BluetoothGattCallback app) {
            mGatt = gatt;
            mApp = app;
        }

        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            mApp.onConnectionStateChange(gatt, status, newState);
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            mApp.onServicesDiscovered(gatt, status);
        }

        @Override
        public void onMtuChanged(BluetoothGatt gatt, int mtu, int status) {
            mApp.onMtuChanged(gatt, mtu, status);
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            mApp.onDescriptorWrite(gatt, descriptor, status);
            BluetoothGattCharacteristic characteristic = descriptor.getCharacteristic();
            if (!Arrays.equals(descriptor.getValue(), BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE)) {
                mSubscribed.remove(characteristic.getUuid());
                return;
            }
            mSubscribed.add(characteristic.getUuid());
            // A proxy's first notification is a secure network beacon of its network.
            if (characteristic.getUuid().equals(uuid16(0x2ADE)) && mProvisioned) {
                byte[] beacon = {1, 1, (byte) (mNetKeyIndex >> 8), (byte) mNetKeyIndex,
                        (byte) (mIvIndex >> 24), (byte) (mIvIndex >> 16), (byte) (mIvIndex >> 8), (byte) mIvIndex};
                notify(characteristic, mIvIndex < 0 ? Arrays.copyOf(beacon, 4) : beacon);
            }
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            mApp.onCharacteristicWrite(gatt, characteristic, status);
            byte[] pdu = characteristic.getValue();
            if (!characteristic.getUuid().equals(uuid16(0x2ADB)) || pdu.length < 2 || pdu[0] != 3) return;
            BluetoothGattCharacteristic out = characteristic.getService().getCharacteristic(uuid16(0x2ADC));
            if (pdu[1] == 0x00) {
                // Invite: Capabilities, one element and no OOB
                notify(out, new byte[] {3, 0x01, 1, 0});
            } else if (pdu[1] == 0x07 && pdu.length >= 6) {
                // Data: net key index and unicast address, then Complete
                mNetKeyIndex = (pdu[2] & 0xFF) << 8 | pdu[3] & 0xFF;
                mUnicastAddress = (pdu[4] & 0xFF) << 8 | pdu[5] & 0xFF;
                mProvisioned = true;
                notify(out, new byte[] {3, 0x08});
            }
        }

        /** Notifies later on the main looper, while the link lasts and the app is subscribed. */
        private void notify(BluetoothGattCharacteristic characteristic, byte[] value) {
            mMainHandler.post(() -> {
                if (!shadowOf(mGatt).isConnected() || !mSubscribed.contains(characteristic.getUuid())) return;
                characteristic.setValue(value);
                mApp.onCharacteristicChanged(mGatt, characteristic, value);
            });
        }
    }
}
