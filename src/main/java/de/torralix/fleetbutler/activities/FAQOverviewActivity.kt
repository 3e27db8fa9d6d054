/*
 * Builds the FAQ list screen from intent extras. onCreate reads the parcelable list, narrows it by
 * category and hands it to FAQItemsAdapter with a click callback. showFAQItemDetails turns a
 * tapped or directly requested item into one alert dialog. Callers put one of the enum's
 * filterName strings into ARGUMENT_FILTER, and item categories are compared with that string.
 */
package de.torralix.fleetbutler.activities

import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import de.torralix.fleetbutler.R
import de.torralix.fleetbutler.adapter.FAQItemsAdapter
import de.torralix.fleetbutler.helper.AcknowledgementHelper
import de.torralix.fleetbutler.helper.AnalyticsHelper
import de.torralix.fleetbutler.models.FAQItem

/**
 * Lists the FAQ items passed in ARGUMENT_FAQ_ITEMS_LIST whose category is the ARGUMENT_FILTER
 * name (all items for ALL or no filter). A tap shows the item's description and steps;
 * ARGUMENT_DIRECT_FAQ_ITEM_DETAILS shows one item's details right away. Without the list the
 * screen closes at once.
 */
class FAQOverviewActivity : ModalBluetoothConnectionAwareActivity() {

    /**
     * Only filterName is used. An item shows under a filter when its category equals that string
     * exactly, and "all" skips the comparison.
     */
    enum class EnumFAQListFilterState(val filterName: String) {
        ALL("all"),
        START_VEHICLE("start_vehicle"),
        DRIVE_VEHICLE("drive_vehicle")
    }

    companion object {
        const val ARGUMENT_FAQ_ITEMS_LIST = "ARGUMENT_FAQ_ITEMS_LIST"
        const val ARGUMENT_FILTER = "ARGUMENT_FILTER"
        const val ARGUMENT_DIRECT_FAQ_ITEM_DETAILS = "ARGUMENT_DIRECT_FAQ_ITEM_DETAILS"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_faq_overview)

        findViewById<View>(R.id.close).setOnClickListener {
            overridePendingTransitionAndFinish()
        }

        // A missing list ends the screen before any view is bound, so the adapter is never given
        // null.
        val faqItems = intent.getParcelableArrayListExtra<FAQItem>(ARGUMENT_FAQ_ITEMS_LIST)
        if (faqItems == null) {
            overridePendingTransitionAndFinish()
            return
        }
        // With no filter extra, the filter falls back to "all", so 5 items show as 5 rows. A
        // string that matches no category, such as "foo", shows an empty list.
        val filterName = intent.getStringExtra(ARGUMENT_FILTER) ?: EnumFAQListFilterState.ALL.filterName
        val shownItems = if (filterName == EnumFAQListFilterState.ALL.filterName) {
            faqItems
        } else {
            faqItems.filter { it.category == filterName }
        }

        findViewById<TextView>(R.id.title).text = getString(R.string.faq_overview_title)
        val recyclerView = findViewById<RecyclerView>(R.id.recycler_view)
        val layoutManager = LinearLayoutManager(this)
        recyclerView.itemAnimator = DefaultItemAnimator()
        // The divider takes the layout manager's orientation, so the manager has to exist before
        // the decoration is added.
        recyclerView.addItemDecoration(DividerItemDecoration(this, layoutManager.orientation))
        recyclerView.layoutManager = layoutManager
        recyclerView.adapter = FAQItemsAdapter(shownItems) { faqItem -> showFAQItemDetails(faqItem) }

        // This runs only on a fresh start. After recreation the saved state is non-null, so the
        // direct detail dialog is not opened a second time.
        if (savedInstanceState == null) {
            intent.getParcelableExtra<FAQItem>(ARGUMENT_DIRECT_FAQ_ITEM_DETAILS)?.let { showFAQItemDetails(it) }
        }
    }

    /**
     * The description, then the steps numbered from 1, each with its title and info.
     */
    private fun showFAQItemDetails(faqItem: FAQItem) {
        val parts = ArrayList<String>()
        faqItem.description?.let { parts.add(it) }
        // Steps are numbered by position. A step at index 0 with title "Unlock" and info "Hold
        // card" becomes "1. Unlock: Hold card". A null title or info is dropped together with its
        // colon.
        faqItem.faqSteps?.forEachIndexed { index, step ->
            parts.add("${index + 1}. " + listOfNotNull(step.title, step.info).joinToString(": "))
        }
        // Parts are separated by a blank line. A null item title shows as an empty dialog title.
        AcknowledgementHelper.showAlertDialog(this, faqItem.title ?: "", parts.joinToString("\n\n"))
    }

    override fun setScreenName() {
        AnalyticsHelper.trackCustomScreen(this, "faq_overview")
    }
}
