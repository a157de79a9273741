package com.alvolor.btprov.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.alvolor.btprov.R
import com.alvolor.btprov.service.DeviceTypeInfo

/**
 * Rows appear in the set's iteration order, looked up by position through elementAt.
 */
class DeviceTypesViewAdapter(context: Context, private val mDevices: Set<DeviceTypeInfo>) : RecyclerView.Adapter<DeviceTypesViewAdapter.ViewHolder>() {
    private var mInflater: LayoutInflater = LayoutInflater.from(context)
    private var mListener: ItemClickListener? = null

    // row is defined in recycler_device_type_item.xml
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = mInflater.inflate(R.layout.recycler_device_type_item, parent, false)
        return ViewHolder(view)
    }

    // binds the name and the icon to the views in each row
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = getItem(position)
        holder.mNameView.setText(item.name)
        // icon is used as a drawable resource id.
        holder.mIconView.setImageResource(item.icon)
    }

    // total number of rows
    override fun getItemCount(): Int {
        return mDevices.size
    }

    // stores and recycles views as they are scrolled off screen
    inner class ViewHolder internal constructor(itemView: View) : RecyclerView.ViewHolder(itemView), View.OnClickListener {
        val mNameView: TextView = itemView.findViewById(R.id.tvDeviceName)
        val mIconView: ImageView = itemView.findViewById(R.id.icDeviceType)

        init {
            itemView.setOnClickListener(this)
        }

        override fun onClick(view: View) {
            // Clicks are ignored while no listener is set. adapterPosition can be
            // RecyclerView.NO_POSITION while an update is pending.
            if (mListener != null) mListener!!.onItemClick(view, adapterPosition)
        }
    }

    fun getItem(position: Int): DeviceTypeInfo {
        // Each lookup walks the set from the start.
        return mDevices.elementAt(position)
    }

    // allows clicks events to be caught
    fun setClickListener(itemClickListener: ItemClickListener?) { mListener = itemClickListener }

    // receives click events on the rows
    interface ItemClickListener {
        fun onItemClick(view: View, position: Int)
    }
}
