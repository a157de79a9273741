/*
 * Runs a dialog that finds devices of a chosen type nearby by Bluetooth signal strength, then
 * creates and saves them. newInstance stores the type id, and onCreateDialog resolves the type,
 * starts a looping instruction video and applies the type's name constraints to the name field.
 * While the dialog is resumed, the mesh service listener collects RSSI samples per advertising
 * address into mDevicesInfo. A timer runs onDevicesProbeTimer on the main thread every two
 * seconds; an accepted match fills mTargetDeviceCandidates and enables OK. For most types OK first
 * leads to a naming step, then creates the devices and opens DeviceActivity.
 */
package com.alvolor.btprov.fragments

import android.app.Dialog
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.InputFilter
import android.text.InputType
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import android.widget.VideoView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import androidx.preference.PreferenceManager
import com.alvolor.btprov.DEFAULT_RSSI_THRESHOLD
import com.alvolor.btprov.DEVICE_TYPE_ID
import com.alvolor.btprov.R
import com.alvolor.btprov.RSSI_THRESHOLD_PREFERENCE_KEY
import com.alvolor.btprov.VAR_MAC_ADDRESS
import com.alvolor.btprov.activities.DeviceActivity
import com.alvolor.btprov.fragments.base.MeshServiceConsumer
import com.alvolor.btprov.isDeveloperModeEnabled
import com.alvolor.btprov.service.BluetoothConnectableDevice
import com.alvolor.btprov.service.DEVICE_TYPE_ID_CONNECT_BOX_PRO_UART
import com.alvolor.btprov.service.DEVICE_TYPE_ID_CONNECT_BOX_REV2_UART
import com.alvolor.btprov.service.DEVICE_TYPE_ID_CONNECT_BOX_UART
import com.alvolor.btprov.service.DEVICE_TYPE_ID_CONNECT_CALL_BUTTON
import com.alvolor.btprov.service.DEVICE_TYPE_ID_CONNECT_ID
import com.alvolor.btprov.service.DEVICE_TYPE_ID_CONNECT_MINI_SENSOR
import com.alvolor.btprov.service.DEVICE_TYPE_ID_CONNECT_PAGER
import com.alvolor.btprov.service.DEVICE_TYPE_ID_CONNECT_PEOPLE_COUNTER
import com.alvolor.btprov.service.DEVICE_TYPE_ID_CONNECT_REPEATER
import com.alvolor.btprov.service.DEVICE_TYPE_ID_CONNECT_WALL_REPEATER
import com.alvolor.btprov.service.DefaultMeshServiceListener
import com.alvolor.btprov.service.Device
import com.alvolor.btprov.service.DeviceTypeInfo
import com.alvolor.btprov.service.DeviceTypeInfoRepository
import com.alvolor.btprov.service.MaxLengthInputConstraint
import com.alvolor.btprov.service.MeshDeviceProperties
import com.alvolor.btprov.service.MeshService
import com.alvolor.btprov.service.NoInputInputConstraint
import com.alvolor.btprov.service.NumbersOnlyInputConstraint
import java.util.Timer
import java.util.logging.Logger
import kotlin.concurrent.timer
import kotlin.math.abs

// ignore scan response with RSSI smaller by the next
private const val MIN_RSSI_DIFFERENCE = 15

// after 3 RSSI packets we sort the probably rssi
private const val MIN_RSSI_VALUES_COUNT = 3

// after 10 RSSI packets we sort the most probably rssi
private const val MAX_RSSI_VALUES_COUNT = 10

/**
 * Listener registration and the probe timer follow the resumed state. onResume adds the listener
 * and starts a new timer, onPause removes and cancels them, and onServiceAvailable can swap
 * services at any point.
 */
class DeviceSearchScanDialogFragment : DialogFragment(), MeshServiceConsumer {

    private val mLogger = Logger.getLogger(this::class.java.simpleName)

