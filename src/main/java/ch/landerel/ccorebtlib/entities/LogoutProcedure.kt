/*
 * Runs a logout on a car and reports one result to the callback given to performLogout. The LOGOUT
 * action is sent after data subscription is disabled on a connected car. On success the car is
 * marked logged out and disconnected, so disconnected() delivers the result. On failure the
 * dashboard is requested again and dashboardSubscribed delivers the stored error. reportError only
 * records an error, and the callback is cleared after its first call.
 */
package ch.landerel.ccorebtlib.entities

import ch.landerel.ccorebtlib.CAppLibError
import ch.landerel.ccorebtlib.Interceptor
import ch.landerel.ccorebtlib.interfaces.CarActionHandler
import ch.landerel.ccorebtlib.utils.Logger

internal class LogoutProcedure(private var car: Car, private var actionHandler: CarActionHandler) {

    private var completion: ((CAppLibError?) -> Unit)? = null
    private var lastError: CAppLibError? = null
    private var answered = false

    internal fun reportError(error: CAppLibError) {
        lastError = error
    }

    internal fun disconnected() {
        // Before the LOGOUT answer arrives, a disconnect with no recorded error reports
        // CONNECTION_LOST; after the answer, lastError is passed as is, which is null on success.
        complete(if (answered) lastError else lastError ?: CAppLibError.CONNECTION_LOST)
    }

    internal fun dashboardSubscribed() {
        Logger.default?.info(javaClass.simpleName, "Dashboard re-subscribed from failed logout command.")
        // This guard skips dashboard notifications once the callback has already fired.
        if (hasCompleted) return
        complete(lastError)
    }

    internal fun performLogout(completion: (CAppLibError?) -> Unit) {
        this.completion = completion
        if (car.isConnected) {
            actionHandler.disableCarDataSubscription(car)
        }
        actionHandler.performAction(Interceptor.Action.LOGOUT, car, null) { success, error ->
            answered = true
            lastError = error
            if (!success) {
                // Re-requesting the dashboard after a failed logout restores the subscription
                // turned off above and leads to dashboardSubscribed, which completes with
                // lastError.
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
            Logger.default?.warn(javaClass.simpleName, "Logout completion unavailable, unable to invoke logout callback.")
        } else {
            Logger.default?.info(javaClass.simpleName, "Invoke logout completion. Error: $error")
            completion?.invoke(error)
        }
        completion = null
    }

}
