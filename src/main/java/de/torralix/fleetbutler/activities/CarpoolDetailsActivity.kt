/*
 * Keeps the carpool last shown in mCarpool, which both result launchers depend on. The answer
 * launcher replaces it with the carpool that comes back, and the pickup launcher sends its id
 * together with the chosen place to the join request screen. showCarpool rebuilds all rows on each
 * call, so onCreate, onNewIntent and answer results can all call it.
 */
package de.torralix.fleetbutler.activities

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.activity.result.contract.ActivityResultContracts
import com.google.android.libraries.places.api.model.Place
import com.google.android.libraries.places.widget.Autocomplete
import com.google.android.libraries.places.widget.model.AutocompleteActivityMode
import de.torralix.fleetbutler.R
import de.torralix.fleetbutler.extensions.overridePendingTransitionOpen
import de.torralix.fleetbutler.fragments.CarpoolAnswerRequestFragment
import de.torralix.fleetbutler.helper.AnalyticsHelper
import de.torralix.fleetbutler_sdk.models.Carpool
import de.torralix.fleetbutler_sdk.models.CarpoolUser
import de.torralix.fleetbutler_sdk.models.EnumCarpoolDirection
import de.torralix.fleetbutler_sdk.models.EnumCarpoolUserRole

/**
 * A carpool, as a push notification about it or the drawer's carpools open it ([ARGUMENT_CARPOOL]):
 * its name and direction, and the users waiting to join. A tap on a request opens the answer to it;
 * the answered carpool replaces the shown one. Ask to join searches a pickup place for a join request.
 */
class CarpoolDetailsActivity : IndividualActivity() {

    /**
     * This stays null until showCarpool first runs. Intents built later read it, so they always
     * refer to the carpool currently on screen.
     */
    private var mCarpool: Carpool? = null

    /**
     * The launchers are created as fields, so they are registered before the activity starts, as
     * the Activity Result API requires.
     */
    private val answerRequestResultLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
        if (it.resultCode == Activity.RESULT_OK) {
            // If the result is cancelled or has no carpool extra, the screen keeps the carpool it
            // already shows.
            it.data?.getParcelableExtra<Carpool>(CarpoolAnswerRequestFragment.ARGUMENT_CARPOOL)?.let { carpool ->
                showCarpool(carpool)
            }
        }
    }

    private val pickupSearchResultLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
        val data = it.data
        // If the search is cancelled or returns no data, nothing is opened.
        if (it.resultCode == Activity.RESULT_OK && data != null) {
            val intent = Intent(this, CarpoolJoinRequestActivity::class.java)
            // The id is sent as a string. If mCarpool or its id is null, the extra holds null.
            intent.putExtra(CarpoolJoinRequestActivity.ARGUMENT_CARPOOL_ID, mCarpool?.id?.toString())
            intent.putExtra(CarpoolJoinRequestActivity.ARGUMENT_PICKUP_LOCATION, Autocomplete.getPlaceFromIntent(data))
            startActivity(intent)
            overridePendingTransitionOpen(R.anim.slide_from_bottom, R.anim.hold)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_carpool_details)
        findViewById<View>(R.id.close).setOnClickListener { overridePendingTransitionAndFinish() }
        // A join request is sent with the place where the driver is to pick the user up.
        findViewById<View>(R.id.carpool_join).setOnClickListener {
            // Only these three place fields are requested, so the returned Place carries only
            // coordinates, address and name.
            val fields = listOf(Place.Field.LAT_LNG, Place.Field.ADDRESS, Place.Field.NAME)
            pickupSearchResultLauncher.launch(Autocomplete.IntentBuilder(AutocompleteActivityMode.OVERLAY, fields).build(this))
        }

        val carpool = intent.getParcelableExtra<Carpool>(ARGUMENT_CARPOOL)
        // Without a carpool the screen closes, and the return keeps showCarpool from running.
        if (carpool == null) {
            overridePendingTransitionAndFinish()
            return
        }
        showCarpool(carpool)
    }

    /**
     * The dashboard brings an open details screen to the front (REORDER_TO_FRONT) with the carpool
     * of the newer notification.
     */
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // Storing the new intent makes later reads of intent see the newer carpool rather than the
        // one the screen was started with.
        setIntent(intent)
        // A new intent without the extra leaves the current carpool on screen.
        intent.getParcelableExtra<Carpool>(ARGUMENT_CARPOOL)?.let { showCarpool(it) }
    }

    override fun setScreenName() {
        AnalyticsHelper.trackCustomScreen(this, AnalyticsHelper.SCREEN_NAME_CARPOOL_DETAILS)
    }

    private fun showCarpool(carpool: Carpool) {
        mCarpool = carpool
        findViewById<TextView>(R.id.title).text = carpool.name
        // Any direction other than these two, or none, leaves the label empty.
        findViewById<TextView>(R.id.carpool_direction).text = when (carpool.direction) {
            EnumCarpoolDirection.TO_WORK_TRIP -> getString(R.string.carpool_details_to_work_trip_label)
            EnumCarpoolDirection.RETURN_TRIP -> getString(R.string.carpool_details_return_trip_label)
            else -> null
        }

        val requestsLayout = findViewById<LinearLayout>(R.id.carpool_pending_requests)
        // The old rows are cleared first, so repeated calls do not stack duplicate requests.
        requestsLayout.removeAllViews()
        // A null list counts as empty, so the no-requests hint appears.
        val pendingUsers = carpool.pendingUsers.orEmpty()
        for (carpoolUser in pendingUsers) {
            // The row is inflated with the parent but not attached, so its layout parameters
            // follow the list, and addView adds it afterwards.
            val row = LayoutInflater.from(this).inflate(R.layout.list_entry_carpool_request, requestsLayout, false)
            row.findViewById<TextView>(R.id.title).text = carpoolUser.name
            // PENDING_SINGLE_TRIP gets the one-time trip label. Every other role gets the general
            // pending label.
            row.findViewById<TextView>(R.id.subtitle).text = getString(
                if (carpoolUser.userRole == EnumCarpoolUserRole.PENDING_SINGLE_TRIP) R.string.carpool_details_pending_onetime_trip_passenger_info_label
                else R.string.carpool_details_pending_passenger_info_label
            )
            row.setOnClickListener { openAnswerRequest(carpoolUser) }
            requestsLayout.addView(row)
        }
        // With two pending users the hint is GONE; with none it is VISIBLE.
        findViewById<View>(R.id.carpool_no_pending_requests).visibility = if (pendingUsers.isEmpty()) View.VISIBLE else View.GONE
    }

    private fun openAnswerRequest(carpoolUser: CarpoolUser) {
        val intent = Intent(this, CarpoolAnswerRequestActivity::class.java)
        // The carpool shown right now is passed along, so the answer refers to the same carpool
        // whose row was tapped.
        intent.putExtra(CarpoolAnswerRequestActivity.ARGUMENT_CARPOOL, mCarpool)
        intent.putExtra(CarpoolAnswerRequestActivity.ARGUMENT_CARPOOL_USER, carpoolUser)
        answerRequestResultLauncher.launch(intent)
        overridePendingTransitionOpen(R.anim.slide_from_bottom, R.anim.hold)
    }

    companion object {
        const val ARGUMENT_CARPOOL = "ARGUMENT_CARPOOL"
    }
}
