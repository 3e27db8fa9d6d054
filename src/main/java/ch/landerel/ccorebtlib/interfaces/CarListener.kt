/*
 * Declares the callbacks for one car: overloads of car chosen by the type of the reported value,
 * the logout notice, and each connection step from connecting through connected to disconnecting,
 * disconnected or disconnected with an error.
 */
package ch.landerel.ccorebtlib.interfaces

import ch.landerel.ccorebtlib.CAppLibError
import ch.landerel.ccorebtlib.entities.Car
import ch.landerel.ccorebtlib.entities.Dashboard
import ch.landerel.ccorebtlib.entities.vehicleState.VehicleUsage

/**
 * Receives what a single car reports.
 */
interface CarListener {
    fun car(car: Car, usage: VehicleUsage)
    fun car(car: Car, dashboard: Dashboard)
    fun car(car: Car, fuelCardDiscovered: Boolean)
    fun car(car: Car, error: CAppLibError)
    fun car(car: Car, authState: Car.AuthState)
    fun carDidLogoutAndDisconnect()
    fun onCarDidDisconnectWithError(car: Car, error: CAppLibError)
    fun onCarDidDisconnect(car: Car)
    fun onCarIsDisconnecting(car: Car)
    fun onCarDidConnect(car: Car)
    fun onCarIsConnecting(car: Car)
}
