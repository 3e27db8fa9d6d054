/*
 * Declares the callbacks through which decoded car answers reach a subscriber, each tagged with
 * the CarIdentifier of the car that sent it. The overloads of car differ only by the type of their
 * second argument, so the caller picks one by the type of the decoded value.
 */
package ch.landerel.ccorebtlib.entities.internal

import ch.landerel.ccorebtlib.CAppLibError
import ch.landerel.ccorebtlib.entities.Dashboard
import ch.landerel.ccorebtlib.entities.DeviceState
import ch.landerel.ccorebtlib.entities.FuelCardPin
import ch.landerel.ccorebtlib.entities.vehicleState.GPSData
import ch.landerel.ccorebtlib.entities.vehicleState.VehicleState
import ch.landerel.ccorebtlib.entities.vehicleState.VehicleUsage
import ch.landerel.ccorebtlib.messaging.DataTransfer
import ch.landerel.ccorebtlib.messaging.Notification

/**
 * Receives what the car answers, after the interceptor has decoded it.
 */
interface CarSubscriber {
    fun car(carIdentifier: CarIdentifier, error: CAppLibError)
    fun car(carIdentifier: CarIdentifier, dashboard: Dashboard)
    fun car(carIdentifier: CarIdentifier, hasFuelCards: Boolean)
    fun car(carIdentifier: CarIdentifier, fuelCardPin: FuelCardPin)
    fun car(carIdentifier: CarIdentifier, gpsData: GPSData)
    fun car(carIdentifier: CarIdentifier, vehicleState: VehicleState)
    fun car(carIdentifier: CarIdentifier, deviceState: DeviceState)
    fun car(carIdentifier: CarIdentifier, vehicleUsage: VehicleUsage)
    fun onObsInitNotification(carIdentifier: CarIdentifier, notification: Notification)
    /**
     * Same pair of values as FileUploader.fileTransferStarted takes, which fails the upload unless
     * status is 0 and at least one file is announced.
     */
    fun onStartFileTransfer(carIdentifier: CarIdentifier, numberOfFiles: Int, status: Int)
    fun onUpdateFileTransfer(carIdentifier: CarIdentifier, data: DataTransfer)
}
