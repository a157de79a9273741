package com.alvolor.btprov.service

import android.content.Context
import androidx.preference.PreferenceManager
import com.alvolor.btprov.helpers.addListener
import com.alvolor.btprov.helpers.callListeners
import com.alvolor.btprov.helpers.removeListener
import com.alvolor.btprov.helpers.what
import com.alvolor.btprov.service.internal.DeviceImpl
import com.google.gson.GsonBuilder
import com.google.gson.reflect.TypeToken
import java.io.File
import java.util.UUID
import java.util.logging.Logger

/**
 * Preference key under which the profiles are stored.
 */
private const val PROFILES_PREFERENCE_KEY = "profiles"

/**
 * Name of the JSON file holding the devices database.
 */
private const val DEVICES_DATABASE_FILENAME = "btprov-devices.json"

/**
 * Keeps the box profiles and their devices, loaded once in init. Profiles are stored as JSON under
 * the profiles preference, devices in one JSON file keyed by profile id. Every device save or
 * delete is stored at once, raises its profile's version (so the service loop uploads the new
 * package) and is passed on to the listeners on the main thread.
 */
class ProfileManager private constructor(private val mContext: Context) {

    interface Listener {
        fun onDeviceCreated(manager: ProfileManager, device: Device)
        fun onDeviceUpdated(manager: ProfileManager, device: Device)
        fun onDeviceStatusChanged(manager: ProfileManager, device: Device)
        fun onDeviceRemoteInfoUpdated(manager: ProfileManager, device: Device)
        fun onDeviceDeleted(manager: ProfileManager, device: Device)
    }

    /**
     * Every callback does nothing, so subclasses override only the events they care about.
     */
    open class DefaultListener : Listener {
        override fun onDeviceCreated(manager: ProfileManager, device: Device) {}
        override fun onDeviceUpdated(manager: ProfileManager, device: Device) {}
        override fun onDeviceStatusChanged(manager: ProfileManager, device: Device) {}
        override fun onDeviceRemoteInfoUpdated(manager: ProfileManager, device: Device) {}
        override fun onDeviceDeleted(manager: ProfileManager, device: Device) {}
    }

    /**
     * A box profile. Its devices are held by the manager, so the stored profile carries only its
     * own settings.
     */
    private class Profile(
        override val id: String,
        override var name: String,
        override var address: String
    ) : DeviceNetworkProfile {
        override var version: Long = 0
        override var status = DeviceNetworkProfile.Status.Inactive
        override var username = ""
        override var password = ""

        override val devices: Set<Device>
            get() = getInstance().devicesOf(this).toSet()

        override fun findDeviceByMACAddress(macAddress: String): Device? =
            getInstance().devicesOf(this).firstOrNull { it.macAddress.equals(macAddress, true) }

        override fun createDevice(macAddress: String, typeId: Int, isMeshDevice: Boolean, name: String): Device =
            getInstance().adopt(this, DeviceImpl(macAddress, typeId, isMeshDevice, name))

        override fun save() = getInstance().storeProfiles()

        override fun delete() {
            getInstance().mProfiles.remove(this)
            getInstance().mDevices.remove(id)?.forEach { it.removeListener(getInstance().mDeviceListener) }
            getInstance().storeProfiles()
            getInstance().storeDevices()
        }

        override fun toString() = "$name ($address)"
    }

    /**
     * What is exchanged with the box: the profile version and the profile's devices.
     */
    private class ProfilePackage(val version: Long, val devices: List<DeviceImpl>)

    private val mLogger = Logger.getLogger(ProfileManager::class.java.name)
    private val mGson = GsonBuilder().setVersion(1.0).create()
    private val mListeners = mutableSetOf<Listener>()
    private val mProfiles = LinkedHashSet<Profile>()
    /**
     * Devices by profile id. A created device joins its profile only when it is first saved.
     */
    private val mDevices = mutableMapOf<String, MutableSet<DeviceImpl>>()

