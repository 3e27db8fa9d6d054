/*
 * Manages one Landerel vehicle connection over BLE for a booking. register collects permissions
 * and Bluetooth prerequisites. connect and startConnecting then open a Connection built from the
 * booking's application secret, user id and reservation id, and lock, unlock and status requests
 * are forwarded to it. Connection callbacks are posted to the main thread and turned into the base
 * helper's connection status, car state and BLE action errors. A broadcast receiver tears the
 * connection down when the adapter turns on or off, and state replays go to WorkManager as delayed
 * jobs that need a network.
 */
package de.torralix.fleetbutler.helper

import android.app.Activity
import android.bluetooth.BluetoothAdapter
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import android.os.Handler
import android.os.Looper
import androidx.work.Constraints
import androidx.work.Data
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import de.alrilor.devices.common.BleErrorReason
import de.alrilor.devices.common.ConnectionState
import de.alrilor.devices.external.landerel.Connection
import de.alrilor.devices.external.landerel.ReadStatusListener
import de.alrilor.devices.external.landerel.states.Status
import de.torralix.fleetbutler.R
import de.torralix.fleetbutler.workers.ReplayCarStateWorker
import de.torralix.fleetbutler_sdk.models.Booking
import de.torralix.fleetbutler_sdk.models.Car
import de.torralix.fleetbutler_sdk.models.CarState
import de.torralix.fleetbutler_sdk.models.LanderelData
import de.torralix.fleetbutler_sdk.models.EnumReplayReason
import de.torralix.fleetbutler_sdk.models.Location
import java.util.Calendar
import java.util.concurrent.TimeUnit

