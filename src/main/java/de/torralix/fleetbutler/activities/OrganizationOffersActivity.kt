/*
 * Resolves the organization id from the intent, then loads its teams on every resume and on
 * pull-to-refresh through the view model. The organizationTeamsData results, wrapped as
 * RemoteResource, come back through handleGetOrganizationTeams. Those results drive the refresh
 * spinner, the error handling, and the switch between the list and the empty view. One adapter is
 * created on the first non-empty result and reused afterwards. Row taps return through
 * OnOrganizationOfferItemListener.
 */
package de.torralix.fleetbutler.activities

import android.os.Bundle
import android.view.View
import androidx.activity.viewModels
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import dagger.hilt.android.AndroidEntryPoint
import de.torralix.fleetbutler.adapter.OrganizationOffersAdapter
import de.torralix.fleetbutler.data.remote.RemoteResource
import de.torralix.fleetbutler.databinding.ActivityOrganizationOffersBinding
import de.torralix.fleetbutler.extensions.observe
import de.torralix.fleetbutler.extensions.setupToolbarWithHome
import de.torralix.fleetbutler.helper.AnalyticsHelper
import de.torralix.fleetbutler.helper.ErrorHelper
import de.torralix.fleetbutler.helper.WebRoutesHelper
import de.torralix.fleetbutler.models.GraphitiGenericArrayResponse
import de.torralix.fleetbutler.models.GraphitiOrganization
import de.torralix.fleetbutler.models.GraphitiOrganizationTeam
import de.torralix.fleetbutler.viewmodels.OrganizationOffersViewModel

/**
 * Lists the teams an organization offers. Tapping a team the user is not a member of opens its
 * sign-up page; an organization without an id closes the screen.
 */
@AndroidEntryPoint
class OrganizationOffersActivity : Hilt_OrganizationOffersActivity(), OrganizationOffersAdapter.OnOrganizationOfferItemListener {

    val viewModel: OrganizationOffersViewModel by viewModels()
    private lateinit var binding: ActivityOrganizationOffersBinding
    /**
     * Set once in onCreate. loadOffers does nothing while it is null.
     */
    private var organizationId: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityOrganizationOffersBinding.inflate(layoutInflater)
        setContentView(binding.root)
        setupToolbarWithHome()

        val organization = intent.getParcelableExtra<GraphitiOrganization>(ARGUMENT_ORGANIZATION)
        organizationId = organization?.id
        // Finishing inside onCreate skips onStart and onResume, so no load starts without an id.
        if (organizationId == null) {
            overridePendingTransitionAndFinish()
            return
        }
        supportActionBar?.title = organization?.name
        // Observation starts here, before onResume triggers the first load.
        observeViewModel()

        val layoutManager = LinearLayoutManager(this)
        binding.offers.addItemDecoration(DividerItemDecoration(this, layoutManager.orientation))
        binding.offers.layoutManager = layoutManager
        // Pull-to-refresh repeats the same request. The spinner is stopped only when a Success or
        // Failure arrives.
        binding.swipeRefreshLayout.setOnRefreshListener {
            loadOffers()
        }
    }

    override fun onResume() {
        super.onResume()
        // Reloaded on every resume, so a sign-up finished in the browser shows when returning.
        loadOffers()
    }

    private fun loadOffers() {
        organizationId?.let {
            viewModel.getOrganizationTeams(it)
        }
    }

    private fun observeViewModel() {
        observe(viewModel.organizationTeamsData, ::handleGetOrganizationTeams)
    }

    private fun handleGetOrganizationTeams(res: RemoteResource<GraphitiGenericArrayResponse<GraphitiOrganizationTeam>>) {
        when (res) {
            is RemoteResource.Loading -> binding.swipeRefreshLayout.isRefreshing = true
            is RemoteResource.Success -> refreshRecyclerView(res.data?.data)
            is RemoteResource.Failure -> {
                binding.swipeRefreshLayout.isRefreshing = false
                res.remoteError?.error?.let {
                    ErrorHelper.onApiError(this, it, res.remoteError.json)
                }
            }
        }
    }

    private fun refreshRecyclerView(offers: List<GraphitiOrganizationTeam>?) {
        binding.swipeRefreshLayout.isRefreshing = false
        // A null or empty result hides the list and shows the empty view, leaving the adapter's
        // old entries hidden.
        if (offers.isNullOrEmpty()) {
            binding.offers.visibility = View.GONE
            binding.empty.visibility = View.VISIBLE
            return
        }
        // The first non-empty result creates the adapter; later reloads only pass new entries to
        // the existing one.
        val adapter = (binding.offers.adapter as? OrganizationOffersAdapter)
            ?: OrganizationOffersAdapter(offers, this).also { binding.offers.adapter = it }
        adapter.setEntries(offers)
        binding.empty.visibility = View.GONE
        binding.offers.visibility = View.VISIBLE
    }

    override fun onOrganizationOfferClick(offer: GraphitiOrganizationTeam) {
        // Members get no sign-up url, so their rows do nothing.
        if (offer.currentUserIsTeamMember != true) {
            WebRoutesHelper.openUrlInChromeTab(this, offer.currentUserSignupUrl, true, true)
        }
    }

    /**
     * Returns false because overridePendingTransitionAndFinish already closes the activity.
     */
    override fun onSupportNavigateUp(): Boolean {
        overridePendingTransitionAndFinish()
        return false
    }

    override fun setScreenName() {
        AnalyticsHelper.trackCustomScreen(this, "organization_offers")
    }

    companion object {
        /**
         * Extra key under which the caller passes the GraphitiOrganization parcelable.
         */
        const val ARGUMENT_ORGANIZATION = "ARGUMENT_ORGANIZATION"
    }
}
