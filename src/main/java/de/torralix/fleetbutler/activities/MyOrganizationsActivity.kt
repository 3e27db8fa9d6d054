/*
 * Lists the organizations handed over by the launching Intent and opens OrganizationOffersActivity
 * for a tapped entry. The list flows from the Intent into MyOrganizationsViewModel through
 * getInitialOrganizations. The activity observes organizationsListData and renders each emitted
 * list, creating one MyOrganizationsAdapter on the first emission and only updating it afterwards.
 * An emitted empty list closes the screen with the base class transition.
 */
package de.torralix.fleetbutler.activities

import android.content.Intent
import android.os.Bundle
import androidx.activity.viewModels
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import dagger.hilt.android.AndroidEntryPoint
import de.torralix.fleetbutler.R
import de.torralix.fleetbutler.adapter.MyOrganizationsAdapter
import de.torralix.fleetbutler.databinding.ActivityMyOrganizationsBinding
import de.torralix.fleetbutler.extensions.observe
import de.torralix.fleetbutler.extensions.overridePendingTransitionOpen
import de.torralix.fleetbutler.extensions.setupToolbarWithHome
import de.torralix.fleetbutler.helper.AnalyticsHelper
import de.torralix.fleetbutler.models.GraphitiOrganization
import de.torralix.fleetbutler.viewmodels.MyOrganizationsViewModel

@AndroidEntryPoint
class MyOrganizationsActivity : Hilt_MyOrganizationsActivity(), MyOrganizationsAdapter.OnOrganizationItemListener {

    val viewModel: MyOrganizationsViewModel by viewModels()
    private lateinit var binding: ActivityMyOrganizationsBinding
    private var organizationsList: List<GraphitiOrganization>? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityMyOrganizationsBinding.inflate(layoutInflater)
        setContentView(binding.root)
        setupToolbarWithHome()
        supportActionBar?.setDisplayShowTitleEnabled(false)
        // The observer is registered before the view model is given the initial list further down.
        observeViewModel()

        val layoutManager = LinearLayoutManager(this)
        val dividerItemDecoration = DividerItemDecoration(this, layoutManager.orientation)
        binding.organizations.addItemDecoration(dividerItemDecoration)
        binding.organizations.setLayoutManager(layoutManager)

        val organizations = intent.getParcelableArrayListExtra<GraphitiOrganization>(ARGUMENT_ORGANIZATIONS)
        // When the extra is missing, no list is passed to the view model from here.
        organizations ?.let {
            this.organizationsList = it
            viewModel.getInitialOrganizations(it)
        }
    }

    private fun observeViewModel() {
        observe(viewModel.organizationsListData) { organizationsList: List<GraphitiOrganization> ->
            handleOrganizationsListChange(organizationsList)
        }
    }

    /**
     * An empty list ends the screen instead of showing an empty RecyclerView.
     */
    private fun handleOrganizationsListChange(organizationsList: List<GraphitiOrganization>) {
        if (organizationsList.isNotEmpty()) {
            refreshRecyclerView(organizationsList)
        } else {
            overridePendingTransitionAndFinish()
            return
        }
    }

    private fun refreshRecyclerView(organizationsList: List<GraphitiOrganization>) {
        val currentAdapter = binding.organizations.adapter
        // The cast check keeps one adapter across emissions, so later lists go through setEntries
        // rather than replacing the adapter. On the first emission the new adapter also gets
        // setEntries with the same list it was built with.
        var adapter = if (currentAdapter is MyOrganizationsAdapter) currentAdapter else null
        if (adapter == null) {
            // This activity is the adapter's click listener, which routes taps to
            // onOrganizationItemClick.
            adapter = MyOrganizationsAdapter(organizationsList, this)
            binding.organizations.adapter = adapter
        }
        adapter.setEntries(organizationsList)
    }

    /**
     * Finishes with the base class transition and returns false.
     */
    override fun onSupportNavigateUp(): Boolean {
        overridePendingTransitionAndFinish()
        return false
    }

    override fun setScreenName() {
        AnalyticsHelper.trackCustomScreen(this, "my_organizations")
    }

    override fun onOrganizationItemClick(organization: GraphitiOrganization) {
        val intent = Intent(this, OrganizationOffersActivity::class.java)
        // The extra key is a literal string, not a shared constant.
        intent.putExtra("ARGUMENT_ORGANIZATION", organization)
        startActivity(intent)
        overridePendingTransitionOpen(R.anim.slide_from_right, R.anim.hold)
    }

    companion object {
        /**
         * Key of the ArrayList<GraphitiOrganization> extra read in onCreate.
         */
        const val ARGUMENT_ORGANIZATIONS: String = "ARGUMENT_ORGANIZATIONS"
    }
}
