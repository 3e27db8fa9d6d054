package ch.landerel.ccorebtlib

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import android.util.Log
import ch.landerel.ccorebtlib.bluetooth.BLEConfig
import ch.landerel.ccorebtlib.bluetooth.BluetoothHandler
import ch.landerel.ccorebtlib.bluetooth.BluetoothHandlerListener
import ch.landerel.ccorebtlib.entities.AppKey
import ch.landerel.ccorebtlib.entities.Car
import ch.landerel.ccorebtlib.entities.Reservation
import ch.landerel.ccorebtlib.entities.User
import ch.landerel.ccorebtlib.entities.service.ServiceJob
import ch.landerel.ccorebtlib.interfaces.AdvancedScannerListener
import ch.landerel.ccorebtlib.interfaces.BluetoothListener
import ch.landerel.ccorebtlib.interfaces.ScannerListener
import ch.landerel.ccorebtlib.networking.AccessTokenStorage
import ch.landerel.ccorebtlib.networking.NetworkHandler
import ch.landerel.ccorebtlib.utilities.SingletonHolder
import ch.landerel.ccorebtlib.utils.CAppLibLogLevel
import ch.landerel.ccorebtlib.utils.Logger
import java.io.BufferedReader
import java.io.FileInputStream
import java.io.FileNotFoundException
import java.io.IOException
import java.io.InputStreamReader
import java.nio.file.Path
import kotlin.jvm.JvmStatic

/**
 *  Main library class.
 *  A shared instance is available through `CLib.getInstance(context)`.
 *  Creating the instance binds the library service.
 */
class CLib(val context: Context) : CAppLibService.Listener {

    /**
     * A single shared instance per process. The Context of the first getInstance call is the one
     * kept, and creating the instance binds the service.
     */
    companion object : SingletonHolder<CLib, Context>(::CLib) {
        const val libVersion = "1004000"

        /**
         Returns the id of the stored user, if any.
         */
        internal fun currentUserId(context: Context): String? {
            // Null when no user has been stored.
            return User.recover(context)?.userIdString
        }

        /**
         Sets the user and app key for this backend.

         # Discussion
         The *userId* and the *appKey* will be stored persistently.
         If a different user was stored before, the library is reset.

         - Parameter userId: The id of the user that will use the library.
         - Parameter appKey: A generated keyobject linked to the id

         - SeeAlso: `func setUserId(userId: String, appKey: String)`,
         `var currentUserId`, `func reset()`
         */
        @JvmStatic
        fun setUser(userId: String, appKey: AppKey, context: Context): Boolean {
            Logger.default?.info(javaClass.simpleName, "API: set userId with appKey object")
            // Returns false before anything is stored or switched when the user cannot be created.
            val user = User.create(userId, appKey) ?: return false

            // The log file points at the new user before the reset below, so the "User has
            // changed" entry and the reset's own logging go to the new user's file.
            Logger.getInstance(context).setLogfileToUser(user)

            // get current user, if any
            val oldUser = User.recover(context)

            // A reset happens only when a different user was stored. Setting the same user again,
            // or setting a first user, keeps the library state.
            if (oldUser != null && oldUser.userIdString != user.userIdString) {
                Logger.getInstance(context)
                    .info(::CLib.javaClass.simpleName, "User has changed, resetting library.")
                // This comes before user.store, because reset clears the stored user. Storing
                // first would have the new user wiped. getInstance creates the instance and binds
                // the service if that has not happened yet.
                getInstance(context).reset()
            }

            user.store(context)
            return true
        }

        /**
         Sets the user and app key for this backend.
         Note that *userId* is of type `String`, so that implementations
         are free to use custom data types.

         # Discussion
         The *userId* and the (encoded) *appKey* will be stored persistently.
         Returns false if the app key cannot be created from the string.

         - Parameter userId: The id of the user that will use the library, converted to a string.
         - Parameter appKey: Encoded value of the generated key.

         - SeeAlso: `func setUser(userId: String, appKey: AppKey)`,
         `var currentUserId`, `func reset()`
         */
        @JvmStatic
        fun setUserId(userId: String, appKey: String, context: Context): Boolean {
            Logger.default?.info(javaClass.simpleName, "API: set userId and appKey from strings")
            val key = AppKey.create(appKey)
            // When the key cannot be decoded, the result is false and setUser is never called.
            return key != null && setUser(userId, key, context)
        }
    }

