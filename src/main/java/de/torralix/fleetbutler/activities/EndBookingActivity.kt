/*
 * Drives the end of a booking as a small state machine over mIsFinishing and mIsFinished, with
 * setStartState, setFinishingState, setFinishedState and setFailedState redrawing the screen for
 * each state. Unless a lock was already reported, the return requirements are checked from the
 * live car state or the booking's stored one. They are checked again on each state update or
 * reconnection until ending starts. The end button either locks over Bluetooth first or calls
 * finishBooking at once. A Bluetooth lock arms a WatchDog and waits for a lock event in
 * onUpdateCarState or onUpdateBikeLockState. A lock that can only be closed by hand hands control
 * back to the booking screen instead. A refused end restores the start state and reloads the
 * backend's missing requirements.
 */
package de.torralix.fleetbutler.activities

import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.os.Parcelable
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import dagger.hilt.android.AndroidEntryPoint
import de.torralix.fleetbutler.R
import de.torralix.fleetbutler.api.BasicCallback
import de.torralix.fleetbutler.api.WatchDog
import de.torralix.fleetbutler.damage.DamageHandlerHelper
import de.torralix.fleetbutler.helper.AcknowledgementHelper
import de.torralix.fleetbutler.helper.AnalyticsHelper
import de.torralix.fleetbutler.helper.BookingHelper
import de.torralix.fleetbutler.helper.CustomGraphicsProvider
import de.torralix.fleetbutler.helper.CustomTextProvider
import de.torralix.fleetbutler.helper.LanderelConnectionHelper
import de.torralix.fleetbutler.helper.LocationManagerHelper
import de.torralix.fleetbutler.helper.RemoteLogHelper
import de.torralix.fleetbutler.helper.ReturnRequirementsHelper
import de.torralix.fleetbutler.helper.VehicleConnectionHelper
import de.torralix.fleetbutler_sdk.Api
import de.torralix.fleetbutler_sdk.Callback
import de.torralix.fleetbutler_sdk.models.Booking
import de.torralix.fleetbutler_sdk.models.CarState
import de.torralix.fleetbutler_sdk.models.EnumLockState
import de.torralix.fleetbutler_sdk.models.Location
import org.json.JSONObject
import javax.inject.Inject

/**
 * Ends a booking. It lists the return requirements the vehicle does not meet yet, locks the
 * vehicle (over Bluetooth where it can, otherwise the backend does it when the booking ends) and
 * ends the booking on the backend.
 *
 * Results: RESULT_FINISH_BOOKING_SCREEN (11) closes the booking screen as well,
 * RESULT_BOOKING_FINISHED (22) hands back the finished booking as ARGUMENT_BOOKING, and
 * RESULT_WAIT_FOR_CLOSE (33) asks the booking screen to wait until the user closed the lock by
 * hand; it then opens this screen again with ARGUMENT_IS_CLOSED and ARGUMENT_IS_CLOSED_VIA_BLE.
 */
@AndroidEntryPoint
class EndBookingActivity : Hilt_EndBookingActivity() {

    /**
     * Injected by Hilt through the generated base class before onCreate uses it for the damage
     * report button.
     */
    @Inject
    lateinit var damageHandlerHelper: DamageHandlerHelper

    /**
     * Assigned in onCreate once the extra is known to have an id, then replaced by each booking
     * the backend returns.
     */
    private lateinit var mBooking: Booking
    /**
     * True when the screen was reopened after the user locked by hand; in that case the
     * requirement check is skipped and ending starts at once.
     */
    private var mIsClosed = false
    private var mIsClosedViaBle = false
    /**
     * While finishing, back presses are ignored and requirement updates are dropped. Once
     * finished, the end button closes the booking screen.
     */
    private var mIsFinished = false
    private var mIsFinishing = false
    /**
     * Sent as ignoreReturnRequirements. It is true only when unmet steps exist and all of them may
     * be forced.
     */
    private var mIgnoreReturnRequirements = false
    /**
     * Set only while a Bluetooth lock is pending. The vehicle callbacks treat lock events and BLE
     * errors as belonging to this attempt only while it is set.
     */
    private var mListenForCloseEvent = false
    /**
     * The best known device position, sent with the end request and the replay state; it stays
     * null if no position arrived.
     */
    private var mDeviceLocation: Location? = null
    /**
     * Timer for the Bluetooth lock, cancelled on success, on failure and in onDestroy.
     */
    private var mWatchDog: WatchDog? = null

