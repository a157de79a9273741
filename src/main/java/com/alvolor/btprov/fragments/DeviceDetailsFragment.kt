/*
 * Shows one mesh device's name, type, icon, status note and progress, and keeps them current while
 * the device changes. initWithService binds the views, looks the device up by the MAC address that
 * newInstance stored in the arguments, registers a service listener and a device listener, wires
 * the context menu and renders once. destroyWithService removes both listeners again. Status,
 * remote-info and save callbacks re-render through handleDeviceChanged, deletion finishes the
 * activity, and an exceeded configuration returns to the devices overview. Reaching the Ok status
 * replaces this fragment with the device list.
 */
package com.alvolor.btprov.fragments

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView

import com.alvolor.btprov.R
import com.alvolor.btprov.VAR_MAC_ADDRESS
import com.alvolor.btprov.activities.MainActivity
import com.alvolor.btprov.activities.NAVIGATION_PAGE
import com.alvolor.btprov.activities.internal.AppCompatActivityWithMeshService
import com.alvolor.btprov.fragments.base.MeshServiceConsumer
import com.alvolor.btprov.fragments.base.MeshServiceFragment
import com.alvolor.btprov.helpers.DeviceContextMenuHandler
import com.alvolor.btprov.service.BluetoothConnectableDevice
import com.alvolor.btprov.service.DefaultMeshServiceListener
import com.alvolor.btprov.service.Device
import com.alvolor.btprov.service.DeviceStatus
import com.alvolor.btprov.service.MeshService

/**
 * A simple [Fragment] subclass.
 * Use the [DeviceDetailsFragment.newInstance] factory method to
 * create an instance of this fragment.
 */
class DeviceDetailsFragment : MeshServiceFragment(R.layout.fragment_device_details), MeshServiceConsumer {

    companion object {
        /**
         * Use this factory method to create a new instance of
         * this fragment using the provided parameters.
         *
         * @param macAddress MAC address of device to display details for.
         * @return A new instance of fragment DeviceDetailsFragment.
         */
        @JvmStatic
        fun newInstance(macAddress: String) =
            DeviceDetailsFragment().apply {
                // The MAC address is the only argument. initWithService reads it back with a
                // non-null assertion, so a fragment created without newInstance fails there.
                arguments = Bundle().apply {
                    putString(VAR_MAC_ADDRESS, macAddress)
                }
            }
    }

    // MARK: - Instance Properties
    lateinit var mDevice : Device
    /**
     * Public and lateinit. The service listener checks that both this field and mDevice are
     * initialized before it goes further.
     */
    lateinit var mDeviceRSSI : TextView

    private lateinit var mDeviceContextMenu : TextView
    private lateinit var mPageTitle : TextView
    private lateinit var mDeviceTypeName : TextView
    private lateinit var mDeviceStatusDetails: TextView
    private lateinit var mDeviceAddress : TextView
    private lateinit var mDeviceIcon : ImageView
    private lateinit var mProgressBar : ProgressBar
    private lateinit var mProgressDescription : TextView

    /**
     * Set in initWithService to a handler with one menu entry. This class does not read it after
     * that.
     */
    private var mDeviceContextMenuHandler : DeviceContextMenuHandler? = null

    // MARK: - MeshServiceConsumer implementation
    override fun initWithService(service: MeshService, view: View) {
        mDeviceContextMenu = view.findViewById(R.id.device_context_menu)
        mPageTitle = view.findViewById(R.id.page_title)
        mDeviceIcon = view.findViewById(R.id.device_icon)
        mDeviceTypeName = view.findViewById(R.id.device_type_name)
        mDeviceStatusDetails = view.findViewById(R.id.device_status_details)
        mDeviceAddress = view.findViewById(R.id.device_address)
        mDeviceRSSI = view.findViewById(R.id.device_rssi)
        mProgressBar = view.findViewById(R.id.progress_bar)
        mProgressDescription = view.findViewById(R.id.progress_description)

        // Both assertions throw when the argument is missing or the service has no device for this
        // MAC address. There is no fallback screen.
        val macAddress = arguments?.getString(VAR_MAC_ADDRESS, null)!!
        mDevice = service.findDevice(macAddress)!!
        // The listeners are added only after mDevice is assigned. destroyWithService dereferences
        // mDevice, so it must only run after initWithService.
        service.addListener(mServiceListener)
        mDevice.addListener(mDeviceListener)
        mDeviceContextMenuHandler = DeviceContextMenuHandler(
            mDevice,
            mDeviceContextMenu,
            mapOf(
                R.string.device_context_menu_devices_overview to
                    DeviceContextMenuHandler.MenuDefinition {
                        (requireContext()).apply {
                            // Opens MainActivity on the devices overview page, then finishes the
                            // hosting activity, the same route that onConfiguringExceeded takes.
                            startActivity(
                                Intent(
                                    this,
                                    MainActivity::class.java
                                ).apply {
                                    putExtra(NAVIGATION_PAGE, R.id.navigation_button_devices_overview)
                                }
                            )
                        }
                        (activity)?.finish()
                    }
            )
        )
        // Renders with the view passed in rather than the fragment's view property. If the device
        // is already Ok, this first render at once replaces the fragment with the device list.
        handleDeviceChanged(mDevice, view)
    }

    override fun destroyWithService(service: MeshService) {
        service.removeListener(mServiceListener)
        mDevice.removeListener(mDeviceListener)
    }

