/*
 * Fetches reservations and service jobs from the server as JSON lists and uploads log files, all
 * through one authorized request path. Each fetch or upload calls authorized, which takes the
 * token kept in AccessTokenStorage or asks /ccom/v1/token for a new one and stores it. send then
 * joins baseUrl with the path and performs the HTTP exchange. A missing URL, an I/O error, an
 * unexpected status or unreadable JSON is logged and becomes null or false, not an exception.
 */
package ch.landerel.ccorebtlib.networking

import android.content.Context
import android.content.pm.PackageManager

import ch.landerel.ccorebtlib.entities.User
import ch.landerel.ccorebtlib.storage.entities.ReservationEntity
import ch.landerel.ccorebtlib.storage.entities.ServiceJobEntity
import ch.landerel.ccorebtlib.utils.Logger

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder
import java.util.Date

/**
 * Talks to CCom, the library's server: access tokens, reservations, service jobs and log files.
 * Every call blocks; callers run them off the main thread.
 *
 * The server's base URL comes from the app's manifest meta-data `ch.landerel.ccorebtlib.CCOM_URL`,
 * unless the system property `ccorebtlib.ccom.url` is set. Without either, nothing is sent.
 */
class NetworkHandler(context: Context) {
    /**
     * Holding the application context keeps the handler from pinning an Activity; the fallback
     * covers a context whose applicationContext is null.
     */
    private val context: Context = context.applicationContext ?: context

    /**
     * Evaluated again on every access, so a property set later takes effect. The system property
     * wins over the manifest value. A trailing slash is trimmed, so a base ending in '/' joined
     * with a path that starts with '/' gives a single slash.
     */
    internal val baseUrl: String?
        get() {
            val fromManifest = try {
                context.packageManager.getApplicationInfo(context.packageName, PackageManager.GET_META_DATA)
                    .metaData?.getString(META_DATA_URL)
            } catch (e: PackageManager.NameNotFoundException) {
                null
            }
            return (System.getProperty(PROPERTY_URL) ?: fromManifest)?.trimEnd('/')
        }

    /**
     * Returns null when the request or parsing fails, so callers can tell a failure from an empty
     * server list; one malformed element discards the whole list. A null start or end becomes a
     * null date, and lastUsed starts false because storeReservations carries the stored flag over.
     */
    internal fun fetchReservations(user: User): List<ReservationEntity>? {
        val array = getArray(user, "/ccom/v1/reservations") ?: return null
        return try {
            (0 until array.length()).map { array.getJSONObject(it) }.map {
                ReservationEntity(
                    identifier = it.getInt("identifier"),
                    organisationId = it.getInt("organisationId"),
                    vehicleId = it.getInt("vehicleId"),
                    startDate = if (it.isNull("start")) null else Date(it.getLong("start")),
                    endDate = if (it.isNull("end")) null else Date(it.getLong("end")),
                    lastUsed = false
                )
            }
        } catch (e: JSONException) {
            Logger.default?.error(TAG, "Unreadable reservations: ${e.message}")
            null
        }
    }

    /**
     * Same contract as fetchReservations. A missing description becomes an empty string through
     * optString, while a missing identifier, organisationId or vehicleId fails the whole list.
     */
    internal fun fetchServiceJobs(user: User): List<ServiceJobEntity>? {
        val array = getArray(user, "/ccom/v1/servicejobs") ?: return null
        return try {
            (0 until array.length()).map { array.getJSONObject(it) }.map {
                ServiceJobEntity(it.getInt("identifier"), it.getInt("organisationId"), it.getInt("vehicleId"), it.optString("description"))
            }
        } catch (e: JSONException) {
            Logger.default?.error(TAG, "Unreadable service jobs: ${e.message}")
            null
        }
    }

    /**
     * Uploads a log file; source is "car" or "library".
     */
    internal fun uploadLogfile(user: User, data: ByteArray, source: String, fileName: String): Boolean {
        // Both values are form-encoded, so a file name "log 1.txt" is sent as fileName=log+1.txt.
        val query = "source=" + URLEncoder.encode(source, "UTF-8") + "&fileName=" + URLEncoder.encode(fileName, "UTF-8")
        val response = authorized(user, "POST", "/ccom/v1/logfiles?$query", data, "application/octet-stream") ?: return false
        // Any 2xx status counts as success; a failed token request, an I/O error or any other
        // status gives false.
        return response.first in 200..299
    }

