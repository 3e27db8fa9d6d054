package ch.landerel.ccorebtlib.entities

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.content.pm.ResolveInfo
import android.os.Handler
import android.os.Looper
import android.widget.Toast

import androidx.core.content.FileProvider

import ch.landerel.ccorebtlib.CAppLibError
import ch.landerel.ccorebtlib.Interceptor.CarData
import ch.landerel.ccorebtlib.bluetooth.ScanDiscoveryManufacturerData
import ch.landerel.ccorebtlib.entities.internal.CarCapabilities
import ch.landerel.ccorebtlib.entities.internal.CarIdentifier
import ch.landerel.ccorebtlib.entities.internal.CarSubscriber
import ch.landerel.ccorebtlib.entities.service.FileUploadTransferState
import ch.landerel.ccorebtlib.entities.service.FileUploader
import ch.landerel.ccorebtlib.entities.vehicleState.GPSData
import ch.landerel.ccorebtlib.entities.vehicleState.VehicleState
import ch.landerel.ccorebtlib.entities.vehicleState.VehicleUsage
import ch.landerel.ccorebtlib.interfaces.CarActionHandler
import ch.landerel.ccorebtlib.interfaces.CarListener
import ch.landerel.ccorebtlib.interfaces.FileUploaderListener
import ch.landerel.ccorebtlib.interfaces.ServiceJobListener
import ch.landerel.ccorebtlib.memdump.kaitaistructs.CappApi007
import ch.landerel.ccorebtlib.memdump.kaitaistructs.CappApi008
import ch.landerel.ccorebtlib.messaging.DataTransfer
import ch.landerel.ccorebtlib.messaging.Notification
import ch.landerel.ccorebtlib.utilities.ProximityCalculator
import ch.landerel.ccorebtlib.utils.Logger

import com.welie.blessed.BluetoothPeripheral

import java.nio.file.Path
import java.util.Date

/**
 * A class that provides all access to a single car.
 *
 * The user can modify the cars [name] at any time.
 */
class Car internal constructor(val btAddress: String, var name: String?): CarSubscriber, Comparable<Car> {

    /**
     * An interface for the the result of a login procedure. Its completion block provides a CAppLibError instance if the login procedure failed or a null value if the procedure was successful.
     */
    interface LoginResult {
        /**
         * Will be called, if the login procedure has finished and it will provide a CAppLibError object if an error occurred or a null value if the procedure has finished successfully.
         *
         * @param error The CAppLibError object that might provide information about the cause of the failure.
         */
        fun onCompletion(error: CAppLibError?)
    }

    /**
     * An interface for the the result of a logout procedure. Its completion block provides a CAppLibError instance if the logout procedure failed or a null value if the procedure was successful.
     */
    interface LogoutResult {
        /**
         * Will be called, if the logout procedure has finished and it will provide a CAppLibError object if an error occurred or a null value if the procedure has finished successfully.
         *
         * @param error The CAppLibError object that might provide information about the cause of the failure.
         */
        fun onCompletion(error: CAppLibError?)
    }

    /**
     * An interface for the the result of a end reservation procedure. Its completion block provides a CAppLibError instance if the end reservation procedure failed or a null value if the procedure was successful.
     */
    interface EndReservationResult {
        /**
         * Will be called, if the end reservation procedure has finished and it will provide a CAppLibError object if an error occurred or a null value if the procedure has finished successfully.
         *
         * @param error The CAppLibError object that might provide information about the cause of the failure.
         */
        fun onCompletion(error: CAppLibError?)
    }

    /**
     * An interface for the result of the latest GPS position request. Its completion block provides a GPSData object with the latest position. If an error occurred, a CAppLibError will be provided to the onFailure() completion block.
     */
    interface GPSResult {
        /**
         * Will be called, if the request to get the latest GPS position has finished successfully.
         *
         * @param gpsData The GPSData object with the latest position.
         */
        fun onCompletion(gpsData: GPSData)

        /**
         * Will be called, if the request to get the latest GPS position has failed.
         *
         * @param error The CAppLibError object that might provide information about the cause of the failure.
         */
        fun onFailure(error: CAppLibError)
    }

    /**
     * An interface for the result of a request for a fuel cards pin. Its completion block provides a FuelCardPin object. If an error occurred, a CAppLibError will be provided to the onFailure() completion block.
     */
    interface FuelCardPinResult {
        /**
         * Will be called, if the request to get a PIN was successful.
         *
         * @param pin The FuelCardPin object with the requested PIN.
         */
        fun onCompletion(pin: FuelCardPin)

        /**
         * Will be called, if the request to get a PIN has failed.
         *
         * @param error The CAppLibError object that might provide information about the cause of the failure.
         */
        fun onFailure(error: CAppLibError)
    }

    /**
     * An interface for the result of a dashboard request. Its completion block provides a Dashboard object with the latest dashboard object. If an error occurred, a CAppLibError will be provided to the onFailure() completion block.
     */
    interface DashboardResult {
        /**
         * Will be called, if the request to get the car dashboard object has finished successfully.
         *
         * @param dashboard The Dashboard object with the current dashboard data.
         */
        fun onCompletion(dashboard: Dashboard)

        /**
         * Will be called, if the request to get the car dashboard object has failed.
         *
         * @param error The CAppLibError object that might provide information about the cause of the failure.
         */
        fun onFailure(error: CAppLibError)
    }

    /**
     * An interface for the result of the latest vehicle state request. Its completion block provides a VehicleState object. If an error occurred, a CAppLibError will be provided to the onFailure() completion block.
     */
    interface VehicleStateResult {
        /**
         * Will be called, if the request to get the car vehicle state object has finished successfully.
         *
         * @param vehicleState The VehicleState object with the current vehicle state data.
         */
        fun onComplete(vehicleState: VehicleState)

        /**
         * Will be called, if the request to get the car vehicle state object has failed.
         *
         * @param error The CAppLibError object that might provide information about the cause of the failure.
         */
        fun onFailure(error: CAppLibError)
    }

