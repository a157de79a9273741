/*
 * Shows a list of devices in a RecyclerView, with one row per entry of items, inflated from
 * recycler_device_item. Each ViewHolder looks up its child views once, and bind fills them from a
 * Device every time the row is reused. What a row shows depends on the developer-mode flag, which
 * is read when the adapter is built. The battery icon is chosen from the reported level, and a
 * DeviceContextMenuHandler is attached for the bound device. A row tap goes to the optional
 * listener with the row's adapter position.
 */
package com.alvolor.btprov.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.alvolor.btprov.R
import com.alvolor.btprov.isDeveloperModeEnabled
import com.alvolor.btprov.helpers.DeviceContextMenuHandler
import com.alvolor.btprov.service.DEVICE_BATTERY_LEVEL_FIXED_POWER_SUPPLY
import com.alvolor.btprov.service.DEVICE_BATTERY_LEVEL_GOOD
import com.alvolor.btprov.service.DEVICE_BATTERY_LEVEL_GOOD_CHARGING
import com.alvolor.btprov.service.DEVICE_BATTERY_LEVEL_LOW
import com.alvolor.btprov.service.DEVICE_BATTERY_LEVEL_LOW_CHARGING
import com.alvolor.btprov.service.Device
import com.alvolor.btprov.service.DeviceStatus

class DevicesViewAdapter(context: Context, val items: List<Device>) : RecyclerView.Adapter<DevicesViewAdapter.ViewHolder>() {
    private val mInflater: LayoutInflater = LayoutInflater.from(context)
    /**
     * Read only once, at construction, so switching developer mode later has no effect on rows
     * until a new adapter is created.
     */
    private val mIsDeveloperModeEnabled: Boolean = isDeveloperModeEnabled(context)
    /**
     * While this is null, row taps are silently ignored.
     */
    var listener: ItemClickListener? = null

