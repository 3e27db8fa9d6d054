/*
 * Shows organizations in a RecyclerView built on the generic selection row binding. The list comes
 * from the constructor or from setEntries, and onBindViewHolder hands each organization, together
 * with the one listener given at construction, to its holder. The holder then fills that row's
 * name and picture and wires up the tap.
 */
package de.torralix.fleetbutler.adapter

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import de.torralix.fleetbutler.databinding.ListEntryGenericSelectionItemBinding
import de.torralix.fleetbutler.helper.PrintHelper
import de.torralix.fleetbutler.models.GraphitiOrganization

/**
 * The user's organizations, each with its name and an optional picture. A tap hands the
 * organization to the listener.
 */
class MyOrganizationsAdapter(
    private var organizations: List<GraphitiOrganization>,
    private val listener: OnOrganizationItemListener
) : RecyclerView.Adapter<MyOrganizationsAdapter.OrganizationViewHolder>() {

    @SuppressLint("NotifyDataSetChanged")
    fun setEntries(organizations: List<GraphitiOrganization>) {
        this.organizations = organizations
        // No diff is computed, so every visible row is rebound after the list is swapped.
        notifyDataSetChanged()
    }

    class OrganizationViewHolder(private val itemBinding: ListEntryGenericSelectionItemBinding) :
        RecyclerView.ViewHolder(itemBinding.root) {

        fun bind(organization: GraphitiOrganization, listener: OnOrganizationItemListener) {
            // The image is hidden first and shown only when a url exists, so a recycled row does
            // not keep another organization's picture.
            itemBinding.image.visibility = View.GONE
            organization.image?.url?.let {
                itemBinding.image.visibility = View.VISIBLE
                // The frame's context loads the picture, so it is only requested for organizations
                // that have an image url.
                PrintHelper.picture(itemBinding.frame.context, it, itemBinding.image, 0, true)
            }
            itemBinding.title.text = organization.name
            // Each bind replaces the previous click listener, so a recycled row reports the
            // organization it shows now, not an earlier one.
            itemBinding.frame.setOnClickListener {
                listener.onOrganizationItemClick(organization)
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): OrganizationViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        return OrganizationViewHolder(ListEntryGenericSelectionItemBinding.inflate(inflater, parent, false))
    }

    override fun onBindViewHolder(holder: OrganizationViewHolder, position: Int) {
        holder.bind(organizations[position], listener)
    }

    /**
     * The count follows whichever list was set last, so an empty list shows no rows.
     */
    override fun getItemCount(): Int = organizations.size

    interface OnOrganizationItemListener {
        fun onOrganizationItemClick(organization: GraphitiOrganization)
    }
}
