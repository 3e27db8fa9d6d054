/*
 * Sends END_RESERVATION through the action handler and reports the result once, through the
 * completion that performEndReservation stores. disconnected and dashboardSubscribed both end in
 * complete, which clears the completion, so later events only log a warning.
 */
package ch.landerel.ccorebtlib.entities

import ch.landerel.ccorebtlib.CAppLibError
import ch.landerel.ccorebtlib.Interceptor
import ch.landerel.ccorebtlib.interfaces.CarActionHandler
import ch.landerel.ccorebtlib.utils.Logger

/**
 * Logs out and ends the reservation. Like the logout, the completion fires on the disconnect that
 * follows success, or on the dashboard re-requested after a failure.
 */
internal class EndReservationProcedure(private var car: Car, private var reservation: Reservation?, private var actionHandler: CarActionHandler) {

    /**
     * Null both before performEndReservation and after completion, so hasCompleted is also true
     * before the procedure starts.
     */
    private var completion: ((CAppLibError?) -> Unit)? = null
    private var lastError: CAppLibError? = null
    private var answered = false

    internal fun reportError(error: CAppLibError) {
        lastError = error
    }

    /**
     * A disconnect before the car has answered means the reservation was not ended.
     */
    internal fun disconnected() {
        // No answer yet gives CONNECTION_LOST. A failed answer with error E gives E. A successful
        // answer with a null error gives null.
        complete(if (answered) lastError else lastError ?: CAppLibError.CONNECTION_LOST)
    }

    internal fun dashboardSubscribed() {
        Logger.default?.info(javaClass.simpleName, "Dashboard re-subscribed from failed end reservation command.")
        if (hasCompleted) return
        complete(lastError)
    }

    internal fun performEndReservation(completion: (CAppLibError?) -> Unit) {
        this.completion = completion
        if (car.isConnected) {
            actionHandler.disableCarDataSubscription(car)
        }
        // answered is set before branching, so the disconnect that follows success reports
        // lastError and not CONNECTION_LOST.
        actionHandler.performAction(Interceptor.Action.END_RESERVATION, car, reservation) { success, error ->
            answered = true
            lastError = error
            if (!success) {
                actionHandler.requestCarData(Interceptor.CarData.DASHBOARD, car)
            } else {
                car.authState = Car.AuthState.LOGGED_OUT
                car.internalDisconnect()
            }
        }
    }

    internal val hasCompleted: Boolean
        get() = completion == null

    private fun complete(error: CAppLibError?) {
        if (completion == null) {
            Logger.default?.warn(javaClass.simpleName, "End reservation completion unavailable, unable to invoke end reservation callback.")
        } else {
            Logger.default?.info(javaClass.simpleName, "Invoke end reservation completion. Error: $error")
            completion?.invoke(error)
        }
        completion = null
    }
}
