/*
 * Connects the settings page to the shared preferences, the ProfileManager singleton and Android's
 * NsdManager. initWithService starts a list redraw that repeats every second and a DNS-SD
 * discovery; destroyWithService stops both. Found services pass from the discovery callback to the
 * main thread and wait in mPendingResolves. resolveNext resolves them one after another. Each
 * resolved host and port becomes an https address, which is added as a profile unless some profile
 * already has it. List actions only change a profile's status or fields, save the profile and
 * redraw.
 */
package com.alvolor.btprov.fragments

import android.content.Context
import android.net.nsd.NsdManager
import android.net.nsd.NsdServiceInfo
import android.os.Handler
import android.os.Looper
import android.text.Editable
import android.text.InputType
import android.text.TextWatcher
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.LinearLayout
import androidx.appcompat.app.AlertDialog
import androidx.preference.PreferenceManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.alvolor.btprov.DEFAULT_RSSI_THRESHOLD
import com.alvolor.btprov.ENABLE_DEVELOPER_MODE_PREFERENCE_KEY
import com.alvolor.btprov.R
import com.alvolor.btprov.RSSI_THRESHOLD_PREFERENCE_KEY
import com.alvolor.btprov.adapters.DeviceNetworkProfilesViewAdapter
import com.alvolor.btprov.fragments.base.MeshServiceFragment
import com.alvolor.btprov.normalizeRSSIThreshold
import com.alvolor.btprov.service.DeviceNetworkProfile
import com.alvolor.btprov.service.MeshService
import com.alvolor.btprov.service.ProfileManager
import java.net.Inet6Address

/**
 * Matched as a prefix of the announced service name in onServiceFound.
 */
private const val DEVICE_NETWORK_ENDPOINT_DNS_SD_SERVICE_NAME = "rtConnectBox"
/**
 * The service type browsed for; the resolved port of each match is used in an https address.
 */
private const val DEVICE_NETWORK_ENDPOINT_DNS_SD_SERVICE_TYPE = "_https._tcp."

/**
 * How often the boxes list is redrawn, so status changes made by the service loop show up.
 */
private const val PROFILES_REFRESH_PERIOD_MILLIS = 1000L

/**
 * The settings page: the boxes (profiles) with Activate, Edit and Delete, boxes announced over
 * DNS-SD added as profiles, the RSSI threshold of the device search and the developer mode.
 * Activation and removal only set the pending status; the service loop carries them out.
 */
class SettingsFragment : MeshServiceFragment(R.layout.fragment_settings), DeviceNetworkProfilesViewAdapter.ItemListener {

    private lateinit var mProfilesListView: RecyclerView
    /**
     * Set while the DNS-SD discovery runs, which is as long as the view.
     */
    private var mNsdManager: NsdManager? = null
    private val mMainHandler = Handler(Looper.getMainLooper())
    /**
     * Found boxes wait here, since NsdManager resolves one service at a time. Used on the main thread.
     */
    private val mPendingResolves = mutableListOf<NsdServiceInfo>()
    /**
     * True while one resolveService call is outstanding. It is changed only on the main thread and
     * is cleared in both resolve callbacks before the next resolve starts.
     */
    private var mResolving = false

    /**
     * Reposts itself on each run, so it repeats until removeCallbacks takes it out in
     * initWithService or destroyWithService.
     */
    private val mRefreshTask = object : Runnable {
        override fun run() {
            refreshProfiles()
            mMainHandler.postDelayed(this, PROFILES_REFRESH_PERIOD_MILLIS)
        }
    }

