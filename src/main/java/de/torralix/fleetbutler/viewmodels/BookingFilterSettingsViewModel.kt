package de.torralix.fleetbutler.viewmodels

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import dagger.hilt.android.lifecycle.HiltViewModel
import de.torralix.fleetbutler.models.EnumFilterSettingsCategory
import de.torralix.fleetbutler.models.FilterSettingsItem
import de.torralix.fleetbutler_sdk.models.EnumBookingState
import javax.inject.Inject

/**
 * The booking filters the filter screen offers and which of them are checked. It lives as long as
 * the screen, so the choice survives a rotation until it is applied.
 */
@HiltViewModel
class BookingFilterSettingsViewModel @Inject constructor() : ViewModel() {

    private val filterItemsPrivate = MutableLiveData<List<FilterSettingsItem>>()
    val filterItems: LiveData<List<FilterSettingsItem>> = filterItemsPrivate

    /**
     * Offers a filter per booking state, and the open drivers' logs filter when asked to, with the
     * given ones checked. Only the first call counts; later ones keep the current choice.
     */
    fun initFilterItems(selectedFilters: List<FilterSettingsItem>?, withDriversLogsFilter: Boolean) {
        if (filterItemsPrivate.value != null) return
        val items = BOOKING_STATES.map { FilterSettingsItem(EnumFilterSettingsCategory.BOOKING_STATE, it.toString(), false) }
            .toMutableList()
        if (withDriversLogsFilter || selectedFilters?.any { it.filterCategory == EnumFilterSettingsCategory.BOOKING_DRIVER_LOGS } == true) {
            items.add(FilterSettingsItem(EnumFilterSettingsCategory.BOOKING_DRIVER_LOGS, OPEN_DRIVERS_LOGS_FILTER, false))
        }
        items.forEach { it.checkedState = selectedFilters?.contains(it) == true }
        filterItemsPrivate.value = items
    }

    fun setChecked(item: FilterSettingsItem, checked: Boolean) {
        val items = filterItemsPrivate.value ?: return
        items.find { it == item }?.checkedState = checked
        filterItemsPrivate.value = items
    }

    fun resetFilters() {
        val items = filterItemsPrivate.value ?: return
        items.forEach { it.checkedState = false }
        filterItemsPrivate.value = items
    }

    fun getSelectedFilters(): ArrayList<FilterSettingsItem> =
        filterItemsPrivate.value.orEmpty().filter { it.checkedState == true }.toCollection(ArrayList())

    companion object {
        /**
         * The name MyBookingsActivity gives the open drivers' logs filter.
         */
        const val OPEN_DRIVERS_LOGS_FILTER = "open_driver_logs"

        private val BOOKING_STATES = listOf(
            EnumBookingState.NOT_YET_STARTED,
            EnumBookingState.RUNNING,
            EnumBookingState.NEEDS_APPROVAL,
            EnumBookingState.FINISHED,
            EnumBookingState.CANCELLED,
            EnumBookingState.EXPIRED
        )
    }
}