    private var interceptor: Interceptor? = null

    /**
     * The setter notifies on every assignment, even when the value is unchanged.
     */
    var serviceState: ServiceState = ServiceState.OFF
        internal set(value) {
            field = value
            serviceListener?.onCAppLibServiceStateChanged(value)
        }

    init {
        // connect service
        val mConnection = object : ServiceConnection {
            override fun onServiceConnected(className: ComponentName, service: IBinder) {
                // This is null when the binder is not a KCAppLibServiceBinder. All
                // service-dependent wiring below is then skipped.
                this@CLib.service = (service as? CAppLibService.KCAppLibServiceBinder)?.getService()

                this@CLib.service?.let {
                    // This callback is delivered after construction has finished. This is why it
                    // can use bluetoothHandlerListener, which is declared after this init block.
                    Logger.getInstance(this@CLib.context).i(javaClass.simpleName, "CAppLibService connected.")
                } ?: Logger.getInstance(this@CLib.context).e(javaClass.simpleName, "Failed to connect CAppLibService.")

                this@CLib.service?.listener = this@CLib

                // register bluetoothHandlerListener
                this@CLib.service?.let {
                    interceptor = Interceptor(it.queueManager, it.databaseHandler, it.sessionHandler, it.applicationContext)
                    it.bluetoothHandler.register(bluetoothHandlerListener)
                    it.databaseHandler.reservationChangeReceiver = this@CLib::reservationsDidChangeInDatabase
                    it.databaseHandler.serviceJobChangeReceiver = this@CLib::serviceJobsDidChangeInDatabase
                    ccom = it.networkHandler
                }

                serviceState = ServiceState.ACTIVE
            }

            override fun onServiceDisconnected(arg0: ComponentName) {
                serviceState = ServiceState.OFF
                Logger.getInstance(this@CLib.context).i(javaClass.simpleName, "CAppLibService disconnected.")
            }
        }

        // The listener cannot be registered yet during construction, so this STARTING change is
        // never reported to serviceListener.
        serviceState = ServiceState.STARTING
        val result = context.bindService(Intent(context, CAppLibService::class.java), mConnection, Context.BIND_AUTO_CREATE)
        Logger.getInstance(context).debug(javaClass.simpleName, "Service binding result: $result")
    }

    interface ServiceListener {
        fun onCAppLibServiceStateChanged(state: ServiceState)
    }

    enum class ServiceState {
        OFF,
        STARTING,
        ACTIVE
    }

    internal val bluetoothHandlerListener = object : BluetoothHandlerListener {
        // -1 means no key has been assigned by the bluetooth handler yet.
        private var receiverKey: Int = -1

        override var bluetoothHandlerReceiverKey: Int
            get() = receiverKey
            set(key) { receiverKey = key }

        override fun bluetoothDidUpdateState(state: BluetoothHandler.State) {
            val newState = when (state) {
                // SCANNING and ACTIVE both map to ACTIVE. Starting or stopping a scan therefore
                // never notifies bluetoothListener.
                BluetoothHandler.State.UNKNOWN -> BluetoothState.UNKNOWN
                BluetoothHandler.State.INACTIVE -> BluetoothState.UNAVAILABLE
                BluetoothHandler.State.ACTIVE -> BluetoothState.ACTIVE
                BluetoothHandler.State.SCANNING -> BluetoothState.ACTIVE
            }

            val oldState = bluetoothState
            bluetoothState = newState

            // The listener hears only real changes, not every handler update.
            if (oldState != newState) {
                bluetoothListener?.onBluetoothStateDidChange(newState)
            }
        }
    }

    private var service: CAppLibService? = null
    var serviceListener: ServiceListener? = null
    private var scannerListener: ScannerListener? = null
    private var advancedScannerListener: AdvancedScannerListener? = null
    private var bluetoothListener: BluetoothListener? = null

    /**
     Network handler that modules can reuse instead of creating their own.
     */
    var ccom: NetworkHandler = service?.networkHandler ?: NetworkHandler(context)

