/*
 * Shows the device types a user can add and starts the matching add flow when one is tapped. Once
 * the mesh service is ready, initWithService picks the types from DeviceTypeInfoRepository based
 * on developer mode and the state of the active profile's connect box devices. It then builds the
 * adapter and binds it to the recycler view. Clicks go through mItemClickedListener. Mesh types
 * and the smartwatch BLE type open a scan dialog, but only if a Bluetooth adapter is available.
 * Other BLE types start ScanQRCodeActivity with the type id as an extra.
 */
package com.alvolor.btprov.fragments

import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.alvolor.btprov.DEVICE_TYPE_ID
import com.alvolor.btprov.R
import com.alvolor.btprov.activities.ScanQRCodeActivity
import com.alvolor.btprov.adapters.DeviceTypesViewAdapter
import com.alvolor.btprov.fragments.base.MeshServiceFragment
import com.alvolor.btprov.isDeveloperModeEnabled
import com.alvolor.btprov.service.DEVICE_TYPE_ID_BLE_SMARTWATCH
import com.alvolor.btprov.service.DEVICE_TYPE_ID_CONNECT_BOX_PRO_UART
import com.alvolor.btprov.service.DEVICE_TYPE_ID_CONNECT_BOX_REV2_UART
import com.alvolor.btprov.service.DEVICE_TYPE_ID_CONNECT_BOX_UART
import com.alvolor.btprov.service.DEVICE_TYPE_ID_CONNECT_CALL_BUTTON
import com.alvolor.btprov.service.Device
import com.alvolor.btprov.service.DeviceStatus
import com.alvolor.btprov.service.DeviceTypeInfo
import com.alvolor.btprov.service.DeviceTypeInfoRepository
import com.alvolor.btprov.service.DeviceVariant
import com.alvolor.btprov.service.MeshService

class AddDeviceFragment : MeshServiceFragment(R.layout.fragment_add_device) {

    private lateinit var mDeviceTypesViewAdapter: DeviceTypesViewAdapter
    private lateinit var mAddDescriptionTextView: TextView

    private val mItemClickedListener = object : DeviceTypesViewAdapter.ItemClickListener {
        override fun onItemClick(view: View, position: Int) {
            val deviceTypeInfo = mDeviceTypesViewAdapter.getItem(position)
            when (deviceTypeInfo.variant) {
                DeviceVariant.MESH -> {
                    this@AddDeviceFragment.showDeviceSearchDialog(deviceTypeInfo)
                }
                DeviceVariant.BLE -> {
                    // Reads the fragment's nullable context once, so the smart cast below holds;
                    // when it is null (fragment detached), tapping a QR-based type does nothing.
                    val context = context
                    // this BLE type is searched for like a mesh device instead of by QR code
                    if (deviceTypeInfo.id == DEVICE_TYPE_ID_BLE_SMARTWATCH) {
                        this@AddDeviceFragment.showDeviceSearchDialog(deviceTypeInfo)
                    } else if (context != null) {
                        val intent = Intent(context, ScanQRCodeActivity::class.java)
                        intent.putExtra(
                            DEVICE_TYPE_ID,
                            deviceTypeInfo.id
                        )
                        context.startActivity(intent)
                    }
                }
                // Unknown variants start no flow; the tap is only logged.
                DeviceVariant.UNKNOWN -> mLogger.info("Unknown")
            }
        }
    }

    override fun initWithService(service: MeshService, view: View) {
        // The three connect box UART types; until at least one is in the profile and all of them
        // are configured, only these can be added.
        val MOBILENETTER_ALWAYS_ENABLED_DEVICE = setOf(
            DEVICE_TYPE_ID_CONNECT_BOX_UART,
            DEVICE_TYPE_ID_CONNECT_BOX_REV2_UART,
            DEVICE_TYPE_ID_CONNECT_BOX_PRO_UART
        )

        val mobilenetterDevices = service.activeProfile!!.devices.filter {
            it.typeInfo.id in MOBILENETTER_ALWAYS_ENABLED_DEVICE
        }
        // Starts from true and ANDs each device's status check, so an empty list yields true; that
        // is why the branch below also checks isNotEmpty. Example: one box with status Ok and one
        // with any other status gives false, and the list falls back to the box types.
        val mobilenetterConfigured = mobilenetterDevices.fold(true) { acc: Boolean, device: Device ->
            acc and (device.status in setOf(
                DeviceStatus.Configured,
                DeviceStatus.AddingToMeshBox,
                DeviceStatus.Ok
            ))
        }

        // Branches are tried in order, so developer mode always shows every type, call button
        // included, whatever the profile holds.
        val deviceTypesToDisplay = when {
            isDeveloperModeEnabled(view.context) -> DeviceTypeInfoRepository.devices

            // With boxes present and configured, the box types are hidden and every other type
            // except the call button is offered.
            mobilenetterDevices.isNotEmpty() and mobilenetterConfigured ->
                DeviceTypeInfoRepository.devices
                    .filter { it.id !in MOBILENETTER_ALWAYS_ENABLED_DEVICE }
                    .filter { it.id != DEVICE_TYPE_ID_CONNECT_CALL_BUTTON }
                    .toSet()

            else -> DeviceTypeInfoRepository.devices
                .filter { it.id in MOBILENETTER_ALWAYS_ENABLED_DEVICE }
                .filter { it.id != DEVICE_TYPE_ID_CONNECT_CALL_BUTTON }
                .toSet()
        }

        mAddDescriptionTextView = view.findViewById(R.id.add_device_description)
        mAddDescriptionTextView.setText(getString(R.string.add_device_description))

        mDeviceTypesViewAdapter =
            DeviceTypesViewAdapter(view.context, deviceTypesToDisplay).apply {
                setClickListener(mItemClickedListener)
                // Tells the adapter its whole item range is new, from 0 to itemCount.
                notifyItemRangeInserted(0, itemCount)
            }

        view.findViewById<RecyclerView>(R.id.rvDeviceTypes).apply {
            layoutManager = LinearLayoutManager(this.context)
            adapter = mDeviceTypesViewAdapter
            // disable change animations
            itemAnimator?.changeDuration = 0
        }
    }

    private fun showDeviceSearchDialog(deviceTypeInfo: DeviceTypeInfo) {
        // Without a Bluetooth adapter a scan cannot run, so an error dialog is shown instead of
        // the search dialog.
        if( !mMeshService.isBluetoothAdapterAvailable) {
            showErrorDialog(
                R.string.error_dialog_title_bluetooth_not_available,
                R.string.error_dialog_message_bluetooth_not_available
            )
        } else {
            showDialogFragment(DeviceSearchScanDialogFragment.newInstance(deviceTypeInfo))
        }
    }

    companion object {
        @JvmStatic
        fun newInstance(): AddDeviceFragment {
            return AddDeviceFragment()
        }
    }
}
