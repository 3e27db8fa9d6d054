package de.torralix.fleetbutler.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.timehop.stickyheadersrecyclerview.StickyRecyclerHeadersAdapter

import de.torralix.fleetbutler.R
import de.torralix.fleetbutler.api.BasicCallback
import de.torralix.fleetbutler.helper.PrintHelper
import de.torralix.fleetbutler_sdk.Api
import de.torralix.fleetbutler_sdk.Callback
import de.torralix.fleetbutler_sdk.models.AvailabilitySlot
import de.torralix.fleetbutler_sdk.models.AvailabilitySlotsResponse

import org.json.JSONObject

import java.util.Calendar

/**
 * Lists the free and booked periods of one car, page by page from the backend, grouped under a
 * header per day on which a period starts. The first page is requested as soon as the adapter is
 * made. A tap on a free period asks the listener to choose a time range inside it; booked periods
 * can't be tapped.
 */
class AvailabilityCalendarSlotsAdapter(
    context: Context,
    private val carId: Int,
    private val isPrivate: Boolean
) : PaginatedAdapter<AvailabilitySlot, AvailabilityCalendarSlotsAdapter.ViewHolder>(),
    StickyRecyclerHeadersAdapter<AvailabilityCalendarSlotsAdapter.HeaderViewHolder> {

    interface OnChooseTimeClickListener {
        /**
         * Null bounds let the listener derive a range from the slot.
         */
        fun onChooseTimeClicked(fromCalendar: Calendar?, untilCalendar: Calendar?, slot: AvailabilitySlot, defaultOnUntilMode: Boolean, carId: Int)
    }

    private var mOnChooseTimeClickListener: OnChooseTimeClickListener? = null

    /**
     * Every view is nullable because the loading row is inflated into this same ViewHolder class.
     */
    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        internal val title: TextView? = itemView.findViewById(R.id.title)
        internal val subtitle: TextView? = itemView.findViewById(R.id.subtitle)
    }

    class HeaderViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        internal val title: TextView = itemView.findViewById(R.id.title)
        internal val subtitle: TextView = itemView.findViewById(R.id.subtitle)
    }

    init {
        reload(context, false)
    }

    fun setOnChooseTimeClickListener(listener: OnChooseTimeClickListener?) {
        mOnChooseTimeClickListener = listener
    }

    override fun loadPage(context: Context, page: Int) {
        val params = Api.ParamsForGetAvailabilitySlotsBuilder()
            .setIsPrivate(isPrivate)
            .setPage(page)
        Api.getInstance().getAvailabilitySlots(context, carId, params, object : BasicCallback<AvailabilitySlotsResponse>(context) {
            override fun success(availabilitySlotsResponse: AvailabilitySlotsResponse) {
                super.success(availabilitySlotsResponse)
                onSuccess(availabilitySlotsResponse.availabilitySlots, availabilitySlotsResponse.pagination)
            }

            override fun failure(error: Callback.Error, errorResponse: JSONObject?) {
                super.failure(error, errorResponse)
                onFailure(context, error, errorResponse)
            }
        })
    }

    override fun onCreateEntryViewHolder(parent: ViewGroup): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.list_entry_title_subtitle, parent, false)
        return ViewHolder(view)
    }

    override fun onCreateLoadingViewHolder(parent: ViewGroup): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.list_entry_loading, parent, false)
        return ViewHolder(view)
    }

    override fun onBindEntryViewHolder(holder: ViewHolder, position: Int) {
        val slot = mEntries[position]
        val context = holder.itemView.context
        val isAvailable = slot.available == true

        // A period that ends on another day shows the end's date as well.
        val until = if (isSameDay(slot.from, slot.until)) PrintHelper.getTimeString(slot.until) else PrintHelper.getDateTimeString(slot.until)
        holder.title?.text = context.getString(R.string.availability_calendar_slot_range, PrintHelper.getTimeString(slot.from), until)
        holder.subtitle?.visibility = View.VISIBLE
        holder.subtitle?.setText(if (isAvailable) R.string.availability_calendar_slot_available else R.string.availability_calendar_slot_booked)
        holder.subtitle?.setTextColor(ContextCompat.getColor(context, if (isAvailable) R.color.colorAccent else R.color.colorTextLight))

        // Set on every bind, since rows are recycled.
        if (isAvailable) {
            holder.itemView.setOnClickListener {
                mOnChooseTimeClickListener?.onChooseTimeClicked(null, null, slot, false, carId)
            }
        } else {
            holder.itemView.setOnClickListener(null)
            holder.itemView.isClickable = false
        }
    }

    /**
     * One header per day, as yyyyMMdd of the period's start; the loading row and periods without a
     * start have none.
     */
    override fun getHeaderId(position: Int): Long {
        val from = if (position < mEntries.size) mEntries[position].from else null
        return from?.let {
            it.get(Calendar.YEAR) * 10000L + (it.get(Calendar.MONTH) + 1) * 100L + it.get(Calendar.DAY_OF_MONTH)
        } ?: -1L
    }

    override fun onCreateHeaderViewHolder(parent: ViewGroup): HeaderViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.list_header_pricing_details, parent, false)
        return HeaderViewHolder(view)
    }

    override fun onBindHeaderViewHolder(holder: HeaderViewHolder, position: Int) {
        holder.title.text = PrintHelper.getDateString(mEntries[position].from)
        holder.subtitle.visibility = View.GONE
    }

    private fun isSameDay(first: Calendar?, second: Calendar?): Boolean {
        return first != null && second != null &&
                first.get(Calendar.YEAR) == second.get(Calendar.YEAR) &&
                first.get(Calendar.DAY_OF_YEAR) == second.get(Calendar.DAY_OF_YEAR)
    }
}