    private lateinit var mMeshService: MeshService
    private lateinit var mDeviceTypeInfo: DeviceTypeInfo
    private lateinit var mProgressBar: ProgressBar
    private lateinit var mMessageTextView: TextView
    private lateinit var mDeviceNameEditText: EditText
    private lateinit var mEnableRelayModeCheckBox: CheckBox
    private lateinit var mTimer: Timer

    /**
     * Reset to DeviceScan on every resume. The probe timer only updates the dialog in DeviceScan,
     * and the OK click branches on this value.
     */
    var mCurrentStep = Steps.DeviceScan
    /**
     * The minimum averaged RSSI a device needs in order to count. It is re-read from the default
     * preferences on each resume.
     */
    private var mRSSIThreshold: Int = DEFAULT_RSSI_THRESHOLD
    /**
     * Holds one entry per advertising address, filled by the service listener and read by the
     * probe timer. An entry is removed only when its address reports a null RSSI.
     */
    private val mDevicesInfo: MutableList<DeviceInfo> = ArrayList()
    /**
     * In this class only onDevicesProbeTimer writes it, and only with a complete match or by
     * clearing it. The OK handler reads it, so a click sees the last accepted set or an empty map.
     */
    val mTargetDeviceCandidates = mutableMapOf<DeviceTypeInfo, BluetoothConnectableDevice>()
    private lateinit var mOKButton: Button
    private lateinit var mScanDescriptionVideoView: VideoView

    private val mServiceListener = object : DefaultMeshServiceListener() {
        override fun onConnectableDeviceSignal(connectableDevice: BluetoothConnectableDevice, rssi: Int?) {
            // Proxy advertisements are dropped before any sample is recorded.
            if (connectableDevice.isProxy) {
                return
            }
            // We are now searching specific devices.
            if (!this@DeviceSearchScanDialogFragment::mDeviceTypeInfo.isInitialized) {
                return
            }
            if (rssi != null) {
                // The lookup works because DeviceInfo.equals accepts a BluetoothConnectableDevice
                // and compares addresses ignoring case. The same address in different letter case
                // therefore shares one entry.
                var currentDeviceInfo = mDevicesInfo.find { it.equals(connectableDevice) }
                if (currentDeviceInfo == null) {
                    currentDeviceInfo = DeviceInfo(connectableDevice)
                    mDevicesInfo.add(currentDeviceInfo)
                }
                currentDeviceInfo.update(rssi)
            } else {
                // A null RSSI drops every entry for that address. If the device is seen again, its
                // sample count starts from zero.
                mDevicesInfo.removeAll { it.equals(connectableDevice) }
            }
        }
    }

    /**
     * Detaches the listener from the previous service before switching, so the old service stops
     * feeding samples into this dialog.
     */
    override fun onServiceAvailable(service: MeshService) {
        mLogger.info("Service available")
        if (this::mMeshService.isInitialized) {
            mMeshService.removeListener(mServiceListener)
        }
        mMeshService = service
        mMeshService.addListener(mServiceListener)
    }

    /**
     * The timer thread posts through this handler, so onDevicesProbeTimer touches views only on
     * the main thread.
     */
    val mMainHandler = Handler(Looper.getMainLooper())

