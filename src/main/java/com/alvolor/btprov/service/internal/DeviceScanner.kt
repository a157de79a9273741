/*
 * Runs a low-latency Bluetooth LE scan and keeps a cache of seen devices, one per MAC address
 * compared without regard to case. Each scan result that lists at least one service UUID is handed
 * to mHandler, which updates or adds the cache entry and reports it to listeners as found. A
 * validation loop starts three seconds after start() and repeats every second, dropping entries
 * not refreshed for more than three seconds and reporting them as lost. stop() reports every
 * cached device as lost, empties the cache and clears mAdapter, which ends that loop.
 */
package com.alvolor.btprov.service.internal

import android.bluetooth.BluetoothAdapter
import android.bluetooth.le.ScanCallback
import android.bluetooth.le.ScanFilter
import android.bluetooth.le.ScanResult
import android.bluetooth.le.ScanSettings
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import android.os.Handler
import android.os.Looper

import androidx.core.content.ContextCompat

import com.alvolor.btprov.helpers.addListener
import com.alvolor.btprov.helpers.removeListener
import com.alvolor.btprov.service.BluetoothConnectableDevice
import com.alvolor.btprov.service.Device
import com.alvolor.btprov.service.ProfileManager
import com.belrinor.bluetoothmesh.adk.connectable_device.ConnectableDevice
import com.belrinor.bluetoothmesh.adk.connectable_device.ProxyConnection

import java.util.logging.Logger

/**
 * mHandler is where scan results are merged into the cache and where the validation loop runs;
 * mContext goes into each new BluetoothConnectableDevice and the permission checks.
 */
