/*
 * Holds one provisioned device's persistent fields, versioned for Gson with @Since, next to
 * transient runtime state that init rebuilds from the owning profile and the type repository.
 * Changes to status and to each remote info field, and calls to save and delete, are passed to
 * registered listeners on the main thread. Each dispatch works from a snapshot of the listener
 * set. init must run before typeInfo, profile, remoteInfo or any listener method is used, because
 * they read lateinit fields. Identity is the MAC address, compared without regard to case.
 */
package com.alvolor.btprov.service.internal

import android.os.Handler
import android.os.Looper
import com.google.gson.annotations.Since
import com.alvolor.btprov.helpers.addListener
import com.alvolor.btprov.helpers.removeListener
import com.alvolor.btprov.service.Device
import com.alvolor.btprov.service.DeviceNetworkProfile
import com.alvolor.btprov.service.DeviceStatus
import com.alvolor.btprov.service.DeviceTypeInfo
import com.alvolor.btprov.service.DeviceTypeInfoRepository

class DeviceImpl(
    macAddress: String,
    typeId: Int,
    isMeshDevice: Boolean,
    name: String
) : Device {
    /**
     * Transient, so it is never persisted; nothing in this class sets it.
     */
    @Transient
    override var dirty = false

    @Since(1.0)
    override val macAddress: String = macAddress

    @Since(1.0)
    override var bleForeignId: String? = null

    @Since(1.0)
    val typeId: Int = typeId

    @Transient
    private lateinit var mTypeInfo: DeviceTypeInfo

    override val typeInfo: DeviceTypeInfo
        get() = mTypeInfo

    @Since(1.0)
    override val isMeshDevice: Boolean = isMeshDevice

    @Since(1.0)
    override var nodeUUID: ByteArray? = null

    @Since(1.0)
    override var nodeAddress: Int? = null

    @Transient
    private lateinit var mParent: DeviceNetworkProfile

    override val profile: DeviceNetworkProfile
        get() = mParent

    @Since(1.0)
    override var name: String = name

    override val remoteInfo: Device.RemoteInfo
        get() = mRemoteInfo

    @Since(1.0)
    override var status: DeviceStatus = DeviceStatus.PendingConfiguration
        set(value) {
            if (field != value) {
                field = value
                // The copy is taken under the set's lock so that listeners added or removed during
                // dispatch cannot disturb the loop. The field is already updated before any
                // listener runs.
                val listeners = synchronized(mListeners) { mListeners.toSet() }
                // Listeners are always called on the main thread
                val handler = Handler(Looper.getMainLooper())
                // On the main thread, listeners run before the setter returns. On any other thread
                // they are posted, so they run later with the snapshot taken here.
                if (Looper.myLooper() == handler.looper) {
                    for (listener in listeners) listener.onStatusChanged(this)
                } else {
                    handler.post {
                        for (listener in listeners) listener.onStatusChanged(this)
                    }
                }
            }
        }

    @Since(1.0)
    override var relayMode: Boolean = false

    /**
     * A counter rather than a flag, so nested locks need matching unlocks. For example, true,
     * true, then false leaves the count at 1 and locked still true.
     */
    @Transient
    private var mLockCount: Long = 0

    override var locked: Boolean
        get() = mLockCount > 0
        set(value) {
            if (value) {
                ++mLockCount
            } else if (mLockCount > 0) {
                --mLockCount
            }
        }

    @Transient
    private lateinit var mListeners: MutableSet<Device.Listener>

    @Transient
    private lateinit var mRemoteInfo: Device.RemoteInfo

    fun init(parent: DeviceNetworkProfile) {
        this.mParent = parent
        // The type info is resolved from the persisted typeId on every init rather than being
        // stored itself.
        this.mTypeInfo = DeviceTypeInfoRepository.findDeviceTypeInfoById(typeId)
        this.mListeners = mutableSetOf()
        // Remote info is never persisted, so after each init batteryLevel, friendDeviceName and
        // friendAssociated all start as null.
        this.mRemoteInfo = object : Device.RemoteInfo {
            // As with status, each setter notifies only on a real change and hands listeners the
            // outer device rather than this object.
            override var batteryLevel: Int? = null
                set(value) {
                    if (field != value) {
                        field = value
                        val listeners = synchronized(mListeners) { mListeners.toSet() }
                        val handler = Handler(Looper.getMainLooper())
                        if (Looper.myLooper() == handler.looper) {
                            for (listener in listeners) listener.onRemoteInfoUpdated(this@DeviceImpl)
                        } else {
                            handler.post {
                                for (listener in listeners) listener.onRemoteInfoUpdated(this@DeviceImpl)
                            }
                        }
                    }
                }
            override var friendDeviceName: String? = null
                set(value) {
                    if (field != value) {
                        field = value
                        val listeners = synchronized(mListeners) { mListeners.toSet() }
                        val handler = Handler(Looper.getMainLooper())
                        if (Looper.myLooper() == handler.looper) {
                            for (listener in listeners) listener.onRemoteInfoUpdated(this@DeviceImpl)
                        } else {
                            handler.post {
                                for (listener in listeners) listener.onRemoteInfoUpdated(this@DeviceImpl)
                            }
                        }
                    }
                }
            override var friendAssociated: Boolean? = null
                set(value) {
                    if (field != value) {
                        field = value
                        val listeners = synchronized(mListeners) { mListeners.toSet() }
                        val handler = Handler(Looper.getMainLooper())
                        if (Looper.myLooper() == handler.looper) {
                            for (listener in listeners) listener.onRemoteInfoUpdated(this@DeviceImpl)
                        } else {
                            handler.post {
                                for (listener in listeners) listener.onRemoteInfoUpdated(this@DeviceImpl)
                            }
                        }
                    }
                }
        }
        // Transitional states that were interrupted are replaced by their settled states
        when (status) {
            // These assignments go through the status setter. The listener set was just created
            // empty, so the resulting notification reaches no one.
            DeviceStatus.AddingToMeshBox -> status = DeviceStatus.Configured
            DeviceStatus.RemovingFromMeshBox -> status = DeviceStatus.FactoryReset
            DeviceStatus.FactoryResetting -> status = DeviceStatus.PendingFactoryReset
            else -> {}
        }
    }

    override fun addListener(listener: Device.Listener) {
        mListeners.addListener(listener)
    }

    override fun removeListener(listener: Device.Listener) {
        mListeners.removeListener(listener)
    }

    /**
     * Only notifies listeners; writing the data anywhere is left to them.
     */
    override fun save() {
        val listeners = synchronized(mListeners) { mListeners.toSet() }
        val handler = Handler(Looper.getMainLooper())
        if (Looper.myLooper() == handler.looper) {
            for (listener in listeners) listener.onSave(this)
        } else {
            handler.post {
                for (listener in listeners) listener.onSave(this)
            }
        }
    }

    /**
     * Like save, this only notifies listeners and does not remove anything here.
     */
    override fun delete() {
        val listeners = synchronized(mListeners) { mListeners.toSet() }
        val handler = Handler(Looper.getMainLooper())
        if (Looper.myLooper() == handler.looper) {
            for (listener in listeners) listener.onDelete(this)
        } else {
            handler.post {
                for (listener in listeners) listener.onDelete(this)
            }
        }
    }

    override fun toString() = "$name ($macAddress)"

    /**
     * Uppercasing keeps the hash consistent with the case-insensitive equals: "aa:bb" and "AA:BB"
     * are equal and hash alike.
     */
    override fun hashCode(): Int {
        return macAddress.uppercase().hashCode()
    }

    override fun equals(other: Any?): Boolean {
        // Any Device with a matching MAC address counts as equal, not only another DeviceImpl.
        return other != null && other is Device &&
                macAddress.equals(other.macAddress, ignoreCase = true)
    }
}