    /**
     Returns a list of nearby cars. Can be called continously
     */
    val nearbyCars: List<Car>
        get() {
            Logger.default?.info(CLib::class.java.simpleName, "API: get list of nearby cars")
            // This throws a NullPointerException when read before the service has connected.
            return service!!.allCars
        }

    var bluetoothState: BluetoothState = BluetoothState.UNAVAILABLE
        private set

    /**
     Returns a list of current reservations.

     - SeeAlso:
     `func reloadReservations()`, `func refresh()`, `func refresh(scanInfinite:)`
     */
    var reservations: MutableList<Reservation> = mutableListOf()
        /**
         * Replacing the list posts a notification. The in-place clear/addAll calls elsewhere
         * bypass this setter and post their own notification.
         */
        internal set(value) {
            field = value
            Handler(Looper.getMainLooper()).post { notifyReservationsChanged(this) }
        }

    /**
     Returns a list of current service jobs.

     # Discussion
     All current jobs are returned.

     - SeeAlso:
     `func reloadServiceJobs(online:)`, `func refresh()`
     */
    var serviceJobs: MutableList<ServiceJob> = mutableListOf()
        internal set(value) {
            field = value
            Handler(Looper.getMainLooper()).post { notifyServiceJobsChanged(this) }
        }

    var captureProximity: Boolean = false

    /**
     * didStartScanning is sent first, then the current nearby list. Only the logging changes for
     * continuous scans; both callbacks are still sent.
     */
    private fun notifyScanStarted(lib: CLib) {
        scannerListener?.let {
            Logger.default?.info(CLib::class.java.simpleName, "API: Invoke scannerListener didStartScanning")
            if (lib.service?.isScanningContinuously == true) {
                Logger.default?.info(CLib::class.java.simpleName, " * Further scannerListener car update messages are disabled for continuous scans.")
            }
            it.didStartScanning()
        }
        scannerListener?.let {
            if (lib.service?.isScanningContinuously == false) {
                Logger.default?.info(CLib::class.java.simpleName, "API: Invoke scannerListener didUpdateNearbyCars: ${lib.nearbyCars.size}")
            }
            it.didUpdateNearbyCars(lib.nearbyCars)
        }
    }

    /**
     Returns the content of the configured log file
     The file will not exist after this operation.
     */
    val log: String
        get() {
            // An empty string is returned when there is no log file or reading fails. The file is
            // deleted only after a successful read.
            val file = Logger.getInstance(context).getLogFilePreview() ?: return ""

            try {
                val fis = FileInputStream(file)
                val sb = StringBuilder()

                val reader = BufferedReader(InputStreamReader(fis))
                var line: String?

                try {
                    do {
                        line = reader.readLine()
                        if (line != null) {
                            sb.append(line)
                            sb.append("\n")
                        }
                    } while (line != null)
                } finally {
                    reader.close()
                }
                file.delete()

                return sb.toString()
            } catch (ex: FileNotFoundException) {
                Log.e(javaClass.simpleName, Log.getStackTraceString(ex))
            } catch (ex: IOException) {
                Log.e(javaClass.simpleName, Log.getStackTraceString(ex))
            }

            return ""
        }

    /**
     Looks up a nearby car by its id.
     Returns null if the car is not among the nearby cars.

     - Parameter carId: The unique identifier of the car.

     - SeeAlso:
     `func scanForNearbyCars()`, `func scanForNearbyCars(timeout:)`, `var nearbyCars:`, `func stopScan()`, `func refresh()`
     */
    fun nearbyCar(carId: String): Car? {
        Logger.default?.info(CLib::class.java.simpleName, "API: Get nearby car by id $carId")
        // With no service connected, this throws through nearbyCars instead of returning null.
        return nearbyCars.firstOrNull { car -> car.carId == carId }
    }

    /**
     Uploads the internal log file to the server.
     */
    fun pushInternalLogfileToServer() {
        Logger.default?.info(CLib::class.java.simpleName, "API: pushInternalLogfileToServer()")
        service?.let { it.pushLogToServer() }
    }

    /**
     Initiates a start of a scanning process and reloads all reservations and service jobs.

     - SeeAlso:
     `func reloadReservations()`, `func scanForNearbyCars()`, `func scanForNearbyCars(timeout:)`
     */
    fun refresh() {
        refresh(false)
    }

