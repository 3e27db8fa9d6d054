package de.torralix.fleetbutler.activities

import android.content.BroadcastReceiver
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.Menu
import android.view.MenuItem
import android.view.View
import androidx.appcompat.app.AlertDialog
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import dagger.hilt.android.AndroidEntryPoint
import de.torralix.fleetbutler.R
import de.torralix.fleetbutler.api.WatchDog
import de.torralix.fleetbutler.databinding.ActivityBookingDetailsBinding
import de.torralix.fleetbutler.fragments.ConnectionProgressFragment
import de.torralix.fleetbutler.helper.AcknowledgementHelper
import de.torralix.fleetbutler.helper.BookingHelper
import de.torralix.fleetbutler.helper.LanderelConnectionHelper
import de.torralix.fleetbutler.helper.ErrorHelper
import de.torralix.fleetbutler.helper.RemoteLogHelper
import de.torralix.fleetbutler.helper.ReturnRequirementsHelper
import de.torralix.fleetbutler.helper.VehicleConnectionHelper
import de.torralix.fleetbutler_sdk.Callback
import de.torralix.fleetbutler_sdk.models.Booking
import de.torralix.fleetbutler_sdk.models.CarState
import de.torralix.fleetbutler_sdk.models.EnumLockState
import de.torralix.fleetbutler_sdk.models.ValidationError
import java.util.Calendar
import kotlin.jvm.internal.Ref

