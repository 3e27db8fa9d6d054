/*
 * Reads a parcelable list of notifications from the intent and hands it unchanged to a vertical
 * RecyclerView with dividers. Both a missing list and the Up button end the screen through
 * overridePendingTransitionAndFinish, so it closes with the shared exit animation.
 */
package de.torralix.fleetbutler.activities

import android.os.Bundle
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import de.torralix.fleetbutler.R
import de.torralix.fleetbutler.adapter.BookingNotificationsAdapter
import de.torralix.fleetbutler.extensions.setupToolbarWithHome
import de.torralix.fleetbutler.helper.AnalyticsHelper
import de.torralix.fleetbutler_sdk.models.BookingNotification

/**
 * Lists all notifications of a booking, each with the icon of its severity. Without the list
 * extra the screen closes at once.
 */
class BookingNotificationsActivity : IndividualBluetoothConnectionAwareActivity() {

    companion object {
        /**
         * The caller stores an ArrayList of parcelable BookingNotification under this key.
         */
        const val ARGUMENT_BOOKING_NOTIFICATIONS = "ARGUMENT_BOOKING_NOTIFICATIONS"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_booking_notifications)
        setupToolbarWithHome()
        title = getString(R.string.booking_notifications_title)

        // This is null only when the extra is absent. An empty list still opens the screen and
        // shows no rows.
        val notifications = intent.getParcelableArrayListExtra<BookingNotification>(ARGUMENT_BOOKING_NOTIFICATIONS)
        if (notifications == null) {
            overridePendingTransitionAndFinish()
            // Returning here stops the view setup, which would otherwise pass a null list to the
            // adapter.
            return
        }

        val recyclerView = findViewById<RecyclerView>(R.id.recycler_view)
        val layoutManager = LinearLayoutManager(this)
        recyclerView.itemAnimator = DefaultItemAnimator()
        // The divider takes its orientation from the layout manager, which is vertical by default,
        // so the lines run between the stacked rows.
        recyclerView.addItemDecoration(DividerItemDecoration(this, layoutManager.orientation))
        recyclerView.layoutManager = layoutManager
        recyclerView.adapter = BookingNotificationsAdapter(notifications)
    }

    override fun setScreenName() {
        AnalyticsHelper.trackCustomScreen(this, "booking_notifications")
    }

    override fun onSupportNavigateUp(): Boolean {
        overridePendingTransitionAndFinish()
        // The screen is finished here with the shared animation instead of going through the
        // default parent-based Up navigation.
        return false
    }
}
