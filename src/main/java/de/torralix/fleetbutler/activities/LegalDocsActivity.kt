/*
 * Shows the legal documents returned by LegalDocsViewModel in a list, optionally filtered by a
 * team id passed in the launching intent. onCreate registers the observer, prepares the
 * RecyclerView, then requests the documents once and again on each swipe-to-refresh. Each
 * RemoteResource emitted to handleGetLegalDocs switches the screen between loading, empty, list
 * and failure states. Tapping a document opens the bundled library license screen for the
 * OPEN_SOURCE_LICENSES kind, and otherwise hands the document's URL to WebRoutesHelper.
 */
package de.torralix.fleetbutler.activities

import android.os.Bundle
import android.view.View
import androidx.activity.viewModels
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import com.mikepenz.aboutlibraries.LibsBuilder
import dagger.hilt.android.AndroidEntryPoint
import de.torralix.fleetbutler.R
import de.torralix.fleetbutler.adapter.LegalDocsAdapter
import de.torralix.fleetbutler.data.ErrorsHandler
import de.torralix.fleetbutler.data.remote.RemoteResource
import de.torralix.fleetbutler.databinding.ActivityLegalDocsBinding
import de.torralix.fleetbutler.extensions.observe
import de.torralix.fleetbutler.extensions.overridePendingTransitionOpen
import de.torralix.fleetbutler.extensions.setupToolbarWithHome
import de.torralix.fleetbutler.helper.AnalyticsHelper
import de.torralix.fleetbutler.helper.WebRoutesHelper
import de.torralix.fleetbutler.models.GraphitiGenericArrayResponse
import de.torralix.fleetbutler.models.GraphitiLegalDoc
import de.torralix.fleetbutler.viewmodels.LegalDocsViewModel
import javax.inject.Inject

@AndroidEntryPoint
class LegalDocsActivity : Hilt_LegalDocsActivity(), LegalDocsAdapter.OnLegalDocItemListener {

    private lateinit var binding: ActivityLegalDocsBinding

    @Inject
    lateinit var errorsHandler: ErrorsHandler

    val viewModel: LegalDocsViewModel by viewModels()

    /**
     * Holds -1 until onCreate reads the intent extra; loadLegalDocs treats -1 as "no team".
     */
    private var teamId: Int = -1

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        binding = ActivityLegalDocsBinding.inflate(layoutInflater)
        setContentView(binding.root)

        setupToolbarWithHome()
        observeViewModel()

        // A missing extra yields the -1 default, so an intent without a team id loads unfiltered
        // documents.
        teamId = intent.getIntExtra(ARGUMENT_TEAM_ID, -1)

        val layoutManager = LinearLayoutManager(this)
        val dividerItemDecoration = DividerItemDecoration(this, DividerItemDecoration.VERTICAL)
        binding.legalDocs.addItemDecoration(dividerItemDecoration)
        binding.legalDocs.layoutManager = layoutManager

        loadLegalDocs()
        binding.swipeRefreshLayout.setOnRefreshListener {
            loadLegalDocs()
        }
    }

    private fun observeViewModel() {
        // Every emission of legalDocsData is routed to handleGetLegalDocs; errorsHandler is passed
        // to the observe extension alongside it.
        observe(viewModel.legalDocsData, ::handleGetLegalDocs, errorsHandler)
    }

    private fun loadLegalDocs() {
        // -1 means no team was passed, so the documents are loaded without a team filter
        val id = if (teamId == -1) null else teamId
        viewModel.getLegalDocs(id)
    }

    private fun handleGetLegalDocs(res: RemoteResource<GraphitiGenericArrayResponse<GraphitiLegalDoc>>) {
        // On Failure both the list and the empty layout are hidden, and hideRecyclerView also
        // stops the refresh spinner, so no content is left showing.
        when (res) {
            is RemoteResource.Loading -> showLoadingView()
            is RemoteResource.Success -> refreshRecyclerView(res.data?.data)
            is RemoteResource.Failure -> {
                hideRecyclerView()
                hideEmptyLayout()
            }
        }
    }

    private fun refreshRecyclerView(legalDocs: List<GraphitiLegalDoc>?) {
        // Both a null payload and an empty list count as "nothing to show"; showEmptyLayout also
        // hides the list and stops the spinner.
        if (legalDocs == null || legalDocs.isEmpty()) {
            showEmptyLayout()
            return
        }
        // The adapter is created and attached only on the first successful load, with this
        // activity as click listener. Later loads reuse it, and setEntries below runs in both
        // cases.
        val adapter = (binding.legalDocs.adapter as? LegalDocsAdapter) ?: LegalDocsAdapter(
            legalDocs,
            this
        ).also {
            binding.legalDocs.adapter = it
        }
        adapter.setEntries(legalDocs)
        // The entire list is replaced, so every row is rebound.
        adapter.notifyDataSetChanged()

        showRecyclerView()
    }

    private fun showRecyclerView() {
        binding.swipeRefreshLayout.isRefreshing = false
        binding.legalDocs.visibility = View.VISIBLE
        hideEmptyLayout()
    }

    private fun hideRecyclerView() {
        binding.swipeRefreshLayout.isRefreshing = false
        binding.legalDocs.visibility = View.GONE
    }

    /**
     * While loading, only the swipe spinner is visible; the list and the empty layout stay hidden
     * until a result arrives.
     */
    private fun showLoadingView() {
        binding.swipeRefreshLayout.isRefreshing = true
        binding.emptyLayout.visibility = View.GONE
        binding.legalDocs.visibility = View.GONE
    }

    private fun showEmptyLayout() {
        binding.emptyLayout.visibility = View.VISIBLE
        hideRecyclerView()
    }

    private fun hideEmptyLayout() {
        binding.emptyLayout.visibility = View.GONE
    }

    /**
     * Builds the library license screen's intent with LibsBuilder, starts it, then applies a
     * slide-in transition.
     */
    private fun openLicenses() {
        LibsBuilder()
            .withActivityTitle(getString(R.string.licenses_title))
            .withAboutIconShown(true)
            .withAboutVersionShown(true)
            .intent(this)
            .also { intent ->
                startActivity(intent)
                overridePendingTransitionOpen(R.anim.slide_from_right, R.anim.hold)
            }
    }

    override fun onSupportNavigateUp(): Boolean {
        // Closing goes through overridePendingTransitionAndFinish, and false is returned after the
        // activity has finished itself.
        overridePendingTransitionAndFinish()
        return false
    }

    override fun setScreenName() {
        AnalyticsHelper.trackCustomScreen(this, "legal_documents")
    }

    override fun onLegalDocItemListenerItemClick(legalDoc: GraphitiLegalDoc) {
        // The match is an exact string comparison, so every other kind, including unknown ones,
        // opens the document's URL.
        if (legalDoc.kind == "OPEN_SOURCE_LICENSES") {
            openLicenses()
        } else {
            WebRoutesHelper.openUrlInChromeTab(this, legalDoc.url, true, false)
        }
    }

    companion object {
        const val ARGUMENT_TEAM_ID = "ARGUMENT_TEAM_ID"
    }
}