    /**
     * An interface for the result of an auth state object request. Its completion block provides a AuthState object. If an error occurred, a CAppLibError will be provided to the onFailure() completion block.
     */
    interface AuthStateResult {
        /**
         * Will be called, if the request to get the car AuthState object has finished successfully.
         *
         * @param authState The AuthState object with the current auth state.
         */
        fun onComplete(authState: AuthState)

        /**
         * Will be called, if the request to get the car AuthState object has failed.
         *
         * @param error The CAppLibError object that might provide information about the cause of the failure.
         */
        fun onFailure(error: CAppLibError)
    }

    /**
     * This enum provides information about the authentification state of a service technican for a specific car.
     */
    enum class AuthState {
        /**
         * This state provides information that the authentification state is not known yet.
         */
        UNKNOWN,

        /**
         * This state provides information that a service technican has already logged into this car.
         */
        LOGGED_IN,

        /**
         * This state provides information that a service technican is logged out of this car.
         */
        LOGGED_OUT;

        companion object {
            /**
             * Creates the authentification state from the car's internal mode.
             *
             * @param state The internal CAPP mode
             * @return The property represantation of the authentification state.
             */
            internal fun create(state: CappApi007.BcMode): AuthState {
                return when (state) {
                    CappApi007.BcMode.LOGGED_OUT -> LOGGED_OUT
                    CappApi007.BcMode.LOGGED_IN -> LOGGED_IN
                }
            }
            internal fun create(state: CappApi008.BcMode): AuthState {
                return when (state) {
                    CappApi008.BcMode.LOGGED_OUT -> LOGGED_OUT
                    CappApi008.BcMode.LOGGED_IN -> LOGGED_IN
                }
            }
        }
    }

    /**
     * DISCONNECTED_UNEXPECTED is kept apart from DISCONNECTED so that pending procedures and the
     * listener receive CONNECTION_LOST.
     */
    internal enum class ConnectionState {
        CONNECTING,
        CONNECTED,
        DISCONNECTING,
        DISCONNECTED,
        DISCONNECTED_UNEXPECTED,
    }

    internal var capabilities = CarCapabilities.default

    internal var state = ConnectionState.DISCONNECTED
        set(value) {
            // Assigning the current state again does nothing, so listeners never get the same
            // connection event twice in a row.
            if (field == value) {
                return
            }

            field = value
            // isConnected mirrors the state and is only true while the state is CONNECTED.
            isConnected = value == ConnectionState.CONNECTED

            // Pending login, logout and end-reservation procedures are told about the disconnect
            // before the listener's notification is posted. An unexpected loss also reports
            // CONNECTION_LOST to each procedure first.
            if (value == ConnectionState.DISCONNECTED || value == ConnectionState.DISCONNECTED_UNEXPECTED) {
                if (loginProcedure?.hasCompleted == false) {
                    if(value == ConnectionState.DISCONNECTED_UNEXPECTED) {
                        loginProcedure?.reportError(CAppLibError.CONNECTION_LOST)
                    }
                    loginProcedure?.disconnected()
                }
                if (logoutProcedure?.hasCompleted == false) {
                    if(value == ConnectionState.DISCONNECTED_UNEXPECTED) {
                        logoutProcedure?.reportError(CAppLibError.CONNECTION_LOST)
                    }
                    logoutProcedure?.disconnected()
                }
                if (endReservationProcedure?.hasCompleted == false) {
                    if(value == ConnectionState.DISCONNECTED_UNEXPECTED) {
                        endReservationProcedure?.reportError(CAppLibError.CONNECTION_LOST)
                    }
                    endReservationProcedure?.disconnected()
                }
            }

            // Always posted, so the listener runs on the main thread after the setter has
            // returned, even when the state changes on a Bluetooth thread.
            Handler(Looper.getMainLooper()).post { // Ensuring user gets notified on the main thread
                notifyConnectionState(value, this)
            }
        }

