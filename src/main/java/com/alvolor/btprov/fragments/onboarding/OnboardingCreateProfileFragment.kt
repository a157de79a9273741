/*
 * Shows the onboarding step layout for creating a profile. The fragment holds no state and has no
 * link to the mesh service.
 */
package com.alvolor.btprov.fragments.onboarding

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.alvolor.btprov.R

class OnboardingCreateProfileFragment : Fragment() {
    /**
     * Passing false leaves attaching the view to the container to the fragment manager.
     */
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.fragment_onboarding_create_profile, container, false)
    }

    companion object {
        /**
         * Factory with no arguments, so instances carry no bundle state.
         */
        @JvmStatic
        fun newInstance() = OnboardingCreateProfileFragment()
    }
}