    private lateinit var mImage: ImageView
    private lateinit var mTitle: TextView
    private lateinit var mHint: TextView
    private lateinit var mReturnStepsTitle: TextView
    private lateinit var mReturnStepsLayout: LinearLayout
    private lateinit var mParkingNumberInput: EditText
    private lateinit var mProgress: ProgressBar
    private lateinit var mEndButton: Button

    override fun setScreenName() {
        AnalyticsHelper.trackCustomScreen(this, "end_booking")
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_end_booking)

        // Cast with as?, so a parcelable of another type is treated like a missing booking.
        val booking = intent.getParcelableExtra<Parcelable>(ARGUMENT_BOOKING) as? Booking
        // A booking without an id cannot be ended, so the screen closes as cancelled.
        if (booking?.id == null) {
            closeActivity()
            return
        }
        mBooking = booking
        mIsClosed = intent.getBooleanExtra(ARGUMENT_IS_CLOSED, false)
        mIsClosedViaBle = intent.getBooleanExtra(ARGUMENT_IS_CLOSED_VIA_BLE, false)

        mImage = findViewById(R.id.end_booking_image)
        mTitle = findViewById(R.id.end_booking_title)
        mHint = findViewById(R.id.end_booking_hint)
        mReturnStepsTitle = findViewById(R.id.return_steps_title)
        mReturnStepsLayout = findViewById(R.id.return_steps)
        mParkingNumberInput = findViewById(R.id.parking_number)
        mProgress = findViewById(R.id.end_booking_progress)
        mEndButton = findViewById(R.id.end_booking_button)

        findViewById<View>(R.id.close).setOnClickListener { closeActivity() }
        mEndButton.setOnClickListener { onEndBookingClicked() }

        val reportDamageButton = findViewById<Button>(R.id.report_damage)
        if (damageHandlerHelper.featureAdvertiseDamageAssessment(this, mBooking)) {
            reportDamageButton.visibility = View.VISIBLE
            reportDamageButton.setOnClickListener { damageHandlerHelper.showDamageReport(this, mBooking) }
        }

        // The field's visibility later decides both the blank check in onEndBookingClicked and
        // whether finishBooking sends the number.
        if (ReturnRequirementsHelper.isEnteringParkingNumberRequired(mBooking.returnRequirements)) {
            mParkingNumberInput.visibility = View.VISIBLE
            ReturnRequirementsHelper.getEnterParkingNumberHintExample(mBooking.returnRequirements)?.let {
                mParkingNumberInput.hint = getString(R.string.end_booking_parking_number_hint, it)
            }
        }

        // Started here so mDeviceLocation can be filled before the end request is built.
        requestCurrentLocation()

