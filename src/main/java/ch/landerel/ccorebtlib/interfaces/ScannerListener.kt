package ch.landerel.ccorebtlib.interfaces

import ch.landerel.ccorebtlib.CAppLibError
import ch.landerel.ccorebtlib.entities.Car
import ch.landerel.ccorebtlib.entities.Reservation

/**
 * Receives scan results and reservation updates, always on the main thread.
 */
interface ScannerListener {
    fun didStartScanning()
    fun didUpdateNearbyCars(nearbyCars: List<Car>)
    fun didEndScanning()
    fun didEndScanningWithError(error: CAppLibError)
    fun didUpdateReservations(reservations: List<Reservation>)
}
