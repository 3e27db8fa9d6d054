package de.torralix.fleetbutler.data

import de.torralix.fleetbutler.models.RemoteErrorWrapper

/**
 * Shows the feedback for a failed remote request.
 */
interface ErrorsHandlerSource {
    fun handleRemoteError(remoteErrorWrapper: RemoteErrorWrapper)
}
