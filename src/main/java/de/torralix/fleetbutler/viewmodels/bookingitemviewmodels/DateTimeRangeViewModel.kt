package de.torralix.fleetbutler.viewmodels.bookingitemviewmodels

import androidx.databinding.ViewDataBinding
import de.torralix.fleetbutler.R
import de.torralix.fleetbutler.databinding.ItemDateTimeRangeBinding
import de.torralix.fleetbutler.ui.RowItemType
import de.torralix.fleetbutler.viewmodels.ItemViewModel
import java.util.Calendar

/**
 * From and until of a booking side by side. While the booking is active, a tap on either time
 * calls onClickAction, with true for the until time.
 */
class DateTimeRangeViewModel(val from: Calendar,
                             val until: Calendar,
                             val isActive: Boolean,
                             private val onClickAction: (isUntilClicked: Boolean) -> Unit) : ItemViewModel {
    override val viewType = RowItemType.DATE_TIME_RANGE_ITEM
    override val layoutId: Int
        get() = R.layout.item_date_time_range

    override fun setDataBinding(dataBinding: ViewDataBinding) {
        (dataBinding as? ItemDateTimeRangeBinding)?.run {

        }
    }

    /**
     * The times of an inactive booking can't be changed, so taps on them are ignored.
     */
    fun onClick(isUntilClicked: Boolean) {
        if (isActive) onClickAction(isUntilClicked)
    }
}