open class LanderelConnectionHelper(context: Context, landerelData: LanderelData) :
    VehicleConnectionHelper(context) {
    /**
     * Used to register and unregister the Bluetooth receiver, open the Connection, read the Play
     * Services version and enqueue replay work.
     */
    protected val mContext: Context
    /**
     * Credentials for the next Connection. Only reloadFromBooking replaces them after
     * construction.
     */
    private var mDeviceData: LanderelData
    /**
     * Each of these four flags makes register prompt for its prerequisite at most once. A
     * needed-check called with forceShowingNotice clears all four, and disconnect clears only
     * mAskedForLocationServices.
     */
    private var mAskedForBluetoothPermissions = false
    private var mAskedForBluetoothActivation = false
    private var mAskedForPermissions = false
    private var mAskedForLocationServices = false
    /**
     * Created in startConnecting and not cleared by disconnect. It is reused by later connects
     * unless isDeviceDataUpdated forces a rebuild.
     */
    private var mConnection: Connection? = null
    /**
     * Null when the device has no Bluetooth adapter. In that case connect without bypass leaves
     * the status untouched and register cannot switch Bluetooth on automatically.
     */
    private val mBluetoothAdapter: BluetoothAdapter?
    private var mBluetoothStateBroadcastReceiver: BroadcastReceiver? = null
    /**
     * Local copy of the last status passed to setConnected. connect proceeds only while this is
     * DISCONNECTED, which blocks a second attempt while one is running.
     */
    private var mBluetoothConnectionState: ConnectionStatus? = ConnectionStatus.DISCONNECTED
    /**
     * Set by reloadFromBooking and cleared in connect(), which then drops mConnection so
     * startConnecting builds a new Connection with the new credentials, also on the bypass path.
     */
    private var isDeviceDataUpdated = false
    /**
     * Stored by register and combined with isOfferingNonBleFunctions in shouldByPassBleReadiness.
     */
    private var mIsByPassingBleReadiness = false

    init {
        mContext = context
        mDeviceData = landerelData
        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter()
    }

    /**
     * Reports BLE support only. Permissions and adapter state are checked separately by register.
     */
    override fun isAbleToConnect(context: Context): Boolean {
        return VehicleConnectionHelper.supportsBLE(context)
    }

    /**
     * The four prerequisite checks share this shape: they return whether the prerequisite is
     * missing. Only when it is missing and forceShowingNotice is true are all four ask flags
     * cleared, so the next register may prompt again. A satisfied prerequisite leaves the flags as
     * they are.
     */
    override fun isBluetoothPermissionsNeeded(
        activity: Activity?,
        forceShowingNotice: Boolean
    ): Boolean {
        if (BluetoothHelper.checkIfNeedsBluetoothPermission(activity)) {
            if (forceShowingNotice) {
                // re-enable asks
                mAskedForBluetoothPermissions = false
                mAskedForBluetoothActivation = false
                mAskedForPermissions = false
                mAskedForLocationServices = false
            }
            return true
        }
        return false
    }

    /**
     * Decides from the adapter captured at construction. The activity argument is not consulted.
     */
    override fun isBluetoothActivationNeeded(
        activity: Activity?,
        forceShowingNotice: Boolean
    ): Boolean {
        if (BluetoothHelper.checkIfNeedsBluetoothActivation(mBluetoothAdapter)) {
            if (forceShowingNotice) {
                // re-enable asks
                mAskedForBluetoothPermissions = false
                mAskedForBluetoothActivation = false
                mAskedForPermissions = false
                mAskedForLocationServices = false
            }
            return true
        }
        return false
    }

    override fun isLocationPermissionNeeded(
        activity: Activity?,
        forceShowingNotice: Boolean
    ): Boolean {
        if (LocationManagerHelper.isLocationPermissionNeeded(activity)) {
            if (forceShowingNotice) {
                // re-enable asks
                mAskedForBluetoothPermissions = false
                mAskedForBluetoothActivation = false
                mAskedForPermissions = false
                mAskedForLocationServices = false
            }
            return true
        }
        return false
    }

    override fun isLocationServicesNeeded(
        activity: Activity?,
        forceShowingNotice: Boolean
    ): Boolean {
        if (VehicleConnectionHelper.isLocationProviderNeeded(activity)) {
            if (forceShowingNotice) {
                // re-enable asks
                mAskedForBluetoothPermissions = false
                mAskedForBluetoothActivation = false
                mAskedForPermissions = false
                mAskedForLocationServices = false
            }
            return true
        }
        return false
    }

    override fun isClientAuthenticationRequired(): Boolean {
        return true
    }

    /**
     * Because this is true, shouldByPassBleReadiness depends only on the flag given to register.
     */
    override fun isOfferingNonBleFunctions(): Boolean {
        return true
    }

    override fun isGenericReplayStateOnStateUpdateRequired(): Boolean {
        return true
    }

    /**
     * The null check plus clearing the field lets disconnect run repeatedly without unregistering
     * a receiver that is not registered. Android's unregisterReceiver throws in that case.
     */
    private fun unregisterBroadcastReceiver() {
        if (mBluetoothStateBroadcastReceiver != null) {
            mContext.unregisterReceiver(mBluetoothStateBroadcastReceiver)
            mBluetoothStateBroadcastReceiver = null
        }
    }

    override fun clientStartReplayState(bookingId: Int?, car: Car, replaySecret: String?, location: Location?): Boolean {
        return false
    }

    /**
     * Every path ends in exactly one onReadCarState call carrying mCarState. On success the status
     * is first turned into a fresh CarState and handed to the base helper. A missing Connection is
     * treated like a failed read.
     */
    override fun getCarState(
        readCarStateListener: ReadCarStateListener,
        tolerateFailedReading: Boolean
    ) {
        if (mConnection != null) {
            mConnection!!.requestVehicleState(object : ReadStatusListener {
                override fun onReadStatusSuccess(status: Status) {
                    log("Reading Landerel vehicle state successful")
                    updateCarState(status)
                    readCarStateListener.onReadCarState(mCarState)
                }

                override fun onReadStatusFailure(error: String) {
                    requestVehicleStateFailed(readCarStateListener, error, tolerateFailedReading)
                }
            })
        } else {
            requestVehicleStateFailed(
                readCarStateListener,
                "Connection object is null",
                tolerateFailedReading
            )
        }
    }

    /**
     * With tolerateFailedReading the volatile fields are cleared before the listener is called.
     * Without it the listener gets mCarState unchanged.
     */
    private fun requestVehicleStateFailed(
        readCarStateListener: ReadCarStateListener,
        error: String,
        tolerateFailedReading: Boolean
    ) {
        log("Reading Landerel vehicle state failed: $error")
        if (tolerateFailedReading) {
            adjustCarStateAfterFailedReading()
        }
        readCarStateListener.onReadCarState(mCarState)
    }

    /**
     * Returns early on no booking, no Landerel data, or data equal to the current one. Only a real
     * change replaces the data and forces a new Connection on the next connect.
     */
    override fun reloadFromBooking(booking: Booking?) {
        if (booking == null) {
            return
        }
        // A booking without Landerel data keeps the current credentials.
        if (booking.deviceData == null || booking.deviceData!!.landerel == null) {
            return
        }
        val bookingLanderelData = booking.deviceData!!.landerel
        // Uses LanderelData's equals, so an equal object from a newer booking does not force a new
        // Connection.
        if (bookingLanderelData == mDeviceData) {
            return
        }
        // The base reload runs only for a real change.
        super.reloadFromBooking(booking)
        log("⚠️Replacing Landerel Data for the next connection from booking " + booking.id)
        mDeviceData = bookingLanderelData!!
        isDeviceDataUpdated = true
        val playVersion = ContextDataHelper.getDevicePlayServicesVersion(mContext)
        val version = playVersion?.toString() ?: "Not found!"
        log("Play Services Version: $version")
    }

    /**
     * super.connect runs before every guard, so it is called even when this method then aborts.
     */
    override fun connect() {
        super.connect()
        if (mBluetoothConnectionState != ConnectionStatus.DISCONNECTED) {
            log(
                "Aborting the connection due to another connection in progress. current state: "
                        + mBluetoothConnectionState
            )
            return
        }
        // The secret and user id must be non-blank. The reservation id only has to be non-null.
        if (mDeviceData.applicationSecret == null || mDeviceData.applicationSecret!!
                .isBlank() || mDeviceData.userId == null || mDeviceData.userId!!
                .isBlank() || mDeviceData.reservationId == null
        ) {
            log("Aborting the connection due to not having applicationSecret or userId or reservationId")
            return
        }
        // Clearing the old Connection before the bypass branch means both paths build a fresh one
        // from the new credentials.
        if (isDeviceDataUpdated) {
            log("⚠️Setting the previous Connection to null since device data got updated")
            mConnection = null
            isDeviceDataUpdated = false
        }
        // The bypass path skips the adapter check and the Bluetooth state receiver.
        if (shouldByPassBleReadiness()) {
            log("bypassing ble check and start loading the reservations")
            setConnected(ConnectionStatus.CONNECTING)
            startConnecting()
            return
        }
        // With no adapter and no bypass, nothing happens and the status stays DISCONNECTED.
        if (mBluetoothAdapter != null) {
            setConnected(ConnectionStatus.CONNECTING)
            initializeBluetoothStateReceiver()
            startConnecting()
        }
    }

    /**
     * The notification is set on every call. A Connection is built only when none exists, and an
     * existing one is reconnected as is.
     */
    override fun startConnecting() {
        super.startConnecting()
        setConnectingNotification()
        log("Creating Landerel Connection...")
        if (mConnection == null) {
            val applicationSecret = mDeviceData.applicationSecret
            val userId = mDeviceData.userId
            val reservationId = mDeviceData.reservationId?.toString()
            // Repeats connect's null checks because startConnecting is an override that can be
            // reached on its own. If a value is missing, no Connection is built and the connect
            // call below is skipped.
            if (applicationSecret == null || userId == null || reservationId == null) {
                log("Could not create a new Landerel Connection since applicationSecret or userId or reservationId is null")
            } else {
                log("--- A NEW Landerel Connection IS CREATED! ---")
                mConnection =
                    object : Connection(applicationSecret, userId, reservationId) {
                        override fun log(message: String) {
                            this@LanderelConnectionHelper.log(message)
                        }

                        // Posting to the main looper keeps setConnected and its listener calls on
                        // the main thread, whichever thread the Connection reports from. The
                        // transitional states are ignored because connect already set CONNECTING.
                        override fun onConnectionStateChanged(state: ConnectionState) {
                            log("onConnectionStateChanged: " + state.name)
                            Handler(Looper.getMainLooper()).post {
                                when (state) {
                                    ConnectionState.INITIALIZING, ConnectionState.PENDING,
                                    ConnectionState.CONNECTING -> {}
                                    ConnectionState.CONNECTED -> setConnected(ConnectionStatus.CONNECTED)
                                    ConnectionState.DISCONNECTED -> setConnected(ConnectionStatus.DISCONNECTED)
                                }
                            }
                        }

                        override fun onStatusUpdate(status: Status) {
                            Handler(Looper.getMainLooper()).post { updateCarState(status) }
                        }

                        // A reservation that cannot be loaded is reported as a client
                        // authentication error.
                        override fun onFailedToLoadReservation() {
                            Handler(Looper.getMainLooper()).post {
                                onClientAuthenticationError()
                            }
                        }

                        // Maps SDK reasons onto the app's enum. CARD_3_IS_OUT is folded into
                        // CARD_2_IS_OUT, so its message is built from RFID slot 2.
                        override fun onBleError(error: BleErrorReason) {
                            Handler(Looper.getMainLooper()).post {
                                when (error) {
                                    BleErrorReason.IGNITION_IS_ON -> onBleActionError(EnumBleActionError.IGNITION_IS_ON)
                                    BleErrorReason.KEYFOB_IS_OUT -> onBleActionError(EnumBleActionError.KEYFOB_IS_OUT)
                                    BleErrorReason.CARD_1_IS_OUT -> onBleActionError(EnumBleActionError.CARD_1_IS_OUT)
                                    BleErrorReason.CARD_2_IS_OUT, BleErrorReason.CARD_3_IS_OUT -> onBleActionError(
                                        EnumBleActionError.CARD_2_IS_OUT
                                    )

                                    BleErrorReason.NO_LOGOUT_KEY_REMOVED_AT_LEAST_ONCE -> onBleActionError(
                                        EnumBleActionError.KEY_REMOVED_ONCE
                                    )

                                    BleErrorReason.CHARGE_CABLE_IS_OUT -> onBleActionError(
                                        EnumBleActionError.CHARGE_CABLE_IS_OUT
                                    )

                                    BleErrorReason.INTERNAL_ERROR -> onBleActionError(
                                        EnumBleActionError.INTERNAL_ERROR
                                    )
                                }
                            }
                        }
                    }
            }
        }
        if (mConnection != null) {
            // Passes the same bypass decision that connect used.
            mConnection!!.connect(mContext, shouldByPassBleReadiness())
        }
    }

    /**
     * Builds a new CarState from only the fields the status carries. Absent fields keep CarState's
     * defaults. A null status yields a state with only updatedAt set.
     */
    fun updateCarState(status: Status?) {
        val freshCarState: CarState = CarState()
        val lat = status?.lat
        val lng = status?.lng
        // Location is written only when both coordinates are present.
        if (lat != null && lng != null) {
            log("Location state: Lat:$lat Lng:$lng")
            freshCarState.location = Location()
            freshCarState.location?.lat = lat
            freshCarState.location?.lng = lng
        }
        if (status?.centralLock != null) {
            val lockState = status.centralLock
            log("Central-Lock state: " + lockState!!.name)
            // The single lock state is converted once for centralLock and again for immobilizer.
            freshCarState.centralLock = LanderelStateConverter.Companion.convertLockState(lockState)
            freshCarState.immobilizer = LanderelStateConverter.Companion.convertLockState(lockState)
        }
        if (status?.fuelLevel != null) {
            val fuel = status.fuelLevel
            log("Fuel-Level: $fuel")
            // toInt truncates any fractional part of the fuel level.
            freshCarState.fuel = fuel.toInt()
        }

        // Driven distance is counted only on top of a booking start mileage. For example, start
        // 12000 plus driven 35 gives 12035. Without a start mileage the driven distance is
        // ignored.
        if (status?.drivenDistance != null) {
            var driversMileage = status.drivenDistance
            if (booking != null && booking!!.startMileage != null) {
                driversMileage += booking!!.startMileage!!
                log("Mileage: $driversMileage")
                freshCarState.mileage = driversMileage
            }
        }

        // A reported total mileage takes precedence over start mileage plus driven distance
        if (status?.mileage != null) {
            val mileage = status.mileage
            log("Mileage: $mileage")
            freshCarState.mileage = mileage
        }
        if (status?.ignition != null) {
            log("Ignition state: " + status.ignition!!.name)
            freshCarState.ignition = LanderelStateConverter.Companion.convertOnOffState(
                status.ignition
            )
        }
        if (status?.charge != null) {
            val charge = status.charge
            log("Charging state: " + charge!!.name)
            freshCarState.evCharging = LanderelStateConverter.Companion.convertOnOffState(charge)
        }
        // Timestamped at conversion time, then passed to the base helper with the flag set to
        // true.
        freshCarState.updatedAt = Calendar.getInstance()
        updateCarState(freshCarState, true)
    }

    /**
     * Mutates mCarState in place and resubmits it. centralLock and immobilizer keep their last
     * known values.
     */
    private fun adjustCarStateAfterFailedReading() {
        mCarState.location = null
        mCarState.fuel = null
        mCarState.mileage = null
        mCarState.ignition = null
        mCarState.evCharging = null
        mCarState.updatedAt = Calendar.getInstance()
        updateCarState(mCarState, true)
    }

    /**
     * Keeps mConnection so the next startConnecting reuses it. Setting DISCONNECTED reopens
     * connect's guard. The Bluetooth receiver calls this method too, so the first adapter on/off
     * event also unregisters that receiver.
     */
    override fun disconnect() {
        super.disconnect()
        if (mConnection != null) {
            mConnection!!.disconnect()
        }
        setConnected(ConnectionStatus.DISCONNECTED)
        unregisterBroadcastReceiver()
        mAskedForLocationServices = false
    }

    /**
     * openCar and closeCar are synchronized on this instance. Without a Connection the request is
     * only logged.
     */
    @Synchronized
    override fun openCar(context: Context) {
        super.openCar(context)
        log("Unlock Vehicle")
        if (mConnection != null) {
            mConnection!!.unlock(context)
        } else {
            log("Connection is not initialized yet!")
        }
    }

    @Synchronized
    override fun closeCar(context: Context, closeFinally: Boolean) {
        super.closeCar(context, closeFinally)
        log("Lock Vehicle")
        if (mConnection != null) {
            mConnection!!.lock(context, closeFinally)
        } else {
            log("Connection is not initialized yet!")
        }
    }

    /**
     * The local copy updated here is the one connect checks before starting.
     */
    override fun setConnected(connectionStatus: ConnectionStatus) {
        log("Setting connection state to: " + connectionStatus.name)
        mBluetoothConnectionState = connectionStatus
        super.setConnected(connectionStatus)
    }

    /**
     * Start and end replays both use CENTRAL_LOCK_AND_IMMOBILIZER_CHANGED. Only genericReplayState
     * sends GENERIC_UPDATE.
     */
    override fun startReplayState(
        bookingId: Int?,
        car: Car,
        replaySecret: String?,
        location: Location?
    ) {
        replayState(
            bookingId,
            car,
            EnumReplayReason.CENTRAL_LOCK_AND_IMMOBILIZER_CHANGED,
            replaySecret,
            location
        )
    }

    override fun endReplayState(
        bookingId: Int?,
        car: Car,
        replaySecret: String?,
        location: Location?
    ) {
        replayState(
            bookingId,
            car,
            EnumReplayReason.CENTRAL_LOCK_AND_IMMOBILIZER_CHANGED,
            replaySecret,
            location
        )
    }

    override fun genericReplayState(
        bookingId: Int?,
        car: Car,
        replaySecret: String?,
        location: Location?
    ) {
        replayState(bookingId, car, EnumReplayReason.GENERIC_UPDATE, replaySecret, location)
    }

    /**
     * Queues a one-off ReplayCarStateWorker job. A car without an id cancels scheduling, while a
     * missing booking id just omits that key. The timestamp and the JSON of mOfflineCarState are
     * taken now, so later state changes do not alter a queued job. The job waits two seconds and
     * for a connected network. Each call enqueues a separate request.
     */
    override fun replayState(
        bookingId: Int?,
        car: Car,
        reason: EnumReplayReason,
        replaySecret: String?,
        location: Location?
    ) {
        val carId = car.id
        if (carId == null) {
            log("❗ Scheduling replay state canceled: CarId is null")
            return
        }
        val data: Data.Builder = Data.Builder()
        data.putInt("ARGUMENT_CAR_ID_INTEGER", carId)
        if (bookingId != null) {
            data.putInt("ARGUMENT_BOOKING_ID_INTEGER", bookingId)
        }
        data.putLong("ARGUMENT_TIMESTAMP", Calendar.getInstance().timeInMillis)
        data.putString("ARGUMENT_REPLAY_REASON_STRING", reason.toString())
        data.putString("ARGUMENT_REPLAY_SECRET", replaySecret)
        data.putString("ARGUMENT_CAR_STATE_JSON", mOfflineCarState.toJSON())
        val constraints: Constraints = Constraints.Builder()
            .setRequiredNetworkType(NetworkType.CONNECTED)
            .build()
        val replayRequest =
            OneTimeWorkRequest.Builder(ReplayCarStateWorker::class.java).setInputData(data.build())
                .setConstraints(constraints)
                .setInitialDelay(2L, TimeUnit.SECONDS)
                .build()
        log("🔁 Replay state scheduled for: $reason")
        WorkManager.getInstance(mContext).enqueue(replayRequest)
    }

    /**
     * Bypass goes straight to the base register. Otherwise it returns silently when BLE is missing
     * or the context is not an Activity. It then walks the prerequisites in order: Bluetooth
     * permission, adapter activation, location permission, location services. Each step returns
     * once a prompt is shown or the step was already asked. It continues only when the request
     * helper returns false.
     */
    override fun register(
        context: Context,
        listener: VehicleConnectionListener,
        isEmbeddedListener: Boolean,
        isByPassingBleReadiness: Boolean
    ) {
        mIsByPassingBleReadiness = isByPassingBleReadiness
        if (shouldByPassBleReadiness()) {
            super.register(context, listener, isEmbeddedListener, isByPassingBleReadiness)
            return
        }
        if (!VehicleConnectionHelper.supportsBLE(context)) {
            log("BLE is not supported!")
            return
        }
        if (context !is Activity) {
            return
        }
        if (isBluetoothPermissionsNeeded(context, false)) {
            log("Bluetooth permission is needed.")
            if (mAskedForBluetoothPermissions) {
                return
            }
            mAskedForBluetoothPermissions = true
            if (VehicleConnectionHelper.requestBluetoothPermissions(context)) {
                log("Asking for Bluetooth permission")
                return
            }
        }
        // When activation is needed, the location checks and the base register are not reached in
        // this call. The receiver is installed first so the adapter turning on triggers a
        // disconnect.
        if (isBluetoothActivationNeeded(context, false)) {
            log("Bluetooth: off")
            log("Bluetooth activation is needed.")
            initializeBluetoothStateReceiver()
            // From SDK 33 the user is asked to turn Bluetooth on. Below it the adapter is enabled
            // directly without a prompt.
            if (Build.VERSION.SDK_INT >= 33) {
                // Android 13
                if (mAskedForBluetoothActivation) {
                    return
                }
                mAskedForBluetoothActivation = true
                if (VehicleConnectionHelper.requestBluetoothActivation(context)) {
                    log("Asking user to turn on bluetooth...")
                    return
                }
            } else {
                log("Turning on bluetooth automatically...")
                if (mBluetoothAdapter != null) {
                    mBluetoothAdapter.enable()
                    return
                }
            }
        } else {
            if (isLocationPermissionNeeded(context, false)) {
                log("Location permission is needed.")
                if (mAskedForPermissions) {
                    return
                }
                mAskedForPermissions = true
                if (VehicleConnectionHelper.requestLocationPermissions(context)) {
                    log("Asking for location permission")
                    return
                }
            }
            if (isLocationServicesNeeded(context, false)) {
                log("Enabling location services is needed.")
                if (mAskedForLocationServices) {
                    return
                }
                mAskedForLocationServices = true
                if (VehicleConnectionHelper.requestLocationProvider(context)) {
                    log("Asking for enabling location services.")
                    return
                }
            }
            super.register(context, listener, isEmbeddedListener, isByPassingBleReadiness)
        }
    }

    /**
     * Uses the same value as connectedToInternetTimeoutValue, so internet availability does not
     * change this timeout.
     */
    override fun notConnectedToInternetTimeoutValue(): Int {
        return 20000
    }

    override fun connectedToInternetTimeoutValue(): Int {
        return 20000
    }

    /**
     * Both conditions must hold. Since isOfferingNonBleFunctions is always true here, the flag
     * from register decides.
     */
    private fun shouldByPassBleReadiness(): Boolean {
        return isOfferingNonBleFunctions() && mIsByPassingBleReadiness
    }

    /**
     * Idempotent: a registered receiver is kept. It is registered on mContext and removed only
     * through unregisterBroadcastReceiver.
     */
    private fun initializeBluetoothStateReceiver() {
        if (mBluetoothStateBroadcastReceiver != null) {
            return
        }
        mBluetoothStateBroadcastReceiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                val action = intent.action
                if (BluetoothAdapter.ACTION_STATE_CHANGED == action) {
                    // Defaulting to ERROR makes an intent without the extra match neither branch.
                    // STATE_TURNING_ON is ignored, while STATE_TURNING_OFF already disconnects.
                    val state = intent.getIntExtra(
                        BluetoothAdapter.EXTRA_STATE,
                        BluetoothAdapter.ERROR
                    )
                    // Any change of the adapter state resets the current connection
                    if (state == BluetoothAdapter.STATE_ON) {
                        log("Bluetooth turned on")
                        disconnect()
                    }
                    if (state == BluetoothAdapter.STATE_OFF || state == BluetoothAdapter.STATE_TURNING_OFF) {
                        log("Bluetooth turned off")
                        disconnect()
                    }
                }
            }
        }
        val filter = IntentFilter()
        filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED)
        mContext.registerReceiver(mBluetoothStateBroadcastReceiver, filter)
    }

    /**
     * Turns a BLE action error into user-facing text. For the two card errors, the card name from
     * the booking car's RFID slot is used when that slot is set. Otherwise the generic fuel card
     * string is returned. A null booking always falls back to the generic card string.
     */
    companion object {
        @JvmStatic
        fun getErrorTextFromBleActionError(
            context: Context,
            bleActionError: EnumBleActionError,
            booking: Booking?
        ): String {
            return when (bleActionError) {
                EnumBleActionError.CARD_1_IS_OUT -> if (booking?.car?.rfidSlot1 != null) context.getString(
                    R.string.return_requirement_card_label,
                    PrintHelper.cardName(context, booking?.car?.rfidSlot1)
                ) else context.getString(R.string.rfid_slot_kind_fuel_card)
                EnumBleActionError.CARD_2_IS_OUT -> if (booking?.car?.rfidSlot2 != null) context.getString(
                    R.string.return_requirement_card_label,
                    PrintHelper.cardName(context, booking?.car?.rfidSlot2)
                ) else context.getString(R.string.rfid_slot_kind_fuel_card)
                EnumBleActionError.CHARGE_CABLE_IS_OUT -> context.getString(R.string.return_requirement_enforce_connected_label)
                EnumBleActionError.IGNITION_IS_ON -> context.getString(R.string.return_requirement_ignition_label)
                EnumBleActionError.KEYFOB_IS_OUT -> context.getString(R.string.return_requirement_keyfob_label)
                EnumBleActionError.KEY_REMOVED_ONCE -> context.getString(R.string.error_ble_communication_key_removed_once)
                EnumBleActionError.INTERNAL_ERROR -> context.getString(R.string.common_error_unknown_external_sdk_error)
            }
        }
    }
}
