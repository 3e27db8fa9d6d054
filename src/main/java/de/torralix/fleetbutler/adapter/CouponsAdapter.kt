package de.torralix.fleetbutler.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import de.torralix.fleetbutler.R
import de.torralix.fleetbutler.api.BasicCallback
import de.torralix.fleetbutler.helper.PrintHelper
import de.torralix.fleetbutler_sdk.Api
import de.torralix.fleetbutler_sdk.Callback
import de.torralix.fleetbutler_sdk.models.Coupon
import de.torralix.fleetbutler_sdk.models.CouponsResponse

import org.json.JSONObject

/**
 * The discount codes in the user's wallet, loaded as one page once the adapter is set on its list
 * and again on every reload. In selection mode each row shows that it can be picked.
 */
class CouponsAdapter(
    private val isInSelectionMode: Boolean
) : SinglePageAdapter<Coupon, CouponsAdapter.ViewHolder>() {

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * Nullable because the same holder class also wraps the loading row.
         */
        internal val title: TextView? = itemView.findViewById(R.id.title)
        internal val subtitle: TextView? = itemView.findViewById(R.id.subtitle)
        internal val value: TextView? = itemView.findViewById(R.id.value)
        internal val disclosureIcon: View? = itemView.findViewById(R.id.disclosure_icon)
    }

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
        reload(recyclerView.context, true)
    }

    /**
     * Fetches the wallet again. The entries shown so far stay until the new ones arrive; a failure
     * keeps them and only drops the loading row.
     */
    override fun reload(context: Context?, showLoading: Boolean) {
        super.reload(context, showLoading)
        if (context == null) return
        Api.getInstance().getCoupons(context, object : BasicCallback<CouponsResponse>(context) {
            override fun success(data: CouponsResponse) {
                super.success(data)
                setEntries(data.coupons)
            }

            override fun failure(error: Callback.Error, errorResponse: JSONObject?) {
                super.failure(error, errorResponse)
                setEntries(mEntries)
            }
        })
    }

    override fun onCreateEntryViewHolder(parent: ViewGroup): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.list_entry_coupon, parent, false)
        return ViewHolder(view)
    }

    override fun onCreateLoadingViewHolder(parent: ViewGroup): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.list_entry_loading, parent, false)
        return ViewHolder(view)
    }

    override fun onBindEntryViewHolder(holder: ViewHolder, position: Int) {
        val coupon = mEntries[position]
        val context = holder.itemView.context
        // Falls back to the code when the coupon has no label.
        holder.title?.text = coupon.label ?: coupon.code
        // The code, then the expiry date, one per line; each is left out when missing.
        val subtitle = listOfNotNull(
            coupon.code?.let { context.getString(R.string.booking_coupon_redeemed_code, it) },
            PrintHelper.getDateString(coupon.validUntil)?.let { context.getString(R.string.booking_coupon_redeemed_valid_until, it) }
        ).joinToString("\n")
        holder.subtitle?.text = subtitle
        holder.subtitle?.visibility = if (subtitle.isEmpty()) View.GONE else View.VISIBLE
        // What is left of the coupon, or its full value before it was first used.
        holder.value?.text = (coupon.leftoverValue ?: coupon.value)?.formatted
        holder.disclosureIcon?.visibility = if (isInSelectionMode) View.VISIBLE else View.GONE
        holder.itemView.setOnClickListener { view ->
            mOnItemClickListener?.onItemClick(view, coupon)
        }
    }
}