    /**
     Initiates a start of a scanning process and reloads all reservations and service jobs.
     If *scanInfinite* is true, the scan runs without timeout.

     - SeeAlso:
     `func reloadReservations()`, `func scanForNearbyCars()`, `func scanForNearbyCars(timeout:)`
     */
    fun refresh(scanInfinite: Boolean = false) {
        // The default scan lasts 3 seconds.
        refresh(if (scanInfinite) null else 3)
    }

    /**
     Initiates a start of a scanning process with the given timeout in seconds
     (no timeout for null) and reloads all reservations and service jobs.
     */
    fun refresh(timeoutSeconds: Int?) {
        Logger.default?.info(CLib::class.java.simpleName, "API: refresh()")

        // This does nothing until the service is connected. No scan is started and no reloads
        // happen.
        if (service == null) {
            return
        }

        startScan(timeoutSeconds)
        reloadReservations()
        reloadServiceJobs(false)
    }

    /**
     Registers a new listener instance for receiving updates regarding the service job scanning process.
     */
    fun registerAdvancedScannerListener(listener: AdvancedScannerListener) {
        Logger.default?.info(CLib::class.java.simpleName, "API: register advanced scanner listener")
        // Only one listener of each kind is held. Registering another one replaces the previous
        // one.
        if (advancedScannerListener != listener) {
            advancedScannerListener = listener
        }
    }

    /**
     Registers a new listener instance for receiving updates regarding a change in the CLib bluetooth state.
     */
    fun registerBluetoothListener(listener: BluetoothListener) {
        Logger.default?.info(CLib::class.java.simpleName, "API: register bluetooth listener")
        bluetoothListener = listener
    }

    /**
     Registers a new listener instance for receiving updates regarding scans, nearby cars and reservations.
     */
    fun registerScannerListener(listener: ScannerListener) {
        Logger.default?.info(CLib::class.java.simpleName, "API: register scanner listener")
        if (scannerListener != listener) {
            scannerListener = listener
        }
    }

    /**
     Reloads the stored reservations and starts a synchronization with the server.

     - SeeAlso:
     `func refresh()`, `func refresh(scanInfinite:)`
     */
    fun reloadReservations() {
        Logger.default?.info(CLib::class.java.simpleName, "API: reloadReservations()")

        val service = service ?: return

        // This mutates the same list instance that was handed to listeners, so a listener holding
        // it sees the clear and refill.
        reservations.clear()
        addReservations(service.fetchActiveReservations())

        // The local data is shown first, and the server sync runs afterwards.
        service.syncWithServer()
    }

    /**
     Reloads the stored service jobs.
     If *online* is true, a synchronization with the server is started as well.

     - SeeAlso:
     `func refresh()`
     */
    fun reloadServiceJobs(online: Boolean) {
        Logger.default?.info(CLib::class.java.simpleName, "API: reloadServiceJobs()")
        service?.let {
            serviceJobs = it.fetchActiveServiceJobs().toMutableList()
            if (online) {
                it.syncWithServer()
            }
        }
    }

    override fun reservationsDidChange() {
        val service = service ?: return
        // This replaces the list with a new instance. The database-change path at
        // reservationsDidChangeInDatabase refills the existing instance instead.
        reservations = service.fetchActiveReservations().toMutableList()
    }

    private fun reservationsDidChangeInDatabase() {
        val service = service ?: return
        reservations.clear()
        addReservations(service.fetchActiveReservations())
    }

    private fun serviceJobsDidChangeInDatabase() {
        val service = service ?: return
        serviceJobs = service.fetchActiveServiceJobs().toMutableList()
    }

    /**
     Clears the stored user and its access token and resets the library service.
     */
    fun reset() {
        Logger.default?.info(CLib::class.java.simpleName, "API: reset()")
        // The stored user and access token are cleared even when the service is not connected.
        // Only the service reset is skipped in that case.
        User.clear(context)
        AppKey.recover(context)?.let {
            AccessTokenStorage.shared.removeAccessToken(context, it)
        }
        val service = service ?: return
        service.reset()
    }

    /**
     Starts a scan for nearby cars with the default timeout.
     */
    fun scanForNearbyCars() {
        Logger.default?.info(CLib::class.java.simpleName, "API: scanForNearbyCars()")
        startScan(3)
    }

