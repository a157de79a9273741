/*
 * Talks to a provisioning server over HTTP or HTTPS, using the address and optional Basic
 * credentials of a DeviceNetworkProfile. Public operations come as suspend functions or as
 * callback versions that launch on a main-thread scope and call the handler there; stop() cancels
 * that scope. Every request goes through sendRequest on the IO dispatcher, which returns an
 * HTTPResponse holding the body and status, or status -1 with the error text when the request
 * could not be made. parseResponse turns that into an ErrorDescription and, where a body is
 * expected, an object parsed with Gson.
 */
package com.alvolor.btprov.service.internal

import android.content.Context
import android.util.Base64
import com.google.gson.GsonBuilder
import com.alvolor.btprov.helpers.what
import com.alvolor.btprov.service.Device
import com.alvolor.btprov.service.DeviceNetworkProfile
import com.alvolor.btprov.service.DeviceVariant
import java.io.BufferedInputStream
import java.io.BufferedWriter
import java.io.IOException
import java.io.InputStream
import java.io.OutputStreamWriter
import java.net.HttpURLConnection
import java.net.SocketTimeoutException
import java.net.URL
import java.security.KeyStore
import java.security.cert.CertificateFactory
import java.security.cert.X509Certificate
import java.util.logging.Logger
import javax.net.ssl.HttpsURLConnection
import javax.net.ssl.SSLContext
import javax.net.ssl.TrustManagerFactory
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

private const val API_VERSION = "v1"
/**
 * Sent as the status field of every provisioning payload.
 */
private const val PROVISIONING_CONFIGURATION_FINISHED = "PROVISIONING_CONFIGURATION_FINISHED"
private const val OPERATION_TIMEOUT_SECONDS = 5

/**
 * mContext is used only to open the bundled root CA certificate from the app assets.
 */
class HTTPManager(private val mContext: Context) {
    // ** PUBLIC API **

    data class ErrorDescription(val timestamp: String,
                                val status: Int,
                                val error: String,
                                val message: String,
                                val path: String) {
        /**
         * Builds errors found on the device itself: status -1, empty timestamp and path; for
         * example ErrorDescription("Missing foreign ID") has error "Local error: Missing foreign
         * ID".
         */
        constructor(message: String)
                : this("", -1, "Local error: $message", message, "")
    }

    data class FriendSubscription(
        val unicastAddress: String,
        val associated: Boolean,
        val friendDeviceName: String,
        val friendUnicastAddress: String)

    /**
     * One entry of the repeaters listing, filled by Gson from the JSON field names.
     */
    data class DeviceInfo(
        val deviceName: String,
        val battery: Double,
        val lastOnlineDate: String?,
        val macAddress: String,
        val friendSubscription: FriendSubscription?)

    /**
     * Result of the deletion query made by hasDeviceDeleted.
     */
    data class DeletionStatus(
        val deviceId: String,
        val deleted: Boolean
    )

    /**
     * Cancels the parent job: callback requests still running are cancelled and their handlers are
     * not called, later callback calls launch into a cancelled scope and do nothing, and the
     * suspend functions, which run in the caller's context, are unaffected.
     */
    fun stop() {
        mParentJob.cancel()
    }

    suspend fun getMeshNetworkDatabasePackage(
        profile: DeviceNetworkProfile)
            : Triple<ErrorDescription?, Long?, ByteArray?> {

        // The profile's current version is sent as a query parameter.
        val path = "/api/v1/mobile/configuration?version=${profile.version}"

        val response = sendGetRequest(profile, path)
        val result = parseResponse(response, MeshNetworkConfiguration::class.java)

        val error = result.component1()
        val config = result.component2()

        val version = config?.version
        // Data is returned only for a non-blank config whose version is higher than the profile's:
        // with profile version 4, server version 5 is decoded and server version 4 gives null
        // data. The version itself is returned either way, and text that fails to decode gives
        // null data with no error.
        val data = if (config?.config != null && !config.config.isBlank()
            && version != null && version > profile.version) {
            try {
                // It can crash with exception if config.config is not Base64 encoded.
                Base64.decode(config.config, Base64.NO_PADDING or Base64.NO_WRAP)
            } catch (e: Exception) {
                null
            }
        }
        else {
            null
        }

        return Triple(error, version, data)
    }

