/*
 * Presents the booking filter settings as a modal screen by putting BookingFilterSettingsFragment
 * into container_frame, seeded with the selections the caller passed in. The modal's reset button
 * calls the fragment's resetFilters. When the fragment reports apply through the listener
 * callback, the activity returns the chosen items to its caller with RESULT_OK and closes.
 */
package de.torralix.fleetbutler.activities

import android.content.Intent
import android.os.Bundle
import dagger.hilt.android.AndroidEntryPoint
import de.torralix.fleetbutler.R
import de.torralix.fleetbutler.fragments.BookingFilterSettingsFragment
import de.torralix.fleetbutler.helper.AnalyticsHelper
import de.torralix.fleetbutler.models.FilterSettingsItem

@AndroidEntryPoint
class BookingFilterSettingsActivity : Hilt_BookingFilterSettingsActivity(), BookingFilterSettingsFragment.BookingFilterSettingsListener {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val modalTitle = getString(R.string.booking_state_filter_settings_title)
        setModalTitle(modalTitle)

        // The list can be null when the caller sent no extra, and it is passed to the fragment
        // unchanged.
        val selectedStates = intent.getParcelableArrayListExtra<FilterSettingsItem>(ARGUMENT_BOOKING_FILTERS_SELECTED)
        val fragment = BookingFilterSettingsFragment.newInstance(selectedStates, this)
        supportFragmentManager
            .beginTransaction()
            .replace(R.id.container_frame, fragment)
            .commit()
        val resetString = getString(R.string.common_reset)
        // The lambda holds the fragment created above, so reset acts on that exact instance.
        setSecondaryButton(resetString) { fragment.resetFilters() }
    }

    override fun setScreenName() {
        AnalyticsHelper.trackCustomScreen(this, "booking_filter_settings")
    }

    override fun onApplyFiltersClicked(selectedBookingStates: ArrayList<FilterSettingsItem>) {
        val data = Intent()
        // The result uses the same key as the input extra, so the caller can read the selection
        // back with ARGUMENT_BOOKING_FILTERS_SELECTED.
        data.putParcelableArrayListExtra(ARGUMENT_BOOKING_FILTERS_SELECTED, selectedBookingStates)
        setResult(RESULT_OK, data)
        finishActivity()
    }

    companion object {
        const val ARGUMENT_BOOKING_FILTERS_SELECTED = "ARGUMENT_BOOKING_FILTERS_SELECTED"
    }
}
