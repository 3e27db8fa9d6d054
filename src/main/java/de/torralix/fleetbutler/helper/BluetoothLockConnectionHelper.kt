/*
 * Extends the generic vehicle connection for Bluetooth bike locks. register works through
 * readiness checks in a fixed order: BLE support, Bluetooth permission, Bluetooth switched on,
 * location permission and location services. It asks the user for each at most once, until a
 * forceShowingNotice check resets the flags, and hands over to super.register only when every
 * check passes. Through the setConnected override a local copy of the connection status is kept,
 * which connect uses to refuse overlapping attempts. A Bluetooth state receiver is registered
 * while connecting or waiting for activation and removed on disconnect. Lock and battery updates
 * come from outside, are stored in the car state objects and passed on to listeners. Replay calls
 * serialise the offline car state and queue ReplayCarStateWorker through WorkManager.
 */
package de.torralix.fleetbutler.helper

import android.app.Activity
import android.bluetooth.BluetoothAdapter
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import androidx.work.Constraints
import androidx.work.Data
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import de.torralix.fleetbutler.workers.ReplayCarStateWorker
import de.torralix.fleetbutler_sdk.models.Car
import de.torralix.fleetbutler_sdk.models.EnumLockState
import de.torralix.fleetbutler_sdk.models.EnumReplayReason
import de.torralix.fleetbutler_sdk.models.EnumVehicleType
import de.torralix.fleetbutler_sdk.models.Location
import java.util.Calendar
import java.util.concurrent.TimeUnit

open class BluetoothLockConnectionHelper(context: Context) : VehicleConnectionHelper(context) {
    protected val mContext: Context = context
    /**
     * Null on devices without a Bluetooth adapter; the calls made through ?. then do nothing.
     */
    protected val mBluetoothAdapter: BluetoothAdapter? = BluetoothAdapter.getDefaultAdapter()

    /**
     * These four flags make each readiness request happen at most once. The is...Needed checks
     * clear them when called with forceShowingNotice, and disconnect clears the location services
     * flag.
     */
    private var mAskedForBluetoothActivation = false
    private var mAskedForBluetoothPermissions = false
    private var mAskedForLocationPermissions = false
    private var mAskedForLocationServices = false
    private var mBluetoothStateBroadcastReceiver: BroadcastReceiver? = null
    /**
     * Mirrors the last status passed to setConnected; connect reads it to refuse a second attempt.
     */
    private var mBikeConnectionStatus: ConnectionStatus = ConnectionStatus.DISCONNECTED
    /**
     * Set only through updateLockState; sendReplayState copies it into the central lock state.
     */
    private var mLockState = BikeLockState.UNKNOWN

