package de.torralix.fleetbutler.viewmodels.bookingitemviewmodels

import androidx.databinding.ViewDataBinding
import de.torralix.fleetbutler.R
import de.torralix.fleetbutler.databinding.ItemMessageBinding
import de.torralix.fleetbutler.ui.RowItemType
import de.torralix.fleetbutler.viewmodels.ItemViewModel

/**
 * Status message of a booking (e.g. cancelled). The layout shows the subtitle on a second line
 * when there is one.
 */
class MessageViewModel(val title: String,
                       val subtitle: String?) : ItemViewModel {
    override val viewType = RowItemType.BOOKING_MESSAGE_ITEM
    override val layoutId: Int
        get() = R.layout.item_message

    override fun setDataBinding(dataBinding: ViewDataBinding) {
        (dataBinding as? ItemMessageBinding)?.run {

        }
    }
}