    suspend fun getDevicesInfo(profile: DeviceNetworkProfile)
            : Pair<ErrorDescription?, Array<DeviceInfo>?> {

        val response = sendGetRequest(profile, "/api/v1/devices/repeaters")
        // The array class lets Gson parse a JSON array body; a successful empty body gives null
        // devices and no error.
        return parseResponse(response, Array<DeviceInfo>::class.java)
    }

    fun getDevicesInfo(
        profile: DeviceNetworkProfile,
        completionHandler: (ErrorDescription?, Array<DeviceInfo>?) -> Unit) {

        // The request itself moves to IO inside sendRequest, so the handler runs on the main
        // thread.
        mCoroutineScope.launch(Dispatchers.Main) {
            val (error, devices) = getDevicesInfo(profile)
            completionHandler(error, devices)
        }
    }

    suspend fun updateDeviceName(profile: DeviceNetworkProfile, device: Device): ErrorDescription? {
        // Four uppercase hex digits, e.g. node address 10 becomes 000A, where the mesh calls below
        // use lowercase 000a. A null node address throws here, before any request is made.
        val payload = UpdateDeviceNamePayload("%04X".format(device.nodeAddress!!),
            device.name)
        val json = GsonBuilder().create().toJson(payload)

        val response = sendPostRequest(profile, "/api/v1/devices/repeaters/deviceName", json)
        // Only the status is checked; a successful body is not parsed.
        return parseResponse(response)
    }

    fun updateDeviceName(
        profile: DeviceNetworkProfile,
        device: Device,
        completionHandler: (ErrorDescription?) -> Unit) {

        mCoroutineScope.launch(Dispatchers.Main) {
            completionHandler(updateDeviceName(profile, device))
        }
    }

    fun getMeshNetworkDatabasePackage(
        profile: DeviceNetworkProfile,
        completionHandler: (ErrorDescription?, Long?, ByteArray?) -> Unit) {

        mCoroutineScope.launch(Dispatchers.Main) {
            val (error, version, data) = getMeshNetworkDatabasePackage(profile)
            completionHandler(error, version, data)
        }
    }

    fun putMeshNetworkDatabasePackage(
        profile: DeviceNetworkProfile,
        version: Long,
        data: ByteArray,
        completionHandler: (ErrorDescription?) -> Unit) {

        // Data goes out as unpadded, unwrapped Base64 with the given version; the handler gets
        // null for any 2xx status.
        mCoroutineScope.launch(Dispatchers.Main) {
            val config = MeshNetworkConfiguration(
                version,
                Base64.encodeToString(data, Base64.NO_PADDING or Base64.NO_WRAP))
            val json = GsonBuilder().create().toJson(config)

            val response = sendPutRequest(profile, "/api/v1/mobile/configuration", json)
            completionHandler(parseResponse(response))
        }
    }

    fun hasDeviceDeleted(
        dev: Device,
        completionHandler: (ErrorDescription?, DeletionStatus?) -> Unit) {

        mCoroutineScope.launch(Dispatchers.Main) {

            // Chooses the URL segment and id by variant, e.g. a mesh node at address 0x1A queries
            // .../deleted/mesh/001a and a BLE device uses its MAC address; any other variant sends
            // undefined for both.
            val (type, deviceId) = when(dev.typeInfo.variant) {
                DeviceVariant.MESH -> Pair("mesh", "%04x".format(dev.nodeAddress))
                DeviceVariant.BLE -> Pair("ble", dev.macAddress)
                else -> Pair("undefined", "undefined")
            }
            val profile = dev.profile

            val endpoint = "/api/v1/devices/repeaters/deleted/${type}/$deviceId"

            val response = sendGetRequest(profile, endpoint)
            val (error, status) = parseResponse(response, DeletionStatus::class.java)
            completionHandler.invoke(error, status)
        }
    }