    /**
     * Maps the type id to a raw instruction video. The call button shares the pager video, and an
     * unlisted id gives -1.
     */
    private fun resolveProvisionVideoId(deviceType: DeviceTypeInfo): Int = when (deviceType.id) {
        DEVICE_TYPE_ID_CONNECT_BOX_UART -> {
            R.raw.provision_connect_box_en
        }
        DEVICE_TYPE_ID_CONNECT_BOX_PRO_UART -> {
            R.raw.provision_connect_box_pro_en
        }
        DEVICE_TYPE_ID_CONNECT_BOX_REV2_UART -> {
            R.raw.provision_connect_box_rev2_en
        }
        DEVICE_TYPE_ID_CONNECT_REPEATER -> {
            R.raw.provision_connect_repeater_en
        }
        DEVICE_TYPE_ID_CONNECT_PAGER -> {
            R.raw.provision_connect_pager_en
        }
        DEVICE_TYPE_ID_CONNECT_CALL_BUTTON -> {
            R.raw.provision_connect_pager_en
        }
        DEVICE_TYPE_ID_CONNECT_ID -> {
            R.raw.provision_connect_id_en
        }
        DEVICE_TYPE_ID_CONNECT_PEOPLE_COUNTER -> {
            R.raw.provision_connect_people_counter_en
        }
        DEVICE_TYPE_ID_CONNECT_MINI_SENSOR -> {
            R.raw.provision_connect_mini_sensor_en
        }
        DEVICE_TYPE_ID_CONNECT_WALL_REPEATER -> {
            R.raw.provision_connect_wall_repeater_en
        }
        else -> -1
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // Without arguments, mDeviceTypeInfo stays uninitialized and the next statement throws. A
        // missing id passes -1 to the repository lookup.
        arguments?.let {
            mDeviceTypeInfo = DeviceTypeInfoRepository.findDeviceTypeInfoById(
                it.getInt(DEVICE_TYPE_ID, -1)
            )
        }

        val provisionVideoId = resolveProvisionVideoId(mDeviceTypeInfo)
        if (provisionVideoId == -1) {
            mLogger.severe("Provisioning video not available for device type ${mDeviceTypeInfo.id}")
        }

        // activity is non-null only while the fragment is attached. Otherwise an
        // IllegalStateException is thrown.
        activity?.let { activity ->
            val inflater = requireActivity().layoutInflater
            val builder = AlertDialog.Builder(activity)
            val view = inflater.inflate(R.layout.fragment_device_search_dialog, null)

            mProgressBar = view.findViewById(R.id.progress_bar)
            mScanDescriptionVideoView = view.findViewById(R.id.scan_description_video)
            // Looping is switched on once the player is prepared, so the video keeps repeating
            // while the user searches.
            mScanDescriptionVideoView.setOnPreparedListener { mediaPlayer ->
                mediaPlayer.isLooping = true
            }
            // The resource URI is built from the package name and the numeric raw resource id.
            val path = "android.resource://${requireActivity().packageName}/${provisionVideoId}"
            mScanDescriptionVideoView.setVideoURI(Uri.parse(path))
            mScanDescriptionVideoView.start()

            mMessageTextView = view.findViewById(R.id.message)
            mDeviceNameEditText = view.findViewById(R.id.device_name)
            val deviceNameInputFilters = mutableSetOf<InputFilter>()
            // Max-length constraints become length filters and numbers-only switches the field to
            // numeric input. Other constraint kinds are not applied here.
            mDeviceTypeInfo.nameConstraints.forEach { constraint ->
                when (constraint) {
                    is MaxLengthInputConstraint -> deviceNameInputFilters.add(InputFilter.LengthFilter(constraint.maxLength))
                    is NumbersOnlyInputConstraint -> mDeviceNameEditText.inputType = InputType.TYPE_CLASS_NUMBER
                }
            }
            // Filters are replaced only when at least one was collected, so the field otherwise
            // keeps its default filters.
            if (deviceNameInputFilters.isNotEmpty()) {
                mDeviceNameEditText.filters = deviceNameInputFilters.toTypedArray()
            }
            mEnableRelayModeCheckBox = view.findViewById(R.id.enable_relay_role)

            builder.setTitle(R.string.searching_device_in_range)
            builder.setView(view)
            // Both buttons get null listeners here. onResume sets the positive button's own click
            // listener, so its clicks dismiss the dialog only where that code calls dismiss.
            builder.setPositiveButton(R.string.next, null)
            builder.setNegativeButton(R.string.cancel, null)
            val dialog = builder.create()
            // Taps outside the dialog don't cancel it, so a stray touch doesn't abort the search.
            dialog.setCanceledOnTouchOutside(false)

            return dialog
        } ?: throw IllegalStateException("Activity cannot be null")
    }

    /**
     * Stops sample collection and probing while paused. The isInitialized checks allow a pause
     * before the service arrives or a timer exists.
     */
    override fun onPause() {
        mLogger.info("onPause")
        if (this::mMeshService.isInitialized) {
            mMeshService.removeListener(mServiceListener)
        }
        if (this::mTimer.isInitialized) {
            mTimer.cancel()
        }
        super.onPause()
    }