    /**
     * The status, remote-info and save callbacks all re-render without a root. They therefore use
     * the fragment's current view, and they do nothing while there is none.
     */
    private val mDeviceListener = object : Device.Listener {
        override fun onStatusChanged(device: Device)  = handleDeviceChanged(device)
        override fun onRemoteInfoUpdated(device: Device) = handleDeviceChanged(device)
        override fun onDelete(device: Device) {
            // Captured before posting, so the posted finish still reaches the activity if the
            // fragment detaches in between. It throws if the fragment is already detached when
            // onDelete arrives.
            val activity = activity!!
            val handler = Handler(Looper.getMainLooper())
            handler.post {
                // We want to do the UI change on the main thread
                activity.finish()
            }
        }

        override fun onSave(device: Device) {
            handleDeviceChanged(device)
        }
    }
    private val mServiceListener = object : DefaultMeshServiceListener() {
        override fun onConnectableDeviceSignal(connectableDevice: BluetoothConnectableDevice, rssi: Int?) {
            if (this@DeviceDetailsFragment::mDevice.isInitialized && this@DeviceDetailsFragment::mDeviceRSSI.isInitialized) {
                if (mDevice.macAddress.equals(connectableDevice.address, ignoreCase = true)) {
                }
            }
        }


        // Sends the user to the devices overview and finishes the host activity. context!! throws
        // if the fragment is already detached.
        override fun onConfiguringExceeded(device: Device) {
            mLogger.info("onConfiguringExceeded: new intent to NAVIGATION_PAGE, NAVIGATION_PAGE_DEVICES_OVERVIEW")
            val context = this@DeviceDetailsFragment.context!!
            val intent = Intent(context, MainActivity::class.java)
            intent.putExtra(NAVIGATION_PAGE, R.id.navigation_button_devices_overview)
            context.startActivity(intent)
            this@DeviceDetailsFragment.activity?.finish()
        }

    }

    private fun handleDeviceChanged(dev: Device, root: View? = view) {
        // Device callbacks can arrive when there is no view, and the lateinit views may not be set
        // yet, so the update is skipped. The first render, from onCreateView, passes the new view.
        if (root == null) {
            return;
        }

        mPageTitle.text = dev.name
        mDeviceTypeName.text = getString(dev.typeInfo.name)
        mDeviceIcon.setImageResource(dev.typeInfo.icon)

        // Both views are hidden on every render. mDeviceAddress still gets its text further down.
        mDeviceRSSI.visibility = View.GONE
        mDeviceAddress.visibility = View.GONE

        // The when has no else branch and is used as a value. Every DeviceStatus must therefore
        // have an entry here for the code to compile.
        mDeviceStatusDetails.text = getString(when (dev.status) {
            DeviceStatus.PendingConfiguration -> R.string.device_note_pending_configuration
            DeviceStatus.Configuring -> R.string.device_note_configuring
            DeviceStatus.Configured -> R.string.device_note_configured
            DeviceStatus.AddingToMeshBox -> R.string.device_note_adding_to_mesh_box
            DeviceStatus.Ok -> R.string.device_note_ok
            DeviceStatus.PendingFactoryReset -> R.string.device_note_pending_manual_factory_reset
            DeviceStatus.FactoryResetting -> R.string.device_note_factory_resetting
            DeviceStatus.FactoryReset -> R.string.device_note_factory_reset
            DeviceStatus.RemovingFromMeshBox -> R.string.device_note_removing_from_mesh_box
            DeviceStatus.PendingRemoval -> R.string.device_note_pending_removal
        })

        // Formats as four uppercase hex digits with zero padding: node address 5 shows as 0005,
        // and 0x1A2B shows as 1A2B.
        mDeviceAddress.text = if (mDevice.nodeAddress != null)
            String.format("%04X", mDevice.nodeAddress) else getString(R.string.not_available)

        // The mesh-specific section is visible only when mDevice is a mesh device. The !! throws
        // if the layout lacks this view.
        root.findViewById<View>(R.id.device_details_mesh_specific_data)!!.run {
            visibility = if (mDevice.isMeshDevice) View.VISIBLE else View.GONE
        }

        // Transition statuses show their own description and PendingConfiguration shows the
        // searching text. Every other status yields null, which hides the progress row.
        val progressDescription =
            if (dev.status.isTransition)
                getString(dev.status.descriptionId)
            else if (dev.status == DeviceStatus.PendingConfiguration) {
                    getString(R.string.searching_for_device)
            }
            else
                null
        if (progressDescription != null) {
            mProgressDescription.text = progressDescription
            mProgressDescription.visibility = View.VISIBLE
            mProgressBar.visibility = View.VISIBLE
        } else {
            // INVISIBLE rather than GONE keeps the space reserved, so the layout doesn't shift as
            // progress appears and disappears.
            mProgressDescription.visibility = View.INVISIBLE
            mProgressBar.visibility = View.INVISIBLE
        }
        // Ok ends this screen. The cast throws if the host activity is not an
        // AppCompatActivityWithMeshService, and the placeholder receives a DevicesFragment told
        // that provisioning succeeded.
        if (dev.status == DeviceStatus.Ok) {
            // return to device list
            (activity as AppCompatActivityWithMeshService).transitionToFragment(
                R.id.placeholder,
                DevicesFragment.newInstance(
                    DevicesFragment.Context(
                        dev,
                        DevicesFragment.Context.Reason.PROVISIONING_SUCCEEDED
                    )
                )
            )
        }
    }
}
