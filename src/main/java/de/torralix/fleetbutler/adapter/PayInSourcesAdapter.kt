/*
 * Shows pay-in sources in a single-page list. Attaching to a recycler view triggers reload, which
 * first lets the base show the loading row and then asks the API for all sources, unavailable ones
 * included. Either answer goes through setEntries, which replaces the list and drops the loading
 * row, so that row goes away on success and failure alike. Binding reads the two mode flags fixed
 * at construction to decide the disclosure icon and the tap handling.
 */
package de.torralix.fleetbutler.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import de.torralix.fleetbutler.R
import de.torralix.fleetbutler.api.BasicCallback
import de.torralix.fleetbutler.helper.PrintHelper
import de.torralix.fleetbutler_sdk.Api
import de.torralix.fleetbutler_sdk.Callback
import de.torralix.fleetbutler_sdk.models.PayinSource
import de.torralix.fleetbutler_sdk.models.PayinSourceResponse

import org.json.JSONObject

/**
 * The user's pay-in sources, unavailable ones included (their subtitle says why), loaded as one
 * page once the adapter is set on its list and again on every reload. Outside selection mode each
 * row shows that it has options; in overview-only mode taps are not passed on.
 */
class PayInSourcesAdapter(
    private val isInSelectionMode: Boolean,
    private val isOverviewOnlyMode: Boolean
) : SinglePageAdapter<PayinSource, PayInSourcesAdapter.ViewHolder>() {

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * Nullable because the same holder class also wraps the loading row.
         */
        internal val image: ImageView? = itemView.findViewById(R.id.image)
        internal val title: TextView? = itemView.findViewById(R.id.title)
        internal val subtitle: TextView? = itemView.findViewById(R.id.subtitle)
        internal val disclosureIcon: View? = itemView.findViewById(R.id.disclosure_icon)
    }

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
        // Passing true keeps a loading row under any entries until the request answers.
        reload(recyclerView.context, true)
    }

    /**
     * A failure keeps the entries shown so far and only drops the loading row.
     */
    override fun reload(context: Context?, showLoading: Boolean) {
        super.reload(context, showLoading)
        // Without a context only the base's row update happens, since the API call needs one.
        if (context == null) return
        val params = Api.ParamsForGetPayinSourcesBuilder()
        params.isIncludeUnavailable = true
        Api.getInstance().getPayinSources(context, params, object : BasicCallback<PayinSourceResponse>(context) {
            override fun success(data: PayinSourceResponse) {
                super.success(data)
                setEntries(data.payinSources)
            }

            override fun failure(error: Callback.Error, errorResponse: JSONObject?) {
                super.failure(error, errorResponse)
                // A new list is built from the current one before mEntries is replaced, so the
                // entries stay and only the loading row goes.
                setEntries(mEntries)
            }
        })
    }

    override fun onCreateEntryViewHolder(parent: ViewGroup): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.list_entry_pay_in_source, parent, false)
        return ViewHolder(view)
    }

    override fun onCreateLoadingViewHolder(parent: ViewGroup): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.list_entry_loading, parent, false)
        return ViewHolder(view)
    }

    override fun onBindEntryViewHolder(holder: ViewHolder, position: Int) {
        val payinSource = mEntries[position]
        val context = holder.itemView.context
        holder.image?.setImageResource(PrintHelper.getPayinSourceKindDrawable(payinSource))
        holder.title?.text = PrintHelper.getGraphitiPayinSourceFormattedTitle(payinSource)
        val subtitle = PrintHelper.getPayinSourceSubtitle(context, payinSource)
        holder.subtitle?.text = subtitle
        // A null subtitle hides the view rather than leaving an empty line; both are set on every
        // bind because holders are reused.
        holder.subtitle?.visibility = if (subtitle == null) View.GONE else View.VISIBLE
        holder.disclosureIcon?.visibility = if (isInSelectionMode || isOverviewOnlyMode) View.GONE else View.VISIBLE
        if (isOverviewOnlyMode) {
            holder.itemView.setOnClickListener(null)
            // setOnClickListener, even with null, makes the view clickable again, so clickable is
            // reset after it; otherwise a recycled row would still react to touches.
            holder.itemView.isClickable = false
        } else {
            // The listener field is read at tap time, so a listener set after binding still gets
            // the tap; the source passed is the one bound here.
            holder.itemView.setOnClickListener { view ->
                mOnItemClickListener?.onItemClick(view, payinSource)
            }
        }
    }
}