    override fun onResume() {
        mLogger.info("onResume")
        super.onResume()

        if (this::mMeshService.isInitialized) {
            mMeshService.addListener(mServiceListener)
        }

        mRSSIThreshold = PreferenceManager
            .getDefaultSharedPreferences(requireContext())
            .getInt(RSSI_THRESHOLD_PREFERENCE_KEY, DEFAULT_RSSI_THRESHOLD)

        // Creates a new timer on every resume, after onPause cancelled the previous one. The first
        // probe comes after one second and then one every two seconds, each posted to the main
        // thread.
        mTimer = timer(
            name = "Devices Probe Timer",
            daemon = false,
            initialDelay = 1000,
            period = 2000
        ) {
            mMainHandler.post {
                onDevicesProbeTimer()
            }
        }

        mCurrentStep = Steps.DeviceScan

        // DialogFragment has already shown the dialog by onResume, so getButton returns the real
        // positive button here.
        dialog?.let { d ->
            (d as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).let { okButton ->
                okButton.setOnClickListener {
                    if (!this::mMeshService.isInitialized) {
                        return@setOnClickListener
                    }
                    // This is the same map object as mTargetDeviceCandidates, not a copy, so it
                    // holds the latest probe result.
                    val candidates = mTargetDeviceCandidates
                    // A click before the timer has accepted a match does nothing.
                    if (candidates.isEmpty()) {
                        return@setOnClickListener
                    }
                    when (mCurrentStep) {
                        Steps.DeviceScan -> {
                            // Connect box types skip the naming step. A device is created and
                            // saved for each candidate, named with the typed text or, for a type
                            // with a NoInput constraint, with that type's display name.
                            // DeviceActivity then opens for the last device created.
                            if (mDeviceTypeInfo.id == DEVICE_TYPE_ID_CONNECT_BOX_PRO_UART || mDeviceTypeInfo.id == DEVICE_TYPE_ID_CONNECT_BOX_UART || mDeviceTypeInfo.id == DEVICE_TYPE_ID_CONNECT_BOX_REV2_UART) {
                                val deviceName = mDeviceNameEditText.text.toString().trim()
                                var device: Device? = null
                                candidates.forEach {
                                    val candidateName = if (it.key.nameConstraints.any { it is NoInputInputConstraint }) {
                                        getString(it.key.name)
                                    } else {
                                        deviceName
                                    }
                                    device = mMeshService.createDeviceFromConnectableDevice(candidateName, it.key, it.value)
                                    device!!.save()
                                }
                                d.context.startActivity(Intent(d.context, DeviceActivity::class.java).apply {
                                    putExtra(VAR_MAC_ADDRESS, device!!.macAddress)
                                })
                                d.dismiss()
                            }
                            // For the other types this click turns the dialog into the naming
                            // step: the spinner and video are hidden and the name field is shown.
                            okButton.text = getString(android.R.string.ok)
                            mProgressBar.visibility = View.GONE
                            mDeviceNameEditText.visibility = View.VISIBLE

                            mScanDescriptionVideoView.visibility = View.GONE
                            val finalName = if (candidates.size > 1) {
                                "${getString(mDeviceTypeInfo.name)}"
                            } else {
                                String.format("%s", getString(mDeviceTypeInfo.name))
                            }
                            // The prefill starts as the type's display name and goes through each
                            // constraint's makeCompliant in list order.
                            var deviceName = finalName
                            mDeviceTypeInfo.nameConstraints.forEach {
                                deviceName = it.makeCompliant(deviceName)
                            }
                            mDeviceNameEditText.setText(deviceName)

                            // NoInput types keep the fixed prefill and get no relay choice. Other
                            // types show the relay checkbox only when their mesh properties list
                            // Relay as a configurable role; missing properties or roles hide it.
                            if (mDeviceTypeInfo.nameConstraints.any { it is NoInputInputConstraint }) {
                                mDeviceNameEditText.isEnabled = false
                                mEnableRelayModeCheckBox.visibility = View.GONE
                            } else {
                                mEnableRelayModeCheckBox.visibility =
                                    mDeviceTypeInfo.meshProperties?.configurableRoles?.contains(MeshDeviceProperties.ConfigurableRole.Relay)
                                        ?.let {
                                            if (it) {
                                                View.VISIBLE
                                            } else {
                                                View.GONE
                                            }
                                        } ?: View.GONE
                            }

                            // Later clicks take the ConfirmSelection branch. From here on the
                            // probe timer returns early, so the accepted candidates stay fixed.
                            mCurrentStep = Steps.ConfirmSelection
                        }
                        Steps.ConfirmSelection -> {
                            val deviceName = mDeviceNameEditText.text.toString().trim()
                            // Because the name is trimmed, a name of only spaces counts as blank.
                            // It shows a toast and keeps the dialog open.
                            if (deviceName.isBlank()) {
                                Toast.makeText(d.context, getString(R.string.device_name_cannot_be_empty), Toast.LENGTH_SHORT).show()
                                return@setOnClickListener
                            }
                            // Relay mode is applied only when the checkbox was shown. null leaves
                            // each created device's relayMode as the service set it.
                            val relayMode = if (mEnableRelayModeCheckBox.visibility == View.VISIBLE) {
                                mEnableRelayModeCheckBox.isChecked
                            } else {
                                null
                            }
                            var device: Device? = null
                            // Every candidate becomes a saved device. The typed name is used
                            // unless that candidate's type has a NoInput constraint, in which case
                            // its display name is used.
                            candidates.forEach {
                                val candidateName = if (it.key.nameConstraints.any { it is NoInputInputConstraint }) {
                                    getString(it.key.name)
                                } else {
                                    deviceName
                                }
                                device = mMeshService.createDeviceFromConnectableDevice(candidateName, it.key, it.value)
                                relayMode?.let { isRelay -> device!!.relayMode = isRelay }
                                device!!.save()
                            }
                            // DeviceActivity receives the MAC address of the last device created
                            // in the loop, following the map's iteration order.
                            d.context.startActivity(Intent(d.context, DeviceActivity::class.java).apply {
                                putExtra(VAR_MAC_ADDRESS, device!!.macAddress)
                            })
                            d.dismiss()
                        }
                    }
                }
                // OK starts disabled on every resume, and only the probe timer enables it after an
                // accepted match.
                okButton.isEnabled = false
                mOKButton = okButton
            }
        }
    }

