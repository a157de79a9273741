/*
 * Adapts an Android Bluetooth LE peripheral to the mesh library's ConnectableDevice. Advertisement
 * queries read the most recent ScanResult, which initScanResult replaces whenever the scanner sees
 * the device again. connect opens a GATT client whose callback runs service discovery and then
 * reports onConnected, onDisconnected or onConnectionError. subscribe and writeData each store one
 * pending callback, which the matching GATT event takes and clears, and notifications are passed
 * on through updateData. mGatt is set by connect and cleared on disconnection, so subscribe and
 * writeData fail at once while there is no link.
 */
package com.alvolor.btprov.service

import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCallback
import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothGattDescriptor
import android.bluetooth.BluetoothProfile
import android.bluetooth.le.ScanResult
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.os.ParcelUuid
import com.alvolor.btprov.helpers.invoke
import com.alvolor.btprov.service.internal.MeshRecordByteFormatter
import com.belrinor.bluetoothmesh.adk.connectable_device.ConnectableDevice
import com.belrinor.bluetoothmesh.adk.connectable_device.ConnectableDeviceSubscriptionCallback
import com.belrinor.bluetoothmesh.adk.connectable_device.ConnectableDeviceWriteCallback
import com.belrinor.bluetoothmesh.adk.connectable_device.ProxyConnection
import com.belrinor.bluetoothmesh.adk.provisioning.ProvisionerConnection
import java.util.UUID
import java.util.logging.Logger

/**
 * Standard client characteristic configuration descriptor, written to enable notifications.
 */
private val CLIENT_CHARACTERISTIC_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb")

/**
 * A scanned peripheral as the mesh library sees it. The latest scan result answers the
 * advertisement questions; the GATT connection carries the mesh traffic. Every GATT event is
 * handed to the library on the main thread.
 */
class BluetoothConnectableDevice(private val mContext: Context, scanResult: ScanResult) : ConnectableDevice() {

    private val mLogger = Logger.getLogger(BluetoothConnectableDevice::class.java.name)
    // Main-looper handler, used as mMainHandler { ... } by the GATT callbacks below.
    private val mMainHandler = Handler(Looper.getMainLooper())

    // lateinit, but init sets it before any member can be reached, so every getter may read it.
    private lateinit var mScanResult: ScanResult
    // Non-null from connect until the disconnection callback closes it.
    private var mGatt: BluetoothGatt? = null
    // 23 is the ATT default until the link reports another value.
    private var mMTU = 23
    // Only one subscription and one write are outstanding at a time, as the library sends them.
    private var mSubscriptionCallback: ConnectableDeviceSubscriptionCallback? = null
    private var mWriteCallback: ConnectableDeviceWriteCallback? = null

    /**
     * Wall-clock time in milliseconds of the latest scan result, compared by the scanner's cache.
     */
    var lastUpdateTimestamp = 0L
        private set

    val address: String
        get() = mScanResult.device.address

    val rssi: Int?
        get() = mScanResult.rssi

    // Both checks read the service UUIDs in the latest scan record, so they change once a new
    // result advertises a different service.
    val isProxy: Boolean
        get() = hasService(ProxyConnection.MESH_PROXY_SERVICE)

    fun isUnprovisioned(): Boolean = hasService(ProvisionerConnection.MESH_UNPROVISIONED_SERVICE)

    init {
        initScanResult(scanResult)
    }

    fun initScanResult(result: ScanResult) {
        mScanResult = result
        // Refreshed for every new result, including the first one from init.
        lastUpdateTimestamp = System.currentTimeMillis()
        mLogger.fine("Advertisement of ${result.device.address}: ${getAdvertisementData()?.joinToString("", transform = MeshRecordByteFormatter)}")
    }

    private val mGattCallback = object : BluetoothGattCallback() {
        override fun onConnectionStateChange(gatt: BluetoothGatt, status: Int, newState: Int) {
            mMainHandler {
                if (newState == BluetoothProfile.STATE_CONNECTED && status == BluetoothGatt.GATT_SUCCESS) {
                    // Service discovery must finish before the library is told the link is up;
                    // onServicesDiscovered reports that.
                    gatt.discoverServices()
                } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                    // close releases the client, and clearing mGatt makes later subscribe and
                    // writeData calls fail at once until connect runs again.
                    gatt.close()
                    mGatt = null
                    // A clean status is a requested disconnection; anything else is a failed or
                    // lost link.
                    if (status == BluetoothGatt.GATT_SUCCESS) onDisconnected() else onConnectionError()
                }
            }
        }

        override fun onServicesDiscovered(gatt: BluetoothGatt, status: Int) {
            mMainHandler {
                if (status == BluetoothGatt.GATT_SUCCESS) onConnected() else onConnectionError()
            }
        }