    /**
     * These helpers take the car explicitly so the lambdas posted to the main thread can call
     * them. Each error is logged before its callback runs.
     */
    companion object {
        private fun notifyConnectionState(state: ConnectionState, car: Car) {
            when (state) {
                ConnectionState.CONNECTING -> {
                    Logger.default?.info(car.javaClass.simpleName, "API: Invoke carIsConnecting")
                    car.listener?.onCarIsConnecting(car)
                }
                ConnectionState.CONNECTED -> {
                    Logger.default?.info(car.javaClass.simpleName, "API: Invoke carDidConnect")
                    car.listener?.onCarDidConnect(car)
                }
                ConnectionState.DISCONNECTING -> {
                    Logger.default?.info(car.javaClass.simpleName, "API: Invoke carIsDisconnecting")
                    car.listener?.onCarIsDisconnecting(car)
                }
                ConnectionState.DISCONNECTED -> {
                    Logger.default?.info(car.javaClass.simpleName, "API: Invoke carDidDisconnect")
                    car.listener?.onCarDidDisconnect(car)
                }
                ConnectionState.DISCONNECTED_UNEXPECTED -> {
                    Logger.default?.info(car.javaClass.simpleName, "API: Invoke carDidDisconnectWithError CONNECTION_LOST")
                    car.listener?.onCarDidDisconnectWithError(car, CAppLibError.CONNECTION_LOST)
                }
            }
        }

        private fun logErrorInvocation(car: Car, error: CAppLibError) {
            Logger.default?.info(car.javaClass.simpleName, "API: Invoke error listener: $error")
        }

        // Reports the error to the car listener
        private fun notifyListenerError(car: Car, error: CAppLibError) {
            logErrorInvocation(car, error)
            car.listener?.car(car, error)
        }

        private fun completeLoginBusy(car: Car, completion: LoginResult) {
            logErrorInvocation(car, CAppLibError.BUSY)
            completion.onCompletion(CAppLibError.BUSY)
        }

        private fun completeLoginBlocked(car: Car, completion: LoginResult) {
            logErrorInvocation(car, CAppLibError.BLOCKED_BY_OTHER_OPERATION)
            completion.onCompletion(CAppLibError.BLOCKED_BY_OTHER_OPERATION)
        }

        private fun loginNoHandler(car: Car) {
            notifyListenerError(car, CAppLibError.INTERNAL_LIBRARY_ERROR)
        }

        private fun notifyLoginCompletion(car: Car, completion: LoginResult, error: CAppLibError?) {
            Logger.default?.info(car.javaClass.simpleName, "API: Invoke login completion block.")
            completion.onCompletion(error)
        }

        private fun completeLogoutBusy(car: Car, completion: LogoutResult) {
            logErrorInvocation(car, CAppLibError.BUSY)
            completion.onCompletion(CAppLibError.BUSY)
        }

        private fun completeLogoutBlocked(car: Car, completion: LogoutResult) {
            logErrorInvocation(car, CAppLibError.BLOCKED_BY_OTHER_OPERATION)
            completion.onCompletion(CAppLibError.BLOCKED_BY_OTHER_OPERATION)
        }

        private fun logoutNoHandler(car: Car) {
            notifyListenerError(car, CAppLibError.INTERNAL_LIBRARY_ERROR)
        }

        private fun notifyLogoutCompletion(car: Car, completion: LogoutResult, error: CAppLibError?) {
            Logger.default?.info(car.javaClass.simpleName, "API: Invoke logout completion block.")
            completion.onCompletion(error)
        }

        private fun completeEndReservationBusy(car: Car, completion: EndReservationResult) {
            logErrorInvocation(car, CAppLibError.BUSY)
            completion.onCompletion(CAppLibError.BUSY)
        }

        private fun completeEndReservationBlocked(car: Car, completion: EndReservationResult) {
            logErrorInvocation(car, CAppLibError.BLOCKED_BY_OTHER_OPERATION)
            completion.onCompletion(CAppLibError.BLOCKED_BY_OTHER_OPERATION)
        }

        private fun endReservationNoHandler(car: Car) {
            notifyListenerError(car, CAppLibError.INTERNAL_LIBRARY_ERROR)
        }

        private fun notifyEndReservationCompletion(car: Car, completion: EndReservationResult, error: CAppLibError?) {
            Logger.default?.info(car.javaClass.simpleName, "API: Invoke endReservation completion block.")
            completion.onCompletion(error)
        }

        private fun reportRecoverBusy(car: Car) {
            notifyListenerError(car, CAppLibError.BUSY)
        }

        private fun reportRecoverBlocked(car: Car) {
            notifyListenerError(car, CAppLibError.BLOCKED_BY_OTHER_OPERATION)
        }

        private fun recoverNoHandler(car: Car) {
            notifyListenerError(car, CAppLibError.INTERNAL_LIBRARY_ERROR)
        }

        /**
         * The auth state goes out before the error when both are present.
         */
        private fun notifyRecoverResult(state: AuthState?, error: CAppLibError?, car: Car) {
            if (state != null) {
                Logger.default?.info(car.javaClass.simpleName, "API: Invoke auth state listener: ${state.name}")
                car.listener?.car(car, state)
            }
            if (error != null) {
                Logger.default?.info(car.javaClass.simpleName, "API: Invoke error listener: ${error.name}")
                car.listener?.car(car, error)
            }
        }

        private fun uploadNoHandler(car: Car) {
            notifyListenerError(car, CAppLibError.INTERNAL_LIBRARY_ERROR)
        }

        private fun notifyUploadProgress(car: Car, callback: FileUploaderListener, state: FileUploadTransferState, progress: Double, path: Path?) {
            Logger.default?.info(car.javaClass.simpleName, "API: Invoke file upload progress function onUpdate")
            callback.onUpdate(state, progress, path)
        }

        private fun notifyUploadBlocked(car: Car, callback: FileUploaderListener) {
            logErrorInvocation(car, CAppLibError.BLOCKED_BY_OTHER_OPERATION)
            callback.onFileUploadError(CAppLibError.BLOCKED_BY_OTHER_OPERATION)
        }
    }

    /**
     * Starts at the proximity computed for no reading at all, until updateProximity stores a first
     * value.
     */
    var proximity: Proximity = ProximityCalculator.relativeProximity(null)
        internal set

    /**
     * Holds the received signal strengths, keyed by the time each reading arrived.
     */
    internal var RSSIs = hashMapOf<Date, Int>()

    /**
     * The listener is only told about real changes, and it is called on the thread that sets the
     * value, not posted to the main thread.
     */
    internal var authState = AuthState.UNKNOWN
        set(value) {
            val oldValue = field
            field = value
            if (oldValue != value) {
                listener?.car(this, value)
            }
        }

    internal var actions: CarActionHandler? = null

    // ------------------------------------------------------------------------------ //
    // Public variables
    // ------------------------------------------------------------------------------ //

    /**
     * Property to set and get the cars listener.
     */
    var listener: CarListener? = null
        set(value) {
            when (value) {
                null -> Logger.default?.info(javaClass.simpleName, "API: set car listener to null")
                else -> Logger.default?.info(javaClass.simpleName, "API: set car listener")
            }
            field = value

            // The action handler is reset for this car only when both ids are known. Before the
            // first advertisement the reset is skipped.
            carIdentifier?.let {
                actions?.reset(it)
            }
        }

    /**
     * Is true if the car is currently connected to a phone.
     */
    var isConnected: Boolean = false
        internal set

    /**
     * The last available dashboard data.
     */
    var dashboard: Dashboard? = null
        internal set

    /**
     * The last received vehicle usage.
     */
    internal var vehicleUsage: VehicleUsage? = null

    /**
     * The serial number of the car.
     */
    var serialNo: Int? = null
        internal set

    /**
     * The organisation number of the car.
     */
    var organizationId: Int? = null
        internal set

    /**
     * The vehicle number.
     */
    var vehicleId: Int? = null
        internal set

    /**
     * The organisation number followed by the vehicle number.
     */
    val carId: String
        get() = "$organizationId$vehicleId"

    /**
     * Null until both the organisation and the vehicle number have been received.
     */
    internal val carIdentifier: CarIdentifier?
        get() {
            val organisationId = organizationId ?: return null
            val vehicleId = vehicleId ?: return null
            return CarIdentifier(organisationId, vehicleId)
        }

    // ------------------------------------------------------------------------------ //
    // Private and interal variables
    // ------------------------------------------------------------------------------ //


