/*
 * Shows the onboarding intro layout. Unlike the mesh service fragments, it neither needs nor
 * receives the service.
 */
package com.alvolor.btprov.fragments.onboarding

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.alvolor.btprov.R

class OnboadingIntroFragment : Fragment() {

    /**
     * Passing false leaves attaching the view to the container to the fragment manager.
     */
    override fun onCreateView(inflater: LayoutInflater,
                              container: ViewGroup?, savedInstanceState: Bundle?
    ): View {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_onboading_intro, container, false)
    }

    companion object {
        /**
         * Factory with no arguments, so instances carry no bundle state.
         */
        @JvmStatic
        fun newInstance() = OnboadingIntroFragment()
    }
}
