/*
 * Recovers a car's authentication state through a RECOVER data request and, when the car is logged
 * in, reloads dashboard and fuel-card data before reporting. performRecover sets isRecovering,
 * stores the callback and sends the request. authStateRecovered either completes at once with a
 * state other than LOGGED_IN or requests the data. The two data notifications complete with
 * LOGGED_IN once all three flags are set. complete clears isRecovering and the callback, so the
 * result is delivered once.
 */
package ch.landerel.ccorebtlib.entities

import ch.landerel.ccorebtlib.CAppLibError
import ch.landerel.ccorebtlib.Interceptor
import ch.landerel.ccorebtlib.interfaces.CarActionHandler
import ch.landerel.ccorebtlib.utils.Logger

internal class RecoverProcedure(private var car: Car, private var actionHandler: CarActionHandler) {

    private var fuelCardsReceived = false
    private var dashboardReceived = false
    private var authStateReceived = false

    internal var isRecovering = false
    private var completion: ((Car.AuthState?, CAppLibError?) -> Unit)? = null

    internal fun reportError(error: CAppLibError) {
        // An error ends recovery at once with a null auth state.
        complete(null, error)
    }

    internal fun authStateRecovered(authState: Car.AuthState) {
        // Calls that arrive before performRecover, or after completion, are ignored.
        if (hasCompleted) return
        isRecovering = false
        authStateReceived = true
        if (authState == Car.AuthState.LOGGED_IN) {
            if (car.capabilities.multiGroupRequests) {
                actionHandler.requestCarData(Interceptor.CarData.DASHBOARD_AND_FUEL_CARDS_AND_VEHICLE_USAGE, car)
            } else {
                actionHandler.requestCarData(Interceptor.CarData.FUEL_CARDS, car)
                actionHandler.requestCarData(Interceptor.CarData.DASHBOARD, car)
            }
        } else {
            // A state other than LOGGED_IN is reported directly, with no data requests.
            complete(authState, null)
        }
    }

    internal fun dashboardSubscribed() {
        Logger.default?.info(javaClass.simpleName, "Dashboard subscribed.")
        if (!hasCompleted) {
            dashboardReceived = true
            // The second of the two data notifications to arrive completes the recovery, because
            // authStateReceived is already true by then.
            if (hasCompleted) complete(Car.AuthState.LOGGED_IN, null)
        }
    }

    internal fun fuelCardsRequested() {
        Logger.default?.info(javaClass.simpleName, "FuelCards requested.")
        if (!hasCompleted) {
            fuelCardsReceived = true
            if (hasCompleted) complete(Car.AuthState.LOGGED_IN, null)
        }
    }

    internal fun performRecover(completion: (Car.AuthState?, CAppLibError?) -> Unit) {
        isRecovering = true
        this.completion = completion
        actionHandler.requestCarData(Interceptor.CarData.RECOVER, car)
    }

    internal val hasCompleted: Boolean
        get() = completion == null || authStateReceived && dashboardReceived && fuelCardsReceived

    private fun complete(authState: Car.AuthState?, error: CAppLibError?) {
        if (completion == null) {
            Logger.default?.warn(javaClass.simpleName, "Recover completion unavailable, unable to invoke recover callback.")
        } else {
            isRecovering = false
            Logger.default?.info(javaClass.simpleName, "Invoke recover completion. Auth state: $authState, error: $error")
            completion?.invoke(authState, error)
        }
        completion = null
    }

}