    internal var serviceJobListener: ServiceJobListener? = null
    internal var waitingForServiceMessage = false
    /**
     * The service job listener hears about a sent message only once per wait, because the flag is
     * cleared after the call.
     */
    internal fun messageHasBeenSent(success: Boolean) {
        if (waitingForServiceMessage) {
            serviceJobListener?.serviceCar(this, success)
            waitingForServiceMessage = false
        }
    }

    internal var flags: Int? = null
    internal var lastSeen: Date? = null

    private var fuelCardPinResult: FuelCardPinResult? = null
    private var dashboardResult: DashboardResult? = null
    private var authStateResult: AuthStateResult? = null
    private var gpsResult: GPSResult? = null
    private var vehicleStateResult: VehicleStateResult? = null

    private var fileUploader: FileUploader? = null

    private var recoverProcedure: RecoverProcedure? = null
    private var loginProcedure: LoginProcedure? = null
    private var logoutProcedure: LogoutProcedure? = null
    private var endReservationProcedure: EndReservationProcedure? = null

    // ------------------------------------------------------------------------------ //
    // Public Methods
    // ------------------------------------------------------------------------------ //

    /**
     * Overriding the equals method to provide "value equality" instead of "reference equality"
     *
     * @param other The object that should get compared with the observation.
     */
    override fun equals(other: Any?): Boolean {
        // Equality is by Bluetooth address alone, so a car also equals the scanned peripheral that
        // shares its address.
        return when (other) {
            is BluetoothPeripheral -> this.btAddress == other.address
            is Car -> this.btAddress == other.btAddress
            else -> false
        }
    }

    override fun hashCode(): Int {
        return btAddress.hashCode()
    }

    override fun toString(): String {
        return "${name ?: "-"} (vehicleID: ${vehicleId ?: 0})"
    }

    /**
     * Compares the current car with another car by organization and vehicle number.
     * @return Returns 0 if both numbers are equal, otherwise the order by organization, then by vehicle number.
     */
    override fun compareTo(other: Car): Int {
        return compareValuesBy(this, other, { it.organizationId }, { it.vehicleId })
    }

    /**
     * Method to request a connection to the car. The initiation of the connection is the asynchronous. The car listener will be informed via its protocol. The user can check the connectivity state by accessing the isConnected boolean
     */
    fun connect() {
        Logger.default?.info(javaClass.simpleName, "API: connect()")
        this.actions?.connect(this)
    }

    /**
     * Method to disconnect the connection to the car. The initiation of the disconnection is the asynchronous. The car listener will be informed via its protocol.
     */
    fun disconnect() {
        Logger.default?.info(javaClass.simpleName, "API: disconnect()")
        this.actions?.disconnect(this)

        // A user disconnect drops every procedure and the dashboard and GPS requests, whether or
        // not they have completed, so none of their completions will run afterwards.
        recoverProcedure = null
        loginProcedure = null
        logoutProcedure = null
        endReservationProcedure = null
        dashboardResult = null
        gpsResult = null
    }

    /**
     * Unlike disconnect(), procedures that have not completed are kept, so the state setter can
     * still report the disconnect to them. Only the dashboard and GPS requests are dropped.
     */
    internal fun internalDisconnect() {
        Logger.default?.info(javaClass.simpleName, "internalDisconnect()")

        this.actions?.disconnect(this)
        if (recoverProcedure?.hasCompleted == true) {
            recoverProcedure = null
        }
        if (loginProcedure?.hasCompleted == true) {
            loginProcedure = null
        }
        if (logoutProcedure?.hasCompleted == true) {
            logoutProcedure = null
        }
        if (endReservationProcedure?.hasCompleted == true) {
            endReservationProcedure = null
        }
        dashboardResult = null
        gpsResult = null
    }

    /**
     * Convenience method that is part of the CarSubscribing
     *
     * @param carIdentifier Car identifier to identify e.g. org. nr. and vehicle nr.
     * @param error The error object containing further information
     */
    override fun car(carIdentifier: CarIdentifier, error: CAppLibError) {
        // One car error fans out to the listener, every procedure and every pending request. Each
        // request callback is cleared after use, so it fires at most once.
        Logger.default?.info(javaClass.simpleName, "Car $carIdentifier received error: $error")

        if (listener == null) {
            Logger.default?.warn(javaClass.simpleName, "Unable to invoke error callback, carListener is undefined")
        } else {
            Logger.default?.info(javaClass.simpleName, "Invoke error callback in carListener")
        }
        listener?.car(this, error)
        loginProcedure?.reportError(error)
        recoverProcedure?.reportError(error)
        logoutProcedure?.reportError(error)
        endReservationProcedure?.reportError(error)

        dashboardResult?.let { result ->
            Logger.default?.info(javaClass.simpleName, "API: Invoke error callback in dashboard request result")
            result.onFailure(error)
            this.dashboardResult = null
        }

        gpsResult?.let { result ->
            Logger.default?.info(javaClass.simpleName, "API: Invoke error callback in gps data request result")
            result.onFailure(error)
            this.gpsResult = null
        }

        vehicleStateResult?.let { result ->
            Logger.default?.info(javaClass.simpleName, "API: Invoke error callback in vehicle data request result")
            result.onFailure(error)
            this.vehicleStateResult = null
        }

        authStateResult?.let { result ->
            Logger.default?.info(javaClass.simpleName, "API: Invoke error callback in auth state request result")
            result.onFailure(error)
            this.authStateResult = null
        }

        fuelCardPinResult?.let { result ->
            Logger.default?.info(javaClass.simpleName, "API: Invoke error callback in the pin request result")
            result.onFailure(error)
            this.fuelCardPinResult = null
        }
    }

    override fun onObsInitNotification(carIdentifier: CarIdentifier, notification: Notification) {
        Logger.default?.info(javaClass.simpleName, "API: Invoke service job listener with a notification")
        serviceJobListener?.serviceCar(this, notification)
    }


    /**
     * Method to request a login for the user to the car. The result completion block indicates the end of the login process.
     *
     * @param reservation The correct Reservation object for this car and service technician
     * @param completion The LoginResult object to indicate the end of the login procedure.
     */
    fun login(reservation: Reservation?, completion: LoginResult) {
        login(reservation, false, completion)
    }