    /**
     * Only status 200 is accepted; other success codes, such as 204, are logged as failures.
     */
    private fun getArray(user: User, path: String): JSONArray? {
        val response = authorized(user, "GET", path, null, null) ?: return null
        if (response.first != HttpURLConnection.HTTP_OK) {
            Logger.default?.error(TAG, "GET $path failed with ${response.first}.")
            return null
        }
        return try {
            // The UTF-8 body must be a top-level JSON array; an object or empty body ends in the
            // catch below.
            JSONArray(String(response.second, Charsets.UTF_8))
        } catch (e: JSONException) {
            Logger.default?.error(TAG, "GET $path gave no list: ${e.message}")
            null
        }
    }

    /**
     * Sends the request with the user's access token; an expired token is dropped and a new one
     * requested once.
     */
    private fun authorized(user: User, method: String, path: String, body: ByteArray?, contentType: String?): Pair<Int, ByteArray>? {
        // At most two rounds. A 401 removes the stored token, so the next accessToken call
        // requests a fresh one. A second 401 ends the loop with null. Every other status, error
        // codes included, goes back to the caller.
        for (attempt in 0..1) {
            val token = accessToken(user) ?: return null
            val response = send(method, path, body, contentType, token) ?: return null
            if (response.first != HttpURLConnection.HTTP_UNAUTHORIZED) {
                return response
            }
            AccessTokenStorage.shared.removeAccessToken(context, user.appKey)
        }
        return null
    }

    /**
     * A stored token is returned without contacting the server. Only when none is stored is a new
     * one requested, with userId and appKey in a JSON body and no Authorization header.
     */
    private fun accessToken(user: User): String? {
        AccessTokenStorage.shared.accessToken(context, user.appKey)?.let { return it }

        val request = JSONObject().put("userId", user.userIdString).put("appKey", user.appKey.appKey)
        val response = send("POST", "/ccom/v1/token", request.toString().toByteArray(Charsets.UTF_8), "application/json", null) ?: return null
        if (response.first != HttpURLConnection.HTTP_OK) {
            Logger.default?.error(TAG, "CCom refused an access token: ${response.first}.")
            return null
        }
        return try {
            JSONObject(String(response.second, Charsets.UTF_8)).getString("accessToken").also {
                // Stored before returning, so later requests skip the token call.
                AccessTokenStorage.shared.storeAccessToken(context, user.appKey, it)
            }
        } catch (e: JSONException) {
            Logger.default?.error(TAG, "Unreadable access token: ${e.message}")
            null
        }
    }

    /**
     * Returns the status code and the body, or null when no base URL is configured or an I/O error
     * occurs.
     */
    private fun send(method: String, path: String, body: ByteArray?, contentType: String?, token: String?): Pair<Int, ByteArray>? {
        val base = baseUrl ?: run {
            Logger.default?.warn(TAG, "No CCom URL configured.")
            return null
        }
        return try {
            val connection = URL(base + path).openConnection() as HttpURLConnection
            try {
                connection.requestMethod = method
                connection.connectTimeout = TIMEOUT_MS
                connection.readTimeout = TIMEOUT_MS
                // Only the token request passes no token and so is sent without a bearer header.
                token?.let { connection.setRequestProperty("Authorization", "Bearer $it") }
                if (body != null) {
                    // doOutput must be set before the output stream is opened. GET requests pass
                    // no body and never write.
                    connection.doOutput = true
                    contentType?.let { connection.setRequestProperty("Content-Type", it) }
                    connection.outputStream.use { it.write(body) }
                }
                val code = connection.responseCode
                // Bodies of responses with status 400 or above come from errorStream, because
                // inputStream throws for them; a null stream gives an empty array.
                val stream = if (code >= 400) connection.errorStream else connection.inputStream
                Pair(code, stream?.use { it.readBytes() } ?: ByteArray(0))
            } finally {
                // Runs in finally, so the connection is released even when writing or reading
                // throws.
                connection.disconnect()
            }
        } catch (e: IOException) {
            Logger.default?.error(TAG, "$method $path failed: ${e.message}")
            null
        }
    }

    companion object {
        private const val TAG = "NetworkHandler"
        /**
         * Applies separately to connecting and to each read: 15 seconds each.
         */
        private const val TIMEOUT_MS = 15000
        const val META_DATA_URL = "ch.landerel.ccorebtlib.CCOM_URL"
        const val PROPERTY_URL = "ccorebtlib.ccom.url"
    }
}
