/*
 * Tracks cars found during a Bluetooth LE scan for one service, keyed by Bluetooth address, and
 * reports changes through the callbacks given to scan. The scanner registers itself as the
 * handler's scan listener when it is built, so discoveries and failures arrive from the handler
 * through onDiscover and onScanningFailed. With a timeout, scanTimer calls stopScanning, which
 * reports the collected list once. With no timeout the scan runs on, and an inactivity timer
 * restarted on each discovery prunes stale cars after 3 seconds of silence. discoveredCars is
 * shared between timer threads and handler callbacks; onDiscover and onScanInactivity are
 * synchronized, but scan and stopScanning are not.
 */
package ch.landerel.ccorebtlib.bluetooth

import android.bluetooth.le.ScanRecord

import ch.landerel.ccorebtlib.CAppLibError
import ch.landerel.ccorebtlib.entities.Car
import ch.landerel.ccorebtlib.entities.Proximity
import ch.landerel.ccorebtlib.entities.internal.CarIdentifier
import ch.landerel.ccorebtlib.utils.Logger

import com.welie.blessed.BluetoothPeripheral

import java.util.Date
import java.util.Timer
import java.util.TimerTask
import java.util.UUID
import kotlin.concurrent.schedule

internal class CarScanner (private val bluetoothHandler: BluetoothHandler): BluetoothHandlerScanListener,
    CarResolver {
    /**
     * When true, onDiscover also feeds the RSSI into each car's proximity, and that change alone
     * can trigger a notification.
     */
    internal var captureProximity = false
    /**
     * Cleared only when a scan starts, not when it stops, so resolveDisconnectedCar can still find
     * cars after scanning ends.
     */
    internal var discoveredCars: MutableList<Car> = ArrayList()
    private var discoveryCallback: ((car: Car?, cars: List<Car>)->Unit)? = null
    private var scanStoppedCallback: ((cars: List<Car>, error: CAppLibError?)->Unit)? = null
    private var inactivityTimer: Timer? = null
    private var scanTimer: Timer? = null

    init {
        bluetoothHandler.scanListener = this
    }

    private fun cancelInactivityTimer() {
        inactivityTimer?.cancel()
        inactivityTimer?.purge()
        inactivityTimer = null
    }

    // Drops cars not seen within the last 3 seconds and notifies with no specific car.
    @Synchronized
    private fun onScanInactivity() {
        Logger.default?.info(javaClass.simpleName, "Detected scan inactivity, cleaning cars.")
        discoveredCars.removeAll { car -> car.lastSeen?.let { it.time + 3000L < Date().time } ?: false }
        discoveryCallback?.invoke(null, discoveredCars)
    }

    internal val isScanning get() = bluetoothHandler.bluetoothState === BluetoothHandler.State.SCANNING
    /**
     * True only while scanning with no pending stop timer, which means scan was called with a null
     * timeout.
     */
    internal val isScanningContinuously get() = isScanning && scanTimer == null

    fun scan(
        service: UUID,
        timeout: Int? = 3,
        discovery: (Car?, List<Car>) -> Unit,
        stopped: (List<Car>, CAppLibError?) -> Unit
    ) {
        // A second call while scanning returns without invoking either new callback, and the
        // earlier callbacks stay in place.
        if (bluetoothHandler.bluetoothState === BluetoothHandler.State.SCANNING) {
            Logger.default?.warn(javaClass.simpleName, "Bluetooth scanner already active.")
            return
        }
        @Suppress("CascadeIf")
        if (bluetoothHandler.bluetoothState !== BluetoothHandler.State.ACTIVE) {
            stopped(emptyList(), CAppLibError.BLUETOOTH_UNAVAILABLE)
            return
        } else {
            Logger.default?.info(javaClass.simpleName, "Start scanning for nearby cars.")
            if (captureProximity) {
                Logger.default?.info(
                    javaClass.simpleName,
                    "Discovery logs are disabled."
                )
            }
            // The list and callbacks are reset before startScan so that the first discovery
            // reports into fresh state.
            discoveredCars.clear()
            discoveryCallback = discovery
            scanStoppedCallback = stopped
            scanTimer?.cancel()
            scanTimer = null
            // For example, a timeout of 3 schedules stopScanning after 3000 ms. A null timeout
            // schedules nothing, so only stopScanning or a scan failure ends the scan.
            timeout?.let {
                    scanTimer = Timer("scan timer", false)
                scanTimer!!.schedule(object : TimerTask() {
                    override fun run() {
                        stopScanning()
                    }
                }, it * 1000L)
            }
            bluetoothHandler.startScan(service)
        }
    }

    fun stopScanning(error: CAppLibError? = null) {
        scanTimer?.cancel()
        scanTimer = null
        // Reports nothing when not scanning, so a timer firing after a manual stop does not report
        // twice.
        if (isScanning) {
            Logger.default?.info(javaClass.simpleName, "Stop scanning for nearby cars.")
            cancelInactivityTimer()
            bluetoothHandler.stopScanning()
            scanStoppedCallback?.let { it(discoveredCars, error) }
        }
    }

    @Synchronized
    override fun onDiscover(peripheral: BluetoothPeripheral, advertisementData: ScanRecord, rssi: Int?) {
        val discovery = ScanDiscovery(peripheral.address, advertisementData.bytes)
        if (isScanningContinuously) {
            cancelInactivityTimer()
            inactivityTimer = Timer("scan inactivity timer", false)
            inactivityTimer!!.schedule(3000L) { onScanInactivity() }
        }
        // Cars are matched by address; an unknown address creates a new car with the advertised
        // name.
        var car = discoveredCars.firstOrNull { it.btAddress == peripheral.address }
        val carDiscovered = car == null
        if (car == null) {
            Logger.default?.debug(javaClass.simpleName, "Discovered new car with name: " + discovery.completeName)
            car = Car(peripheral.address, discovery.completeName)
            discoveredCars.add(car)
        }
        car.lastSeen = Date()
        var notify = carDiscovered
        // The update call comes before the `||`, so manufacturer data is always applied even when
        // notify is already true.
        notify = car.updateManufacturerData(discovery.manufacturerData, discovery.completeName) || notify
        if (captureProximity) {
            notify = car.updateProximity(rssi) || notify
        }
        // A car is stale when its lastSeen is more than 3000 ms old; for example, last seen at t=0
        // and checked at t=3500 gives 3000 < 3500. Continuous scans remove stale cars and notify
        // if any were removed. Timed scans keep them but reset their proximity to unknown, and
        // each stale car forces a notification.
        if (isScanningContinuously) {
            val n = discoveredCars.size
            discoveredCars.removeAll { car -> car.lastSeen?.let { it.time + 3000L < Date().time } ?: false }
            if (n > discoveredCars.size) {
                notify = true
            }
        } else {
            for (it in discoveredCars.filter { car -> car.lastSeen?.let { it.time + 3000L < Date().time } ?: false }) {
                it.proximity = Proximity.unknown
                notify = true
            }
        }
        if (notify) {
            discoveryCallback?.invoke(car, discoveredCars)
        }
    }

    override fun onScanningFailed(error: CAppLibError) {
        // The stopped callback gets the current list with the error, but only if the handler still
        // reports scanning.
        stopScanning(error)
    }

    override fun resolveDisconnectedCar(carIdentifier: CarIdentifier): Car? {
        // Searches only the cars from the most recent scan and returns null when none matches.
        return discoveredCars.firstOrNull { it.carIdentifier == carIdentifier }
    }
}