    fun login(reservation: Reservation?, disconnectOnSuccess: Boolean, completion: LoginResult) {
        Logger.default?.info(javaClass.simpleName, "API: login(reservation: ${reservation?.identifier}, disconnectOnSuccess: $disconnectOnSuccess)")

        // The busy check comes before the pending check. Every outcome is posted to the main
        // thread, so the completion never runs inside this call.
        if (!isNotBusy) {
            Logger.default?.warn(javaClass.simpleName, "Login is called, but connection is busy.")
            Handler(Looper.getMainLooper()).post { completeLoginBusy(this, completion) }
            return
        }

        // Only one login runs at a time. A new one may start once the previous one has completed.
        if (loginProcedure == null || loginProcedure!!.hasCompleted) {
            val actions = actions
            if (actions == null) {
                Logger.default?.error(javaClass.simpleName, "Car has no action handler.")
                // Without an action handler the completion is never called, and the error goes to
                // the listener instead.
                Handler(Looper.getMainLooper()).post { loginNoHandler(this) }
                return
            }

            this.loginProcedure = LoginProcedure(this, reservation, actions)
            this.loginProcedure!!.performLogin(disconnectOnSuccess) { error ->
                Handler(Looper.getMainLooper()).post { notifyLoginCompletion(this, completion, error) }
            }
        } else {
            Logger.default?.warn(javaClass.simpleName, "Login is called, but another procedure is still pending.")
            Handler(Looper.getMainLooper()).post { completeLoginBlocked(this, completion) }
        }
    }

    /**
     * Method to request a logout for the user from the car. The result completion block indicates the end of the logout process.
     *
     * @param completion The LogoutResult object to indicate the end of the logout procedure.
     */
    fun logout(completion: LogoutResult) {
        Logger.default?.info(javaClass.simpleName, "API: logout()")

        // Same order as login: busy first, then a still pending logout. Every answer is posted to
        // the main thread.
        if (!isNotBusy) {
            Logger.default?.warn(javaClass.simpleName, "Logout is called, but connection is busy.")
            Handler(Looper.getMainLooper()).post { completeLogoutBusy(this, completion) }
            return
        }

        if (logoutProcedure == null || logoutProcedure!!.hasCompleted) {
            val actions = actions
            if (actions == null) {
                Logger.default?.error(javaClass.simpleName, "Car has no action handler.")
                // Without an action handler the completion is never called, and the error goes to
                // the listener instead.
                Handler(Looper.getMainLooper()).post { logoutNoHandler(this) }
                return
            }

            this.logoutProcedure = LogoutProcedure(this, actions)
            this.logoutProcedure!!.performLogout { error ->
                Handler(Looper.getMainLooper()).post { notifyLogoutCompletion(this, completion, error) }
            }
        } else {
            Logger.default?.warn(javaClass.simpleName, "Logout was called, but another procedure is still pending.")
            Handler(Looper.getMainLooper()).post { completeLogoutBlocked(this, completion) }
        }
    }

    /**
     * Method to request a logout for the user from the car and ends a provided reservation object. The result completion block indicates the end of the logout and closing reservation process.
     *
     * @param reservation The reservation, this car is returned to and the service technician has used
     * @param completion The EndReservationResult object to indicate the end of the end reservation procedure.
     */
    fun endReservation(reservation: Reservation?, completion: EndReservationResult) {
        Logger.default?.info(javaClass.simpleName, "API: endReservation(reservation: ${reservation?.identifier})")

        if (!isNotBusy) {
            Logger.default?.warn(javaClass.simpleName, "EndReservation is called, but connection is busy.")
            Handler(Looper.getMainLooper()).post { completeEndReservationBusy(this, completion) }
            return
        }

        // Only one end-reservation runs at a time. Busy and blocked answers come through the
        // completion on the main thread.
        if (endReservationProcedure == null || endReservationProcedure!!.hasCompleted) {
            val actions = actions
            if (actions == null) {
                Logger.default?.error(javaClass.simpleName, "Car has no action handler.")
                // Without an action handler the completion is never called, and the error goes to
                // the listener instead.
                Handler(Looper.getMainLooper()).post { endReservationNoHandler(this) }
                return
            }

            this.endReservationProcedure = EndReservationProcedure(this, reservation, actions)
            this.endReservationProcedure!!.performEndReservation { error ->
                Handler(Looper.getMainLooper()).post { notifyEndReservationCompletion(this, completion, error) }
            }
        } else {
            Logger.default?.warn(javaClass.simpleName, "EndReservation was called, but another procedure is still pending.")
            Handler(Looper.getMainLooper()).post { completeEndReservationBlocked(this, completion) }
        }
    }

    /**
     * Method to recover the service technician authentication state to a car.
     */
    fun recover() {
        Logger.default?.info(javaClass.simpleName, "API: recover()")

        // Recover has no completion. Its state and any error reach the listener, always posted to
        // the main thread.
        if (!isNotBusy) {
            Logger.default?.warn(javaClass.simpleName, "Recover is called, but connection is busy.")
            Handler(Looper.getMainLooper()).post { reportRecoverBusy(this) }
            return
        }

        if (recoverProcedure == null || recoverProcedure!!.hasCompleted) {
            val actions = actions
            if (actions == null) {
                Logger.default?.error(javaClass.simpleName, "Car has no action handler.")
                Handler(Looper.getMainLooper()).post { recoverNoHandler(this) }
                return
            }

            this.recoverProcedure = RecoverProcedure(this, actions)
            // The state and the error are each delivered to the listener when non-null, so one
            // result may produce both calls.
            this.recoverProcedure!!.performRecover { state, error ->
                Handler(Looper.getMainLooper()).post { notifyRecoverResult(state, error, this) }
            }
        } else {
            Logger.default?.warn(javaClass.simpleName, "Recover is called, but another procedure is still pending.")
            Handler(Looper.getMainLooper()).post { reportRecoverBlocked(this) }
        }
    }

