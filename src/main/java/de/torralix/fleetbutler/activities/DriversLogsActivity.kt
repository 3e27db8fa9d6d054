package de.torralix.fleetbutler.activities

import android.os.Bundle
import de.torralix.fleetbutler.R
import de.torralix.fleetbutler.extensions.setupToolbarWithHome
import de.torralix.fleetbutler.fragments.DriversLogsFragment
import de.torralix.fleetbutler.helper.AnalyticsHelper
import de.torralix.fleetbutler_sdk.models.Booking

/**
 * Hosts DriversLogsFragment for the booking passed in ARGUMENT_BOOKING, where the booking's
 * drivers' logs are listed and classified.
 */
class DriversLogsActivity : IndividualBluetoothConnectionAwareActivity() {

    companion object {
        const val ARGUMENT_BOOKING = "ARGUMENT_BOOKING"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_drivers_logs)
        setupToolbarWithHome()
        setTitle(R.string.booking_drivers_logs_title)
        // After a recreation the fragment manager restores the fragment with its arguments.
        if (savedInstanceState == null) {
            val booking = intent.getParcelableExtra<Booking>(ARGUMENT_BOOKING)
            supportFragmentManager.beginTransaction()
                .replace(R.id.frame, DriversLogsFragment.newInstance(booking))
                .commit()
        }
    }

    override fun setScreenName() {
        AnalyticsHelper.trackCustomScreen(this, "drivers_logs")
    }

    override fun onSupportNavigateUp(): Boolean {
        overridePendingTransitionAndFinish()
        return false
    }
}