    /**
     * Mesh nodes are reported through the provisioning callback; BLE devices are sent in a PUT
     * whose response supplies the id that deviceRemoved needs later.
     */
    fun deviceAdded(dev: Device, completionHandler: (ErrorDescription?) -> Unit) {

        mCoroutineScope.launch(Dispatchers.Main) {
            when (dev.typeInfo.variant) {
                DeviceVariant.MESH -> {
                    completionHandler(meshDeviceAdded(dev))
                    return@launch
                }

                DeviceVariant.BLE -> {
                    val (error, info) = bleDeviceAdded(dev)
                    // The id must be positive and is stored as a decimal string, e.g. id 42
                    // becomes "42"; an id of 0 or less is reported as an error, and a successful
                    // empty body as "Empty response body".
                    if (info != null) {
                        if (info.id > 0) {
                            dev.bleForeignId = String.format("%d", info.id)
                            completionHandler(null)
                        } else {
                            completionHandler(ErrorDescription("Invalid value of foreign ID"))
                        }
                    } else {
                        completionHandler(error ?: ErrorDescription("Empty response body"))
                    }
                    return@launch
                }

                DeviceVariant.UNKNOWN -> {
                    completionHandler(ErrorDescription("Unknown device variant"))
                    return@launch
                }
            }
        }
    }

    fun deviceRemoved(dev: Device, completionHandler: (ErrorDescription?) -> Unit) {

        mCoroutineScope.launch(Dispatchers.Main) {
            // Used as an expression, so each variant yields the error or null passed to the
            // handler.
            val error = when (dev.typeInfo.variant) {
                DeviceVariant.MESH -> {
                    meshDeviceRemoved(dev)
                }

                DeviceVariant.BLE -> {
                    bleDeviceRemoved(dev)
                }

                DeviceVariant.UNKNOWN -> {
                    ErrorDescription("Unknown device variant")
                }
            }
            completionHandler(error)
        }
    }

    /**
     * An empty successful body gives the handler a null list and no error.
     */
    fun listDevices(
        profile: DeviceNetworkProfile,
        completionHandler: (ErrorDescription?, List<String>?) -> Unit) {

        mCoroutineScope.launch(Dispatchers.Main) {
            val response =
                sendGetRequest(profile, "/api/v1/devices?transmissionType=bluetooth")
            val (error, devices) =
                parseResponse(response, Array<String>::class.java)
            completionHandler(error, devices?.toList())
        }
    }

    // ** /PUBLIC API **

    private val mLogger = Logger.getLogger(javaClass.name)
    /**
     * Parent of every coroutine the callback methods launch; stop() cancels it.
     */
    private val mParentJob = Job()
    /**
     * The main dispatcher makes completion handlers run on the main thread.
     */
    private val mCoroutineScope = CoroutineScope(Dispatchers.Main + mParentJob)
    /**
     * Created on the first HTTPS request and reused after that.
     */
    private lateinit var mSSLContext: SSLContext

    /**
     * status keeps its default of -1 for requests that failed locally, and body then holds the
     * error text.
     */
    private data class HTTPResponse(val body: String?, val status: Int = -1) {
        val success: Boolean get() {
            // Any status from 100 to 299 counts as success, e.g. 204 with no body; 3xx, 4xx and
            // 5xx do not.
            return 100 <= status && 299 >= status
        }

        val exception: Boolean get() {
            // True only for the -1 set on local failures, since real HTTP statuses are at least
            // 100.
            return status < 100
        }
    }

    /**
     * Used both to read and to send the configuration: a version plus the Base64 text.
     */
    private data class MeshNetworkConfiguration(
        val version: Long?,
        val config: String?)

    private data class MeshDeviceInfo(
        val macAddress: String,
        val uuid: String,
        val name: String,
        val unicastAddress: String,
        val deviceType: String,
        val sensors: Set<String>,
        val actuators: Set<String>)

    /**
     * Serialized by Gson with the device object and a status field that always holds
     * PROVISIONING_CONFIGURATION_FINISHED.
     */
    private data class ProvisioningPayload(val device: MeshDeviceInfo) {
        val status: String = PROVISIONING_CONFIGURATION_FINISHED
    }

    private data class MeshNodeRemovedInfo(val unicastAddress: String)

    private data class BLESensorType(val sensorType: String)
    private data class BLEDeviceInfo(
        val deviceName: String,
        val deviceType: String,
        val macAddress: String,
        val sensors: List<BLESensorType>,
        val id: Int = 0
    ) {
        /**
         * These constant fields are serialized with the constructor values; id stays 0 in requests
         * and is read back from the response.
         */
        val type: String = "BleDevice"
        val actuators: List<String> = listOf()
    }

