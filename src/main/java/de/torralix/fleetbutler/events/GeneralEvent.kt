/*
 * Loading states for data fetches; each may carry an optional payload t, and only the error state
 * carries a RemoteErrorWrapper.
 */
package de.torralix.fleetbutler.events

import de.torralix.fleetbutler.models.RemoteErrorWrapper

sealed class GeneralEvent {
    data class LoadingDataError(val t: Any? = null,
                                   val remoteErrorWrapper: RemoteErrorWrapper) : GeneralEvent()
    data class LoadingDataInProgress(val t: Any? = null) : GeneralEvent()
    data class LoadingDataFinished(val t: Any? = null) : GeneralEvent()
}
