/*
 * Lists the booking actions handed in through an intent extra and runs the one the user taps. An
 * action with `enforceQrCode == true` first opens `ImageCaptureActivity` as a QR scanner. Its
 * result comes back through an activity-result launcher and is checked before
 * `BookingActionHelper` handles it. Other actions go straight to the helper. Both paths report
 * through one listener, which shows and hides global progress and then a success dialog or an
 * error.
 */
package de.torralix.fleetbutler.activities

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import androidx.activity.result.contract.ActivityResultContracts
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.afollestad.materialdialogs.MaterialDialog
import de.torralix.fleetbutler.R
import de.torralix.fleetbutler.adapter.BookingActionsAdapter
import de.torralix.fleetbutler.extensions.setupToolbarWithHome
import de.torralix.fleetbutler.helper.AcknowledgementHelper
import de.torralix.fleetbutler.helper.AnalyticsHelper
import de.torralix.fleetbutler.helper.AppLinksHelper
import de.torralix.fleetbutler.helper.BookingActionHelper
import de.torralix.fleetbutler.helper.ErrorHelper
import de.torralix.fleetbutler_sdk.models.AppUserNotification
import de.torralix.fleetbutler_sdk.models.BookingAction

class BookingActionsActivity : IndividualBluetoothConnectionAwareActivity() {

    /**
     * Helper variables to store dialogs
     */
    internal var mSuccessDialog: MaterialDialog? = null

    /**
     * Register activity result launcher for image capture activity
     */
    private val imageCaptureActivityResultLauncher =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            if (result.resultCode == Activity.RESULT_OK) {
                // Each step must succeed: `RESULT_OK`, non-null data, the scanned-code extra, and
                // an app link of type `QR_CODE`. Anything else, such as a scanned plain web link,
                // is silently ignored.
                result.data?.let { data ->
                    data.getStringExtra("ARGUMENT_SCANNED_QR_CODE")?.let { qrCodeString ->
                        val qrCodeUri = Uri.parse(qrCodeString)
                        if (qrCodeUri != null && AppLinksHelper.getAppLinksType(qrCodeUri) == AppLinksHelper.EnumAppLinksType.QR_CODE) {
                            // The scanned URI itself is passed to the helper, which handles the
                            // actions linked to that code.
                            BookingActionHelper.handleQrCodeActions(this, qrCodeUri, bookingActionListener)
                        }
                    }
                }
            }
        }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_booking_actions)

        setupToolbarWithHome()

        // Without the extra, `onCreate` returns after the toolbar is set up, and the list is never
        // configured.
        val actions = intent.getParcelableArrayListExtra<BookingAction>(ARGUMENT_BOOKING_ACTIONS) ?: return

        val bookingActionsRecyclerView = findViewById<RecyclerView>(R.id.recycler_view)
        val bookingActionsAdapter = BookingActionsAdapter(this, actions)
        bookingActionsRecyclerView.itemAnimator = DefaultItemAnimator()
        bookingActionsRecyclerView.adapter = bookingActionsAdapter

        // Apply divider
        val layoutManager = LinearLayoutManager(this)
        // The divider orientation comes from a fresh `LinearLayoutManager`, which is vertical by
        // default; this manager is used only for that value.
        bookingActionsRecyclerView.addItemDecoration(
                DividerItemDecoration(this, layoutManager.orientation)
        )

        val emptyView = findViewById<View>(R.id.empty)
        bookingActionsAdapter.applyScrollListener(bookingActionsRecyclerView, LinearLayoutManager(this))
        bookingActionsAdapter.applyEmptyState(bookingActionsRecyclerView, emptyView)

        // `== true` treats a null `enforceQrCode` as false, so such actions run without a scan. A
        // null `id` is passed on as a null string.
        bookingActionsAdapter.setOnItemClickListener { _, bookingAction ->
            if (bookingAction.enforceQrCode == true) {
                // Show image capture activity for QR code scanner
                showQrCodeReader(bookingAction.name)
            } else {
                // Booking action without QR code check
                BookingActionHelper.handleBookingAction(this, bookingAction.id?.toString(), bookingActionListener)
            }
        }
    }

    /**
     * The action's name is shown as the scanner's info text. The scanned code comes back under
     * `ARGUMENT_SCANNED_QR_CODE` to the launcher above.
     */
    private fun showQrCodeReader(bookingActionName: String?) {
        val intent = Intent(this, ImageCaptureActivity::class.java)
        intent.putExtra("info_text", bookingActionName)
        intent.putExtra("ARGUMENT_CAMERA_PERMISSION_TEXT", getString(R.string.camera_permission_qr_code_scanner_info_text))
        intent.putExtra("feature_qr_code_scan", true)

        imageCaptureActivityResultLauncher.launch(intent)
    }

    /**
     * A custom getter, so each access creates a new listener object; all its callbacks act on this
     * activity's progress indicator and dialogs.
     */
    private val bookingActionListener: BookingActionHelper.BookingActionListener
        get() = object : BookingActionHelper.BookingActionListener {
            override fun onBookingActionHandlingStarted() {
                showGlobalProgress()
            }

            override fun onBookingActionHandlingFinished(positiveMessage: String?) {
                dismissGlobalProgress()
                // With a null message only the progress is dismissed; otherwise the success dialog
                // is kept in `mSuccessDialog`.
                if (positiveMessage != null) {
                    // Success
                    mSuccessDialog = AcknowledgementHelper.showSuccessDialog(this@BookingActionsActivity, positiveMessage, null)
                }
            }

            override fun onBookingActionHandlingFailed(error: String?) {
                dismissGlobalProgress()
                // A null error closes the progress without showing anything.
                if (error != null) {
                    ErrorHelper.showError(this@BookingActionsActivity, error)
                }
            }

            override fun onReceivedCreateBookingNotification(appUserNotification: AppUserNotification, staticLinkData: Uri?) {
                // NOOP
            }
        }

    override fun setScreenName() {
        AnalyticsHelper.trackCustomScreen(this, "booking_actions")
    }

    override fun onSupportNavigateUp(): Boolean {
        overridePendingTransitionAndFinish()
        return false
    }

    companion object {
        const val QRCODE_READER_REQUEST = 0x05
        /**
         * Key for the `ParcelableArrayList` of `BookingAction` read in `onCreate`.
         */
        const val ARGUMENT_BOOKING_ACTIONS: String = "ARGUMENT_BOOKING_ACTIONS"
    }
}