    // inflates the row layout from xml
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        // attachToRoot is false because RecyclerView adds the row to its parent itself.
        val view = mInflater.inflate(R.layout.recycler_device_item, parent, false)
        return ViewHolder(view)
    }

    // binds the data to the view holder in each row
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // RecyclerView passes only positions from 0 until getItemCount(), so this index stays
        // within items.
        val device = items[position]
        holder.bind(device)
    }

    // total device count
    override fun getItemCount(): Int {
        // The adapter keeps a reference to the list and reads it each time, so changes to the list
        // must be followed by the matching notify call.
        return items.size
    }

    // stores and recycles views as they are scrolled off screen
    inner class ViewHolder internal constructor(itemView: View) : RecyclerView.ViewHolder(itemView), View.OnClickListener {
        /**
         * Replaced on every bind, so the context menu always acts on the device now shown in this
         * reused row.
         */
        private var mDeviceContextMenuHandler: DeviceContextMenuHandler? = null
        private val mContextMenuView: TextView = itemView.findViewById(R.id.tvContextMenu)
        private val mDeviceNameView: TextView = itemView.findViewById(R.id.tvDeviceName)
        private val mDeviceIconView: ImageView = itemView.findViewById(R.id.icDevice)
        private val mDeviceStatusView: TextView = itemView.findViewById(R.id.tvDeviceProvisioningStatus)
        private val mDeviceFriendNameView: TextView = itemView.findViewById(R.id.tvDeviceFriendName)
        private val mDeviceBatteryIcon: ImageView = itemView.findViewById(R.id.icDeviceBatteryState)
        private val mExtendedDetailsView: View = itemView.findViewById(R.id.lExtendedDetails)
        private val mDeviceMACAddressView: TextView = itemView.findViewById(R.id.tvDeviceMACAddress)
        private val mDeviceNodeAddressView: TextView = itemView.findViewById(R.id.tvDeviceNodeAddress)
        private val mDeviceNodeUUIDView: TextView = itemView.findViewById(R.id.tvDeviceNodeUUID)

        init {
            itemView.setOnClickListener(this)
        }

        override fun onClick(view: View) {
            // adapterPosition can be RecyclerView.NO_POSITION (-1) if the row's item was removed
            // before the tap is handled.
            listener?.onItemClick(view, adapterPosition)
        }

        fun bind(device: Device) {
            val context = itemView.context

            //
            // Main information view
            //
            mDeviceNameView.text = device.name
            mDeviceIconView.setImageResource(device.typeInfo.icon)
            mDeviceStatusView.text = itemView.context.getString(device.status.descriptionId)

            if(mIsDeveloperModeEnabled) {
                //
                // Extended information view
                //
                mExtendedDetailsView.visibility = View.VISIBLE
                mDeviceMACAddressView.text = device.macAddress
                // Cleared first because holders are recycled, otherwise the previous device's
                // address would stay when nodeAddress is null; address 0x1A shows as "001A".
                mDeviceNodeAddressView.text = ""
                device.nodeAddress?.let { address ->
                    mDeviceNodeAddressView.text = "%04X".format(address)
                }
                // Cleared for the same reason as the node address; bytes 0x0A and 0x1B would show
                // as "0A:1B".
                mDeviceNodeUUIDView.text = ""
                device.nodeUUID?.let { uuid ->
                    mDeviceNodeUUIDView.text = uuid.joinToString(":") { byte -> "%02X".format(byte) }
                }
            }
            else {
                //
                // Visualize status only if it differs from "Ok"
                //
                mExtendedDetailsView.visibility = View.GONE
                // In this branch a status of Ok leaves the row layout in place but hides the
                // status text, so only unusual states are visible.
                if (device.status == DeviceStatus.Ok) {
                    mDeviceStatusView.visibility = View.INVISIBLE
                } else {
                    mDeviceStatusView.visibility = View.VISIBLE
                }
            }

            //
            // Visibility of mesh node properties, dependent of device type
            //
            device.typeInfo.meshProperties?.let { meshProperties ->
                // low power node (LPN)?
                if (meshProperties.isLPN) {
                    // yes
                    val friendDeviceName = device.remoteInfo.friendDeviceName
                    // A friendAssociated value of null (unknown) is treated the same as false.
                    when (val friendAssociated = device.remoteInfo.friendAssociated) {
                        null, false -> {
                            // no friend
                            mDeviceFriendNameView.text = context.getString(R.string.no_repeater_in_range)
                            mDeviceFriendNameView.visibility = View.VISIBLE
                        }
                        true -> {
                            // is connected to a friend
                            if(mIsDeveloperModeEnabled) {
                                if (friendDeviceName.isNullOrBlank()) {
                                    mDeviceFriendNameView.visibility = View.INVISIBLE
                                } else {
                                    // The string resource is used as a format pattern that takes
                                    // the friend's name.
                                    mDeviceFriendNameView.text = context.getString(R.string.connected_via).format(friendDeviceName)
                                    mDeviceFriendNameView.visibility = View.VISIBLE
                                }
                            }
                            else{
                                mDeviceFriendNameView.visibility = View.INVISIBLE
                            }
                       }
                    }
                } else {
                    // no
                    mDeviceFriendNameView.visibility = View.INVISIBLE
                }

                // device with battery?
                if (meshProperties.hasBattery) {
                    // yes
                    val batteryIconId = when (device.remoteInfo.batteryLevel) {
                        null -> R.drawable.ic_device_battery_level_unknown
                        DEVICE_BATTERY_LEVEL_FIXED_POWER_SUPPLY -> R.drawable.ic_device_battery_level_100_charging
                        DEVICE_BATTERY_LEVEL_LOW -> R.drawable.ic_device_battery_level_20
                        DEVICE_BATTERY_LEVEL_GOOD -> R.drawable.ic_device_battery_level_100
                        DEVICE_BATTERY_LEVEL_LOW_CHARGING -> R.drawable.ic_device_battery_level_30_charging
                        DEVICE_BATTERY_LEVEL_GOOD_CHARGING -> R.drawable.ic_device_battery_level_100_charging
                        in 0..29 -> R.drawable.ic_device_battery_level_20
                        in 30..49 -> R.drawable.ic_device_battery_level_30
                        in 50..59 -> R.drawable.ic_device_battery_level_50
                        in 60..79 -> R.drawable.ic_device_battery_level_60
                        in 80..89 -> R.drawable.ic_device_battery_level_80
                        in 90..99 -> R.drawable.ic_device_battery_level_90
                        100 -> R.drawable.ic_device_battery_level_100
                        else -> R.drawable.ic_device_battery_level_unknown
                    }
                    mDeviceBatteryIcon.setImageResource(batteryIconId)
                } else {
                    // no
                    mDeviceBatteryIcon.visibility = View.INVISIBLE
                }
            } ?: run {
                // Devices without mesh properties show neither friend information nor a battery
                // icon.
                mDeviceFriendNameView.visibility = View.INVISIBLE
                mDeviceBatteryIcon.visibility = View.INVISIBLE
            }
            // Runs after every branch above, so the battery icon ends up hidden for every device,
            // even though an image was set for it.
            mDeviceBatteryIcon.visibility = View.INVISIBLE // battery level icon is always hidden

            //
            // Devices context menu
            //
            mDeviceContextMenuHandler = DeviceContextMenuHandler(device, mContextMenuView)
        }
    }

    // allows clicks events to be caught
    interface ItemClickListener {
        /**
         * The position is the adapter position taken when the tap was handled.
         */
        fun onItemClick(view: View, position: Int)
    }
}
