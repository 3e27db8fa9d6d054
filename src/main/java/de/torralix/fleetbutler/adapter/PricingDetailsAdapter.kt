/*
 * Shows a fixed set of tariff slots under at most two sticky headers. getHeaderId splits rows by
 * tariffsStartIndex, and the sticky-header library starts a new header wherever the ids of
 * consecutive rows differ, binding it through onBindHeaderViewHolder with that row's position.
 * Entries come from setEntries in the base; pricing and minimalChargeValue are read only for the
 * header subtitles.
 */
package de.torralix.fleetbutler.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.timehop.stickyheadersrecyclerview.StickyRecyclerHeadersAdapter

import de.torralix.fleetbutler.R
import de.torralix.fleetbutler_sdk.models.Currency
import de.torralix.fleetbutler_sdk.models.Pricing
import de.torralix.fleetbutler_sdk.models.TariffSlot

/**
 * Lists tariff slots with their price. Rows from tariffsStartIndex on are the car's tariffs, under
 * a header that names the minimal charge when there is one; rows before it belong to the booking's
 * own pricing, under a header with its total.
 */
class PricingDetailsAdapter(
    private val tariffsStartIndex: Int,
    private val pricing: Pricing?,
    private val minimalChargeValue: Currency?
) : SinglePageAdapter<TariffSlot, PricingDetailsAdapter.ViewHolder>(),
    StickyRecyclerHeadersAdapter<PricingDetailsAdapter.HeaderViewHolder> {

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * The entry layout must hold all three ids; a missing one fails when the holder is built,
         * as the fields are non-null.
         */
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
     * The slots are set all at once, so there is no loading row.
     */
    override fun onCreateLoadingViewHolder(parent: ViewGroup): ViewHolder? {
        // A null here makes the base fall back to an entry holder.
        return null
    }

    override fun onBindEntryViewHolder(holder: ViewHolder, position: Int) {
        val tariffSlot = mEntries[position]
        val context = holder.itemView.context
        holder.title.text = tariffSlot.title
        // Constraints and included kilometres share the second line; a slot with neither hides it.
        val details = listOfNotNull(
            tariffSlot.constraints?.takeIf { it.isNotBlank() },
            tariffSlot.kmIncluded?.let { context.getString(R.string.pricing_km_included_short_label, it) }
        )
        if (details.isNotEmpty()) {
            holder.subtitle.visibility = View.VISIBLE
            // Example: non-blank constraints plus a km value give two lines; blank constraints
            // alone count as nothing.
            holder.subtitle.text = details.joinToString("\n")
        } else {
            holder.subtitle.visibility = View.GONE
        }
        // The per-unit price wins over the per-hour one; with neither, the text is cleared.
        holder.value.text = (tariffSlot.toPayPerUnit ?: tariffSlot.toPayPerHour)?.formatted
    }

    override fun getHeaderId(position: Int): Long {
        // Example: with tariffsStartIndex 3, rows 0 to 2 get the booking header and rows from 3 on
        // the tariffs header; 0 puts every row under the tariffs header.
        return if (position < tariffsStartIndex) HEADER_BOOKING_PRICING else HEADER_TARIFFS
    }

    override fun onCreateHeaderViewHolder(parent: ViewGroup): HeaderViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.list_header_pricing_details, parent, false)
        return HeaderViewHolder(view)
    }

    override fun onBindHeaderViewHolder(holder: HeaderViewHolder, position: Int) {
        val context = holder.itemView.context
        val subtitle: String?
        if (getHeaderId(position) == HEADER_BOOKING_PRICING) {
            holder.title.text = context.getString(R.string.pricing_details_booking_header)
            // The total line appears only when the pricing and its formatted total exist.
            subtitle = pricing?.totalToPay?.formatted?.let { context.getString(R.string.pricing_details_total_text, it) }
        } else {
            holder.title.text = context.getString(R.string.pricing_details_tariffs_header)
            // Likewise, the minimal charge line needs a formatted value.
            subtitle = minimalChargeValue?.formatted?.let { context.getString(R.string.pricing_details_minimal_charge_text, it) }
        }
        if (subtitle != null) {
            holder.subtitle.visibility = View.VISIBLE
            holder.subtitle.text = subtitle
        } else {
            // Both branches set the visibility, so a header without a subtitle never shows an
            // empty line.
            holder.subtitle.visibility = View.GONE
        }
    }

    companion object {
        /**
         * There are only two ids and positions split at one index, so the list never shows more
         * than two headers.
         */
        private const val HEADER_BOOKING_PRICING = 0L
        private const val HEADER_TARIFFS = 1L
    }
}