    private val mDeviceListener = object : Device.Listener {
        override fun onRemoteInfoUpdated(device: Device) =
            mListeners.callListeners { it.onDeviceRemoteInfoUpdated(this@ProfileManager, device) }

        override fun onStatusChanged(device: Device) =
            mListeners.callListeners { it.onDeviceStatusChanged(this@ProfileManager, device) }

        override fun onSave(device: Device) {
            val devices = devicesOf(device.profile)
            // A new instance replaces a stored device with the same MAC address.
            val created = devices.none { it === device }
            if (created) {
                devices.remove(device as DeviceImpl)
                devices.add(device)
            }
            device.profile.version++
            storeProfiles()
            storeDevices()
            mListeners.callListeners {
                if (created) it.onDeviceCreated(this@ProfileManager, device) else it.onDeviceUpdated(this@ProfileManager, device)
            }
        }

        override fun onDelete(device: Device) {
            devicesOf(device.profile).remove(device as DeviceImpl)
            // A save that follows the delete must not store the device again.
            device.removeListener(this)
            device.profile.version++
            storeProfiles()
            storeDevices()
            mListeners.callListeners { it.onDeviceDeleted(this@ProfileManager, device) }
        }
    }

    init {
        PreferenceManager.getDefaultSharedPreferences(mContext).getString(PROFILES_PREFERENCE_KEY, null)?.let {
            mProfiles.addAll(mGson.fromJson(it, Array<Profile>::class.java))
        }
        val file = File(mContext.filesDir, DEVICES_DATABASE_FILENAME)
        if (file.exists()) {
            val stored: Map<String, List<DeviceImpl>> =
                mGson.fromJson(file.readText(), object : TypeToken<Map<String, List<DeviceImpl>>>() {}.type)
            for (profile in mProfiles) {
                stored[profile.id]?.forEach { devicesOf(profile).add(adopt(profile, it)) }
            }
        }
    }

    val profiles: Set<DeviceNetworkProfile>
        get() = mProfiles.toSet()

    val activeProfile: DeviceNetworkProfile?
        get() = mProfiles.firstOrNull { it.status == DeviceNetworkProfile.Status.Active }

    /**
     * Adds an inactive profile with version 0; the settings screen activates it.
     */
    fun createProfile(name: String, address: String): DeviceNetworkProfile {
        val profile = Profile(UUID.randomUUID().toString(), name, address)
        mProfiles.add(profile)
        storeProfiles()
        return profile
    }

    fun addListener(listener: Listener) {
        mListeners.addListener(listener)
    }

    fun removeListener(listener: Listener) {
        mListeners.removeListener(listener)
    }

    /**
     * Replaces the profile's devices and version with those of a package from the box. Returns
     * false when the data is no package.
     */
    fun storeProfilePackage(profile: DeviceNetworkProfile, data: ByteArray): Boolean = try {
        val profilePackage = mGson.fromJson(String(data, Charsets.UTF_8), ProfilePackage::class.java)
        val packageDevices = profilePackage.devices.toList()
        val devices = devicesOf(profile)
        devices.forEach { it.removeListener(mDeviceListener) }
        devices.clear()
        packageDevices.forEach { devices.add(adopt(profile, it)) }
        profile.version = profilePackage.version
        storeProfiles()
        storeDevices()
        true
    } catch (e: Exception) {
        mLogger.severe("Invalid profile package for $profile: ${e.what}")
        false
    }

    /**
     * The active profile's version and package; there must be an active profile.
     */
    fun serializeActiveProfile(): Pair<Long, ByteArray> {
        val profile = activeProfile!!
        val profilePackage = ProfilePackage(profile.version, devicesOf(profile).toList())
        return Pair(profile.version, mGson.toJson(profilePackage).toByteArray(Charsets.UTF_8))
    }

    private fun devicesOf(profile: DeviceNetworkProfile) = mDevices.getOrPut(profile.id) { mutableSetOf() }

    private fun adopt(profile: DeviceNetworkProfile, device: DeviceImpl): DeviceImpl {
        device.init(profile)
        device.addListener(mDeviceListener)
        return device
    }

    private fun storeProfiles() {
        PreferenceManager.getDefaultSharedPreferences(mContext).edit()
            .putString(PROFILES_PREFERENCE_KEY, mGson.toJson(mProfiles.toTypedArray()))
            .apply()
    }

    private fun storeDevices() {
        File(mContext.filesDir, DEVICES_DATABASE_FILENAME).writeText(mGson.toJson(mDevices))
    }

    companion object {
        private lateinit var sInstance: ProfileManager

        fun init(context: Context) {
            sInstance = ProfileManager(context.applicationContext)
        }

        fun getInstance(): ProfileManager = sInstance
    }
}
