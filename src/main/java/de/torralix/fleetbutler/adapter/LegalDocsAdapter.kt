/*
 * Lists legal documents by title in list_entry_legal_doc rows and reports a tap on a row's frame
 * to OnLegalDocItemListener with that document. setEntries replaces the list and redraws all rows;
 * the listener is required and set at construction.
 */
package de.torralix.fleetbutler.adapter

import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import de.torralix.fleetbutler.databinding.ListEntryLegalDocBinding
import de.torralix.fleetbutler.models.GraphitiLegalDoc

class LegalDocsAdapter(
    private var legalDocsList: List<GraphitiLegalDoc>,
    private var listener: OnLegalDocItemListener
) :
    RecyclerView.Adapter<LegalDocsAdapter.LegalDocViewHolder>() {

    fun setEntries(legalDocsList: List<GraphitiLegalDoc>) {
        this.legalDocsList = legalDocsList
        notifyDataSetChanged()
    }

    class LegalDocViewHolder(private val itemBinding: ListEntryLegalDocBinding) :
        RecyclerView.ViewHolder(itemBinding.root) {

        /**
         * The listener is passed in on each bind rather than stored in the holder, so every click
         * goes to the adapter's current listener for the bound document.
         */
        fun bind(legalDoc: GraphitiLegalDoc, listener: OnLegalDocItemListener) {
            itemBinding.title.text = legalDoc.title
            itemBinding.frame.setOnClickListener {
                listener.onLegalDocItemListenerItemClick(legalDoc)
            }
        }

    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): LegalDocViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        val itemBinding = ListEntryLegalDocBinding.inflate(inflater, parent, false)
        return LegalDocViewHolder(itemBinding)
    }

    override fun onBindViewHolder(holder: LegalDocViewHolder, position: Int) {
        holder.bind(legalDocsList[position], listener)
    }

    override fun getItemCount(): Int = legalDocsList.size

    /**
     * Receives the GraphitiLegalDoc of the tapped row.
     */
    interface OnLegalDocItemListener {
        fun onLegalDocItemListenerItemClick(legalDoc: GraphitiLegalDoc)
    }
}
