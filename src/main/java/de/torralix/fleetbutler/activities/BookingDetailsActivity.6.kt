package de.torralix.fleetbutler.activities

import android.content.DialogInterface
import android.content.Intent
import android.graphics.drawable.Drawable
import android.view.View
import androidx.activity.result.ActivityResultLauncher
import androidx.appcompat.app.AlertDialog
import androidx.biometric.BiometricPrompt
import com.github.florent37.viewanimator.ViewAnimator
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import dagger.hilt.android.AndroidEntryPoint
import de.torralix.fleetbutler.R
import de.torralix.fleetbutler.databinding.ActivityBookingDetailsBinding
import de.torralix.fleetbutler.extensions.overridePendingTransitionOpen
import de.torralix.fleetbutler.fragments.ConnectionProgressFragment
import de.torralix.fleetbutler.helper.AcknowledgementHelper
import de.torralix.fleetbutler.helper.BiometricHelper
import de.torralix.fleetbutler.helper.CarHelper
import de.torralix.fleetbutler.helper.DeviceDataHelper
import de.torralix.fleetbutler.helper.FAQHelper
import de.torralix.fleetbutler.helper.TeamHelper
import de.torralix.fleetbutler.helper.UserPinHelper
import de.torralix.fleetbutler.helper.VehicleConnectionHelper
import de.torralix.fleetbutler.helper.WebRoutesHelper
import de.torralix.fleetbutler_sdk.models.Booking
import de.torralix.fleetbutler_sdk.models.ValidationError
import java.util.concurrent.Executors

