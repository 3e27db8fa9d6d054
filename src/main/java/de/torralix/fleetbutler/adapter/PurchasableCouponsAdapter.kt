package de.torralix.fleetbutler.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import de.torralix.fleetbutler.R
import de.torralix.fleetbutler.api.BasicCallback
import de.torralix.fleetbutler_sdk.Api
import de.torralix.fleetbutler_sdk.Callback
import de.torralix.fleetbutler_sdk.models.BuyableCoupon
import de.torralix.fleetbutler_sdk.models.BuyableCouponsResponse

import org.json.JSONObject

/**
 * The discount codes on sale, with the credit each carries and its price. Loaded as one page once
 * the adapter is set on its list and again on every reload; a tap hands the coupon to the listener.
 */
class PurchasableCouponsAdapter : SinglePageAdapter<BuyableCoupon, PurchasableCouponsAdapter.ViewHolder>() {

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
     * A failure keeps the entries shown so far and only drops the loading row.
     */
    override fun reload(context: Context?, showLoading: Boolean) {
        super.reload(context, showLoading)
        if (context == null) return
        Api.getInstance().getBuyableCoupons(context, object : BasicCallback<BuyableCouponsResponse>(context) {
            override fun success(data: BuyableCouponsResponse) {
                super.success(data)
                setEntries(data.buyableCoupons)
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
        holder.title?.text = coupon.label
        val price = coupon.price?.formatted
        holder.subtitle?.text = price?.let { context.getString(R.string.purchasable_coupon_price, it) }
        holder.subtitle?.visibility = if (price == null) View.GONE else View.VISIBLE
        holder.value?.text = coupon.value?.formatted
        holder.disclosureIcon?.visibility = View.VISIBLE
        holder.itemView.setOnClickListener { view ->
            mOnItemClickListener?.onItemClick(view, coupon)
        }
    }
}
