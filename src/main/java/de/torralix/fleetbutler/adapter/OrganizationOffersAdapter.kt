package de.torralix.fleetbutler.adapter

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import de.torralix.fleetbutler.R
import de.torralix.fleetbutler.databinding.ListEntryGenericSelectionItemBinding
import de.torralix.fleetbutler.helper.PrintHelper
import de.torralix.fleetbutler.models.GraphitiOrganizationTeam

/**
 * The teams an organization offers, each with its name and an optional picture. Teams the user
 * is already a member of show no disclosure icon.
 */
class OrganizationOffersAdapter(
    private var offers: List<GraphitiOrganizationTeam>,
    private val listener: OnOrganizationOfferItemListener
) : RecyclerView.Adapter<OrganizationOffersAdapter.OfferViewHolder>() {

    /**
     * Replaces the list and redraws every row.
     */
    @SuppressLint("NotifyDataSetChanged")
    fun setEntries(offers: List<GraphitiOrganizationTeam>) {
        this.offers = offers
        notifyDataSetChanged()
    }

    class OfferViewHolder(private val itemBinding: ListEntryGenericSelectionItemBinding) :
        RecyclerView.ViewHolder(itemBinding.root) {

        fun bind(offer: GraphitiOrganizationTeam, listener: OnOrganizationOfferItemListener) {
            // The image is hidden first and shown only when a url exists, so a recycled row does
            // not keep another team's picture.
            itemBinding.image.visibility = View.GONE
            offer.team?.image?.url?.let {
                itemBinding.image.visibility = View.VISIBLE
                PrintHelper.picture(itemBinding.frame.context, it, itemBinding.image, 0, true)
            }
            itemBinding.title.text = offer.team?.name
            itemBinding.root.findViewById<View>(R.id.disclosure_icon).visibility =
                if (offer.currentUserIsTeamMember == true) View.GONE else View.VISIBLE
            itemBinding.frame.setOnClickListener {
                listener.onOrganizationOfferClick(offer)
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): OfferViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        return OfferViewHolder(ListEntryGenericSelectionItemBinding.inflate(inflater, parent, false))
    }

    override fun onBindViewHolder(holder: OfferViewHolder, position: Int) {
        holder.bind(offers[position], listener)
    }

    override fun getItemCount(): Int = offers.size

    interface OnOrganizationOfferItemListener {
        fun onOrganizationOfferClick(offer: GraphitiOrganizationTeam)
    }
}
