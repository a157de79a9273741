package com.alvolor.btprov.service

import com.alvolor.btprov.helpers.what
import com.alvolor.btprov.service.internal.HTTPManager

internal class ConnectivityCheckHandler(
    private val profile: DeviceNetworkProfile,
    private val service: MeshService,
    private val ctx: MeshService.ServiceLoopContext
) : Function3<HTTPManager.ErrorDescription?, Long?, ByteArray?, Unit> {
    /**
     * Every failure becomes an exception so one catch logs it. In that case the profile keeps its
     * status and is not saved, and the in-progress marker is still cleared below.
     */
    override fun invoke(
        ed: HTTPManager.ErrorDescription?,
        newConfigVersion: Long?,
        profilePackageData: ByteArray?
    ) {
        try {
            if (ed != null) throw Exception(ed.message)
            // The profile may have moved on while the request was pending. A late answer must not
            // overwrite its newer status.
            if (this.profile.status != DeviceNetworkProfile.Status.PendingConnectivityCheck) throw Exception(
                "Profile status was changed during connectivity check."
            )
            if (newConfigVersion == null) throw Exception("Server didn't return profile version.")
            // Package data is needed only when the server version is higher. For example, local 3
            // and remote 4 stores the new package before activation.
            if (this.profile.version < newConfigVersion) {
                if (profilePackageData == null) throw Exception("Detected new version, but server didn't return profile package data.")
                if (!ProfileManager.getInstance()
                        .storeProfilePackage(this.profile, profilePackageData)
                ) throw Exception("Could not save profile package data.")
                this.profile.status = DeviceNetworkProfile.Status.PendingActivation
            } else {
                service.mLogger.info(
                    "Profile $profile connectivity check complete, remote configuration version: $newConfigVersion, local configuration " +
                            "version: ${this.profile.version}."
                )
                this.profile.status = DeviceNetworkProfile.Status.PendingActivation
            }

            this.profile.save()
        } catch (e: Exception) {
            service.mLogger.warning("Failed to check profile $profile connectivity: ${e.what}.")
        }

        // Mark the connectivity check as finished
        ctx.profileWithConnectivityCheckInProgress = null
    }
}
