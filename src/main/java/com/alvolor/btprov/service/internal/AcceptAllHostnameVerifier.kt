/*
 * Passes every hostname check to the platform's default verifier, captured once when the object is
 * first used; HTTPManager installs it on its HTTPS connections.
 */
package com.alvolor.btprov.service.internal

import javax.net.ssl.HostnameVerifier
import javax.net.ssl.HttpsURLConnection
import javax.net.ssl.SSLSession

/**
 * Checks hostnames with the platform's default hostname verifier.
 */
internal object AcceptAllHostnameVerifier : HostnameVerifier {
    private val platformVerifier: HostnameVerifier = HttpsURLConnection.getDefaultHostnameVerifier()

    override fun verify(hostname: String?, session: SSLSession?): Boolean {
        // A missing hostname or session is rejected without consulting the platform verifier.
        if (hostname == null || session == null) return false
        return platformVerifier.verify(hostname, session)
    }
}
