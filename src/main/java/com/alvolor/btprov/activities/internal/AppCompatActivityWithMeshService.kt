package com.alvolor.btprov.activities.internal

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.IBinder
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import com.alvolor.btprov.fragments.base.MeshServiceConsumer
import com.alvolor.btprov.service.MESH_SERVICE_ACTION_START
import com.alvolor.btprov.service.MeshService

/**
 * Starts the mesh service and binds to it while the activity is started. Each time the service is
 * bound, the activity and then every fragment that is a MeshServiceConsumer receive it, and
 * onActivityReady follows.
 */
abstract class AppCompatActivityWithMeshService : AppCompatActivity() {

    /**
     * Set on the first bind, so it must not be read before onServiceAvailable.
     */
    lateinit var meshService: MeshService
        private set

    protected val isMeshServiceInitialized: Boolean get() = ::meshService.isInitialized

    private val mServiceConnection = object : ServiceConnection {
        override fun onServiceConnected(name: ComponentName?, binder: IBinder?) {
            meshService = (binder as MeshService.LocalBinder).service
            onServiceAvailable(meshService)
            // The fragment list holds the dialog shown under the "dialog" tag as well.
            supportFragmentManager.fragments.filterIsInstance<MeshServiceConsumer>().forEach {
                it.onServiceAvailable(meshService)
            }
            onActivityReady()
        }

        override fun onServiceDisconnected(name: ComponentName?) {
        }
    }

    override fun onStart() {
        super.onStart()
        val serviceIntent = Intent(this, MeshService::class.java)
        ContextCompat.startForegroundService(this, Intent(serviceIntent).setAction(MESH_SERVICE_ACTION_START))
        bindService(serviceIntent, mServiceConnection, Context.BIND_AUTO_CREATE)
    }

    override fun onStop() {
        unbindService(mServiceConnection)
        super.onStop()
    }

    abstract fun onServiceAvailable(service: MeshService)

    open fun onActivityReady() {
    }

    /**
     * Replaces the container's fragment. A fragment added after the service is bound receives it
     * here, because the bind callback has already passed.
     */
    fun transitionToFragment(containerId: Int, fragment: Fragment) {
        if (this::meshService.isInitialized && fragment is MeshServiceConsumer) {
            fragment.onServiceAvailable(meshService)
        }
        supportFragmentManager.beginTransaction().replace(containerId, fragment).commit()
    }
}