internal class DeviceScanner(
    private val mContext: Context,
    private val mHandler: Handler
) {

    private val mLogger = Logger.getLogger(DeviceScanner::class.java.name)

    /**
     * The notify methods copy this set under its monitor before dispatching, so a listener may
     * remove itself during a callback.
     */
    private val mListeners = mutableSetOf<DeviceScannerListener>()
    /**
     * A repeat result updates the existing entry in place, so listeners get the same instance for
     * a device on every found event until it is dropped.
     */
    private val mCache = mutableSetOf<BluetoothConnectableDevice>()
    /**
     * Set only after start() has launched a scan and cleared by stop(); validateCache() keeps
     * rescheduling only while it is non-null.
     */
    private var mAdapter: BluetoothAdapter? = null
    private var isScanning = false

    private val mCallback: ScanCallback = object : ScanCallback() {
        // Failures are only logged; isScanning stays true.
        override fun onScanFailed(errorCode: Int) {
            mLogger.severe("Scan failed, errorCode: <$errorCode>")
        }

        override fun onScanResult(callbackType: Int, result: ScanResult?) {
            super.onScanResult(callbackType, result)

            // Skip devices that advertise no service UUIDs
            if (result?.scanRecord?.serviceUuids == null || result.scanRecord!!.serviceUuids.isEmpty())
                return

            // Posted so the cache is changed on the handler's thread, the same one that runs
            // validateCache().
            mHandler.post {
                //check device
                var connectabelDevice = mCache.firstOrNull { it.address.equals(result.device.address, true) }

                // The address match ignores case, so aa:bb:cc:dd:ee:ff and AA:BB:CC:DD:EE:FF are
                // one entry.
                if (connectabelDevice != null) {
                    connectabelDevice.initScanResult(result)
                } else {
                    //add new device
                    connectabelDevice = BluetoothConnectableDevice(mContext, result)
                    mCache.add(connectabelDevice)
                }

                mLogger.severe("Device ${result.device.name ?: "<no-name>"} (${result.device.address}) is in range, RSSI: ${result.rssi}")

                // Reported for every result, not only the first, so listeners see a found event
                // per advertisement received.
                notifyDeviceFound(connectabelDevice)
            }
        }
    }

    fun addListener(listener: DeviceScannerListener) {
        mListeners.addListener(listener)
    }

    fun removeListener(listener: DeviceScannerListener) {
        mListeners.removeListener(listener)
    }

    /**
     * Does nothing while already scanning. Permission states are only logged; the scan starts only
     * if the adapter is enabled, and a disabled adapter leaves isScanning false so a later call
     * can try again.
     */
    fun start() {
        if (isScanning) return

        mLogger.info("  S.Permission BLUETOOTH granted: ${ContextCompat.checkSelfPermission(mContext, android.Manifest.permission.BLUETOOTH) == PackageManager.PERMISSION_GRANTED}")
        mLogger.info("  S.Permission BLUETOOTH_ADMIN granted: ${ContextCompat.checkSelfPermission(mContext, android.Manifest.permission.BLUETOOTH_ADMIN) == PackageManager.PERMISSION_GRANTED}")
        mLogger.info("  S.Permission ACCESS_FINE_LOCATION granted: ${ContextCompat.checkSelfPermission(mContext, android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED}")
        mLogger.info("  S.Permission ACCESS_COARSE_LOCATION granted: ${ContextCompat.checkSelfPermission(mContext, android.Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED}")

        // Background location is logged only on API level 29 exactly.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.Q) {
            mLogger.info("  S.Permission ACCESS_BACKGROUND_LOCATION granted: ${ContextCompat.checkSelfPermission(mContext, android.Manifest.permission.ACCESS_BACKGROUND_LOCATION) == PackageManager.PERMISSION_GRANTED}")
        }

        if (mAdapter != null)
            return

        val adapter = BluetoothAdapter.getDefaultAdapter()
        if (!adapter.isEnabled) {
            mLogger.severe("Cannot enable LE scan - adapter is disabled")
            return
        }

        mAdapter = adapter
        val settings = ScanSettings.Builder()
            .setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY)
            .build()
        // An empty filter list lets every advertisement reach the callback; the service UUID check
        // happens in onScanResult.
        adapter.bluetoothLeScanner.startScan(ArrayList<ScanFilter>(), settings, mCallback)
        isScanning = true
        // The first cache check runs 3000 ms after the scan starts; each check then schedules the
        // next.
        mHandler.postDelayed(StartValidateCacheRunnable(this@DeviceScanner), 3000)
    }

    fun stop() {
        if (!isScanning)
            return

        // Clearing mAdapter first makes any pending validateCache() return without rescheduling.
        val adapter = mAdapter ?: return
        mAdapter = null

        if (adapter.isEnabled && isScanning) {
            adapter.bluetoothLeScanner.stopScan(mCallback)
        }
        isScanning = false

        // Every cached device is reported lost before the cache is emptied.
        for (cacheDevice in mCache)
            notifyDeviceLost(cacheDevice)

        mCache.clear()
    }

    /**
     * Reads the default adapter on each access, not mAdapter, so it reflects the radio state even
     * while not scanning.
     */
    val isAdapterAvailable: Boolean
        get() = BluetoothAdapter.getDefaultAdapter().isEnabled


    /**
     * Sorts strongest signal first using the negated cached RSSI as key: RSSI -40 gives key 40 and
     * -70 gives 70, so -40 comes first; a device with no cache entry gets key 1000 and goes to the
     * end. The input list is left unchanged.
     */
    fun orderBySignal(devices: List<Device>): List<Device> {
        return devices.sortedBy {
            val device = mCache.firstOrNull { device ->
                device.address.equals(
                    it.macAddress,
                    true
                )
            }
            //invert RSSI value, since we want to have highest order at top
            (device?.rssi ?: -1000) * -1
        }
    }

    /**
     * Returns every input device, reordered by whether its cache entry has the mesh proxy service;
     * since false sorts before true, cached devices without the service come first, then those
     * with it and those not in the cache, which count as true.
     */
    fun filterByProxyService(devices: List<Device>): List<Device> {
        return devices.sortedBy {
            val device = mCache.firstOrNull { device ->
                device.address.equals(it.macAddress, true)
            }
            device?.hasService(ProxyConnection.MESH_PROXY_SERVICE) ?: true
        }
    }

    /**
     * Null when the address has not been seen since the last start or has decayed out of the
     * cache.
     */
    fun findCachedConnectableDevice(macAddress: String): ConnectableDevice? {
        for (device in mCache) {
            if (device.address.equals(macAddress, true))
                return device
        }

        return null
    }

    /**
     * Example: an entry last updated at 10000 ms and checked at 13500 ms is 3500 ms old and is
     * dropped; one exactly 3000 ms old is kept.
     */
    internal fun validateCache() {
        if (mAdapter == null) return

        // Remove all devices that were not updated within the last 3 seconds
        val decayed = mCache.filter {
            (System.currentTimeMillis() - it.lastUpdateTimestamp) > 3000
        }

        // Entries leave the cache before listeners are told they are lost.
        mCache.removeAll(decayed.toSet())

        for (device in decayed)
            notifyDeviceLost(device)

        // Reschedules itself one second later.
        mHandler.postDelayed(ValidateCacheRunnable(this@DeviceScanner), 1000)
    }

    /**
     * Pairs the scanned device with the active profile's Device of the same MAC address, or null
     * when there is no active profile or no match, then calls every listener on the main thread,
     * directly if already on it and otherwise by posting.
     */
    internal fun notifyDeviceFound(connectableDevice: BluetoothConnectableDevice) {
        val profile = ProfileManager.getInstance().activeProfile

        val device : Device? = profile?.findDeviceByMACAddress(connectableDevice.address)
        val listeners = synchronized(mListeners) { mListeners.toSet() }
        val mainHandler = Handler(Looper.getMainLooper())

        val invoker = {
            for (listener in listeners)
                listener.onDeviceFound(connectableDevice, device)
        }

        if (Looper.myLooper() == mainHandler.looper) {
            invoker()
        } else {
            mainHandler.post(invoker)
        }
    }

    /**
     * Same profile lookup and main-thread dispatch as notifyDeviceFound, for lost devices.
     */
    private fun notifyDeviceLost(connectableDevice: BluetoothConnectableDevice) {
        val profile = ProfileManager.getInstance().activeProfile

        val device : Device? = profile?.findDeviceByMACAddress(connectableDevice.address)
        val listeners = synchronized(mListeners) { mListeners.toSet() }
        val mainHandler = Handler(Looper.getMainLooper())

        val invoker = {
            for (listener in listeners)
                listener.onDeviceLost(connectableDevice, device)
        }

        if (Looper.myLooper() == mainHandler.looper) {
            invoker()
        } else {
            mainHandler.post(invoker)
        }
    }

    /**
     * Callbacks arrive on the main thread; device is the active profile's matching Device or null.
     */
    interface DeviceScannerListener {
        fun onDeviceFound(connectableDevice: BluetoothConnectableDevice, device: Device?)
        fun onDeviceLost(connectableDevice: BluetoothConnectableDevice, device: Device?)
    }
}