    override fun onDestroyView() {
        mLogger.info("Destroying view")
        super.onDestroyView()
    }

    /**
     * Decides from the collected samples whether exactly the expected devices are in close range.
     * The guards skip runs before the dialog views and OK button exist, and after the user has
     * reached ConfirmSelection.
     */
    fun onDevicesProbeTimer() {
        if (!this::mMessageTextView.isInitialized) {
            return
        }
        if (!this::mOKButton.isInitialized) {
            return
        }
        if (!this::mDeviceNameEditText.isInitialized) {
            return
        }
        if (mCurrentStep != Steps.DeviceScan) {
            return
        }
        var targetDeviceCandidates = mutableMapOf<DeviceTypeInfo, BluetoothConnectableDevice>()
        // The device types expected to be found. Its size is the number of devices that must be
        // accepted together.
        val firstLevelDeviceTypeDependencies = mDeviceTypeInfo.withDependencies()
        val deviceTypeDependenciesFound = firstLevelDeviceTypeDependencies.isEmpty()
        val foundDevices = ArrayList<DeviceInfo>()
        // A device qualifies after at least three samples with an average at or above the
        // threshold. When there are dependencies and its name carries a type id, that id must
        // match one of them; devices whose name gave no id pass without a type check.
        mDevicesInfo.forEach { di ->
            if (
                di.rssiUpdatesCount >= MIN_RSSI_VALUES_COUNT &&
                di.rssiAverage >= mRSSIThreshold
            ) {
                if (firstLevelDeviceTypeDependencies.size < 1 || di.deviceTypeIdFromName == -1) {
                    foundDevices.add(di)
                } else {
                    if (firstLevelDeviceTypeDependencies.any { dtd ->
                            mLogger.info("${dtd.id}, ${di.device.name}, ${di.rssiAverage}, ${di.deviceTypeIdFromName}")
                            dtd.id == di.deviceTypeIdFromName
                        }) {
                        foundDevices.add(di)
                    }
                }
            }
        }
        // Strongest signal first; weaker devices far below their neighbour are dropped
        val sortedDevices = foundDevices.sortedBy { it.rssiAverage * -1 }.toMutableList()
        // Pruning runs only when there are more devices than dependencies, starting at index
        // dependencies minus one. If the next device is more than 15 below the current one it is
        // removed; otherwise the index moves on. With one dependency and averages -40, -60, -62,
        // both weaker devices go, leaving -40. With -40, -50, -70 only -70 goes, leaving two,
        // which is too many.
        sortedDevices.let { di ->
            if (di.size > firstLevelDeviceTypeDependencies.size) {
                var i = firstLevelDeviceTypeDependencies.size - 1
                while (i < di.size - 1) {
                    val ri = di.get(i)
                    val ri2 = di.get(i + 1)
                    if (abs(ri.rssiAverage - ri2.rssiAverage) > MIN_RSSI_DIFFERENCE) {
                        di.removeAt(i + 1)
                    } else {
                        i++
                    }
                }
            }
            if (di.isNotEmpty()) {
                mLogger.info("Found following devices:\n${
                    di.joinToString("\n", prefix = "  ") {
                        it.let { deviceInfo ->
                            "Device: $deviceInfo, samples: ${deviceInfo.rssiUpdatesCount}, average RSSI: ${deviceInfo.rssiAverage}"
                        }
                    }
                }")
            }
            // With one dependency, the strongest device is accepted only if it is alone, whatever
            // its name says. With several, each remaining device is paired with the dependency
            // whose id its name carries, and devices without a matching id are left out.
            if (firstLevelDeviceTypeDependencies.size == 1) {
                targetDeviceCandidates = when (di.size) {
                    1 -> {
                        mutableMapOf(
                            firstLevelDeviceTypeDependencies.elementAt(0) to di[0].device
                        )
                    }
                    else -> {
                        mutableMapOf()
                    }
                }
            } else {
                val tdc = mutableMapOf<DeviceTypeInfo, BluetoothConnectableDevice>()
                di.forEach { deviceInfo ->
                    firstLevelDeviceTypeDependencies.find { dtd ->
                        dtd.id == deviceInfo.deviceTypeIdFromName
                    }?.let {
                        tdc[it] = deviceInfo.device
                    }
                }
                targetDeviceCandidates = tdc.toMutableMap()
            }
        }

        // Accepts only when the pruned count equals the number of dependencies and each device got
        // its own dependency. For example, two expected types and two devices whose names carry
        // the same type id give one candidate, so the match is rejected.
        if (
            sortedDevices.isNotEmpty() &&
            sortedDevices.size == firstLevelDeviceTypeDependencies.size &&
            sortedDevices.size == targetDeviceCandidates.size
        ) {
            mTargetDeviceCandidates.clear()
            mTargetDeviceCandidates.putAll(targetDeviceCandidates)

            // Developer mode shows the matched addresses, sorted and one per line when there are
            // several. Otherwise it shows the first dependency's display name, replaced by the
            // word device if it contains a colon, and hides the spinner.
            val message = if (isDeveloperModeEnabled(requireContext())) {
                if (targetDeviceCandidates.size == 1) {
                    val targetDeviceAddress = targetDeviceCandidates.values.elementAt(0).address
                    getString(R.string.device_is_in_close_range).format(targetDeviceAddress)
                } else {
                    val targetDeviceAddresses = targetDeviceCandidates.values.sortedBy { it.address }
                    getString(R.string.devices_are_in_close_range).format(targetDeviceAddresses.joinToString("\n") { it.address })
                }
            } else {
                val deviceName = getString(firstLevelDeviceTypeDependencies.elementAt(0).name).let { deviceName ->
                    if (deviceName.contains(":")) {
                        "device"
                    } else {
                        deviceName
                    }
                }
                mProgressBar.visibility = View.GONE
                String.format(
                    getString(R.string.device_is_in_close_range),
                    deviceName
                )
            }

            mMessageTextView.text = message
            mOKButton.isEnabled = true
        } else {
            // Fewer devices than expected keeps the searching text; more shows the pruned count as
            // too many. Either way the candidates are cleared, so a match that has ended can't be
            // confirmed.
            if (sortedDevices.size < firstLevelDeviceTypeDependencies.size) {
                mMessageTextView.text = getString(R.string.searching)
            } else {
                mMessageTextView.text = String.format(getString(R.string.too_many_devices_found), sortedDevices.size)
            }
            mProgressBar.visibility = View.VISIBLE
            mOKButton.isEnabled = false
            mTargetDeviceCandidates.clear()
        }
    }

