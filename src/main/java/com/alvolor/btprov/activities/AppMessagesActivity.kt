/*
 * Hosts the app messages screen: the theme is set before super.onCreate so it applies to the
 * inflated layout, and the messages fragment fills the placeholder each time the base class
 * reports the mesh service bound.
 */
package com.alvolor.btprov.activities

import android.os.Bundle
import com.alvolor.btprov.R
import com.alvolor.btprov.activities.internal.AppCompatActivityWithMeshService
import com.alvolor.btprov.fragments.AppMessagesFragment
import com.alvolor.btprov.service.MeshService

/**
 * Shows the app messages. Leaving the screen marks them as seen (AppMessagesFragment.onPause).
 */
class AppMessagesActivity : AppCompatActivityWithMeshService() {

    override fun onCreate(savedInstanceState: Bundle?) {
        setTheme(R.style.AppTheme)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_app_messages)
    }

    override fun onServiceAvailable(service: MeshService) {
        transitionToFragment(R.id.placeholder, AppMessagesFragment.newInstance())
    }
}
