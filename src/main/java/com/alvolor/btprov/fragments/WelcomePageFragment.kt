/*
 * Shows the welcome page layout inside the shared mesh service fragment base.
 */
package com.alvolor.btprov.fragments

import android.view.View
import com.alvolor.btprov.R
import com.alvolor.btprov.fragments.base.MeshServiceFragment
import com.alvolor.btprov.service.MeshService

class WelcomePageFragment : MeshServiceFragment(R.layout.fragment_welcome_page) {

    /**
     * Left empty because this page reads nothing from the mesh service.
     */
    override fun initWithService(service: MeshService, view: View) {

    }

    companion object {
        @JvmStatic
        fun newInstance() = WelcomePageFragment()
    }
}