        override fun onMtuChanged(gatt: BluetoothGatt, mtu: Int, status: Int) {
            // Only a successful change is kept; getMTU returns it from then on.
            if (status == BluetoothGatt.GATT_SUCCESS) mMTU = mtu
        }

        override fun onDescriptorWrite(gatt: BluetoothGatt, descriptor: BluetoothGattDescriptor, status: Int) {
            val characteristic = descriptor.characteristic
            mMainHandler {
                // The pending callback is cleared before it is called, so the library can start
                // the next subscription from inside the result; an event with no pending callback
                // is dropped.
                mSubscriptionCallback?.let { callback ->
                    mSubscriptionCallback = null
                    if (status == BluetoothGatt.GATT_SUCCESS) {
                        callback.onSuccess(characteristic.service.uuid, characteristic.uuid)
                    } else {
                        callback.onFail(characteristic.service.uuid, characteristic.uuid)
                    }
                }
            }
        }

        override fun onCharacteristicWrite(gatt: BluetoothGatt, characteristic: BluetoothGattCharacteristic, status: Int) {
            mMainHandler {
                // As with subscriptions, the pending write is cleared before its result is passed
                // on.
                mWriteCallback?.let { callback ->
                    mWriteCallback = null
                    if (status == BluetoothGatt.GATT_SUCCESS) {
                        callback.onWrite(characteristic.service.uuid, characteristic.uuid)
                    } else {
                        callback.onFailed(characteristic.service.uuid, characteristic.uuid)
                    }
                }
            }
        }

        // Newer platforms call the three-argument form, which forwards here after setting the value.
        @Deprecated("Deprecated in Java")
        override fun onCharacteristicChanged(gatt: BluetoothGatt, characteristic: BluetoothGattCharacteristic) {
            // Read before the hand-off, so the block uses the value this call delivered rather
            // than reading the characteristic later.
            val data = characteristic.value
            mMainHandler {
                updateData(characteristic.service.uuid, characteristic.uuid, data)
            }
        }
    }

    override fun getMTU(): Int = mMTU

    override fun connect() {
        // autoConnect false makes a direct attempt, and TRANSPORT_LE selects LE on dual-mode
        // devices; the outcome arrives in onConnectionStateChange.
        mGatt = mScanResult.device.connectGatt(mContext, false, mGattCallback, BluetoothDevice.TRANSPORT_LE)
    }

    override fun disconnect() {
        // Only requests the disconnection; the state callback closes and clears mGatt when it is
        // reported.
        mGatt?.disconnect()
    }

    override fun getAdvertisementData(): ByteArray? = mScanResult.scanRecord?.bytes

    override fun subscribe(service: UUID, characteristic: UUID, callback: ConnectableDeviceSubscriptionCallback) {
        val gatt = mGatt
        val gattCharacteristic = gatt?.getService(service)?.getCharacteristic(characteristic)
        val descriptor = gattCharacteristic?.getDescriptor(CLIENT_CHARACTERISTIC_CONFIG)
        // setCharacteristicNotification enables delivery on the phone only; the descriptor write
        // below turns notifications on at the peripheral, and its result arrives in
        // onDescriptorWrite.
        if (gatt == null || gattCharacteristic == null || descriptor == null ||
            !gatt.setCharacteristicNotification(gattCharacteristic, true)) {
            callback.onFail(service, characteristic)
            return
        }
        descriptor.value = BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE
        // Stored before the write starts so the result cannot come back first, and cleared again
        // if the stack refuses the write.
        mSubscriptionCallback = callback
        if (!gatt.writeDescriptor(descriptor)) {
            mSubscriptionCallback = null
            callback.onFail(service, characteristic)
        }
    }

    override fun writeData(service: UUID, characteristic: UUID, data: ByteArray, callback: ConnectableDeviceWriteCallback) {
        val gatt = mGatt
        val gattCharacteristic = gatt?.getService(service)?.getCharacteristic(characteristic)
        if (gatt == null || gattCharacteristic == null) {
            callback.onFailed(service, characteristic)
            return
        }
        gattCharacteristic.value = data
        // Written without a response from the peripheral; the library still waits for
        // onCharacteristicWrite through mWriteCallback.
        gattCharacteristic.writeType = BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE
        mWriteCallback = callback
        if (!gatt.writeCharacteristic(gattCharacteristic)) {
            mWriteCallback = null
            callback.onFailed(service, characteristic)
        }
    }

    // False when the latest result has no scan record or lists no service UUIDs.
    override fun hasService(service: UUID): Boolean =
        mScanResult.scanRecord?.serviceUuids?.contains(ParcelUuid(service)) ?: false

    override fun getServiceData(service: UUID): ByteArray? = mScanResult.scanRecord?.getServiceData(ParcelUuid(service))

    // The advertised name wins, the device's own name is the fallback, and both may be null.
    override fun getName(): String? = mScanResult.scanRecord?.deviceName ?: mScanResult.device.name
}
