/*
 * Lists the devices of the active profile, shows a row counting unseen app messages, and sends a
 * finished provisioning on to the main activity. initWithService receives the service and the
 * view. It fills mDevices from the active profile and registers listeners on the profile manager
 * and the app messages manager; destroyWithService removes both. The profile listener keeps
 * mDevices and the adapter in step, notifying the adapter of each insert, change or removal, and
 * then checkDevicesListContent switches between the list and the empty message. On each resume, a
 * Context with PROVISIONING_SUCCEEDED passed to newInstance starts MainActivity and is then reset,
 * so it acts only once.
 */
package com.alvolor.btprov.fragments

import android.content.Intent
import android.view.View
import android.widget.ProgressBar
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.alvolor.btprov.R
import com.alvolor.btprov.activities.AppMessagesActivity
import com.alvolor.btprov.activities.DEVICE_CONNECTED
import com.alvolor.btprov.activities.MainActivity
import com.alvolor.btprov.activities.NAVIGATION_PAGE
import com.alvolor.btprov.adapters.DevicesViewAdapter
import com.alvolor.btprov.fragments.base.MeshServiceFragment
import com.alvolor.btprov.service.AppMessage
import com.alvolor.btprov.service.AppMessagesManager
import com.alvolor.btprov.service.Device
import com.alvolor.btprov.service.MeshService
import com.alvolor.btprov.service.ProfileManager

class DevicesFragment : MeshServiceFragment(R.layout.fragment_devices), DevicesViewAdapter.ItemClickListener {
    /**
     * Handed to the adapter in initWithService; each change to this list is followed by the
     * matching notify call with the same index.
     */
    private val mDevices = ArrayList<Device>()
    /**
     * This is the nested Context class below, not Android's Context, since the file does not
     * import the latter. It is null unless newInstance was given one, and it is read on every
     * resume.
     */
    private var initContext: Context? = null

    private lateinit var mDevicesDescription: TextView
    private lateinit var mDevicesListView: RecyclerView
    private lateinit var mDevicesListEmptyMessageView: TextView
    private lateinit var mPendingAppMessages: TextView
    private lateinit var mPendingAppMessagesLayout: View
    private lateinit var mDevicesViewAdapter: DevicesViewAdapter

    /**
     * Added to the ProfileManager singleton at the end of initWithService and removed in
     * destroyWithService, so the adapter is already set whenever these callbacks use it.
     */
    private val mProfileManagerListener = object : ProfileManager.DefaultListener() {
        override fun onDeviceCreated(manager: ProfileManager, device: Device) {
            // A new device always goes to the end; with three devices listed it lands at index 3,
            // which is the mDevices.size-1 passed to the adapter.
            mDevices.add(device)
            mDevicesViewAdapter.notifyItemInserted(mDevices.size-1)
            checkDevicesListContent()
        }

        override fun onDeviceUpdated(manager: ProfileManager, device: Device) {
            // indexOf relies on Device equality; a device that is not in this list gives -1 and is
            // ignored.
            val i = mDevices.indexOf(device)
            if (i >= 0) {
                mDevicesViewAdapter.notifyItemChanged(i)
                checkDevicesListContent()
            }
        }

        // A status change only needs the row redrawn, so it takes the same path as an update.
        override fun onDeviceStatusChanged(manager: ProfileManager, device: Device) {
            onDeviceUpdated(manager, device)
        }

        override fun onDeviceRemoteInfoUpdated(manager: ProfileManager, device: Device) {
            onDeviceUpdated(manager, device)
        }

        override fun onDeviceDeleted(manager: ProfileManager, device: Device) {
            val i = mDevices.indexOf(device)
            if (i >= 0) {
                // Removing from the list before notifyItemRemoved keeps the adapter's count equal
                // to the list's size at the moment it is told.
                mDevices.removeAt(i)
                mDevicesViewAdapter.notifyItemRemoved(i)
                checkDevicesListContent()
            }
        }
    }

    companion object {
        @JvmStatic
        fun newInstance(ctx: Context?) : DevicesFragment {
            val fragment = DevicesFragment()
            fragment.initContext = ctx

            return fragment
        }
    }

    override fun onResume() {
        super.onResume()
        updatePendingAppMessagesView()
        notifyContextChange()
    }

    private fun notifyContextChange() {
       if (initContext != null) {
           // A successful provisioning opens MainActivity on the devices overview page, with the
           // device's name for its success dialog, and closes the current activity.
           when (initContext!!.reason) {
               Context.Reason.PROVISIONING_SUCCEEDED -> {
                   val context = requireContext()
                   val intent = Intent(context, MainActivity::class.java)
                   intent.putExtra(
                       NAVIGATION_PAGE,
                       R.id.navigation_button_devices_overview)
                   val deviceName =
                       initContext?.device?.name
                   intent.putExtra(
                       DEVICE_CONNECTED,
                       deviceName)
                   context.startActivity(intent)
                   activity?.finish()

                   // Reset so that a later resume does not start MainActivity and finish the
                   // activity a second time.
                   initContext?.reason = Context.Reason.DEFAULT_INITALIZED
               }
               else -> {
               }
           }
       }
    }


