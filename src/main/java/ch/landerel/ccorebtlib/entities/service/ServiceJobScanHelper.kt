/*
 * Runs a nearby-car scan through the shared CLib instance and reports the collected vehicles to a
 * Result callback when the scan ends. While the scan runs, the scanner calls
 * didUpdateServiceJobVehicles and didUpdateNearbyCars, and each call replaces the stored list.
 * didEndScanning is also reached after a scan error; it delivers either the service job vehicles
 * alone or the nearby cars followed by them. After disableForever, searchConfigurableVehicles
 * still registers the listeners and stores the result, but it starts no scan.
 */
package ch.landerel.ccorebtlib.entities.service

import android.content.Context

import ch.landerel.ccorebtlib.CAppLibError
import ch.landerel.ccorebtlib.CLib
import ch.landerel.ccorebtlib.entities.Car
import ch.landerel.ccorebtlib.entities.Reservation
import ch.landerel.ccorebtlib.interfaces.AdvancedScannerListener

class ServiceJobScanHelper(context: Context) : AdvancedScannerListener {
    private var clib = CLib.getInstance(context)

    /**
     * Vehicles which have ServiceJobs
     */
    private var serviceJobVehicles = mutableListOf<Car>()

    /**
     * All nearby Cars (optional)
     */
    private var nearbyCars = mutableListOf<Car>()

    internal var scanHelperResult: Result? = null
    /**
     * Read both when nearby-car lists arrive and when the scan ends, so it must be set before the
     * scan starts for nearby cars to be collected.
     */
    internal var scanAllVehicles = false

    private var disabledForever = false

    override fun didStartScanning() {
    }

    /**
     * Does nothing until searchConfigurableVehicles has stored a Result. No duplicates are
     * removed, so a car in both lists appears twice in the combined list.
     */
    override fun didEndScanning() {
        if (scanHelperResult != null) {
            if (scanAllVehicles) {
                // The service job vehicles are appended to a copy of the nearby cars list
                val allNearbyCars = nearbyCars.toMutableList()

                // This adds to the copy, so the stored nearbyCars list keeps only the content of
                // the last didUpdateNearbyCars.
                allNearbyCars.addAll(serviceJobVehicles)

                scanHelperResult?.foundCars(allNearbyCars)
            } else {
                scanHelperResult?.foundCars(serviceJobVehicles)
            }
        }
    }

    override fun didEndScanningWithError(error: CAppLibError) {
        didEndScanning()
    }

    override fun didUpdateNearbyCars(nearbyCars: List<Car>) {
        // Updates that arrive while scanAllVehicles is false are dropped, so nearbyCars keeps
        // whatever it held before.
        if (scanAllVehicles) {
            this.nearbyCars.clear()
            this.nearbyCars.addAll(nearbyCars)
        }
    }

    override fun didUpdateServiceJobVehicles(cars: List<Car>) {
        this.serviceJobVehicles.clear()
        this.serviceJobVehicles.addAll(cars)
    }

    override fun didUpdateReservations(reservations: List<Reservation>) {
    }

    override fun didUpdateServiceJobs(serviceJobs: List<ServiceJob>) {
    }

    fun disableForever() {
        disabledForever = true
        clib.stopScan()
    }

    fun searchConfigurableVehicles(result: Result) {
        clib.registerScannerListener(this)
        clib.registerAdvancedScannerListener(this)

        // The result is stored before the disabledForever check, so a later end-of-scan callback
        // can still deliver the stored lists to it even when no new scan is started here.
        scanHelperResult = result

        if (disabledForever) {
            return
        }

        clib.captureProximity = false
        clib.scanForNearbyCars(8)
    }

    interface Result {
        fun foundCars(cars: List<Car>)
    }

}
