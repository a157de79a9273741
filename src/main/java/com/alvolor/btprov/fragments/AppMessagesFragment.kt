/*
 * Lists the service's app messages and marks them as seen when the fragment pauses.
 * initWithService creates the adapter, registers it as a listener on appMessagesManager, hides the
 * loading bar and attaches the list. destroyWithService removes that same listener.
 */
package com.alvolor.btprov.fragments

import android.view.View
import android.widget.ProgressBar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.alvolor.btprov.R
import com.alvolor.btprov.adapters.AppMessagesViewAdapter
import com.alvolor.btprov.fragments.base.MeshServiceConsumer
import com.alvolor.btprov.fragments.base.MeshServiceFragment
import com.alvolor.btprov.service.MeshService

class AppMessagesFragment: MeshServiceFragment(R.layout.fragment_app_messages), MeshServiceConsumer {

    lateinit var mAdapter: AppMessagesViewAdapter

    override fun onPause() {
        super.onPause()

        // onPause can run before the service has connected, when mAdapter is still unset; reading
        // it then would throw UninitializedPropertyAccessException.
        if(this::mAdapter.isInitialized){
            mAdapter.markAllAsSeen()
        }
    }

    override fun initWithService(service: MeshService, view: View) {
        mAdapter = AppMessagesViewAdapter(requireContext(), service.appMessagesManager)
        service.appMessagesManager.addListener(mAdapter)

        view.findViewById<ProgressBar>(R.id.pbLoading).visibility = View.GONE

        view.findViewById<RecyclerView>(R.id.rvAppMessages).apply {
            layoutManager = LinearLayoutManager(this.context)
            adapter = mAdapter
        }
    }

    override fun destroyWithService(service: MeshService) {
        // Undoes the addListener call in initWithService, using the same adapter instance.
        service.appMessagesManager.removeListener(mAdapter)
    }

    companion object{
        @JvmStatic
        fun newInstance() = AppMessagesFragment()
    }
}