    override fun initWithService(service: MeshService, view: View) {
        // The adapter and all views are bound here, so the lateinit fields can be used only after
        // this has run.
        mDevicesViewAdapter = DevicesViewAdapter(requireContext(), mDevices)
        mDevicesViewAdapter.listener = this

        val progressBar = view.findViewById<ProgressBar>(R.id.progress_bar)
        progressBar.visibility = View.GONE

        mDevicesDescription = view.findViewById(R.id.devices_overview_description)
        mDevicesDescription.text = getString(R.string.devices_description)

        mPendingAppMessages = view.findViewById(R.id.pendingAppMessages)
        mPendingAppMessagesLayout = view.findViewById(R.id.pendingAppMessagesLayout)
        mPendingAppMessagesLayout.setOnClickListener(mOnAppMessagesClickListener)
        mPendingAppMessagesLayout.visibility = View.GONE

        mPendingAppMessagesLayout.visibility = View.GONE

        mDevicesListView = view.findViewById(R.id.rvDevices)
        mDevicesListView.layoutManager = LinearLayoutManager(mDevicesListView.context)
        mDevicesListView.adapter = mDevicesViewAdapter
        // A zero change duration removes the change animation, so the frequent notifyItemChanged
        // calls from device updates redraw rows in place.
        mDevicesListView.itemAnimator?.changeDuration = 0

        mDevicesListEmptyMessageView = view.findViewById(R.id.tvDevicesEmptyListMessage)

        // If this runs again while earlier devices are still held, they are cleared and their
        // removal reported before the active profile's devices are loaded, so nothing is listed
        // twice.
        if (!mDevices.isEmpty()) {
            val size = mDevices.size
            mDevices.clear()
            mDevicesViewAdapter.notifyItemRangeRemoved(0, size)
        }

        // With no active profile the list stays empty and checkDevicesListContent shows the empty
        // message.
        service.activeProfile?.let {
            mDevices.addAll(it.devices)
        }
        mDevicesViewAdapter.notifyItemRangeChanged(0, mDevices.size)
        checkDevicesListContent()

        updatePendingAppMessagesView()
        // Registered after the first count, so that messages added or replaced later keep the
        // count current.
        service.appMessagesManager.addListener(mAppMessagesListener)

        ProfileManager.getInstance().addListener(mProfileManagerListener)
    }

    /**
     * Undoes each registration made in initWithService, so neither manager keeps calling into this
     * fragment after the service is gone.
     */
    override fun destroyWithService(service: MeshService) {
        mDevicesViewAdapter.listener = null
        mPendingAppMessagesLayout.setOnClickListener(null)
        service.appMessagesManager.removeListener(mAppMessagesListener)
        ProfileManager.getInstance().removeListener(mProfileManagerListener)
    }

    private fun checkDevicesListContent() {
        // The decision uses the adapter's own item count, so the visibility matches what the
        // adapter reports.
        if (mDevicesViewAdapter.itemCount == 0) {
            mDevicesDescription.visibility = View.GONE
            mDevicesListView.visibility = View.GONE
            mDevicesListEmptyMessageView.visibility = View.VISIBLE
        }
        else {
            mDevicesDescription.visibility = View.VISIBLE
            mDevicesListView.visibility = View.VISIBLE
            mDevicesListEmptyMessageView.visibility = View.GONE
        }
    }

    override fun onItemClick(view: View, position: Int) {
    }

    private val mOnAppMessagesClickListener = View.OnClickListener { v ->
        val context = v!!.context
        val intent = Intent(context, AppMessagesActivity::class.java)
        // SINGLE_TOP together with REORDER_TO_FRONT brings an existing AppMessagesActivity forward
        // instead of stacking another one.
        intent.flags = Intent.FLAG_ACTIVITY_SINGLE_TOP or Intent.FLAG_ACTIVITY_REORDER_TO_FRONT
        v.context.startActivity(intent)
    }

    /**
     * Shows how many app messages have not been seen yet; the row is hidden when there are none.
     * Before the service is available there is nothing to count.
     */
    private fun updatePendingAppMessagesView() {
        if (!isMeshServiceInitialized) {
            return
        }
        // Only unseen messages count; 5 messages of which 3 are seen give 2, and the row is shown.
        val count = mMeshService.appMessagesManager.messages.count { !it.seen }
        mPendingAppMessages.text = getString(R.string.pending_app_messages, count)
        mPendingAppMessagesLayout.visibility = if (count > 0) View.VISIBLE else View.GONE
    }

    private val mAppMessagesListener = object  : AppMessagesManager.Listener {
        override fun onAppMessageAdded(message: AppMessage) {
            updatePendingAppMessagesView()
        }
        override fun onAppMessageReplaced(oldMessage: AppMessage, message: AppMessage) {
            updatePendingAppMessagesView()
        }
    }

    /**
     * Holds why the fragment was created and for which device. notifyContextChange acts only on
     * PROVISIONING_SUCCEEDED and sets DEFAULT_INITALIZED afterwards.
     */
    class Context(device: Device, reason: Reason) {


        var reason: Reason
        var device: Device?

        init {
            this.reason = reason
            this.device = device

        }

        enum class Reason {
            DEFAULT_INITALIZED,
            PROVISIONING_SUCCEEDED
        }

    }
}