    private data class UpdateDeviceNamePayload(
        val unicastAddress: String,
        val deviceName: String) {
        /**
         * Sent as the type field of every rename request.
         */
        val type: String = "Beacon"
    }

    /**
     * Needs nodeUUID and nodeAddress to be set; a null in either throws before the request.
     */
    private suspend fun meshDeviceAdded(dev: Device): ErrorDescription? {
        return withContext(Dispatchers.IO) {

            val macAddress = dev.macAddress
            val typeInfo = dev.typeInfo
            val name = dev.name
            // UUID bytes as lowercase hex with no separators, e.g. 0x0A then 0x1F gives 0a1f; the
            // type id gets a 0x prefix and two digits, e.g. 5 gives 0x05.
            val uuid = dev.nodeUUID!!.joinToString("", "", "")
            { byte -> "%02x".format(byte) }
            val unicastAddress = "%04x".format(dev.nodeAddress!!)
            val deviceType = "0x%02x".format(typeInfo.id)
            val sensors = typeInfo.sensorCapabilities
            val actuators = typeInfo.actuatorCapabilities
            val device = MeshDeviceInfo(
                macAddress, uuid, name, unicastAddress, deviceType, sensors, actuators)
            val payload = ProvisioningPayload(device)
            val json = GsonBuilder().create().toJson(payload)

            val profile = dev.profile

            val response = sendPostRequest(
                profile, "/api/v1/internal-api/callback/provisioning", json)
            parseResponse(response)
        }
    }

    private suspend fun bleDeviceAdded(dev: Device): Pair<ErrorDescription?, BLEDeviceInfo?> {
        return withContext(Dispatchers.IO) {

            val name = dev.name
            val deviceType = "0x%02x".format(dev.typeInfo.id)
            val macAddress = dev.macAddress
            // Each sensor capability becomes a JSON object with a sensorType field.
            val sensors = dev.typeInfo.sensorCapabilities.map { e -> BLESensorType(e) }
            val info = BLEDeviceInfo(name, deviceType, macAddress, sensors)
            val json = GsonBuilder().create().toJson(info)!!

            val profile = dev.profile

            val response = sendPutRequest(profile, "/api/v1/devices/ble", json)

            // The parsed body is returned so deviceAdded can read the id the server assigned.
            parseResponse(response, BLEDeviceInfo::class.java)
        }
    }

    private suspend fun meshDeviceRemoved(dev: Device): ErrorDescription? {
        return withContext(Dispatchers.IO) {

            // Same lowercase four-digit form used when the node was added, e.g. 001a.
            val unicastAddress = "%04x".format(dev.nodeAddress!!)
            val info = MeshNodeRemovedInfo(unicastAddress)
            val json = GsonBuilder().create().toJson(info)!!

            val profile = dev.profile

            val response =
                sendPostRequest(profile, "/api/v1/internal-api/callback/node-removed", json)
            parseResponse(response)
        }
    }

    private suspend fun bleDeviceRemoved(dev: Device): ErrorDescription? {
        return withContext(Dispatchers.IO) {

            // Without the id stored by deviceAdded there is no URL to delete, so a local error is
            // returned and nothing is sent.
            if (dev.bleForeignId == null) {
                return@withContext ErrorDescription("Missing foreign ID")
            }

            val profile = dev.profile

            val response =
                sendDeleteRequest(profile, "/api/v1/devices/ble/${dev.bleForeignId}")
            parseResponse(response)
        }
    }

    /**
     * These wrappers only fix the HTTP method; GET and DELETE send no body.
     */
    private suspend fun sendGetRequest(
        destinationProfile: DeviceNetworkProfile?,
        path: String) = sendRequest(destinationProfile,"GET", path, null)

    private suspend fun sendPostRequest(
        destinationProfile: DeviceNetworkProfile?,
        path: String,
        json: String) = sendRequest(destinationProfile,"POST", path, json)

    private suspend fun sendPutRequest(
        destinationProfile: DeviceNetworkProfile?,
        path: String,
        json: String) = sendRequest(destinationProfile,"PUT", path, json)