    /**
     * Holds the signal history of one address: the sample count, a running RSSI average and the
     * type id parsed from the advertised name. Equality and hash follow the wrapped device, so
     * entries can be matched against raw scan results.
     */
    data class DeviceInfo(var device: BluetoothConnectableDevice) {
        var rssiUpdatesCount = 0
        /**
         * A starting value only; the first sample replaces it outright.
         */
        var rssiAverage = -99
        var deviceTypeIdFromName = -1
        fun update(rssi: Int) {
            // Each new sample is averaged with the previous average using integer division, so
            // recent samples weigh most. -60 gives -60, then -70 gives -65, then -80 gives -72,
            // since -145/2 truncates toward zero.
            rssiAverage = if (rssiUpdatesCount != 0) {
                (this.rssiAverage + rssi) / 2
            } else {
                rssi
            }
            rssiUpdatesCount += 1
            // The name is parsed again on each update until an id is found, so a name that first
            // appears in a later advertisement still sets it.
            if (deviceTypeIdFromName == -1) {
                val deviceName = device.name
                if (!deviceName.isNullOrBlank()) {
                    // A name of the form RT*BLE*XX*, with XX two hex digits, yields the type id:
                    // RT*BLE*1A* gives 26. Any other name leaves -1.
                    Regex("""^RT\*BLE\*([A-Fa-f0-9]{2})\*$""").find(deviceName)?.let { result ->
                        if (result.groupValues.size == 2) {
                            try {
                                deviceTypeIdFromName = result.groupValues[1].toInt(16)
                            } catch (e: Exception) {
                            }
                        }
                    }
                }
            }
        }