    private val mDiscoveryListener = object : NsdManager.DiscoveryListener {
        override fun onServiceFound(serviceInfo: NsdServiceInfo) {
            // A second box with the same name is announced as "rtConnectBox (2)".
            if (serviceInfo.serviceName.startsWith(DEVICE_NETWORK_ENDPOINT_DNS_SD_SERVICE_NAME)) {
                // Moved to the main thread, so mPendingResolves and mResolving are only ever
                // touched there.
                mMainHandler.post {
                    mPendingResolves.add(serviceInfo)
                    resolveNext()
                }
            }
        }

        // A failed start is only logged. mNsdManager stays set, so discovery is not tried again
        // until destroyWithService clears it and initWithService runs once more.
        override fun onStartDiscoveryFailed(serviceType: String, errorCode: Int) {
            mLogger.warning("DNS-SD discovery failed: $errorCode")
        }

        override fun onStopDiscoveryFailed(serviceType: String, errorCode: Int) {}
        override fun onDiscoveryStarted(serviceType: String) {}
        override fun onDiscoveryStopped(serviceType: String) {}
        override fun onServiceLost(serviceInfo: NsdServiceInfo) {}
    }

    override fun initWithService(service: MeshService, view: View) {
        val preferences = PreferenceManager.getDefaultSharedPreferences(view.context)

        mProfilesListView = view.findViewById(R.id.rvProfiles)
        mProfilesListView.layoutManager = LinearLayoutManager(view.context)
        // initWithService can run again on the same view, so the refresh is restarted, not doubled.
        mMainHandler.removeCallbacks(mRefreshTask)
        mMainHandler.post(mRefreshTask)

        // Every edit stores the typed value brought into the allowed range.
        view.findViewById<EditText>(R.id.rssi_threshold).apply {
            // Shows the stored threshold, or DEFAULT_RSSI_THRESHOLD when none is stored.
            setText(preferences.getInt(RSSI_THRESHOLD_PREFERENCE_KEY, DEFAULT_RSSI_THRESHOLD).toString())
            addTextChangedListener(object : TextWatcher {
                override fun afterTextChanged(text: Editable) {
                    // Text that is not an integer, such as an empty field or a lone minus sign
                    // while typing, is not stored.
                    text.toString().toIntOrNull()?.let {
                        preferences.edit().putInt(RSSI_THRESHOLD_PREFERENCE_KEY, normalizeRSSIThreshold(it)).apply()
                    }
                }

                override fun beforeTextChanged(text: CharSequence, start: Int, count: Int, after: Int) {}
                override fun onTextChanged(text: CharSequence, start: Int, before: Int, count: Int) {}
            })
        }

        view.findViewById<CheckBox>(R.id.enable_developer_mode).apply {
            isChecked = preferences.getBoolean(ENABLE_DEVELOPER_MODE_PREFERENCE_KEY, false)
            setOnCheckedChangeListener { _, isChecked ->
                preferences.edit().putBoolean(ENABLE_DEVELOPER_MODE_PREFERENCE_KEY, isChecked).apply()
            }
        }

        // Discovery starts once per view; a repeated initWithService finds mNsdManager set and
        // skips this step.
        if (mNsdManager == null) {
            mNsdManager = (view.context.getSystemService(Context.NSD_SERVICE) as NsdManager).apply {
                discoverServices(DEVICE_NETWORK_ENDPOINT_DNS_SD_SERVICE_TYPE, NsdManager.PROTOCOL_DNS_SD, mDiscoveryListener)
            }
        }
    }

    override fun destroyWithService(service: MeshService) {
        mMainHandler.removeCallbacks(mRefreshTask)
        // Stopping needs the same listener object that started discovery. Services still queued
        // stay in mPendingResolves, and resolveNext does nothing without a manager.
        mNsdManager?.stopServiceDiscovery(mDiscoveryListener)
        mNsdManager = null
    }

    private fun resolveNext() {
        val manager = mNsdManager
        // Returns while a resolve is running, when there is no manager, or when the queue is
        // empty. Two services found together therefore give one resolve now and the second after
        // the first callback.
        if (mResolving || manager == null || mPendingResolves.isEmpty()) return
        mResolving = true
        // The oldest queued service is resolved first.
        manager.resolveService(mPendingResolves.removeAt(0), object : NsdManager.ResolveListener {
            override fun onServiceResolved(serviceInfo: NsdServiceInfo) {
                mMainHandler.post {
                    mResolving = false
                    addDiscoveredProfile(serviceInfo)
                    resolveNext()
                }
            }

            override fun onResolveFailed(serviceInfo: NsdServiceInfo, errorCode: Int) {
                mLogger.warning("Could not resolve ${serviceInfo.serviceName}: $errorCode")
                mMainHandler.post {
                    mResolving = false
                    resolveNext()
                }
            }
        })
    }

