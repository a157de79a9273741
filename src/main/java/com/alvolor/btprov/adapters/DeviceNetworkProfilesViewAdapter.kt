/*
 * Lists device network profiles from a fixed set in a RecyclerView, each row showing name, address
 * and a localized status label. Row taps, long presses and a per-row popup menu are all forwarded
 * to one ItemListener, installed by setItemListener. Every callback reaches it through !!, so it
 * must be non-null before the user touches any row. The popup offers activate only to profiles
 * that are inactive or pending deactivation, and offers edit and delete for all.
 */
package com.alvolor.btprov.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.Menu
import android.view.View
import android.view.ViewGroup
import android.widget.PopupMenu
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.alvolor.btprov.R
import com.alvolor.btprov.service.DeviceNetworkProfile

import java.util.logging.Logger

/**
 * mData is read only through getItem, so row order is the set's iteration order.
 */
class DeviceNetworkProfilesViewAdapter(context: Context, private val mData: Set<DeviceNetworkProfile>)
    : RecyclerView.Adapter<DeviceNetworkProfilesViewAdapter.ViewHolder>() {
    private var mInflater: LayoutInflater = LayoutInflater.from(context)
    private var mListener: ItemListener? = null
    private val mLogger = Logger.getLogger(this::class.java.name)

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView), View.OnClickListener, View.OnLongClickListener {
        val mProfileNameTextView: TextView = itemView.findViewById(R.id.tvProfileName)
        val mProfileAddressTextView: TextView = itemView.findViewById(R.id.tvProfileAddress)
        val mIsActiveTextView: TextView = itemView.findViewById(R.id.tvIsActive)
        val mContextMenuTextView: TextView = itemView.findViewById(R.id.tvContextMenu)

        init {
            itemView.setOnClickListener(this)
            itemView.setOnLongClickListener(this)
        }

        override fun onClick(view: View) {
            // Passes the holder's current adapter position, which can differ from the position it
            // was bound at.
            mListener!!.onItemClick(view, adapterPosition)
        }

        override fun onLongClick(view: View?): Boolean {
            return if (view != null) {
                // Returning true consumes the long press, so no ordinary click follows it.
                mListener!!.onItemLongClick(view, adapterPosition)
                true
            } else {
                false
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = mInflater.inflate(R.layout.recycler_mesh_box_profile_item, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = getItem(position)
        val itemView = holder.itemView

        holder.mProfileNameTextView.text = item.name
        holder.mProfileAddressTextView.text = item.address
        holder.mIsActiveTextView.text = when(item.status) {
            DeviceNetworkProfile.Status.Active -> itemView.context.getString(R.string.mesh_box_profile_active)
            DeviceNetworkProfile.Status.Inactive -> itemView.context.getString(R.string.mesh_box_profile_inactive)
            DeviceNetworkProfile.Status.PendingRemoval -> itemView.context.getString(R.string.mesh_box_profile_pending_removal)
            DeviceNetworkProfile.Status.PendingConnectivityCheck -> itemView.context.getString(R.string.mesh_box_profile_pending_connectivity_check)
            DeviceNetworkProfile.Status.PendingActivation -> itemView.context.getString(R.string.mesh_box_profile_pending_activation)
            DeviceNetworkProfile.Status.PendingDeactivation -> itemView.context.getString(R.string.mesh_box_profile_pending_deactivation)
        }

        // Each bind replaces the listener left by the holder's previous item, so the menu always
        // acts on the profile bound last.
        holder.mContextMenuTextView.setOnClickListener { view ->
            val popup = PopupMenu(view.context, holder.mContextMenuTextView)
            val menu = popup.menu
            // active profiles can't be toggled to active
            when(item.status) {
                DeviceNetworkProfile.Status.Inactive,
                DeviceNetworkProfile.Status.PendingDeactivation ->
                    menu.add(Menu.NONE, 0, 0, R.string.mesh_box_profile_context_menu_activate)
                else -> {}
            }
            // The ids 0, 1 and 2 are what the click handler below dispatches on, so changing one
            // means changing both.
            menu.add(Menu.NONE, 1, 0, R.string.mesh_box_profile_context_menu_edit)
            menu.add(Menu.NONE, 2, 0, R.string.mesh_box_profile_context_menu_delete)
            popup.setOnMenuItemClickListener { menuItem ->
                if (menuItem == null)
                    return@setOnMenuItemClickListener false
                when(menuItem.itemId) {
                    // position and item are captured at bind time, so if rows shift without a
                    // rebind, the index passed may no longer match the row's current place.
                    0 -> mListener!!.onProfileToggleActiveState(position, item)
                    1 -> mListener!!.onProfileEdit(position, item)
                    2 -> mListener!!.onProfileDelete(position, item)
                    else -> {
                        mLogger.warning("Unknown menuId: ${menuItem.itemId}")
                        return@setOnMenuItemClickListener false
                    }
                }
                return@setOnMenuItemClickListener true
            }
            popup.show()
        }
    }

    override fun getItemCount(): Int {
        return mData.size
    }

    fun getItem(id: Int): DeviceNetworkProfile {
        // elementAt walks the set's iterator, so each lookup costs time linear in the position;
        // position 5 steps past five elements.
        return mData.elementAt(id)
    }

/**
 * Receives every user action from the rows. The context-menu callbacks also get the profile bound
 * to that row.
 */
interface ItemListener {
    fun onItemClick(view: View, position: Int)
    fun onItemLongClick(view: View, position: Int)
    fun onProfileToggleActiveState(itemIndex: Int, deviceNetworkProfile: DeviceNetworkProfile)
    fun onProfileEdit(itemIndex: Int, deviceNetworkProfile: DeviceNetworkProfile)
    fun onProfileDelete(itemIndex: Int, deviceNetworkProfile: DeviceNetworkProfile)
}

    // allows clicks events to be caught
    fun setItemListener(listener: ItemListener?) {
        // Passing null removes the listener, and any later tap then reaches a null listener
        // through !!.
        this.mListener = listener
    }
}