        if (mIsClosed) {
            // The vehicle was locked already (by hand, watched by the booking screen): the booking
            // only has to be ended.
            setFinishingState()
            finishBooking()
        } else {
            setStartState()
            // Without a connection this runs at once against the booking's stored car state.
            checkReturnRequirements()
        }
    }

    override fun onDestroy() {
        // Keeps a pending timeout from ending or failing the booking after the screen is gone.
        mWatchDog?.cancel()
        super.onDestroy()
    }

    override fun onBackPressed() {
        // Leaving is blocked while the end request runs.
        if (mIsFinishing) {
            return
        }
        if (mIsFinished) {
            // The finished booking was set as result already.
            finishActivity()
            return
        }
        // Any other way back counts as cancelled.
        closeActivity()
    }

    //<editor-fold desc="States">
    private fun setStartState() {
        val vehicleType = mBooking.car?.vehicleType
        mImage.setImageResource(CustomGraphicsProvider.endBookingStartLayoutImage(vehicleType))
        // Clears the accent background that setFinishingState sets, so a failed end looks like the
        // start again.
        mImage.background = null
        mTitle.text = CustomTextProvider.endBookingStartLayoutTitle(this, vehicleType)
        mHint.text = CustomTextProvider.endBookingStartInfoText(this, vehicleType)
        mEndButton.text = CustomTextProvider.endBookingSliderText(this, vehicleType)
        // Re-enabled here, which setFailedState relies on; showReturnSteps may disable it again.
        mEndButton.isEnabled = true
        mProgress.visibility = View.GONE
    }

    private fun setFinishingState() {
        val vehicleType = mBooking.car?.vehicleType
        // Set before any request starts, so showReturnSteps and the vehicle callbacks ignore late
        // updates.
        mIsFinishing = true
        mImage.setImageResource(CustomGraphicsProvider.endBookingIsFinishingImage(vehicleType))
        mImage.setBackgroundResource(R.drawable.bg_accent_color)
        mTitle.text = CustomTextProvider.endBookingIsFinishingTitle(this, vehicleType)
        mEndButton.isEnabled = false
        mProgress.visibility = View.VISIBLE
    }

    private fun setFinishedState() {
        val vehicleType = mBooking.car?.vehicleType
        mIsFinishing = false
        // From here the end button closes the booking screen, while back closes only this screen.
        mIsFinished = true
        mTitle.text = getString(R.string.end_booking_finished_title)
        mHint.text = CustomTextProvider.vehicleIsNowAvailableStatusMessage(this, vehicleType)
        mReturnStepsTitle.visibility = View.GONE
        mReturnStepsLayout.visibility = View.GONE
        mParkingNumberInput.visibility = View.GONE
        mProgress.visibility = View.GONE
        mEndButton.text = getString(R.string.common_close)
        mEndButton.isEnabled = true
    }

    private fun setFailedState() {
        mIsFinishing = false
        // Later lock events no longer count as this attempt's.
        mListenForCloseEvent = false
        mWatchDog?.cancel()
        setStartState()
    }
    //</editor-fold>

    //<editor-fold desc="Return requirements">
    /**
     * With a connection the vehicle's state is read first; otherwise the last state the booking
     * knows is checked.
     */
    private fun checkReturnRequirements() {
        val helper = mVehicleConnectionHelper
        if (helper != null && helper.isConnected()) {
            // The callback checks against the state just read from the vehicle.
            helper.getCarState({ carState -> checkReturnRequirements(carState) }, true)
        } else {
            checkReturnRequirements(mBooking.carState ?: CarState())
        }
    }

    private fun checkReturnRequirements(carState: CarState) {
        // With a null mVehicleConnectionHelper nothing is checked, and the button stays as
        // setStartState left it.
        val helper = mVehicleConnectionHelper ?: return
        val car = mBooking.car
        val steps = ReturnRequirementsHelper.getRequiredReturnSteps(
            this, helper, mBooking.returnRequirements, car?.rfidSlot1, car?.rfidSlot2, car?.fuelType, carState
        )
        showReturnSteps(steps)
    }

    /**
     * Unmet requirements block the end, unless the booking may be ended without them and every
     * one of them allows that (an ignition that is on never does).
     */
    private fun showReturnSteps(steps: List<ReturnRequirementsHelper.ReturnStep>) {
        // Late results after ending has started must not overwrite the finishing or finished
        // screen.
        if (mIsFinished || mIsFinishing) {
            return
        }
        // Rows are rebuilt on each call, so repeated updates do not stack.
        mReturnStepsLayout.removeAllViews()
        for (step in steps) {
            val row = layoutInflater.inflate(R.layout.list_entry_return_step, mReturnStepsLayout, false)
            row.findViewById<ImageView>(R.id.return_step_image).setImageResource(step.imageResource)
            row.findViewById<TextView>(R.id.return_step_title).text = step.title
            mReturnStepsLayout.addView(row)
        }
        val hasSteps = steps.isNotEmpty()
        mReturnStepsTitle.visibility = if (hasSteps) View.VISIBLE else View.GONE
        mReturnStepsLayout.visibility = if (hasSteps) View.VISIBLE else View.GONE

        val vehicleType = mBooking.car?.vehicleType
        // For example, two steps that are both force-returnable on a booking that allows it give
        // true; one step that is not, or no deviceData, gives false.
        val isForceReturnAllowed = mBooking.deviceData?.allowIgnoreReturnRequirements == true && steps.all { it.isForceReturnable }
        // With no steps there is nothing to ignore, so the flag stays false even when forcing is
        // allowed.
        mIgnoreReturnRequirements = hasSteps && isForceReturnAllowed
        if (hasSteps) {
            mImage.setImageResource(CustomGraphicsProvider.endBookingForceEndImage(vehicleType))
            mHint.text = if (isForceReturnAllowed) CustomTextProvider.endBookingForceEndHintText(this, mBooking) else getString(R.string.end_booking_return_requirements_missing_text)
        } else {
            mImage.setImageResource(CustomGraphicsProvider.endBookingStartLayoutImage(vehicleType))
            mHint.text = CustomTextProvider.endBookingStartInfoText(this, vehicleType)
        }
        // Enabled when there are no steps or all of them may be forced; a single blocking step
        // disables it.
        mEndButton.isEnabled = !hasSteps || isForceReturnAllowed
    }
    //</editor-fold>

    //<editor-fold desc="Ending">
    private fun onEndBookingClicked() {
        // After success the button reads close and closes the booking screen as well.
        if (mIsFinished) {
            setResult(RESULT_FINISH_BOOKING_SCREEN)
            finishActivity()
            return
        }
        // Blank input, spaces only included, blocks the end with an error on the field.
        if (mParkingNumberInput.visibility == View.VISIBLE && mParkingNumberInput.text.isNullOrBlank()) {
            mParkingNumberInput.error = getString(R.string.end_booking_parking_number_required_error)
            return
        }
        val helper = mVehicleConnectionHelper
        // A Bluetooth lock needs a live connection and a booking that supports client lock;
        // otherwise finishBooking is called directly.
        val isBleLockPossible = helper != null && helper.isConnected() && BookingHelper.supportsClientLock(mBooking)
        // helper is non-null here because isBleLockPossible already checked it.
        if (isBleLockPossible && helper!!.isOnlyManualLockable()) {
            showCloseByHandDialog()
            return
        }
        setFinishingState()
        if (isBleLockPossible) {
            // The end request follows only once a lock is seen or the watchdog fires.
            lockViaBle()
        } else {
            finishBooking()
        }
    }

    /**
     * The lock is closed by the user; the booking screen waits for that and opens this screen
     * again.
     */
    private fun showCloseByHandDialog() {
        MaterialAlertDialogBuilder(this, R.style.WhiteLabelAlertDialog)
            .setMessage(getString(R.string.end_booking_close_lock_by_hand_text))
            .setPositiveButton(getString(R.string.common_ok)) { dialog: DialogInterface, _: Int ->
                dialog.dismiss()
                setResult(RESULT_WAIT_FOR_CLOSE)
                finishActivity()
            }
            .setNegativeButton(getString(R.string.common_cancel)) { dialog: DialogInterface, _: Int -> dialog.dismiss() }
            .show()
    }

    private fun lockViaBle() {
        val helper = mVehicleConnectionHelper ?: return
        // Set before the lock command, so even the first lock event counts.
        mListenForCloseEvent = true
        // Cancels any earlier timer, so only one can fire.
        mWatchDog?.cancel()
        mWatchDog = object : WatchDog(helper.watchDogTimeout) {
            override fun onReset() {
                log("\uD83D\uDC36 Watchdog fired")
                mListenForCloseEvent = false
                // On timeout, a booking that supports remote lock still ends; otherwise the
                // attempt fails with a lock error.
                if (BookingHelper.supportsRemoteLock(mBooking)) {
                    // The backend locks the vehicle when it ends the booking.
                    finishBooking()
                } else {
                    setFailedState()
                    AcknowledgementHelper.showAlertDialog(this@EndBookingActivity, "", getString(R.string.intermediate_lock_lock_error_message))
                }
            }
        }
        mWatchDog?.start()
        // Reads the state first and then asks the vehicle to close. Success arrives through the
        // vehicle callbacks, not through this call.
        helper.getCarState({ helper.closeCar(this, true) }, false)
    }

    private fun onClosedViaBle() {
        // Cleared first, so a second lock event cannot end the booking twice.
        mListenForCloseEvent = false
        mWatchDog?.cancel()
        // Makes finishBooking send the vehicle's state with the request.
        mIsClosedViaBle = true
        val car = mBooking.car
        if (car != null) {
            log("🔁 Trying to schedule end booking replay state...")
            // Needs the booking's car; it is scheduled before the end request goes out.
            mVehicleConnectionHelper?.endReplayState(mBooking.id, car, mBooking.deviceData?.replaySecret, mDeviceLocation)
        }
        finishBooking()
    }

    private fun finishBooking() {
        val bookingId = mBooking.id ?: return
        val params = Api.ParamsForFinishBookingBuilder()
            .setLocation(mDeviceLocation)
            .setIgnoreReturnRequirements(mIgnoreReturnRequirements)
        // The number is sent, trimmed, only when the field was shown.
        if (mParkingNumberInput.visibility == View.VISIBLE) {
            params.setParkingNumber(mParkingNumberInput.text?.toString()?.trim())
        }
        if (mIsClosedViaBle) {
            params.setCarState(mVehicleConnectionHelper?.getCarState())
        }
        // Marks the booking as finishing before the request; of the two outcomes here, only the
        // failure path removes the mark.
        BookingHelper.setIsFinishingBookingState(this, bookingId)
        log("📡 Finishing booking")
        Api.getInstance().finishBooking(this, bookingId, params, object : BasicCallback<Booking>(this) {
            override fun success(booking: Booking?) {
                super.success(booking)
                val finishedBooking = booking ?: return
                mBooking = finishedBooking
                log("🏁 Booking finished.")
                val resultIntent = Intent()
                // The result is set before the finished state, so leaving by back still delivers
                // the finished booking.
                resultIntent.putExtra(ARGUMENT_BOOKING, finishedBooking as Parcelable)
                setResult(RESULT_BOOKING_FINISHED, resultIntent)
                setFinishedState()
            }

            override fun failure(error: Callback.Error?, errorResponse: JSONObject?) {
                super.failure(error, errorResponse)
                BookingHelper.removeIsFinishingBookingState(this@EndBookingActivity, bookingId)
                // Returns to the start state so the user can retry once the missing requirements
                // are shown.
                setFailedState()
                loadMissingReturnRequirements(bookingId)
            }
        })
    }

    /**
     * After a refused end, the backend's view of the unmet requirements is shown.
     */
    private fun loadMissingReturnRequirements(bookingId: Int) {
        Api.getInstance().getBooking(this, bookingId, object : BasicCallback<Booking>(this) {
            override fun success(booking: Booking?) {
                super.success(booking)
                val missingReturnRequirements = booking?.missingReturnRequirements
                // Without missing requirements, the screen stays in the start state with its
                // button enabled.
                if (booking == null || missingReturnRequirements.isNullOrEmpty()) {
                    return
                }
                mBooking = booking
                showReturnSteps(
                    ReturnRequirementsHelper.getRequiredStepsFromMissingReturnRequirements(this@EndBookingActivity, missingReturnRequirements, booking.car?.fuelType)
                )
            }
        })
    }
    //</editor-fold>

    private fun requestCurrentLocation() {
        // Combines a last known location returned now with a single update that may arrive later.
        // Either one replaces mDeviceLocation, and a null never clears it.
        val lastLocation = LocationManagerHelper.getSdkLocationFromAndroidLocation(
            LocationManagerHelper.requestSingleUpdate(this, object : LocationManagerHelper.LocationCallback {
                override fun onNewLocationAvailable(location: Location?) {
                    if (location != null) {
                        mDeviceLocation = location
                    }
                }

                override fun onReadLocationTimeout() {
                }

                override fun onReadLocationFailed() {
                    log("Reading user's location -> failure")
                }
            })
        )
        if (lastLocation != null) {
            mDeviceLocation = lastLocation
        }
    }

    private fun closeActivity() {
        // RESULT_CANCELED is the result for leaving without ending. Finished or waiting outcomes
        // set their own code and then call finishActivity directly.
        setResult(RESULT_CANCELED)
        finishActivity()
    }

    private fun finishActivity() {
        finish()
        overridePendingTransitionExit()
    }

    //<editor-fold desc="VehicleCallbacks">
    override fun onUpdateCarState(carState: CarState, lastCarState: CarState) {
        // Checked on lastCarState: a lock counts only when the central lock is LOCKED and the
        // immobilizer is not UNLOCKED. For example, LOCKED with the immobilizer UNLOCKED is
        // ignored.
        if (mListenForCloseEvent && lastCarState.centralLock == EnumLockState.LOCKED && lastCarState.immobilizer != EnumLockState.UNLOCKED) {
            onClosedViaBle()
            return
        }
        // Otherwise, live state updates refresh the required steps until ending starts.
        if (!mIsClosed && !mIsFinishing && !mIsFinished) {
            checkReturnRequirements(carState)
        }
    }

    override fun onCarConnectionChanged(connectionStatus: VehicleConnectionHelper.ConnectionStatus) {
        // A fresh connection triggers a full check that reads the vehicle's state.
        if (connectionStatus == VehicleConnectionHelper.ConnectionStatus.CONNECTED && !mIsClosed && !mIsFinishing && !mIsFinished) {
            checkReturnRequirements()
        }
    }

    override fun onUpdateBikeLockState(bikeLockState: VehicleConnectionHelper.BikeLockState) {
        // Bikes report their lock through this callback instead of the car state.
        if (mListenForCloseEvent && bikeLockState == VehicleConnectionHelper.BikeLockState.LOCKED) {
            onClosedViaBle()
        }
        val errorMessage = when (bikeLockState) {
            VehicleConnectionHelper.BikeLockState.CANCELED_CLOSE_DUE_TO_BLOCKED_BOLT -> R.string.movelo_communicator_close_blocked_bolt_error_message
            VehicleConnectionHelper.BikeLockState.CANCELED_CLOSE_DUE_TO_MOVEMENT -> R.string.movelo_communicator_close_movement_error_message
            else -> null
        }
        // A blocked bolt or movement fails the attempt only while a lock is pending.
        if (mListenForCloseEvent && errorMessage != null) {
            setFailedState()
            AcknowledgementHelper.showAlertDialog(this, "", getString(errorMessage))
        }
    }

    override fun onBleActionError(error: VehicleConnectionHelper.EnumBleActionError) {
        // BLE errors outside a lock attempt are ignored.
        if (!mListenForCloseEvent) {
            return
        }
        setFailedState()
        AcknowledgementHelper.showAlertDialog(this, "", LanderelConnectionHelper.getErrorTextFromBleActionError(this, error, mBooking))
    }
    //</editor-fold>

    private fun log(message: String) {
        // Tagged with the class name and the instance's hash code, so lines from different
        // instances of this screen can be told apart.
        RemoteLogHelper.log(Log.DEBUG, message, javaClass.simpleName, hashCode())
    }

    /**
     * The result codes differ from RESULT_OK and RESULT_CANCELED. ARGUMENT_BOOKING carries both
     * the incoming booking and the finished one in the result.
     */
    companion object {
        const val ARGUMENT_BOOKING = "ARGUMENT_BOOKING"
        const val ARGUMENT_IS_CLOSED = "ARGUMENT_IS_CLOSED"
        const val ARGUMENT_IS_CLOSED_VIA_BLE = "ARGUMENT_IS_CLOSED_VIA_BLE"
        const val RESULT_FINISH_BOOKING_SCREEN = 11
        const val RESULT_BOOKING_FINISHED = 22
        const val RESULT_WAIT_FOR_CLOSE = 33
    }
}