@AndroidEntryPoint
class BookingDetailsActivity :
    BaseActivity(),
    BaseActivity.ConfirmationErrorListener,
    VehicleConnectionHelper.VehicleConnectionListener {

    private lateinit var binding: ActivityBookingDetailsBinding

    private var mWatchDog: WatchDog? = null

    private var mActivityIsRunning = false
    private var mNumberOfRetries = 0
    private var mListenForOpenEvent = false
    private var mListenForCloseEvent = false
    private var mShouldOpenOnConnect = false
    private var mInvalidTokenDialog: AlertDialog? = null
    /**
     * Reports a finished calendar sync for a booking. A missing booking id or color extra falls
     * back to 0. The result is shown for 5000 ms and the booking's events are reloaded.
     */
    private val mCalendarEventDownloadReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            val bookingId = intent.getIntExtra(SyncBookingEventsReceiver.ARGUMENT_BOOKING_ID, 0)
            val color = intent.getIntExtra(SyncBookingEventsReceiver.ARGUMENT_BOOKING_COLOR, 0)
            AcknowledgementHelper.showAcknowledgement(this@BookingDetailsActivity, CalendarHelper.getReadableCalendarSyncResultString(this@BookingDetailsActivity, color), 5000, color)
            viewModel.initBookingEventData(bookingId)
        }
    }
    private var mVehicleConnectionHelper: VehicleConnectionHelper? = null
    private var mConnectionProgressFragment: ConnectionProgressFragment? = null

    /**
     * The map is destroyed before super.onDestroy(). mActivityIsRunning is cleared so a delayed
     * initializeVehicleConnectionHelper() posted by reRegisterVehicleConnectionHelper() returns
     * without registering.
     */
    override fun onDestroy() {
        try {
            binding.map.onDestroy()
        } catch (e: NullPointerException) {
            // MapView.onDestroy() may throw a NullPointerException; it is logged and ignored.
            Log.e(javaClass.simpleName, "Error while attempting MapView.onDestroy(), ignoring exception", e)
        }
        super.onDestroy()
        mActivityIsRunning = false
        unregisterReceiver(mCalendarEventDownloadReceiver)
        mWatchDog?.cancel()
    }

    override fun onLowMemory() {
        super.onLowMemory()
        binding.map.onLowMemory()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        binding.map.onSaveInstanceState(outState)
        // Stores null when no booking has loaded yet, so a restore must handle a missing booking.
        outState.putParcelable(ARGUMENT_BOOKING, viewModel.bookingData.value?.data)
    }

    override fun onStop() {
        binding.map.onStop()
        super.onStop()

        // Connection callbacks stop once the activity is no longer visible.
        removeCurrentConnectionListeners()
    }

    override fun onBackPressed() {
        if (isBackAllowed) {
            super.onBackPressed()
        }
    }

    override fun onSupportNavigateUp(): Boolean {
        if (isBackAllowed) {
            overridePendingTransitionAndFinish()
        }
        // Always returns false, even when the activity was finished above.
        return false
    }

    /**
     * Back is blocked whenever the start progress is not GONE, so INVISIBLE also blocks it.
     */
    private val isBackAllowed: Boolean
        get() = binding.startBookingProgress.getVisibility() == View.GONE

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // No menu is shown until booking data exists, and this returns false in that case.
        val data = viewModel.bookingData.value?.data ?: return false
        menuInflater.inflate(R.menu.booking, menu)
        menu.findItem(R.id.action_demo).isVisible = !BookingHelper.isFinished(data.state) && BookingHelper.isDemo(data)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.action_demo -> {
                showDemoHelp()
                return true
            }
            else -> return super.onOptionsItemSelected(item)
        }
    }

    override fun onConfirmationError(validationError: ValidationError) {
        onBookingCancelConfirmationError(validationError)
    }

    //<editor-fold desc="Vehicle connection handling methods">
    private fun initializeVehicleConnectionHelper() {
        // Guards against delayed re-initialisation after onDestroy has run.
        if (!mActivityIsRunning) {
            return
        }
        val booking: Booking = viewModel.bookingData.value?.data ?: return
        if (BookingHelper.isObsolete(this, booking)) {
            return
        }
        mVehicleConnectionHelper = VehicleConnectionHelper.getInstance(this, booking)
        // Startable or running bookings register without bypassing BLE readiness. Any other
        // booking registers only when client authentication is required, and bypasses BLE
        // readiness only if the helper offers non-BLE functions.
        if (BookingHelper.isStartable(booking) || BookingHelper.isRunning(booking)) {
            registerVehicleConnectionHelper(booking, false)
        } else if (mVehicleConnectionHelper != null && mVehicleConnectionHelper!!.isClientAuthenticationRequired()) {
            registerVehicleConnectionHelper(booking, mVehicleConnectionHelper != null && mVehicleConnectionHelper!!.isOfferingNonBleFunctions())
        }
    }

    private fun registerVehicleConnectionHelper(booking: Booking?, isByPassingBleReadiness: Boolean) {
        mVehicleConnectionHelper?.reloadFromBooking(booking)
        mVehicleConnectionHelper?.register(this, this, false, isByPassingBleReadiness)
        if (mVehicleConnectionHelper != null && mVehicleConnectionHelper!!.isRenewAccessTokenNeeded()) {
            requestToRenewAccessToken(true)
        }
    }

    private fun requestToRenewAccessToken(isSilent: Boolean) {
        if (isSilent) {
            renewAccessToken(true)
        } else if (!isFinishing && (mInvalidTokenDialog == null || !mInvalidTokenDialog!!.isShowing())) {
            val dialogBuilder = MaterialAlertDialogBuilder(this, R.style.WhiteLabelAlertDialog)
            dialogBuilder.setTitle(getString(R.string.renew_token_dialog_title))
            dialogBuilder.setMessage(getString(R.string.renew_token_dialog_message))
            dialogBuilder.setPositiveButton(getString(R.string.renew_token_dialog_button), DialogInterface.OnClickListener { dialogInterface, i ->
                renewAccessToken(false)
                dialogInterface.dismiss()
            })
            dialogBuilder.setNegativeButton(getString(R.string.common_cancel), DialogInterface.OnClickListener { dialogInterface, i -> dialogInterface.dismiss() })
            mInvalidTokenDialog = dialogBuilder.create()
            mInvalidTokenDialog?.show()
        }
    }

    private fun renewAccessToken(isSilent: Boolean) {
        val data = viewModel.bookingData.value?.data ?: return
        val id = data.id ?: return
        mVehicleConnectionHelper?.renewAccessToken(id, object : VehicleConnectionHelper.RenewAccessTokenListener {
            override fun onSuccess(booking: Booking) {
                // Posted to the main looper, so the view model update runs there whatever thread
                // the callback arrives on.
                Handler(Looper.getMainLooper()).post(Runnable { viewModel.initIntentData(booking, false) })
                // The helper is re-registered so it picks up the renewed booking.
                reRegisterVehicleConnectionHelper()
                BookingHelper.updateOfflineBooking(this@BookingDetailsActivity, booking)
                if (!isSilent) {
                    AcknowledgementHelper.showAcknowledgement(this@BookingDetailsActivity, getString(R.string.renew_token_success_text), 3000, AcknowledgementHelper.EnumAlertContext.SUCCESS)
                }
                log("Access token got renewed.")
            }

            override fun onFailure(error: Callback.Error) {
                val helper = mVehicleConnectionHelper
                // A failure is ignored unless the token is expired or client authentication is
                // required.
                if (helper == null || !(helper.isAccessTokenExpired() || helper.isClientAuthenticationRequired())) {
                    return
                }
                if (error == Callback.Error.NO_CONNECTION) {
                    // With no connection the user is asked, and the dialog's button retries a
                    // non-silent renewal.
                    requestToRenewAccessToken(false)
                } else if (error == Callback.Error.NOT_AUTHENTICATED && mVehicleConnectionHelper != null && !mVehicleConnectionHelper!!.isConnected()) {
                    ErrorHelper.showCallCustomerSupportError(this@BookingDetailsActivity)
                }
                log("Renewing access token failed. $error")
            }
        })
    }

    private fun reRegisterVehicleConnectionHelper() {
        removeCurrentConnectionListeners()
        // Re-initialisation runs 1 s after unregistering. It is a no-op if the activity has
        // stopped running by then.
        Handler(Looper.getMainLooper()).postDelayed(Runnable { initializeVehicleConnectionHelper() }, 1000L)
    }

    private fun removeCurrentConnectionListeners() {
        mVehicleConnectionHelper?.unregister(this, this)
    }

    //<editor-fold desc="VehicleCallbacks">
    override fun onUpdateCarState(carState: CarState, lastCarState: CarState) {
        viewModel.updateCarStateDependantRows(carState, lastCarState)
        // Opening counts only when both the central lock and the immobilizer of lastCarState are
        // UNLOCKED.
        if (mListenForOpenEvent && lastCarState.centralLock === EnumLockState.UNLOCKED && lastCarState.immobilizer === EnumLockState.UNLOCKED) {
            onBookingStarted(true)
        }
        if (mListenForCloseEvent && lastCarState.centralLock === EnumLockState.LOCKED && lastCarState.immobilizer === EnumLockState.LOCKED) {
            // The flag is cleared before showing the end screen, so one close event opens it only
            // once.
            mListenForCloseEvent = false
            showEndBookingActivity(true, true)
        }
    }

    override fun onUpdateBikeLockBatteryState(lockBatteryState: Int) {
        // We do not care here at the BookingDetailsActivity.
    }

    override fun onCarConnectionChanged(connectionStatus: VehicleConnectionHelper.ConnectionStatus) {
        mConnectionProgressFragment?.switchBluetoothConnectionState(connectionStatus)
        if (connectionStatus === VehicleConnectionHelper.ConnectionStatus.CONNECTED && mVehicleConnectionHelper != null && mVehicleConnectionHelper!!.isClientOnlyLocationReadingRequired()) {
            sendGenericReplayState()
        }
        // mShouldOpenOnConnect is not cleared here, so every CONNECTED status while it is set
        // calls startBooking().
        if (mShouldOpenOnConnect && connectionStatus === VehicleConnectionHelper.ConnectionStatus.CONNECTED) {
            startBooking()
        }
    }

    override fun onUpdateBikeLockState(bikeLockState: VehicleConnectionHelper.BikeLockState) {
        val booking: Booking = viewModel.bookingData.value?.data ?: return
        // The bike lock state is mirrored into the booking's central lock. The mutated booking is
        // pushed to the view model at the end of this method.
        booking.carState?.centralLock = ReturnRequirementsHelper.getLockStateFromBikeLockState(bikeLockState)
        if (mListenForOpenEvent && bikeLockState === VehicleConnectionHelper.BikeLockState.UNLOCKED) {
            // The unlock time is stamped before the booking is reported as started.
            booking.carState?.updatedAt = Calendar.getInstance()
            onBookingStarted(true)
        }
        if (bikeLockState === VehicleConnectionHelper.BikeLockState.CANCELED_OPEN_DUE_TO_BLOCKED_BOLT) {
            setStartBookingFailedState()
            ErrorHelper.onApiError(this, getString(R.string.movelo_communicator_open_blocked_bolt_error_message), true)
        }
        if (mListenForCloseEvent && bikeLockState === VehicleConnectionHelper.BikeLockState.LOCKED) {
            mListenForCloseEvent = false
            showEndBookingActivity(true, true)
        }
        if (bikeLockState === VehicleConnectionHelper.BikeLockState.CANCELED_CLOSE_DUE_TO_BLOCKED_BOLT) {
            setStartBookingFailedState()
            ErrorHelper.onApiError(this, getString(R.string.movelo_communicator_close_blocked_bolt_error_message), true)
        }
        if (bikeLockState === VehicleConnectionHelper.BikeLockState.CANCELED_CLOSE_DUE_TO_MOVEMENT) {
            setStartBookingFailedState()
            ErrorHelper.onApiError(this, getString(R.string.movelo_communicator_close_movement_error_message), true)
        }
        viewModel.initIntentData(booking, false)
    }

    override fun onClientAuthenticationError() {
        requestToRenewAccessToken(false)
        setStartBookingFailedState()
    }
    //</editor-fold>
    //</editor-fold>
    //<editor-fold desc="Ble failure handling methods">
    override fun onBleActionError(error: VehicleConnectionHelper.EnumBleActionError) {
        val booking = viewModel.bookingData.value?.data ?: return
        if (!mActivityIsRunning) {
            return
        }
        // INTERNAL_ERROR goes through the watchdog's reset path. Every other error fails the start
        // and shows the error text for that BLE error.
        if (error === VehicleConnectionHelper.EnumBleActionError.INTERNAL_ERROR) {
            mWatchDog?.cancel()
            mWatchDog?.onFireReset()
        } else {
            mWatchDog?.cancel()
            setStartBookingFailedState()
            AcknowledgementHelper.showAlertDialog(this, "", LanderelConnectionHelper.getErrorTextFromBleActionError(this, error, booking))
        }
        // The watchdog is dropped in both branches, so later cancel() calls do nothing.
        mWatchDog = null
    }

    private val remoteSupportingWatchDog: WatchDog
        private get() {
            // Defaults to 10,000 ms (10 s). The helper's watchDogTimeout replaces it when a helper
            // exists. Each read creates a new watchdog.
            val watchDogTimeout = Ref.IntRef()
            watchDogTimeout.element = 1000 * 10
            if (mVehicleConnectionHelper != null) {
                watchDogTimeout.element = mVehicleConnectionHelper!!.watchDogTimeout
            }
            return object : WatchDog(watchDogTimeout.element) {
                override fun onReset() {
                    log("\uD83D\uDC36 Watchdog fired")
                    ErrorHelper.showNoConnectionPossibleError(this@BookingDetailsActivity, true)
                    setStartBookingFailedState()
                }
            }
        }
    private val clientOnlyWatchDog: WatchDog
        /**
         * Fires after 30 s. The first two firings (mNumberOfRetries 0 and 1) pass false and
         * increment the counter. From the third on, once the counter is 2, they pass true.
         */
        private get() = object : WatchDog(30 * 1000) {
            override fun onReset() {
                log("\uD83D\uDC36 Watchdog fired")
                if (mNumberOfRetries >= 2) {
                    ErrorHelper.showNoConnectionPossibleError(this@BookingDetailsActivity, true)
                } else {
                    ErrorHelper.showNoConnectionPossibleError(this@BookingDetailsActivity, false)
                    mNumberOfRetries++
                }
                setStartBookingFailedState()
            }
        }

    /**
     * Show or hide the damage handler button based on the booking's feature advertisements.
     *
     * @param booking The booking which is currently opened
     */
    private fun updateDamageHandler(booking: Booking) {
        val canFeatureBeShown: Boolean = damageHandlerHelper.featureAdvertiseDamageAssessment(this, booking)
        mConnectionProgressFragment?.setDamageProtocolSupported(canFeatureBeShown)
    }

    //</editor-fold>
    private fun log(message: String) {
        // hashCode() tells apart log lines from different activity instances.
        RemoteLogHelper.log(Log.DEBUG, message, javaClass.getSimpleName(), hashCode())
    }

    companion object {
        const val ARGUMENT_BOOKING = "ARGUMENT_BOOKING"
    }
}
