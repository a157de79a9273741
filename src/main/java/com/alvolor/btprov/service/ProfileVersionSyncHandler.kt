package com.alvolor.btprov.service

import com.alvolor.btprov.helpers.what
import com.alvolor.btprov.service.internal.HTTPManager

/**
 * Reconciles the local profile version with the server's. If they are equal, it is recorded as
 * uploaded. If the server's is newer, the local package is replaced and the service stops for a
 * restart. If the server's is older, the active profile is uploaded.
 */
internal class ProfileVersionSyncHandler(
    service: MeshService,
    currentProfileVersion: Long,
    ctx: MeshService.ServiceLoopContext,
    profile: DeviceNetworkProfile
) : Function3<HTTPManager.ErrorDescription?, Long?, ByteArray?, Unit> {
    private var service: MeshService
    private var currentProfileVersion: Long
    private var ctx: MeshService.ServiceLoopContext
    private var profile: DeviceNetworkProfile

    init {
        this.service = service
        this.currentProfileVersion = currentProfileVersion
        this.ctx = ctx
        this.profile = profile
    }

    override operator fun invoke(
        ed: HTTPManager.ErrorDescription?,
        serverProfileVersion: Long?,
        profileData: ByteArray?
    ) {
        // Each outcome, errors included, ends in executionCompleted, either directly or from the
        // upload callback.
        try {
            if (ed != null) throw Exception(ed.message)
            if (serverProfileVersion == null) throw Exception("Server didn't return profile version.")

            if (serverProfileVersion == this.currentProfileVersion) {
                // Server returned same profile version as ours, so we simply update
                // last uploaded profile version to the current one.
                ctx.lastUploadedProfileVersion = this.currentProfileVersion
                ctx.profileSyncExecutionCondition.executionCompleted()
            } else if (serverProfileVersion > this.currentProfileVersion) {
                // New profile version from server: store that profile, replace local one
                // and restart
                if (profileData == null) throw Exception("Remote profile version is newer than local version, but server didn't return any profile data.")
                service.mLogger.warning("Remote profile version is newer than local version. Overriding.")
                if (!ProfileManager.getInstance().storeProfilePackage(this.profile, profileData)) {
                    throw Exception("Could not save profile package data.")
                }
                // Both flags are set only after the package was stored, so a failed store leaves
                // the service running.
                service.mRestartRequired = true
                service.mStopImmediately = true
                ctx.lastUploadedProfileVersion = serverProfileVersion
                ctx.profileSyncExecutionCondition.executionCompleted()
            } else if (serverProfileVersion < this.currentProfileVersion) {
                // Server has stale profile version, so we need to overwrite it
                service.mLogger.info("Remote profile version is older than local version, overriding remote profile.")
                // The serialized active profile carries its own version, and that version is the
                // one recorded after upload.
                val (version, pkgData) = ProfileManager.getInstance()
                    .serializeActiveProfile()
                service.mHTTPManager.putMeshNetworkDatabasePackage(
                    this.profile,
                    version,
                    pkgData
                ) { ed ->
                    if (ed == null) {
                        ctx.lastUploadedProfileVersion = version
                    } else {
                        // On upload failure lastUploadedProfileVersion keeps its previous value.
                        service.mLogger.severe("Could not upload profile package: ${ed.message}.")
                    }

                    ctx.profileSyncExecutionCondition.executionCompleted()
                }
            }
        } catch (e: Exception) {
            service.mLogger.severe("Failed to upload profile " + this.profile + ": " + e.what + ".")
            ctx.profileSyncExecutionCondition.executionCompleted()
        }
    }
}
