/*
 * Runs a login on a car through the action handler and reports a single result to the callback
 * given to performLogin. performLogin stores that callback and sends the LOGIN action. On success
 * it either disconnects or requests dashboard and fuel-card data. The dashboardSubscribed and
 * fuelCardsRequested notifications then set flags until hasCompleted becomes true. Errors,
 * disconnects and the last data notification all go through complete, which invokes the callback
 * and clears it so it fires once. performLogin must come first, because until then there is no
 * callback to invoke.
 */
package ch.landerel.ccorebtlib.entities

import ch.landerel.ccorebtlib.CAppLibError
import ch.landerel.ccorebtlib.Interceptor
import ch.landerel.ccorebtlib.interfaces.CarActionHandler
import ch.landerel.ccorebtlib.utils.Logger

internal class LoginProcedure(private var car: Car, private var reservation: Reservation?, private var actionHandler: CarActionHandler) {

    private var fuelCardsReceived = false
    private var loginSucceeded = false
    private var dashboardReceived = false
    private var completion: ((CAppLibError?) -> Unit)? = null
    /**
     * Holds an error for complete to report when it is given null, such as ALREADY_LOGGED_IN, so
     * the caller learns of it even though the login counts as successful.
     */
    private var pendingError: CAppLibError? = null

    internal fun reportError(error: CAppLibError) {
        complete(error)
    }

    internal fun disconnected() {
        // This is how the disconnectAfterLogin path finishes: after a successful login with no
        // pending error the result is null, and before login succeeds it is CONNECTION_LOST.
        complete(pendingError ?: if (loginSucceeded) null else CAppLibError.CONNECTION_LOST)
    }

    internal fun dashboardSubscribed() {
        Logger.default?.info(javaClass.simpleName, "Dashboard subscribed.")
        if (!hasCompleted) {
            dashboardReceived = true
            // The flag is checked again after setting it, so completion happens only when login,
            // dashboard and fuel cards are all in, whichever notification arrives last.
            if (hasCompleted) complete(null)
        }
    }

    internal fun fuelCardsRequested() {
        Logger.default?.info(javaClass.simpleName, "FuelCards requested.")
        if (!hasCompleted) {
            fuelCardsReceived = true
            if (hasCompleted) complete(null)
        }
    }

    internal fun performLogin(disconnectAfterLogin: Boolean, completion: (CAppLibError?) -> Unit) {
        this.completion = completion
        actionHandler.performAction(Interceptor.Action.LOGIN, car, reservation) { success, error ->
            // Being already logged in counts as a successful login
            loginSucceeded = error == null || error == CAppLibError.ALREADY_LOGGED_IN
            if (!loginSucceeded) {
                complete(error)
                // complete runs before the disconnect so the caller gets the login error rather
                // than CONNECTION_LOST; the disconnected() that may follow finds the callback
                // already cleared.
                car.internalDisconnect()
            } else {
                if (error == CAppLibError.ALREADY_LOGGED_IN) {
                    pendingError = error
                }
                if (disconnectAfterLogin) {
                    // The result is deferred to disconnected(), and this assignment overwrites the
                    // ALREADY_LOGGED_IN set above, so with success true the caller receives null.
                    pendingError = if (success) null else error
                    car.internalDisconnect()
                } else {
                    // Use combined request if car supports it, fall back to the two separate ones otherwise
                    if (car.capabilities.multiGroupRequests) {
                        actionHandler.requestCarData(Interceptor.CarData.DASHBOARD_AND_FUEL_CARDS_AND_VEHICLE_USAGE, car)
                    } else {
                        actionHandler.requestCarData(Interceptor.CarData.FUEL_CARDS, car)
                        actionHandler.requestCarData(Interceptor.CarData.DASHBOARD, car)
                    }
                }
            }
        }
    }

    internal val hasCompleted: Boolean
        get() = completion == null || loginSucceeded && dashboardReceived && fuelCardsReceived

    private fun complete(error: CAppLibError?) {
        if (completion == null) {
            Logger.default?.warn(javaClass.simpleName, "Login completion unavailable, unable to invoke login callback.")
        } else {
            Logger.default?.info(javaClass.simpleName, "Invoke login completion. Error: ${error ?: pendingError}")
            // An explicit error takes precedence, and null falls back to pendingError.
            completion?.invoke(error ?: pendingError)
        }
        completion = null
    }

}
