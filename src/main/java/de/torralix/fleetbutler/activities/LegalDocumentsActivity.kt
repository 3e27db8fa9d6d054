/*
 * The intent extra becomes the entry list of a private AttachmentsAdapter, which is a
 * SinglePageAdapter. The adapter draws one title row per attachment and reports taps through the
 * item click listener that onCreate sets. The activity then checks the tapped attachment's url
 * before opening it. The screen only reads what it was given and loads nothing itself.
 */
package de.torralix.fleetbutler.activities

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import de.torralix.fleetbutler.R
import de.torralix.fleetbutler.adapter.SinglePageAdapter
import de.torralix.fleetbutler.extensions.setupToolbarWithHome
import de.torralix.fleetbutler.helper.AnalyticsHelper
import de.torralix.fleetbutler.helper.WebRoutesHelper
import de.torralix.fleetbutler_sdk.models.Attachment

/**
 * Lists the documents passed as ARGUMENT_LEGAL_DOCUMENTS (a vehicle's legal documents and insurance
 * papers), one row each with its title. A tap opens the document's url in a Chrome tab.
 */
class LegalDocumentsActivity : IndividualActivity() {

    companion object {
        const val ARGUMENT_LEGAL_DOCUMENTS = "ARGUMENT_LEGAL_DOCUMENTS"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_legal_documents)
        setupToolbarWithHome()

        // When the extra is missing, the list starts empty instead of null, so the adapter always
        // receives a list.
        val legalDocuments = intent.getParcelableArrayListExtra<Attachment>(ARGUMENT_LEGAL_DOCUMENTS) ?: ArrayList()

        val recyclerView = findViewById<RecyclerView>(R.id.recycler_view)
        val adapter = AttachmentsAdapter(legalDocuments)
        recyclerView.itemAnimator = DefaultItemAnimator()
        recyclerView.adapter = adapter
        // The orientation of this manager (vertical by default) sets the divider direction, and
        // the manager is also handed to applyScrollListener.
        val layoutManager = LinearLayoutManager(this)
        recyclerView.addItemDecoration(DividerItemDecoration(this, layoutManager.orientation))
        adapter.applyScrollListener(recyclerView, layoutManager)
        adapter.applyEmptyState(recyclerView, findViewById(R.id.empty))

        // A document without a url does nothing.
        adapter.setOnItemClickListener { _, attachment ->
            if (!attachment.url.isNullOrBlank()) {
                WebRoutesHelper.openUrlInChromeTab(this, attachment.url, true, false)
            }
        }
    }

    override fun setScreenName() {
        AnalyticsHelper.trackCustomScreen(this, AnalyticsHelper.SCREEN_NAME_ATTACHMENTS)
    }

    /**
     * The screen is already finishing with its slide-out animation when this returns false.
     */
    override fun onSupportNavigateUp(): Boolean {
        overridePendingTransitionAndFinish()
        return false
    }

    /**
     * The entries are fixed once in init from the constructor list, and nothing here replaces them
     * later.
     */
    private class AttachmentsAdapter(attachments: List<Attachment>) :
        SinglePageAdapter<Attachment, AttachmentsAdapter.ViewHolder>() {

        class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            val title: TextView = itemView.findViewById(R.id.title)
        }

        init {
            setEntries(attachments)
        }

        override fun onCreateEntryViewHolder(parent: ViewGroup): ViewHolder {
            // Inflating with the parent but without attaching gives the row the parent's layout
            // params; the RecyclerView attaches the row itself.
            return ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.list_entry_legal_doc, parent, false))
        }

        /**
         * The whole list is passed in at once, so there is no loading row.
         */
        override fun onCreateLoadingViewHolder(parent: ViewGroup): ViewHolder? {
            return null
        }

        override fun onBindEntryViewHolder(holder: ViewHolder, position: Int) {
            val attachment = mEntries[position]
            holder.title.text = attachment.title
            // The listener is read when the row is tapped, not when it is bound, so the listener
            // set after the adapter still reaches every row. The closure keeps the attachment of
            // this position.
            holder.itemView.setOnClickListener { view -> mOnItemClickListener?.onItemClick(view, attachment) }
        }
    }
}
