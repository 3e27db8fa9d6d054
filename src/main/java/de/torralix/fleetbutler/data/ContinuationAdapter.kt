package de.torralix.fleetbutler.data

import de.torralix.fleetbutler.data.remote.RemoteResource
import de.torralix.fleetbutler.models.RemoteErrorWrapper
import de.torralix.fleetbutler_sdk.Callback
import org.json.JSONObject
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume

/**
 * Hands the result of an Api callback to a suspended coroutine: Success with the data, or Failure
 * with the fallback data and the error. The continuation is resumed once only; a second result is
 * dropped.
 */
class ContinuationAdapter<T>(
    private val cont: Continuation<RemoteResource<T>>,
    private val fallbackData: T? = null
) : Callback<T>() {

    private var isResumed = false

    override fun success(data: T?) {
        resume(RemoteResource.Success(data))
    }

    override fun failure(error: Callback.Error?, errorResponse: JSONObject?) {
        resume(RemoteResource.Failure(fallbackData, RemoteErrorWrapper(error, errorResponse)))
    }

    private fun resume(resource: RemoteResource<T>) {
        if (isResumed) return
        isResumed = true
        cont.resume(resource)
    }
}