    /**
     Sends a raw data file to the servers.

     NOTE: This method returns immediately and triggers the network transmission in the background.
     The provided callback reports whether the operation succeeded.
     */
    internal fun sendFileToCCom(path: Path, completion: (Boolean) -> Unit) {
        // Before the service connects this returns without ever invoking completion.
        val service = service ?: return
        service.sendFileToServer(path) { completion(it) }
    }

    override fun serviceJobsDidChange() {
        val service = service ?: return
        serviceJobs = service.fetchActiveServiceJobs().toMutableList()
    }

    /**
     Sets the log level forced for console output.
     */
    fun setConsoleLogLevel(level: CAppLibLogLevel) {
        Logger.default?.info(CLib::class.java.simpleName, "API: setConsoleLogLevel($level)")
        Logger.getInstance(context).forcedConsoleLogLevel = Logger.Level.fromCAppLibLogLevel(level)
        Logger.getInstance(context)
            .info(CLib::class.java.simpleName, "Update log level for system console output.")
    }

    /**
     Sets the log level forced for file logging.
     */
    fun setFileLogLevel(level: CAppLibLogLevel) {
        Logger.default?.info(CLib::class.java.simpleName, "API: setFileLogLevel($level)")
        Logger.getInstance(context).forcedFileLogLevel = Logger.Level.fromCAppLibLogLevel(level)
        Logger.getInstance(context).info(CLib::class.java.simpleName, "Update log level for file logging.")
    }

    // remove unknown cars from reservations
    // returns the number of changed reservations
    private fun removeUnknownCars(processedCars: List<Car>): Int {
        // Counts how many reservations reported a change.
        var didChangeCarInfo = 0

        for (r in reservations) {
            if (r.removeUnknownCar(processedCars))
                ++didChangeCarInfo
        }

        return didChangeCarInfo
    }

    /**
     Stops the current bluetooth scanning process immediately.

     - SeeAlso:
     `func scanForNearbyCars()`, `func scanForNearbyCars(timeout:)`
     */
    fun stopScan() {
        Logger.default?.info(CLib::class.java.simpleName, "API: stopScan()")
        val service = service ?: return
        service.stopScanForNearbyCars()
    }

    /**
     Starts a scan for nearby cars if the service allows it.

     - Parameter timeout: The timeout in seconds, limited to 1..10; null scans without timeout.
     */
    private fun startScan(timeout: Int?) {
        val service = service

        // When scanning is not possible, no listener receives a start or an end callback.
        if (service == null || !service.canScanForNearbyCars)
            return

        // This is posted before the scan begins, so didStartScanning is queued ahead of any car
        // lists or end callback that are posted later.
        Handler(Looper.getMainLooper()).post { notifyScanStarted(this) }

        var timeout = timeout

        // Clamping examples: 0 becomes 1, 30 becomes 10, and null stays null, which means no
        // timeout.
        if (timeout != null) {
            if (timeout > 10) {
                timeout = 10
            } else if (timeout < 1) {
                timeout = 1
            }
        }

        // drop cars from reservations before the scan starts
        if (removeUnknownCars(listOf()) > 0)
            reservationsDidChange()

        // Every listener notification from these callbacks is posted to the main looper. Listeners
        // therefore run on the main thread whichever thread delivers the results.
        service.scanForNearbyCars(BLEConfig.BLE_CCORE_BT_SERVICE_UUID, timeout, captureProximity, onCarsFound = { car, nearbyCars->

            // give the found car access to the interceptor
            car?.actions = interceptor

            // try to assign a car to reservations where applicable
            var didChangeCarInfo = 0

            car?.let {
                // reservationsDidChange runs only after the loop. Replacing the list during the
                // loop would leave the remaining iteration on the old list.
                for (r in reservations) {
                    if (r.assignCarWhenValid(it)) {
                        ++didChangeCarInfo
                    }
                }

                // reservations have changed their content
                if (didChangeCarInfo > 0)
                    reservationsDidChange()
            }

            if (removeUnknownCars(nearbyCars) > 0)
                reservationsDidChange()

            // split into regular cars and cars in service mode
            val defaultCars = nearbyCars.filter { car: Car -> !(car.isServiceMode)  }
            val serviceCars = nearbyCars.filter { car: Car -> car.isServiceMode  }

            Handler(Looper.getMainLooper()).post { notifyCarLists(this, defaultCars, serviceCars) }

        }, onFinishedScanning = { cars, error ->
            if (error == CAppLibError.CAR_SCANNER_ALREADY_ACTIVE) {
                Logger.getInstance(context)
                    .warn(javaClass.simpleName, "Car scanner already active.")
            } else {
                Logger.getInstance(context).info(javaClass.simpleName, "Did end scanning for nearby cars. Found ${cars.size} cars.")
                Handler(Looper.getMainLooper()).post { notifyScanEnded(error, this) }
            }
        })
    }

