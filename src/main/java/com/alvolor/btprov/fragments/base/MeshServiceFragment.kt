/*
 * Base for fragments that need the mesh service, which may arrive before or after the fragment's
 * view exists. onServiceAvailable stores the service and runs initWithService at once if a view is
 * present. Otherwise onCreateView runs it after inflating, so either order reaches initWithService
 * with the current view. onDestroyView calls destroyWithService only when a service was stored.
 */
package com.alvolor.btprov.fragments.base

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import com.alvolor.btprov.service.MeshService
import java.util.logging.Logger

abstract class MeshServiceFragment(private val mViewId: Int) : Fragment(), MeshServiceConsumer {

    /**
     * Assigned only in onServiceAvailable; reading it earlier throws, which is why callers check
     * isMeshServiceInitialized first.
     */
    protected lateinit var mMeshService: MeshService
        private set
    val mLogger = Logger.getLogger(javaClass.simpleName)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(mViewId, container, false)

        // Handles the service having arrived before this view was inflated.
        if (isMeshServiceInitialized) {
            initWithService(mMeshService, view)
        }

        return view
    }

    override fun onDestroyView() {
        // Skipped when no service ever arrived, and run before super.onDestroyView.
        if(isMeshServiceInitialized) {
            destroyWithService(mMeshService)
        }
        super.onDestroyView()
    }

    abstract fun initWithService(service: MeshService, view: View)

    /**
     * Default does nothing; override to undo work done in initWithService.
     */
    open fun destroyWithService(service: MeshService) {

    }

    protected val isMeshServiceInitialized: Boolean get() = ::mMeshService.isInitialized

    protected fun showDialogFragment(dialogFragment: DialogFragment) {
        requireActivity().let { activity ->
            val ft = activity.supportFragmentManager.beginTransaction()
            // Clears any dialog still shown under the shared "dialog" tag, so at most one dialog
            // from this helper is visible.
            activity.supportFragmentManager.findFragmentByTag("dialog")?.let { dialog ->
                ft.remove(dialog)
            }
            // Lets the back button pop this transaction and dismiss the dialog.
            ft.addToBackStack(null)

            // Shown after the bind callback has passed, the dialog receives the service here.
            (dialogFragment as? MeshServiceConsumer)?.onServiceAvailable(mMeshService)
            dialogFragment.show(ft, "dialog")
        }
    }

    protected fun showErrorDialog(titleId: Int, messageId: Int) {
        AlertDialog.Builder(requireContext()).let { builder ->
            builder.setTitle(titleId)
            builder.setMessage(messageId)
            builder.setPositiveButton(android.R.string.ok, null)

            builder.create()
        }.show()
    }

    override fun onServiceAvailable(service: MeshService) {
        mMeshService = service

        // view is null until onCreateView returns, so in that case initialization is left to
        // onCreateView.
        view?.let { view ->
            initWithService(mMeshService, view)
        }
    }

}