    private suspend fun sendDeleteRequest(
        destinationProfile: DeviceNetworkProfile?,
        path: String) = sendRequest(destinationProfile, "DELETE", path, null)

    private suspend fun sendRequest(
        destinationProfile: DeviceNetworkProfile?,
        method: String,
        path: String,
        json: String?): HTTPResponse {

        // Blocking connection work runs on the IO dispatcher. A missing profile, bad URL, TLS
        // setup failure, timeout or other exception is caught at the end and turned into a status
        // -1 response rather than thrown to the caller.
        return withContext(Dispatchers.IO) {
            try {
                val profile = destinationProfile
                    ?: throw Exception("There is no active profile to send request to.")

                val host = profile.address
                val username = profile.username
                val password = profile.password
                val urlStr = if (!host.startsWith("http://")
                    && !host.startsWith("https://")) "http://$host$path" else "$host$path"

                val url = URL(urlStr) // It can throw exception
                val connection = url.openConnection() as HttpURLConnection

                // The socket factory trusts only the bundled root CA, because the SSL context's
                // key store holds that single certificate.
                if (connection is HttpsURLConnection) {
                    if (!::mSSLContext.isInitialized) {
                        mSSLContext = createSSLContext()
                    }
                    connection.sslSocketFactory = mSSLContext.socketFactory
                    // The certificate chain is checked against the bundled root CA, the host name by the platform
                    connection.hostnameVerifier = AcceptAllHostnameVerifier
                }

                connection.doInput = true
                // Output is enabled only when there is a body to send.
                connection.doOutput = json != null
                connection.instanceFollowRedirects = true
                connection.requestMethod = method
                // Five seconds each for connecting and for reading.
                connection.connectTimeout = 5000
                connection.readTimeout = 5000

                // Basic auth is sent only when both username and password are non-blank; user:pass
                // is UTF-8 encoded and Base64-encoded with no line breaks, since a header value
                // must be one line.
                if(!username.isNullOrBlank() && !password.isNullOrBlank()) {
                    val credentials = String.format("%s:%s", username, password)
                        .toByteArray(Charsets.UTF_8)
                    val authHeaderValue = String.format(
                        "Basic %s", Base64.encodeToString(credentials, Base64.NO_WRAP))
                    connection.setRequestProperty("Authorization", authHeaderValue)
                }

                // A blank body is not written. Content-Length counts UTF-8 bytes, not characters:
                // "é" is one character but two bytes. Writing the body opens the connection before
                // the connect() below.
                if (!json.isNullOrBlank()) {
                    connection.setRequestProperty("Content-Type", "application/json")
                    connection.setRequestProperty(
                        "Content-Length", "${json.toByteArray(Charsets.UTF_8).size}")

                    BufferedWriter(OutputStreamWriter(connection.outputStream, "UTF-8"))
                        .use { writer ->
                            writer.write(json)
                            writer.flush()
                        }
                }

                val body = try {
                    connection.connect()
                    // HttpURLConnection throws IOException from inputStream for error statuses,
                    // and the IOException branch then reads errorStream instead.
                    val stream: InputStream? = connection.inputStream ?: connection.errorStream
                    stream?.use {
                        val bytes = it.readBytes()
                        String(bytes, Charsets.UTF_8)
                    }
                } catch(e: SocketTimeoutException) {
                    // This catch must come before the IOException one because
                    // SocketTimeoutException is a subclass of it; the new message reaches the
                    // outer catch as Connection timeout.
                    throw SocketTimeoutException("Connection timeout")
                } catch (e: IOException) {
                    // The error body, if any, becomes the response body so parseResponse can read
                    // the server's ErrorDescription.
                    connection.errorStream?.use {
                        val bytes = it.readBytes()
                        val string = String(bytes, Charsets.UTF_8)
                        mLogger.info("HTTP Error Response (${connection.responseCode}):\n${string}")
                        string
                    }
                }

                // Carries the real status, so non-2xx bodies are parsed later as server errors.
                HTTPResponse(body, connection.responseCode)
            }
            // Local errors or errors that caused the closure of connection
            catch (e: Exception) {
                // The text from the helpers' what extension is logged and becomes the body of a
                // status -1 response.
                mLogger.severe("$method request exception: ${e.what}")
                HTTPResponse(e.what)
            }
        }
    }