    /**
     * Method to provide the current authentification state for a service technician and this car
     */
    fun requestAuthState(completion: AuthStateResult) {
        Logger.default?.info(javaClass.simpleName, "API: requestAuthState()")

        // A new request replaces any pending auth state completion, and the replaced one is never
        // called. The answer arrives as a dashboard or a device state.
        authStateResult = completion
        this.actions?.requestCarData(CarData.DEVICE_STATE, this)
    }

    /**
     * Method to request the fuel card PIN of the vehicle. The completion method provides either the PIN or an error.
     */
    fun requestCardPin(completion: FuelCardPinResult) {
        Logger.default?.info(javaClass.simpleName, "API: requestCardPin()")

        // A new request replaces any pending PIN completion, and the replaced one is never called.
        fuelCardPinResult = completion
        this.actions?.requestCarData(CarData.PIN, this)
    }

    /**
     * Method to request a dashboard object. If successful, the completion method provides a dashboard object. If an error occured, a CAppLibError object is provided.
     */
    fun requestDashboard(completion: DashboardResult) {
        Logger.default?.info(javaClass.simpleName, "API: requestDashboard()")

        // A new request replaces any pending dashboard completion, and the replaced one is never
        // called.
        dashboardResult = completion
        this.actions?.requestCarData(CarData.DASHBOARD, this)
    }

    /**
     * Method to request a GPS position object. If successful, the completion method provides a GPSData object. If an error occured, a CAppLibError object is provided.
     */
    fun requestLatestGPSPosition(completion: GPSResult) {
        Logger.default?.info(javaClass.simpleName, "API: requestLatestGPSPosition()")

        // A new request replaces any pending GPS completion, and the replaced one is never called.
        gpsResult = completion
        this.actions?.requestCarData(CarData.GPS, this)
    }

    /**
     * Method to request a vehicle state object. If successful, the completion method provides a VehicleState object. If an error occured, a CAppLibError object is provided.
     */
    fun requestVehicleState(completion: VehicleStateResult) {
        Logger.default?.info(javaClass.simpleName, "API: requestVehicleState()")

        // When the car lacks this capability, the failure is reported at once on the caller's
        // thread rather than posted. Nothing is sent to the car.
        if (!capabilities.vehicleState) {
            completion.onFailure(CAppLibError.DATA_UNAVAILABLE_BY_CAR)
            Logger.default?.info(javaClass.simpleName, "API: Invoke error completion for requestVehicleState(), data is unavailable by the car.")
        } else {
            vehicleStateResult = completion
            this.actions?.requestCarData(CarData.VEHICLE_STATE, this)
        }
    }

    // ------------------------------------------------------------------------------ //
    // Internal Methods
    // ------------------------------------------------------------------------------ //

    val isServiceMode: Boolean
        get() = organizationId == 0 && vehicleId == 0
    /**
     * Only DISCONNECTING counts as busy. Login, logout, end-reservation and recover are all
     * refused while it lasts.
     */
    private val isNotBusy: Boolean
        get() = !state.let { listOf(ConnectionState.DISCONNECTING).contains(it) }

    /**
     * Any field still unknown counts as changed, so the first advertisement seen for a car always
     * updates it.
     */
    private fun hasManufacturerDataChanged(manufacturerData: ScanDiscoveryManufacturerData, completeName: String): Boolean {
        var hasChanged = capabilities.version != manufacturerData.version

        if (vehicleId == null || vehicleId != manufacturerData.vehicleId) {
            hasChanged = true
        }
        if (serialNo == null || serialNo != manufacturerData.serialNumber) {
            hasChanged = true
        }
        if (organizationId == null || organizationId != manufacturerData.organisationId) {
            hasChanged = true
        }
        if (flags == null || flags != manufacturerData.flags) {
            hasChanged = true
        }
        if (name != completeName) {
            hasChanged = true
        }

        return hasChanged
    }

    /**
     * Returns false and leaves the car untouched when the advertisement carries nothing new.
     */
    internal fun updateManufacturerData(manufacturerData: ScanDiscoveryManufacturerData, completeName: String): Boolean {
        if (!hasManufacturerDataChanged(manufacturerData, completeName)) {
            return false
        }

        Logger.default?.debug(javaClass.simpleName, "Update manufacturer data $manufacturerData.")
        // Capabilities are rebuilt from the advertised version, so a firmware change alters which
        // requests the car accepts.
        capabilities = CarCapabilities(manufacturerData.version)

        vehicleId = manufacturerData.vehicleId
        serialNo = manufacturerData.serialNumber
        organizationId = manufacturerData.organisationId
        flags = manufacturerData.flags
        name = completeName
        return true
    }

    /**
     * Each reading is stored under the time it arrived, and a reading in the same millisecond
     * replaces the earlier one. Returns true only when the derived proximity changes.
     */
    internal fun updateProximity(rssi: Int?): Boolean {
        if (rssi == null) {
            return false
        }

        RSSIs[Date()] = rssi
        val now = Date()

        // Only readings stamped within one millisecond before now are averaged. For example, with
        // now at 1000 ms, a reading at 1000 counts and one at 999 does not.
        val nearEvents = RSSIs.filter { (it.key.time + 1) > now.time }
        val nearRssi = nearEvents.values.average().toInt()
        val newProximity = ProximityCalculator.relativeProximity(nearRssi)

        // Readings more than one millisecond older than now are removed after the average has been
        // taken. For example, with now at 1000 ms, a reading at 998 is dropped.
        val messageEvents = RSSIs.filter { (it.key.time + 1) < now.time }

        messageEvents.keys.forEach { key ->
            RSSIs.remove(key)
        }

        val oldProximity = proximity
        proximity = newProximity

        return oldProximity != newProximity
    }

    /**
     * Forwards the start of a file transfer to the pending file upload.
     */
    override fun onStartFileTransfer(carIdentifier: CarIdentifier, numberOfFiles: Int, status: Int) {
        // Ignored when no upload has been started.
        fileUploader?.fileTransferStarted(numberOfFiles, status)
    }

    override fun onUpdateFileTransfer(carIdentifier: CarIdentifier, data: DataTransfer) {
        fileUploader?.fileTransferUpdated(data)
    }