    private fun refreshProfiles() {
        // A new adapter over the current profiles is built on every call. swapAdapter with false
        // lets the existing rows be rebound instead of all being recycled first.
        val adapter = DeviceNetworkProfilesViewAdapter(requireContext(), ProfileManager.getInstance().profiles)
        adapter.setItemListener(this)
        mProfilesListView.swapAdapter(adapter, false)
    }

    /**
     * A box whose address is already a profile's is not added again.
     */
    private fun addDiscoveredProfile(serviceInfo: NsdServiceInfo) {
        val host = serviceInfo.host.hostAddress
        val address = "https://${if (serviceInfo.host is Inet6Address) "[$host]" else host}:${serviceInfo.port}"
        // The check compares whole address strings, so the same host reached under another port or
        // address form counts as new.
        if (ProfileManager.getInstance().profiles.none { it.address == address }) {
            mLogger.info("Box ${serviceInfo.serviceName} found at $address")
            ProfileManager.getInstance().createProfile(serviceInfo.serviceName, address)
            // A resolve can finish after the view is gone; refreshProfiles needs mProfilesListView
            // and a context.
            if (view != null) refreshProfiles()
        }
    }

    // Rows act only through their context menu.
    override fun onItemClick(view: View, position: Int) {}
    override fun onItemLongClick(view: View, position: Int) {}

    override fun onProfileToggleActiveState(itemIndex: Int, deviceNetworkProfile: DeviceNetworkProfile) {
        // Whatever the current state, the status becomes PendingConnectivityCheck and is saved;
        // the redraw shows it at once rather than at the next tick.
        deviceNetworkProfile.status = DeviceNetworkProfile.Status.PendingConnectivityCheck
        deviceNetworkProfile.save()
        refreshProfiles()
    }

    override fun onProfileEdit(itemIndex: Int, deviceNetworkProfile: DeviceNetworkProfile) {
        val context = requireContext()
        // The order of this list fixes the indices used below: 0 name, 1 address, 2 username, 3
        // password.
        val fields = listOf(
            R.string.name to deviceNetworkProfile.name,
            R.string.address to deviceNetworkProfile.address,
            R.string.username to deviceNetworkProfile.username,
            R.string.password to deviceNetworkProfile.password
        ).map { (hintId, value) ->
            EditText(context).apply {
                setHint(hintId)
                setText(value)
            }
        }
        // Only the password field masks its text.
        fields[3].inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD
        val padding = resources.getDimensionPixelOffset(R.dimen.dialog_padding)
        val layout = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            setPadding(padding, 0, padding, 0)
            fields.forEach { addView(it) }
        }

        AlertDialog.Builder(context)
            .setTitle(R.string.mesh_box_profile_context_menu_edit)
            .setView(layout)
            .setPositiveButton(android.R.string.ok) { _, _ ->
                deviceNetworkProfile.name = fields[0].text.toString().trim()
                // Name, address and username are trimmed, but the password is stored exactly as
                // typed, so its leading or trailing spaces are kept.
                deviceNetworkProfile.address = fields[1].text.toString().trim()
                deviceNetworkProfile.username = fields[2].text.toString().trim()
                deviceNetworkProfile.password = fields[3].text.toString()
                deviceNetworkProfile.save()
                refreshProfiles()
            }
            .setNegativeButton(android.R.string.cancel, null)
            .show()
    }

    override fun onProfileDelete(itemIndex: Int, deviceNetworkProfile: DeviceNetworkProfile) {
        // The profile is not taken out of ProfileManager here; the redraw lists it with its
        // PendingRemoval status.
        deviceNetworkProfile.status = DeviceNetworkProfile.Status.PendingRemoval
        deviceNetworkProfile.save()
        refreshProfiles()
    }

    companion object {
        @JvmStatic
        fun newInstance() = SettingsFragment()
    }
}
