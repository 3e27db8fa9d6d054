package de.torralix.fleetbutler.events

import de.torralix.fleetbutler.models.RemoteErrorWrapper

sealed class GeneralEvent {
    /**
     * Errors must always carry a RemoteErrorWrapper, while the payload t defaults to null.
     */
    data class LoadingDataError<T>(val t: T? = null,
                                   val remoteErrorWrapper: RemoteErrorWrapper) : GeneralEvent()
    data class LoadingDataInProgress<T>(val t: T? = null) : GeneralEvent()
    data class LoadingDataFinished<T>(val t: T? = null) : GeneralEvent()
}
