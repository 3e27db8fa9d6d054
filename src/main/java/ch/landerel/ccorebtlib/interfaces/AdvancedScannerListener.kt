package ch.landerel.ccorebtlib.interfaces

import ch.landerel.ccorebtlib.entities.Car
import ch.landerel.ccorebtlib.entities.service.ServiceJob

/**
 * Also receives the cars in service mode and the service jobs.
 */
interface AdvancedScannerListener : ScannerListener {
    fun didUpdateServiceJobVehicles(cars: List<Car>)
    fun didUpdateServiceJobs(serviceJobs: List<ServiceJob>)
}
