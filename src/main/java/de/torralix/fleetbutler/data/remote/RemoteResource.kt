package de.torralix.fleetbutler.data.remote

import de.torralix.fleetbutler.models.RemoteErrorWrapper

/**
 * State of one remote request: Success, Loading or Failure. Every state may carry data: Loading and
 * Failure keep the last known value, so a screen can go on showing it. Only Failure carries the
 * error wrapper. Not sealed, so a when over it may handle only some of the states.
 */
abstract class RemoteResource<out T>(
    val data: T? = null,
    val remoteError: RemoteErrorWrapper? = null
) {
    class Success<T>(data: T?) : RemoteResource<T>(data)

    class Loading<T>(data: T? = null) : RemoteResource<T>(data)

    class Failure<T>(data: T? = null, error: RemoteErrorWrapper) : RemoteResource<T>(data, error)
}
