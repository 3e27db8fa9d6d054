package ch.landerel.ccorebtlib.bluetooth

import ch.landerel.ccorebtlib.entities.Car

import com.welie.blessed.HciStatus

/**
 * Callbacks around connecting and disconnecting a car, and for data from one of the box's
 * characteristics.
 */
interface ConnectionHandlerListener {
    fun willConnect(car: Car)
    fun didConnect(car: Car)
    fun willDisconnect(car: Car)
    fun didDisconnect(car: Car, status: HciStatus)
    fun didReceiveData(data: ByteArray?, address: BLEConfig.CCoreUUID)
}
