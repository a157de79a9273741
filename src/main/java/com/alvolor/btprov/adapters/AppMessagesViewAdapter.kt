/*
 * Shows app messages from AppMessagesManager in a RecyclerView, newest first. The constructor
 * copies the manager's messages once, sorts them by descending timestamp and drops adjacent
 * repeats. After that the list changes only through the Listener callbacks, which insert at the
 * top and tell RecyclerView which rows moved. ViewHolder draws each message in bold while unseen,
 * with a formatted timestamp and a tinted severity icon.
 */
package com.alvolor.btprov.adapters

import android.content.Context
import android.graphics.Typeface
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.DrawableCompat
import androidx.recyclerview.widget.RecyclerView

import com.alvolor.btprov.R
import com.alvolor.btprov.service.AppMessage
import com.alvolor.btprov.service.AppMessagesManager

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * onAppMessageAdded drops the last item whenever the list reaches this size after an insert.
 * Starting from 99 items, an add gives 100 and the trim brings it back to 99.
 */
private const val MAX_ITEMS_COUNT = 100

class AppMessagesViewAdapter(context: Context, manager: AppMessagesManager)
    : RecyclerView.Adapter<AppMessagesViewAdapter.ViewHolder>(), AppMessagesManager.Listener {
    private val mInflater: LayoutInflater = LayoutInflater.from(context)
    private var mItems: MutableList<AppMessage>

    init {
        // sort the items in descending order based on the timestamp
        mItems = manager.messages.sortedBy { x -> x.timestamp * -1 }.toMutableList()
        // remove duplicates, first items will be the ones that have been added later
        var i = 0
        // Only runs of neighbouring items with the same severity and text collapse into their
        // first, newest item. A different item in between ends the run, so A, A, B, A becomes A,
        // B, A.
        while(i < mItems.size) {
            val x = mItems[i]
            var j = i + 1
            while(j < mItems.size) {
                val y = mItems[j]
                if(x.severity != y.severity || x.text != y.text)
                    break
                // j is not advanced because removeAt shifts the next item into slot j.
                mItems.removeAt(j)
            }
            i++
        }
    }

    fun markAllAsSeen() {
        // Only sets the flags. Rows already on screen keep their bold text until they are bound
        // again.
        mItems.forEach { item -> item.seen = true }
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView), View.OnClickListener {
        private val mSeverity: ImageView = itemView.findViewById(R.id.icAppMessageSeverity)
        private val mText: TextView = itemView.findViewById(R.id.tvAppMessageText)
        private val mTimestamp: TextView = itemView.findViewById(R.id.tvAppMessageTimestamp)

        init {
            itemView.setOnClickListener(this)
        }

        fun bind(message: AppMessage) {
            mText.text = message.text
            if(!message.seen)
                // Seen messages get a NORMAL variant of the current typeface, so a recycled row
                // that was bold is reset.
                mText.setTypeface(mText.typeface, Typeface.BOLD)
            else
                mText.setTypeface(Typeface.create(mText.typeface, Typeface.NORMAL))
            mTimestamp.text = SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.getDefault()).format(Date(message.timestamp))

            val severityIconId = when (message.severity) {
                AppMessage.Severity.High -> R.drawable.ic_app_message_severity_high
                AppMessage.Severity.Medium -> R.drawable.ic_app_message_severity_medium
                AppMessage.Severity.Low -> R.drawable.ic_app_message_severity_low
            }
            val icon = mSeverity.context.getDrawable(severityIconId)
            if(icon != null) {
                DrawableCompat.setTint(icon, ContextCompat.getColor(mSeverity.context, R.color.colorAccent))
                mSeverity.setImageDrawable(icon)
            }
        }

        override fun onClick(view: View) {
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = mInflater.inflate(R.layout.recycler_app_message_item, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(vh: ViewHolder, index: Int) {
        vh.bind(mItems[index])
    }

    override fun getItemCount(): Int {
        return mItems.size
    }

    override fun onAppMessageAdded(message: AppMessage) {
        mItems.add(0, message)
        notifyItemInserted(0)
        if (mItems.size >= MAX_ITEMS_COUNT) {
            mItems.removeAt(mItems.size - 1)
            // After removeAt, size equals the removed item's former index. With 100 items, index
            // 99 is removed, size becomes 99, and position 99 is notified.
            notifyItemRemoved(mItems.size)
        }
    }

    override fun onAppMessageReplaced(oldMessage: AppMessage, message: AppMessage) {
        // indexOf relies on AppMessage equality. If the old message is not found, the new one is
        // still added at the top, and this path never applies the size limit.
        val idx = mItems.indexOf(oldMessage)
        if (idx >= 0) {
            mItems.removeAt(idx)
            notifyItemRemoved(idx)
        }
        mItems.add(0, message)
        notifyItemInserted(0)
    }
}
