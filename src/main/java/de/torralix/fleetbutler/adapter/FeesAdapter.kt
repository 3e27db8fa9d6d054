/*
 * Renders GraphitiPenalty fees as priced rows with sticky group headers, and only a fee's reason
 * decides its group. Each row gets a title, a formatted value and, when there is one, a second
 * line built from the fee's payload durations or its description. getHeaderId maps every position
 * to one of three constant ids, and the header binding calls it again with the same position, so a
 * header's title always matches the group of the row it heads. The list has no loading row.
 */
package de.torralix.fleetbutler.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.timehop.stickyheadersrecyclerview.StickyRecyclerHeadersAdapter

import de.torralix.fleetbutler.R
import de.torralix.fleetbutler.helper.TimeHelper
import de.torralix.fleetbutler.models.GraphitiPenalty
import de.torralix.fleetbutler_sdk.models.EnumPenaltyReason

/**
 * Lists the fees in the order PricingDetailsActivity builds them, grouped under one header for
 * cancellation fees (before the start), one for late-return fees (after the end) and one for all
 * other fees. A fee without a title (the spacer between start and end) shows only as a gap.
 */
class FeesAdapter : SinglePageAdapter<GraphitiPenalty, FeesAdapter.ViewHolder>(),
    StickyRecyclerHeadersAdapter<FeesAdapter.HeaderViewHolder> {

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        internal val title: TextView = itemView.findViewById(R.id.title)
        internal val subtitle: TextView = itemView.findViewById(R.id.subtitle)
        internal val value: TextView = itemView.findViewById(R.id.value)
    }

    class HeaderViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        internal val title: TextView = itemView.findViewById(R.id.title)
        internal val subtitle: TextView = itemView.findViewById(R.id.subtitle)
    }

    override fun onCreateEntryViewHolder(parent: ViewGroup): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.list_entry_pricing_detail, parent, false)
        return ViewHolder(view)
    }

    /**
     * The fees are set all at once, so there is no loading row.
     */
    override fun onCreateLoadingViewHolder(parent: ViewGroup): ViewHolder? {
        return null
    }

    override fun onBindEntryViewHolder(holder: ViewHolder, position: Int) {
        val fee = mEntries[position]
        val context = holder.itemView.context
        holder.title.text = fee.title
        // A fee without a value, such as the spacer, sets empty text, so a recycled row never
        // keeps an old amount.
        holder.value.text = fee.value?.formatted
        // The second line says from when a fee applies, else shows the fee's description.
        val maximumDurationToStart = fee.payload?.maximumDurationToStart
        val minimumDelayedDuration = fee.payload?.minimumDelayedDuration
        // Example: a CANCELLED_BOOKING fee whose payload has maximumDurationToStart "PT2H" gets
        // that ISO 8601 duration formatted by TimeHelper and put into fees_before_start_text. A
        // cancellation fee without that duration falls through to its description instead.
        val subtitle = when {
            fee.reason == EnumPenaltyReason.CANCELLED_BOOKING && maximumDurationToStart != null ->
                context.getString(
                    R.string.fees_before_start_text,
                    TimeHelper.getFormattedDurationStringFromISO8601(context, maximumDurationToStart)
                )
            fee.reason == EnumPenaltyReason.DELAYED_VEHICLE_RETURN && minimumDelayedDuration != null ->
                context.getString(
                    R.string.fees_after_end_text,
                    TimeHelper.getFormattedDurationStringFromISO8601(context, minimumDelayedDuration)
                )
            else -> fee.description
        }
        // The line stays hidden when blank, which covers the titleless spacer. Both branches set
        // visibility so that recycled holders are reset.
        if (!subtitle.isNullOrBlank()) {
            holder.subtitle.visibility = View.VISIBLE
            holder.subtitle.text = subtitle
        } else {
            holder.subtitle.visibility = View.GONE
        }
    }

    /**
     * Any reason other than the two time-bound ones goes to HEADER_OTHER, and so does a null
     * reason, because the else branch also matches null.
     */
    override fun getHeaderId(position: Int): Long {
        return when (mEntries[position].reason) {
            EnumPenaltyReason.CANCELLED_BOOKING -> HEADER_CANCELLATION
            EnumPenaltyReason.DELAYED_VEHICLE_RETURN -> HEADER_LATE_RETURN
            else -> HEADER_OTHER
        }
    }

    override fun onCreateHeaderViewHolder(parent: ViewGroup): HeaderViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.list_header_pricing_details, parent, false)
        return HeaderViewHolder(view)
    }

    /**
     * position is an entry position. The title is picked by working out that entry's group again,
     * and the subtitle is always hidden because group headers carry only a title.
     */
    override fun onBindHeaderViewHolder(holder: HeaderViewHolder, position: Int) {
        holder.title.setText(
            when (getHeaderId(position)) {
                HEADER_CANCELLATION -> R.string.fees_cancellation_header
                HEADER_LATE_RETURN -> R.string.fees_late_return_header
                else -> R.string.fees_other_header
            }
        )
        holder.subtitle.visibility = View.GONE
    }

    /**
     * Only the fact that these ids differ matters for grouping. The values are never shown to the
     * user.
     */
    companion object {
        private const val HEADER_CANCELLATION = 0L
        private const val HEADER_LATE_RETURN = 1L
        private const val HEADER_OTHER = 2L
    }
}