        override fun hashCode(): Int = device.hashCode()

        /**
         * Besides another DeviceInfo, this also accepts a BluetoothConnectableDevice and then
         * compares addresses ignoring case. The service listener's find and removeAll rely on
         * this.
         */
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other != null && other is BluetoothConnectableDevice) {
                return other.address.equals(this.device.address, true)
            }
            if (javaClass != other?.javaClass) return false

            other as DeviceInfo

            return device == other.device
        }

        /**
         * Gives the address alone when the name is null or blank, otherwise the address followed
         * by the name in parentheses. It is used in the found-devices log.
         */
        override fun toString(): String {
            val deviceName = device.name
            if (deviceName.isNullOrBlank()) {
                return device.address
            }
            return "${device.address} (${device.name})"
        }
    }

    /**
     * DeviceScan is the initial step, set again on each resume. The first OK click enters
     * ConfirmSelection for types that get a naming step.
     */
    enum class Steps {
        ConfirmSelection,
        DeviceScan,
    }

    /**
     * Only the type id is passed, and onCreateDialog resolves it again, so the id must be one that
     * DeviceTypeInfoRepository can find.
     */
    companion object {
        @JvmStatic
        fun newInstance(deviceTypeInfo: DeviceTypeInfo) =
            DeviceSearchScanDialogFragment().apply {
                arguments = Bundle().apply {
                    putInt(DEVICE_TYPE_ID, deviceTypeInfo.id)
                }
            }
    }

}