    /**
     * Only Activity contexts can reach super.register; any other context returns silently after
     * the BLE check. A permission step whose request returns false falls through to the next check
     * instead of returning.
     */
    override fun register(context: Context, listener: VehicleConnectionListener, isEmbeddedListener: Boolean, isByPassingBleReadiness: Boolean) {
        if (!supportsBLE(context)) {
            log("BLE is not supported!")
            return
        }
        if (context is Activity) {
            if (isBluetoothPermissionsNeeded(context,false)) {
                log("Bluetooth permission is needed.")
                if (mAskedForBluetoothPermissions) {
                    return
                }
                mAskedForBluetoothPermissions = true
                if (requestBluetoothPermissions(context)) {
                    log("Asking for Bluetooth permission")
                    return
                }
            }
            if (isBluetoothActivationNeeded(context,false)) {
                log("Bluetooth: off")
                log("Bluetooth activation is needed.")
                initializeBluetoothStateReceiver()
                // From Android 13 the user is asked to switch Bluetooth on. Older versions switch
                // the adapter on directly.
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.TIRAMISU) {
                    if (!mAskedForBluetoothActivation) {
                        mAskedForBluetoothActivation = true
                        if (requestBluetoothActivation(context)) {
                            log("Asking user to turn on bluetooth...")
                        }
                    }
                } else {
                    log("Turning on bluetooth automatically...")
                    @Suppress("DEPRECATION")
                    mBluetoothAdapter?.enable()
                }
                // Always returns here, even after asking, so register has to be called again once
                // Bluetooth is on.
                return
            }
            if (isLocationPermissionNeeded(context,false)) {
                log("Location permission is needed.")
                if (mAskedForLocationPermissions) {
                    return
                }
                mAskedForLocationPermissions = true
                if (requestLocationPermissions(context)) {
                    log("Asking for location permission")
                    return
                }
            }
            if (isLocationServicesNeeded(context,false)) {
                log("Enabling location services is needed.")
                if (mAskedForLocationServices) {
                    return
                }
                mAskedForLocationServices = true
                if (requestLocationProvider(context)) {
                    log("Asking for enabling location services.")
                    return
                }
            }
            super.register(context, listener, isEmbeddedListener, isByPassingBleReadiness)
        }
    }

    /**
     * Idempotent. The receiver is registered on mContext, the constructor's context, and not on
     * the Activity passed to register.
     */
    private fun initializeBluetoothStateReceiver() {
        if (mBluetoothStateBroadcastReceiver != null) {
            return
        }
        mBluetoothStateBroadcastReceiver = object: BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                val action = intent.action
                if (BluetoothAdapter.ACTION_STATE_CHANGED == action) {
                    val state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR)
                    if (state == BluetoothAdapter.STATE_ON) {
                        log("Bluetooth turned on")
                        // Turning on and turning off both lead to disconnect, which resets the
                        // status to DISCONNECTED and unregisters this receiver.
                        disconnect()
                    }
                    if (state == BluetoothAdapter.STATE_OFF || state == BluetoothAdapter.STATE_TURNING_OFF) {
                        log("Bluetooth turned off")
                        disconnect()
                    }
                }
            }
        }
        val intentFilter = IntentFilter()
        intentFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED)
        mContext.registerReceiver(mBluetoothStateBroadcastReceiver, intentFilter)
    }

    /**
     * Nulling the field lets initializeBluetoothStateReceiver register a fresh receiver later, and
     * a second call does nothing.
     */
    private fun unregisterBroadcastReceiver() {
        if (mBluetoothStateBroadcastReceiver != null) {
            mContext.unregisterReceiver(mBluetoothStateBroadcastReceiver)
            mBluetoothStateBroadcastReceiver = null
        }
    }

    override fun connect() {
        // super.connect runs before the guard, so it runs even when this attempt is then refused.
        super.connect()

        // To avoid two long-running connection processes to be started,
        // return if another is in progress.
        if (mBikeConnectionStatus != ConnectionStatus.DISCONNECTED) {
            log("Aborting the connection due to another connection in progress. current state: $mBikeConnectionStatus")
            return
        }
        // Without an adapter the status stays DISCONNECTED and no connecting starts.
        mBluetoothAdapter?.let {
            setConnected(ConnectionStatus.CONNECTING)

            initializeBluetoothStateReceiver()

            startConnecting()
        }
    }

    override fun startConnecting() {
        super.startConnecting()

        setConnectingNotification()
    }

    /**
     * Resetting mAskedForLocationServices lets the next register ask for location services again.
     */
    override fun disconnect() {
        super.disconnect()

        setConnected(ConnectionStatus.DISCONNECTED)

        unregisterBroadcastReceiver()
        mAskedForLocationServices = false
    }

    /**
     * True means the work was queued, not that the replay reached the server; a null car id gives
     * false and nothing is queued.
     */
    override fun clientStartReplayState(bookingId: Int?, car: Car, replaySecret: String?, location: Location?): Boolean? {
        val carId = car.id
        return if (carId != null) {
            sendReplayState(bookingId, carId, EnumReplayReason.CLIENT_BOOKING_STARTED, replaySecret, location = location)
            true
        } else {
            log("❗ Scheduling replay state canceled: carId is null")
            false
        }
    }

    /**
     * Start and end both report CENTRAL_LOCK_CHANGED, so the worker cannot tell them apart by the
     * reason alone.
     */
    override fun startReplayState(bookingId: Int?, car: Car, replaySecret: String?, location: Location?) {
        replayState(bookingId, car, EnumReplayReason.CENTRAL_LOCK_CHANGED, replaySecret, location = location)
    }

    override fun endReplayState(bookingId: Int?, car: Car, replaySecret: String?, location: Location?) {
        replayState(bookingId, car, EnumReplayReason.CENTRAL_LOCK_CHANGED, replaySecret, location = location)
    }

    override fun genericReplayState(bookingId: Int?, car: Car, replaySecret: String?, location: Location?) {
        replayState(bookingId, car, EnumReplayReason.GENERIC_UPDATE, replaySecret, location = location)
    }

    override fun replayState(bookingId: Int?, car: Car, reason: EnumReplayReason, replaySecret: String?, location: Location?) {
        val carId = car.id
        if (carId != null) {
            sendReplayState(bookingId, carId, reason, replaySecret, location = location)
        } else {
            log("❗ Scheduling replay state canceled: carId is null")
        }
    }

    /**
     * The input Data carries the car id, the optional booking id, the time of scheduling, the
     * reason name, the replay secret and the offline state as JSON. A null booking id leaves out
     * its key entirely.
     */
    private fun sendReplayState(bookingId: Int?, carId: Int, reason: EnumReplayReason, replaySecret: String?, location: Location?) {
        val data = Data.Builder()

        data.putInt("ARGUMENT_CAR_ID_INTEGER", carId)
        bookingId?.let { data.putInt("ARGUMENT_BOOKING_ID_INTEGER", it) }
        data.putLong("ARGUMENT_TIMESTAMP", Calendar.getInstance().timeInMillis)
        data.putString("ARGUMENT_REPLAY_REASON_STRING", reason.toString())
        data.putString("ARGUMENT_REPLAY_SECRET", replaySecret)

        // UNKNOWN leaves the central lock untouched, so the JSON keeps whatever value was there
        // before.
        if (mLockState == BikeLockState.LOCKED) {
            mCarState.centralLock = EnumLockState.LOCKED
            mOfflineCarState.centralLock = EnumLockState.LOCKED
            updateOfflineCarStateUpdatedAt()
        } else if (mLockState == BikeLockState.UNLOCKED) {
            mCarState.centralLock = EnumLockState.UNLOCKED
            mOfflineCarState.centralLock = EnumLockState.UNLOCKED
            updateOfflineCarStateUpdatedAt()
        }

        // A passed location overwrites both states. Without one, the offline state keeps its
        // earlier location, which may be null, and that case is only logged.
        location?.let {
            log("location is passed and set on carState")
            mCarState.location = it
            mOfflineCarState.location = it
            updateOfflineCarStateUpdatedAt()
        } ?: run {
            mOfflineCarState.location?.let {
                log("using carState location directly")
            } ?: run {
                log("using carState location directly but it's NULL")
            }
        }

        // Serialised after the lock and location updates above, so the queued JSON already holds
        // them.
        data.putString("ARGUMENT_CAR_STATE_JSON", mOfflineCarState.toJSON())

        // The worker runs only when a network connection is available.
        val constraints = Constraints.Builder()
            .setRequiredNetworkType(NetworkType.CONNECTED)
            .build()

        val workRequest = OneTimeWorkRequest.Builder(ReplayCarStateWorker::class.java)
        workRequest.setInputData(data.build())
        workRequest.setConstraints(constraints)

        // When offline, a 2 second initial delay is added on top of the network constraint.
        if (!ConnectivityHelper.isConnectedToInternet(mContext)) {
            workRequest.setInitialDelay(2, TimeUnit.SECONDS)
        }

        log("\uD83D\uDD01 Replay state scheduled for: $reason")
        WorkManager
            .getInstance(mContext)
            .enqueue(workRequest.build())
    }

    private fun updateOfflineCarStateUpdatedAt() {
        mOfflineCarState.updatedAt = Calendar.getInstance()
    }

    /**
     * Ignores the given type and always passes BIKE.
     */
    override fun setNotification(show: Boolean, vehicleType: EnumVehicleType) {
        super.setNotification(show, EnumVehicleType.BIKE)
    }

    override fun setConnected(connectionStatus: ConnectionStatus) {
        // The local copy is stored before the base class is told, so connect sees the new status.
        mBikeConnectionStatus = connectionStatus
        super.setConnected(connectionStatus)
    }

    /**
     * A null state is ignored. Every non-null call notifies all listeners, even when the state has
     * not changed. The car states themselves only change at the next sendReplayState.
     */
    fun updateLockState(lockState: BikeLockState?) {
        if (lockState != null) {
            mLockState = lockState
            for (listener in mListeners) {
                listener.onUpdateBikeLockState(lockState)
            }
        }
    }

    /**
     * The float is cut toward zero when converted, so 87.9 is stored and reported as 87. Unlike
     * the lock state, it is written to both car states at once.
     */
    fun updateLockBatteryState(batteryState: Float?) {
        if (batteryState != null) {
            mCarState.lockBatteryLevel = batteryState.toInt()

            mOfflineCarState.lockBatteryLevel = batteryState.toInt()
            updateOfflineCarStateUpdatedAt()

            for (listener in mListeners) {
                listener.onUpdateBikeLockBatteryState(batteryState.toInt())
            }
        }
    }

    override fun getBikeLockState(): BikeLockState {
        return mLockState
    }

    override fun isAbleToConnect(context: Context): Boolean {
        return supportsBLE(context)
    }

    /**
     * When forceShowingNotice is set and the check reports a need, all four asked flags are
     * cleared, so the next register asks again for every missing step. The three checks below
     * behave the same way.
     */
    override fun isBluetoothPermissionsNeeded(activity: Activity?, forceShowingNotice: Boolean): Boolean {
        if (BluetoothHelper.checkIfNeedsBluetoothPermission(activity)) {
            if (forceShowingNotice) {
                mAskedForBluetoothPermissions = false
                mAskedForBluetoothActivation = false
                mAskedForLocationPermissions = false
                mAskedForLocationServices = false
            }
            return true
        } else {
            return false
        }
    }

    override fun isBluetoothActivationNeeded(activity: Activity?, forceShowingNotice: Boolean): Boolean {
        if (BluetoothHelper.checkIfNeedsBluetoothActivation(mBluetoothAdapter)) {
            if (forceShowingNotice) {
                mAskedForBluetoothPermissions = false
                mAskedForBluetoothActivation = false
                mAskedForLocationPermissions = false
                mAskedForLocationServices = false
            }
            return true
        } else {
            return false
        }
    }

    override fun isLocationPermissionNeeded(activity: Activity?, forceShowingNotice: Boolean): Boolean {
        if (LocationManagerHelper.isLocationPermissionNeeded(activity)) {
            if (forceShowingNotice) {
                mAskedForBluetoothPermissions = false
                mAskedForBluetoothActivation = false
                mAskedForLocationPermissions = false
                mAskedForLocationServices = false
            }
            return true
        } else {
            return false
        }
    }

    override fun isLocationServicesNeeded(activity: Activity?, forceShowingNotice: Boolean): Boolean {
        if (isLocationProviderNeeded(activity)) {
            if (forceShowingNotice) {
                mAskedForBluetoothPermissions = false
                mAskedForBluetoothActivation = false
                mAskedForLocationPermissions = false
                mAskedForLocationServices = false
            }
            return true
        } else {
            return false
        }
    }

    @Synchronized
    override fun openCar(context: Context) {
        super.openCar(context)

        log("Unlock Vehicle")
    }

    @Synchronized
    override fun closeCar(context: Context, closeFinally: Boolean) {
        super.closeCar(context, closeFinally)

        log("Lock Vehicle")
    }
}