@AndroidEntryPoint
class BookingDetailsActivity : BaseActivity(), BaseActivity.ConfirmationErrorListener,
    VehicleConnectionHelper.VehicleConnectionListener {
    private lateinit var binding: ActivityBookingDetailsBinding
    private var isBookingInteractionsLocked = false

    private var mConnectionProgressFragment: ConnectionProgressFragment? = null
    private var mStarted = false
    private var mVehicleConnectionHelper: VehicleConnectionHelper? = null

    // Launcher for starting the end booking screen
    private lateinit var endBookingActivityResultLauncher: ActivityResultLauncher<Intent>
    // Launcher for no-hardware start booking screen
    private lateinit var startBookingActivityResultLauncher: ActivityResultLauncher<Intent>
    // Launcher for create-booking screen (book again)
    private lateinit var createBookingActivityResultLauncher: ActivityResultLauncher<Intent>
    // Launcher for biometric/PIN entry screen
    private lateinit var userPinActivityResultLauncher: ActivityResultLauncher<Intent>

    /** Shows the insurance details screen.
     * @param title the title of the insurance details screen.
     */
    private fun showInsurances(booking: Booking, title: String) {
        val car = booking.car
        // Without a sorted insurance list the insurance screen is not opened.
        val insurancesList = CarHelper.getSortedInsurancesList(car?.insurances) ?: return
        val intent = Intent(this@BookingDetailsActivity, InsuranceDetailsActivity::class.java)
        intent.putParcelableArrayListExtra(
            "ARGUMENT_INSURANCES_LIST", insurancesList
        )
        // The minimum age is always passed as fulfilled for an existing booking. Only the required
        // age is forwarded.
        intent.putExtra("ARGUMENT_IS_MINIMUM_AGE_FULFILLED", true)
        intent.putExtra(
            "ARGUMENT_REQUIRED_MINIMUM_AGE",
            booking.car?.minimumAgeInsuranceRequirement
        )
        intent.putExtra("ARGUMENT_INSURANCE_TITLE", title)
        startActivity(intent)
        overridePendingTransitionOpen(this@BookingDetailsActivity, R.anim.slide_from_bottom, R.anim.hold)
    }

    /** Shows the problem report details screen. */
    private fun showProblemReport(booking: Booking) {
        val intent = Intent(this@BookingDetailsActivity, SubmitProblemActivity::class.java)
        intent.putExtra("ARGUMENT_SCOPE", "booking")
        intent.putExtra("ARGUMENT_BOOKING_ID", booking.id)
        startActivity(intent)
        overridePendingTransitionOpen(this@BookingDetailsActivity, R.anim.fade_in, R.anim.hold)
    }

    /** Gets the FAQ items for the current car and shows the FAQ list screen. */
    private fun showFaqList(
        booking: Booking,
        listFilterName: FAQOverviewActivity.EnumFAQListFilterState
    ) {
        val vehicleFAQ = FAQHelper.getVehicleFAQ(this, booking.car)
        // Nothing opens when the car has no FAQ or the FAQ has no items.
        if (vehicleFAQ != null) {
            val faqItems = vehicleFAQ.faqItems
            if (faqItems != null) {
                val intent = Intent(this@BookingDetailsActivity, FAQOverviewActivity::class.java)
                intent.putParcelableArrayListExtra(
                    "ARGUMENT_FAQ_ITEMS_LIST", ArrayList(faqItems)
                )
                intent.putExtra("ARGUMENT_FILTER", listFilterName.filterName)
                startActivity(intent)
                overridePendingTransitionOpen(
                    this@BookingDetailsActivity,
                    R.anim.slide_from_bottom,
                    R.anim.hold
                )
            }
        }
    }

    /** Opens the web url in a Chrome Tab.  */
    private fun showUsageInstructions(usageInstructionsUrl: String?) {
        WebRoutesHelper.openUrlInChromeTab(
            this@BookingDetailsActivity, usageInstructionsUrl, false, false
        )
    }

    /** Shows the confirmation dialog to cancel the booking.  */
    private fun showCancelBooking(): AlertDialog? {
        // While booking interactions are locked no dialog is shown and null is returned, so
        // callers must handle a null dialog.
        if (isBookingInteractionsLocked) return null
        return MaterialAlertDialogBuilder(this, R.style.WhiteLabelAlertDialog)
            .setMessage(getString(R.string.booking_cancel_booking_text))
            .setPositiveButton(getString(R.string.common_yes)) { _: DialogInterface?, _: Int ->
                viewModel.cancelBooking(
                    false
                )
            }
            .setNegativeButton(
                getString(R.string.common_no)
            ) { dialog: DialogInterface, _: Int -> dialog.cancel() }
            .show()
    }

    /** Shows an additional confirmation dialog if the canceling of the booking fails.  */
    private fun onBookingCancelConfirmationError(validationError: ValidationError) {
        MaterialAlertDialogBuilder(this, R.style.WhiteLabelAlertDialog)
            .setMessage(validationError.errorMessage)
            .setPositiveButton(getString(R.string.common_yes)) { _: DialogInterface?, _: Int ->
                viewModel.cancelBooking(
                    true
                )
            }
            .setNegativeButton(
                getString(R.string.common_no)
            ) { dialog: DialogInterface, _: Int -> dialog.cancel() }
            .show()
    }

    /** Checks if there are damages reported. If so, shows the existing damage
     * report, otherwise passes to the activity for submitting a new damage.  */
    private fun showReportDamage(booking: Booking) {
        damageHandlerHelper.showDamageReport(this, booking)
    }

    /** Shows the more info dialog, if a title and description is available.  */
    private fun showMoreTextDialog(title: String?, description: String?) {
        if (title != null && description != null) {
            AcknowledgementHelper.showAlertDialog(this, title, description)
        }
    }

    /** Wrapper to start the IntermediateActionActivity based on the viewModel data.  */
    private fun showIntermediateActions() {
        // All screens that read the current booking from the view model open nothing until booking
        // data has loaded.
        val currentStateBooking = viewModel.bookingData.value?.data
        if (currentStateBooking != null) {
            val intent = Intent(this@BookingDetailsActivity, IntermediateActionActivity::class.java)
            intent.putExtra("ARGUMENT_BOOKING", currentStateBooking)
            startActivity(intent)
            overridePendingTransitionOpen(
                this@BookingDetailsActivity,
                R.anim.slide_from_bottom,
                R.anim.hold
            )
        }
    }

    /** Wrapper to start the showEndBookingActivity() after checking the token.  */
    private fun endBooking() {
        // An expired access token sends the user to token renewal instead of the end booking
        // screen. When no connection helper exists, the token is not checked and the screen opens
        // directly.
        if (mVehicleConnectionHelper != null && mVehicleConnectionHelper?.isAccessTokenExpired() == true) {
            requestToRenewAccessToken(false)
            return
        }
        // This path always opens the end booking screen with the booking not yet closed, so the
        // via-BLE flag sent below is false here.
        val isClosed = false
        val isBookingClosedViaBle = false
        showEndBookingActivity(isClosed, isBookingClosedViaBle)
    }

    /** Start the EndBookingActivity.  */
    private fun showEndBookingActivity(isClosed: Boolean, isBookingClosedViaBle: Boolean) {
        val currentStateBooking = viewModel.bookingData.value?.data
        if (currentStateBooking != null) {
            val intent = Intent(this@BookingDetailsActivity, EndBookingActivity::class.java)
            intent.putExtra("ARGUMENT_BOOKING", currentStateBooking)
            intent.putExtra("ARGUMENT_IS_CLOSED", isClosed)
            // The via-BLE flag is only true when the booking is also reported as closed. A true
            // isBookingClosedViaBle alone is ignored.
            intent.putExtra(
                "ARGUMENT_IS_CLOSED_VIA_BLE",
                isClosed && isBookingClosedViaBle
            )
            endBookingActivityResultLauncher.launch(intent)
            overridePendingTransitionOpen(
                this@BookingDetailsActivity,
                R.anim.slide_from_bottom,
                R.anim.hold
            )
        }
    }

    /** Shows the StartBookingActivity. */
    private fun showNoHardwareStartBooking() {
        val currentStateBooking = viewModel.bookingData.value?.data
        if (currentStateBooking != null) {
            val intent = Intent(this@BookingDetailsActivity, StartBookingActivity::class.java)
            intent.putExtra("ARGUMENT_BOOKING", currentStateBooking)
            startBookingActivityResultLauncher.launch(intent)
            overridePendingTransitionOpen(
                this@BookingDetailsActivity,
                R.anim.slide_from_bottom,
                R.anim.hold
            )
        }
    }

    /** Shows the create booking screen with the car of the current booking.  */
    private fun showBookAgain() {
        val currentStateBooking = viewModel.bookingData.value?.data
        if (currentStateBooking != null) {
            val createBookingActivityIntent =
                Intent(this@BookingDetailsActivity, CreateBookingActivity::class.java)
            createBookingActivityIntent.putExtra(
                "ARGUMENT_CAR",
                currentStateBooking.car
            )
            createBookingActivityIntent.putExtra(
                "ARGUMENT_IS_PRIVATE",
                currentStateBooking.isPrivate
            )
            // Cost center and customer reference fields are offered only when the team allows
            // non-private bookings and the matching feature is enabled.
            createBookingActivityIntent.putExtra(
                "ARGUMENT_WITH_COST_CENTER",
                (!TeamHelper.onlyPrivateBookingsPossible()
                        && TeamHelper.featureCostCenters())
            )
            createBookingActivityIntent.putExtra(
                "ARGUMENT_WITH_CUSTOMER_REFERENCE",
                (!TeamHelper.onlyPrivateBookingsPossible()
                        && TeamHelper.featureCustomerReference())
            )
            // Makes the create booking screen open directly on availability for the same car.
            createBookingActivityIntent.putExtra(
                "ARGUMENT_SHOULD_DIRECTLY_SHOW_AVAILABILITY",
                true
            )
            createBookingActivityResultLauncher.launch(createBookingActivityIntent)
            overridePendingTransitionOpen(
                this@BookingDetailsActivity,
                R.anim.slide_from_right,
                R.anim.hold
            )
        }
    }

    /** Shows the biometric or PIN authentication dialog. */
    private fun showAuthentication() {
        // The biometric flag is checked on every call, so disabling it below changes the next
        // attempt.
        if (UserPinHelper.isBiometricAllowed(this@BookingDetailsActivity)) {
            biometricAuthentication()
        } else {
            pinAuthentication()
        }
    }

    /** Start the PIN entry activity for the user to validate PIN.  */
    private fun pinAuthentication() {
        val intent = Intent(this@BookingDetailsActivity, UserPinActivity::class.java)
        intent.putExtra("ARGUMENT_PIN_ENTRY_MODE", true)
        userPinActivityResultLauncher.launch(intent)
        overridePendingTransitionOpen(this@BookingDetailsActivity, R.anim.slide_from_bottom, R.anim.hold)
    }

    /** Shows the biometric scanning dialog.  */
    private fun biometricAuthentication() {
        val authenticationCallback = object : BiometricPrompt.AuthenticationCallback() {
            override fun onAuthenticationError(errorCode: Int, errorString: CharSequence) {
                super.onAuthenticationError(errorCode, errorString)
                // ERROR_NEGATIVE_BUTTON means the user tapped the cancel button, which ends
                // authentication. Every other error, such as lockout or missing hardware, falls
                // back to PIN entry.
                if (errorCode != BiometricPrompt.ERROR_NEGATIVE_BUTTON) {
                    pinAuthentication()
                }
            }

            override fun onAuthenticationSucceeded(result: BiometricPrompt.AuthenticationResult) {
                super.onAuthenticationSucceeded(result)
                // The prompt delivers callbacks on the executor's background thread, so the
                // timestamp save and slider animation are posted to the UI thread. The timestamp
                // is saved before the slider unlocks.
                runOnUiThread(Runnable {
                    UserPinHelper.saveLastSuccessfulPinEntryTimestamp(this@BookingDetailsActivity)
                    unlockSliderWithAnimation()
                })
            }
        }

        // Prompt callbacks run on this single background thread, not on the main thread.
        val executor = Executors.newSingleThreadExecutor()
        val biometricPrompt = BiometricPrompt(this, executor, authenticationCallback)

        val promptInfo = BiometricPrompt.PromptInfo.Builder()
            .setTitle(getString(R.string.biometric_scan_booking_dialog_title))
            .setSubtitle(getString(R.string.biometric_scan_booking_dialog_subtitle))
            .setDescription("")
            .setNegativeButtonText(getString(R.string.common_cancel)).build()

        // Ensure that the saved biometric is valid
        val keyName = BiometricHelper.getLastUsedCipherKeyName(this@BookingDetailsActivity)
        // With no stored key name, neither the biometric prompt nor the PIN screen is shown.
        if (keyName != null) {
            val biometricHelper = BiometricHelper(keyName)
            val cryptoObject = biometricHelper.encryptionCryptoObject
            // A missing crypto object for the stored key is treated as a changed or invalid
            // biometric setup. Biometrics are then switched off, so later calls to
            // showAuthentication go straight to PIN entry.
            if (cryptoObject != null) {
                biometricPrompt.authenticate(promptInfo, cryptoObject)
            } else {
                UserPinHelper.setIsBiometricAllowed(this@BookingDetailsActivity, false)
                // When the activity is finishing, biometrics are still switched off but no dialog
                // and no PIN screen are shown.
                if (!isFinishing) {
                    val biometricManipulationMessage = MaterialAlertDialogBuilder(
                        this@BookingDetailsActivity,
                        R.style.WhiteLabelAlertDialog
                    )
                    biometricManipulationMessage.setTitle(getString(R.string.biometric_manipulation_error_title))
                    biometricManipulationMessage.setMessage(getString(R.string.biometric_manipulation_error_message_text))
                    biometricManipulationMessage.setPositiveButton(
                        getString(R.string.common_ok)
                    ) { dialog: DialogInterface, _: Int -> dialog.dismiss() }
                    val biometricManipulationMessageDialog = biometricManipulationMessage.create()
                    // The dismiss listener runs however the dialog closes, whether by OK, back or
                    // a tap outside, so PIN entry always follows the warning.
                    biometricManipulationMessageDialog.setOnDismissListener { _: DialogInterface? ->
                        pinAuthentication()
                    }
                    biometricManipulationMessageDialog.show()
                }
            }
        }
    }


    /**
     * Shows the connection log in its start state, unless the device
     * only uses client communications.
     */
    private fun setStartBookingStartState() {
        val deviceData = viewModel.bookingData.value?.data?.deviceData
        // Devices that only use client communications never show the connection log overlay.
        if (DeviceDataHelper.isClientOnlyCommunications(deviceData)) {
            return
        }
        setConnectionLogStartState()
        changeConnectionLogOverlayVisibility(true)
    }

    /** Sets the connection log start state.  */
    private fun setConnectionLogStartState() {
        // While no connection progress fragment is attached, this and the other log helpers below
        // do nothing.
        if (mConnectionProgressFragment != null) {
            mConnectionProgressFragment?.setConnectionLogStartState(false)
        }
    }

    /** Sets the connection log failed state.  */
    private fun setConnectionLogFailedState() {
        // The failed state only hides the overlay. What appears next depends on mStarted when the
        // fade-out ends.
        changeConnectionLogOverlayVisibility(false)
    }

    /** Sets the connection log success state.  */
    private fun setConnectionLogSuccessState() {
        if (mConnectionProgressFragment != null) {
            mConnectionProgressFragment?.setConnectionLogSuccessState(true)
        }
    }

    /** Log a connection type change.  */
    private fun logConnectionChange(logText: String, commandDrawable: Drawable) {
        if (mConnectionProgressFragment != null) {
            mConnectionProgressFragment?.logConnectionChange(logText, commandDrawable)
        }
    }

    /** Logs the progress of the command.  */
    private fun logConnectionProgress(progress: Int, duration: Double) {
        if (mConnectionProgressFragment != null) {
            mConnectionProgressFragment?.logConnectionProgress(progress, duration)
        }
    }

    /** Fades the connection overlay in or out.  */
    private fun changeConnectionLogOverlayVisibility(isVisible: Boolean) {
        // Showing resets the log to its start state first. The frame is made VISIBLE when the 300
        // ms fade-in starts so the fade can be seen.
        if (isVisible) {
            setConnectionLogStartState()
            ViewAnimator
                .animate(binding.connectionOverlayFrame)
                .fadeIn()
                .duration(300)
                .onStart {
                    binding.connectionOverlayFrame.visibility = View.VISIBLE
                }
                .start()
        } else {
            ViewAnimator
                .animate(binding.connectionOverlayFrame)
                .fadeOut()
                .duration(300)
                .onStop {
                    // The frame is set to GONE only after the fade-out ends. The start booking
                    // success UI follows only when the booking was started, so hiding the overlay
                    // after a failure leaves that UI unchanged.
                    binding.connectionOverlayFrame.visibility = View.GONE
                    if (mStarted) {
                        setStartBookingSuccessState()
                    }
                }
                .start()
        }
    }

    /** Interface for connection progress.  */
    private fun getConnectionProgressListener(): ConnectionProgressFragment.ConnectionProgressListener {
        return object : ConnectionProgressFragment.ConnectionProgressListener {
            /**
             * No action is needed when the fragment's view is ready.
             */
            override fun onViewReady() {
            }

            override fun onUsageInstructionsClicked() {
                val url = viewModel.bookingData.value?.data?.car?.vehicleUsageInstructionsUrl
                showUsageInstructions(url)
            }

            override fun onDoneButtonClicked() {
                changeConnectionLogOverlayVisibility(false)
            }

            override fun onProgressCompleted() {
                // mStarted decides the outcome once progress completes: success shows the success
                // log, otherwise the failed start UI is set.
                if (mStarted) setConnectionLogSuccessState()
                else setStartBookingFailedUIState()
            }
        }
    }

    companion object

}