    private fun notifyCarLists(lib: CLib, defaultCars: List<Car>, serviceCars: List<Car>) {
        scannerListener?.let {
            // For continuous scans only the logging is suppressed. The listeners are still called
            // on every update.
            if (lib.service?.isScanningContinuously == false) {
                Logger.default?.info(
                        javaClass.simpleName, "API: Invoke scannerListener didUpdateNearbyCars ${defaultCars.size}")
            }
            it.didUpdateNearbyCars(defaultCars)
        }

        advancedScannerListener?.let {
            if (lib.service?.isScanningContinuously == false) {
                Logger.default?.info(
                        javaClass.simpleName, "API: Invoke advancedScannerListener didUpdateServiceJobVehicles ${serviceCars.size}")
            }
            it.didUpdateServiceJobVehicles(serviceCars)
        }
    }

    private fun notifyScanEnded(error: CAppLibError?, lib: CLib) {
        // Exactly one end callback is sent: the error variant when error is non-null, otherwise
        // didEndScanning.
        if (error != null) {
            scannerListener?.let {
                Logger.default?.info(
                        javaClass.simpleName, "API: Invoke scannerListener didEndScanningWithError $error")
                it.didEndScanningWithError(error)
            }
        } else {
            scannerListener?.let {
                Logger.default?.info(
                        javaClass.simpleName, "API: Invoke scannerListener didEndScanning")
                it.didEndScanning()
            }
        }
    }

    private fun addReservations(newReservations: List<Reservation>) {
        // addAll does not pass through the reservations setter, so the notification has to be
        // posted explicitly.
        reservations.addAll(newReservations)
        Handler(Looper.getMainLooper()).post { notifyReservationsChanged(this) }
    }

    private fun notifyReservationsChanged(lib: CLib) {
        scannerListener?.let {
            Logger.default?.info(javaClass.simpleName,"API: Invoke scannerListener didUpdateReservations: ${lib.reservations.size}")
            // The listener receives the live list itself, not a snapshot taken at posting time.
            it.didUpdateReservations(lib.reservations)
        }
    }
    private fun notifyServiceJobsChanged(lib: CLib) {
        advancedScannerListener?.let {
            Logger.default?.info(javaClass.simpleName,"API: Invoke scannerListener didUpdateServiceJobs: ${lib.serviceJobs.size}")
            it.didUpdateServiceJobs(lib.serviceJobs)
        }
    }

    /**
     Starts a scan for nearby cars with the given timeout in seconds.
     The timeout is limited to 1..10 seconds.

     - SeeAlso:
     `func reloadReservations()`, `func scanForNearbyCars()`, `func scanForNearbyCars(infinite:)`
     */
    fun scanForNearbyCars(timeout: Int) {
        Logger.default?.info(CLib::class.java.simpleName, "API: scanForNearbyCars(timeout: $timeout)")
        startScan(timeout)
    }

    /**
     Initiates a start of a scanning process. If *infinite* is true, the scan runs without timeout
     and must be stopped manually.

     - SeeAlso:
     `func scanForNearbyCars()`, `func scanForNearbyCars(timeout:)`, `func stopScan()`
     */
    fun scanForNearbyCars(infinite: Boolean = false) {
        Logger.default?.info(CLib::class.java.simpleName, "API: scanForNearbyCars(infinite: $infinite)")

        // An infinite scan runs until stopScan is called.
        if (infinite)
            startScan(null)
        else
            startScan(3)

    }
}
