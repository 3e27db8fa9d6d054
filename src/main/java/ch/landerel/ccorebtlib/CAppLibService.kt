package ch.landerel.ccorebtlib

import android.app.Service
import android.content.Intent
import android.os.Binder
import android.os.Handler
import android.os.IBinder
import android.os.Looper

import ch.landerel.ccorebtlib.bluetooth.BluetoothHandler
import ch.landerel.ccorebtlib.bluetooth.CarScanner
import ch.landerel.ccorebtlib.bluetooth.SessionHandler
import ch.landerel.ccorebtlib.entities.Car
import ch.landerel.ccorebtlib.entities.Reservation
import ch.landerel.ccorebtlib.entities.User
import ch.landerel.ccorebtlib.entities.internal.CarIdentifier
import ch.landerel.ccorebtlib.entities.service.ServiceJob
import ch.landerel.ccorebtlib.gateway.BluetoothMessageHandler
import ch.landerel.ccorebtlib.gateway.BluetoothMessageHandlerDataSource
import ch.landerel.ccorebtlib.gateway.QueueManager
import ch.landerel.ccorebtlib.networking.NetworkHandler
import ch.landerel.ccorebtlib.storage.DatabaseHandler
import ch.landerel.ccorebtlib.utils.Logger

import java.io.IOException
import java.nio.file.Files
import java.nio.file.Path
import java.util.UUID
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

/**
 * The library's bound service. It owns the Bluetooth handler, the scanner, the sessions, the
 * message queues, the database and the CCom client.
 */
class CAppLibService : Service(), BluetoothMessageHandlerDataSource {

    interface Listener {
        fun reservationsDidChange()
        fun serviceJobsDidChange()
    }

    inner class KCAppLibServiceBinder : Binder() {
        fun getService(): CAppLibService = this@CAppLibService
    }

    private val binder = KCAppLibServiceBinder()
    private val executor: ExecutorService = Executors.newSingleThreadExecutor()
    private val mainHandler = Handler(Looper.getMainLooper())

    var listener: Listener? = null

    lateinit var bluetoothHandler: BluetoothHandler
        private set
    lateinit var queueManager: QueueManager
        private set
    lateinit var databaseHandler: DatabaseHandler
        private set
    lateinit var sessionHandler: SessionHandler
        private set
    lateinit var networkHandler: NetworkHandler
        private set

    private lateinit var carScanner: CarScanner
    private lateinit var bluetoothMessageHandler: BluetoothMessageHandler

    /**
     * Reservation objects are kept per identifier, so a car assigned by a scan survives reloads.
     */
    private val reservationCache = HashMap<Int, Reservation>()

    override fun onCreate() {
        super.onCreate()
        Logger.getInstance(applicationContext)
        bluetoothHandler = BluetoothHandler(applicationContext)
        queueManager = QueueManager()
        databaseHandler = DatabaseHandler(applicationContext)
        networkHandler = NetworkHandler(applicationContext)
        sessionHandler = SessionHandler(bluetoothHandler)
        carScanner = CarScanner(bluetoothHandler)
        bluetoothMessageHandler = BluetoothMessageHandler(sessionHandler, queueManager)
        bluetoothMessageHandler.dataSource = this
        bluetoothMessageHandler.carResolver = carScanner
        Logger.default?.info(TAG, "CAppLibService created.")
    }

    override fun onBind(intent: Intent): IBinder = binder

    override fun onDestroy() {
        carScanner.stopScanning()
        sessionHandler.reset()
        executor.shutdown()
        super.onDestroy()
    }

    val allCars: List<Car>
        get() = carScanner.discoveredCars.toList()

    val isScanningContinuously: Boolean
        get() = carScanner.isScanningContinuously

    /**
     * A continuous scan runs until stopped, so no other scan can start meanwhile.
     */
    val canScanForNearbyCars: Boolean
        get() = !carScanner.isScanningContinuously

    fun fetchActiveReservations(): List<Reservation> {
        val entities = databaseHandler.activeReservations()
        reservationCache.keys.retainAll(entities.map { it.identifier }.toSet())
        return entities.map { entity ->
            reservationCache.getOrPut(entity.identifier) {
                Reservation(entity.identifier, entity.organisationId, entity.vehicleId, entity.startDate, entity.endDate)
            }.also {
                it.startDate = entity.startDate
                it.endDate = entity.endDate
            }
        }
    }

    fun fetchActiveServiceJobs(): List<ServiceJob> =
        databaseHandler.serviceJobs().map { ServiceJob(it.identifier, it.organisationId, it.vehicleId, it.description) }

    /**
     * Fetches the reservations and service jobs of the stored user from CCom into the database;
     * the database tells its receivers.
     */
    fun syncWithServer() {
        val user = User.recover(applicationContext) ?: run {
            Logger.default?.warn(TAG, "No user set, cannot sync with the server.")
            return
        }
        executor.execute {
            networkHandler.fetchReservations(user)?.let { databaseHandler.storeReservations(it) }
            networkHandler.fetchServiceJobs(user)?.let { databaseHandler.storeServiceJobs(it) }
        }
    }

    fun reset() {
        carScanner.stopScanning()
        bluetoothMessageHandler.reset()
        queueManager.reset()
        reservationCache.clear()
        executor.execute { databaseHandler.clear() }
    }

    fun stopScanForNearbyCars() {
        carScanner.stopScanning()
    }

    fun scanForNearbyCars(
        service: UUID,
        timeout: Int?,
        captureProximity: Boolean,
        onCarsFound: (Car?, List<Car>) -> Unit,
        onFinishedScanning: (List<Car>, CAppLibError?) -> Unit
    ) {
        if (carScanner.isScanning) {
            onFinishedScanning(carScanner.discoveredCars.toList(), CAppLibError.CAR_SCANNER_ALREADY_ACTIVE)
            return
        }
        carScanner.captureProximity = captureProximity
        carScanner.scan(service, timeout, onCarsFound, onFinishedScanning)
    }

    /**
     * Uploads a car's log file to CCom; the completion runs on the main thread.
     */
    fun sendFileToServer(path: Path, completion: (Boolean) -> Unit) {
        val user = User.recover(applicationContext)
        executor.execute {
            val uploaded = try {
                user != null && networkHandler.uploadLogfile(user, Files.readAllBytes(path), "car", path.fileName.toString())
            } catch (e: IOException) {
                Logger.default?.error(TAG, "Unable to read $path: ${e.message}")
                false
            }
            mainHandler.post { completion(uploaded) }
        }
    }

    /**
     * Uploads the library's own log; the file is deleted once uploaded.
     */
    fun pushLogToServer() {
        val user = User.recover(applicationContext) ?: return
        val logger = Logger.getInstance(applicationContext)
        val file = logger.getLogFile() ?: return
        executor.execute {
            val uploaded = try {
                networkHandler.uploadLogfile(user, file.readBytes(), "library", file.name)
            } catch (e: IOException) {
                false
            }
            if (uploaded) {
                file.delete()
            }
            Logger.default?.info(TAG, "Library log upload: ${if (uploaded) "done" else "failed"}.")
        }
    }

    override fun visibleCar(car: CarIdentifier): Car? = carScanner.discoveredCars.firstOrNull { it.carIdentifier == car }

    override fun connectedCar(car: CarIdentifier): Car? = sessionHandler.connectedCar(car)

    companion object {
        private const val TAG = "CAppLibService"
    }
}