    /**
     * Update the car from received CarData
     */
    override fun car(carIdentifier: CarIdentifier, dashboard: Dashboard) {
        // Decides which waiting party a dashboard serves. A pending logout or end-reservation
        // takes it and keeps login and recover from seeing it. A pending dashboard or auth state
        // request also consumes it before login handling. For cars that omit sensitive data, the
        // recover path never starts from here.
        Logger.default?.info(javaClass.simpleName, "Car $carIdentifier received dashboard: $dashboard")

        // Starts false for cars whose dashboard omits sensitive data, so for them a dashboard
        // never drives the recover procedure.
        var shouldInvokeDashboardResultBlock = !capabilities.omitsSensitiveData
        var shouldInvokeLoginProcedure = true
        var shouldInvokeLogoutProcedure = false
        var shouldInvokeEndReservationProcedure = false

        logoutProcedure?.let {
            if (!it.hasCompleted) {
                shouldInvokeLogoutProcedure = true
                shouldInvokeDashboardResultBlock = false
                shouldInvokeLoginProcedure = false
            }
        }
        endReservationProcedure?.let {
            if (!it.hasCompleted) {
                shouldInvokeEndReservationProcedure = true
                shouldInvokeDashboardResultBlock = false
                shouldInvokeLoginProcedure = false
            }
        }

        dashboardResult?.let { result ->
            Logger.default?.info(javaClass.simpleName, "API: Invoke success completion block from dashboard request")
            result.onCompletion(dashboard)
            this.dashboardResult = null
            shouldInvokeDashboardResultBlock = false
            shouldInvokeLoginProcedure = false
        }

        authStateResult?.let { result ->
            Logger.default?.info(javaClass.simpleName, "API: Invoke success completion block from auth state request")
            result.onComplete(dashboard.authState)
            this.authStateResult = null
            shouldInvokeDashboardResultBlock = false
            shouldInvokeLoginProcedure = false
        }

        // While recovering, the dashboard only feeds the recover procedure and the method returns.
        // The dashboard property, authState and the listener stay untouched.
        if (shouldInvokeDashboardResultBlock) {
            recoverProcedure?.let {
                if (it.isRecovering) {
                    it.authStateRecovered(dashboard.authState)
                    return
                }
            }
        }

        this.dashboard = dashboard

        // For cars that omit sensitive data, authState is taken from the dashboard only when a
        // recover procedure exists and is not recovering. Otherwise it is left as it was.
        if (capabilities.omitsSensitiveData) {
            recoverProcedure?.let {
                if (!it.isRecovering) {
                    this.authState = dashboard.authState
                }
            }
        } else {
            this.authState = dashboard.authState
        }

        // This step runs even when no login procedure exists. The listener is still told about the
        // dashboard or about the logout and disconnect.
        if (shouldInvokeLoginProcedure) {
            // A LOGGED_OUT dashboard at this point ends the login as LOGIN_FAILED. The stored
            // dashboard is dropped before the disconnect, so no stale data outlives the session.
            if (dashboard.authState == AuthState.LOGGED_OUT) {
                loginProcedure?.reportError(CAppLibError.LOGIN_FAILED)
                this.dashboard = null
                internalDisconnect()

                if (listener == null) {
                    Logger.default?.warn(javaClass.simpleName, "API: Unable to invoke logout and disconnect callback, carListener is undefined")
                } else {
                    Logger.default?.info(javaClass.simpleName, "API: Invoke logout and disconnect callback in carListener")
                }
                listener?.carDidLogoutAndDisconnect()
            } else {
                if (listener == null) {
                    Logger.default?.warn(javaClass.simpleName, "API: Unable to invoke dashboard callback, carListener is undefined")
                } else {
                    Logger.default?.info(javaClass.simpleName, "API: Invoke dashboard callback in carListener")
                }

                listener?.car(this, dashboard)
                loginProcedure?.dashboardSubscribed()
            }
        }

        if (shouldInvokeDashboardResultBlock) {
            recoverProcedure?.dashboardSubscribed()
        }

        if (shouldInvokeLogoutProcedure) {
            logoutProcedure?.dashboardSubscribed()
        }

        if (shouldInvokeEndReservationProcedure) {
            endReservationProcedure?.dashboardSubscribed()
        }
    }

    override fun car(carIdentifier: CarIdentifier, hasFuelCards: Boolean) {
        Logger.default?.info(javaClass.simpleName, "Car $carIdentifier received info, if fuel cards are available: $hasFuelCards")

        if (listener == null) {
            Logger.default?.warn(javaClass.simpleName, "API: Unable to invoke hasFuelCard callback, carListener is undefined")
        } else {
            Logger.default?.info(javaClass.simpleName, "API: Invoke hasFuelCard callback in carListener")
        }
        listener?.car(this, hasFuelCards)
        // Both the login and the recover procedure may wait for the fuel card answer, so both are
        // told.
        loginProcedure?.fuelCardsRequested()
        recoverProcedure?.fuelCardsRequested()
    }

    override fun car(carIdentifier: CarIdentifier, fuelCardPin: FuelCardPin) {
        Logger.default?.info(javaClass.simpleName, "Car $carIdentifier received fuel card pin")

        // A PIN that arrives with no pending request is only logged and then discarded.
        if (fuelCardPinResult == null) {
            Logger.default?.warn(javaClass.simpleName, "Unable to invoke pin request completion, completion block is undefined")
        }

        fuelCardPinResult?.let { result ->
            Logger.default?.info(javaClass.simpleName, "API: Invoke fuel card pin completion block")
            result.onCompletion(fuelCardPin)
            this.fuelCardPinResult = null
        }
    }

    override fun car(carIdentifier: CarIdentifier, gpsData: GPSData) {
        Logger.default?.info(javaClass.simpleName, "Car $carIdentifier received gps data")

        // GPS data that arrives with no pending request is only logged and then discarded.
        if (gpsResult == null) {
            Logger.default?.warn(javaClass.simpleName, "Unable to invoke gps data request completion, completion block is undefined")
        }

        gpsResult?.let { result ->
            Logger.default?.info(javaClass.simpleName, "API: Invoke gps data request completion block")
            result.onCompletion(gpsData)
            this.gpsResult = null
        }
    }