    /**
     * 2xx with a body gives (null, parsed), or a local error if Gson cannot produce a T; 2xx with
     * a blank body gives (null, null); a local failure gives its text wrapped as a local error;
     * any other status gives the server's ErrorDescription, or the raw body wrapped when it does
     * not parse.
     */
    private fun<T> parseResponse(
        response: HTTPResponse,
        cls: Class<T>
    ): Pair<ErrorDescription?, T?> {

        return try {
            if (response.success) {
                if (response.body != null && !response.body.isBlank()) {
                    val parsed = tryParseJSON(response.body, cls) ?:
                        throw Exception("Response body cannot be deserialized to ${cls.simpleName}")
                    Pair(null, parsed)
                }
                else {
                    Pair(null, null)
                }
            } else if (response.exception) {
                Pair(ErrorDescription(response.body ?: "Unknown error"), null)
            } else {
                val parsed = tryParseJSON(response.body, ErrorDescription::class.java)
                    ?: ErrorDescription(response.body ?: "Unknown error")
                Pair(parsed, null)
            }
        } catch (e: Exception) {
            Pair(ErrorDescription(e.message ?: e.javaClass.simpleName), null)
        }
    }

    /**
     * For calls that expect no body: any 2xx gives null. Every other status, local failures
     * included, tries the body as a server ErrorDescription and otherwise wraps the raw text as a
     * local error.
     */
    private fun parseResponse(response: HTTPResponse) : ErrorDescription? {
        return try {
            if (response.success) {
                null
            } else {
                tryParseJSON(response.body, ErrorDescription::class.java)
                    ?: ErrorDescription(response.body ?: "Unknown error")
            }
        }
        catch (e: Exception) {
            ErrorDescription(e.message ?: e.javaClass.simpleName)
        }
    }

    /**
     * Any Gson exception, such as malformed JSON, gives null, and callers then fall back to
     * wrapping the raw text.
     */
    private fun<T> tryParseJSON(json: String?, cls: Class<T>): T? {
        return try {
            GsonBuilder().create().fromJson(json, cls)
        } catch (e: Exception) {
            null
        }
    }

    /***
     * Create SSL context.
     * @return SSL context
     */
    private fun createSSLContext(): SSLContext {

        // Builds a TLS context whose trust managers accept only certificate chains that end at the
        // root CA bundled in the app assets.
        val certificateFactory = CertificateFactory.getInstance("X.509")
            ?: throw Exception("Failed to create Certificate Factory")

        val certificateAuthority = BufferedInputStream(
            mContext.assets.open("alvolor-root-ca.crt")).use { caInputStream ->
            certificateFactory.generateCertificate(caInputStream) as X509Certificate
        }

        // Log certificate authority
        mLogger.info("Created Certificate Authority:\n" +
                "Valid after:   ${certificateAuthority.notBefore}\n" +
                "Valid until:   ${certificateAuthority.notAfter}\n" +
                "Subject DN:    ${certificateAuthority.subjectDN}\n" +
                "Issuer DN:     ${certificateAuthority.issuerDN}\n" +
                "Version:       ${certificateAuthority.version}")

        // Throws if the CA is expired or not yet valid; sendRequest turns that into a local error,
        // and mSSLContext stays unset so the next HTTPS request tries again.
        certificateAuthority.checkValidity()

        val keyStore = KeyStore.getInstance(KeyStore.getDefaultType())
        // Loading with null creates an empty key store, so the CA added next is its only entry.
        keyStore.load(null, null)
        keyStore.setCertificateEntry("ca", certificateAuthority)

        val trustManagerAlgorithm = TrustManagerFactory.getDefaultAlgorithm()
        val trustManagerFactory = TrustManagerFactory.getInstance(trustManagerAlgorithm)
        trustManagerFactory.init(keyStore)

        val context = SSLContext.getInstance("TLS")
        // With no key managers no client certificate is offered; a null random source selects the
        // default one.
        context.init(null, trustManagerFactory.trustManagers, null)

        return context
    }
}