    override fun car(carIdentifier: CarIdentifier, vehicleState: VehicleState) {
        Logger.default?.info(javaClass.simpleName, "Car $carIdentifier received vehicle state data")
        Logger.default?.debug(javaClass.simpleName, vehicleState.toString())

        // A vehicle state that arrives with no pending request is only logged and then discarded.
        if (vehicleStateResult == null) {
            Logger.default?.warn(javaClass.simpleName, "Unable to invoke vehicle state request completion, completion block is undefined.")
        }

        vehicleStateResult?.let { result ->
            Logger.default?.info(javaClass.simpleName, "API: Invoke vehicle state request completion block")
            result.onComplete(vehicleState)
            this.vehicleStateResult = null
        }
    }

    override fun car(carIdentifier: CarIdentifier, deviceState: DeviceState) {
        Logger.default?.info(javaClass.simpleName, "Car $carIdentifier received device state")

        // While recovering, the device state only feeds the recover procedure. authState and any
        // auth state request stay untouched.
        recoverProcedure?.let {
            if (it.isRecovering) {
                it.authStateRecovered(deviceState.authState)
                return
            }
        }

        this.authState = deviceState.authState

        // A LOGGED_OUT state during an unfinished login ends it as LOGIN_FAILED and disconnects.
        // The return leaves any auth state request pending.
        loginProcedure?.let { loginProcedure ->
            if (!loginProcedure.hasCompleted && deviceState.authState == AuthState.LOGGED_OUT) {
                loginProcedure.reportError(CAppLibError.LOGIN_FAILED)
                this.dashboard = null
                internalDisconnect()

                if (listener == null) {
                    Logger.default?.warn(javaClass.simpleName, "API: Unable to invoke logout and disconnect callback, carListener is undefined")
                } else {
                    Logger.default?.info(javaClass.simpleName, "API: Invoke logout and disconnect callback in carListener")
                }

                listener?.carDidLogoutAndDisconnect()
                return
            }
        }

        if (authStateResult == null) {
            Logger.default?.warn(javaClass.simpleName, "Unable to invoke auth state request completion ,completion block is undefined")
        }

        authStateResult?.let { result ->
            Logger.default?.info(javaClass.simpleName, "API: Invoke auth state request completion block")
            result.onComplete(deviceState.authState)
            this.authStateResult = null
        }
    }

    override fun car(carIdentifier: CarIdentifier, vehicleUsage: VehicleUsage) {
        Logger.default?.info(javaClass.simpleName, "Car $carIdentifier received vehicle usage")

        // The latest usage is kept even when no listener is set.
        this.vehicleUsage = vehicleUsage

        if (listener == null) {
            Logger.default?.warn(javaClass.simpleName, "API: Unable to invoke vehicle usage callback, carListener is undefined")
        } else {
            Logger.default?.info(javaClass.simpleName, "API: Invoke vehicle usage callback in carListener")
        }

        listener?.car(this, vehicleUsage)
    }

    /** Debug functionality */
    fun uploadLogfile(context: Context,callback: FileUploaderListener) {
        Logger.default?.info(javaClass.simpleName, "API: uploadLogfile()")

        // Only one upload runs at a time. A new one may start once the previous upload has
        // completed.
        if (fileUploader == null || fileUploader!!.hasCompleted) {
            val actions = actions
            if (actions == null) {
                Logger.default?.error(javaClass.simpleName, "Car has no action handler.")
                // Without an action handler the callback is never called, and the error goes to
                // the listener instead.
                Handler(Looper.getMainLooper()).post { uploadNoHandler(this) }
                return
            }

            this.fileUploader = FileUploader(this, actions, context)
            // Every progress update is posted to the main thread before it reaches the callback.
            this.fileUploader!!.performFileUpload { state, progress, path ->
                Handler(Looper.getMainLooper()).post { notifyUploadProgress(this, callback, state, progress, path) }
            }
        } else {
            Logger.default?.warn(javaClass.simpleName, "File upload is called, but another upload is still pending.")
            Handler(Looper.getMainLooper()).post { notifyUploadBlocked(this, callback) }
        }
    }

    /** Debug functionality */
    fun uploadLogfileByEmail(path: Path, context: Context): Boolean {
        Logger.default?.info(javaClass.simpleName, "API: uploadLogfileByEmail()")

        val intent = Intent(Intent.ACTION_SEND)
        intent.setType("text/plain")

        intent.putExtra(Intent.EXTRA_EMAIL, arrayOf("support@vendor.example"))
        intent.putExtra(Intent.EXTRA_SUBJECT, "Logfile of vehicle $organizationId/$vehicleId")
        intent.putExtra(Intent.EXTRA_TEXT, "Hello Example Support\n\nThe Library was unable to upload the logfile to CCom and therefore we send it via Email.")

        val file = path.toFile()
        if (file.exists() && file.canRead()) {
            // The authority is the application's package name plus ".provider". A FileProvider
            // with that authority must be declared, or getUriForFile throws.
            val uri = FileProvider.getUriForFile(context, context.getApplicationContext().getPackageName().toString() + ".provider", file)
            intent.putExtra(Intent.EXTRA_STREAM, uri)

            val chooserIntent = Intent.createChooser(intent, "Send email...")
            // Read access is granted to every activity that could handle the chooser, so whichever
            // app the user picks can open the attachment.
            val resInfoList: List<ResolveInfo> = context.packageManager.queryIntentActivities(chooserIntent, PackageManager.MATCH_DEFAULT_ONLY)
            for (resolveInfo in resInfoList) {
                context.grantUriPermission(resolveInfo.activityInfo.packageName, uri, Intent.FLAG_GRANT_READ_URI_PERMISSION)
            }

            context.startActivity(chooserIntent)
            return true
        }
        else {
            // When the file is missing or unreadable, the user sees a short toast and nothing is
            // sent.
            Toast.makeText(context, "File does not exist or couldn't be read.", Toast.LENGTH_SHORT).show()
            return false
        }
    }
}
