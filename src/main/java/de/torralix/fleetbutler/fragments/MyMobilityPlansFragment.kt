/*
 * Shows a list of GraphitiTeam entries and turns a tapped entry into a full Team that is handed to
 * a TeamSelectionListener. Observers on the view model's mobilityPlansData and selectedTeamData
 * are registered when the view is created, and the list is loaded in onResume and on
 * pull-to-refresh. Each list result switches the screen between loading, list, empty and hidden
 * states. A click asks the view model for the team by id, and the team result drives the global
 * progress indicator of a BaseActivity before the team is delivered.
 */
package de.torralix.fleetbutler.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.viewModels
import androidx.recyclerview.widget.LinearLayoutManager
import dagger.hilt.android.AndroidEntryPoint
import de.torralix.fleetbutler.R
import de.torralix.fleetbutler.activities.BaseActivity
import de.torralix.fleetbutler.adapter.MyMobilityPlansAdapter
import de.torralix.fleetbutler.data.ErrorsHandler
import de.torralix.fleetbutler.data.remote.RemoteResource
import de.torralix.fleetbutler.databinding.FragmentGenericListBinding
import de.torralix.fleetbutler.extensions.observe
import de.torralix.fleetbutler.helper.PrintHelper
import de.torralix.fleetbutler.models.GraphitiGenericArrayResponse
import de.torralix.fleetbutler.models.GraphitiTeam
import de.torralix.fleetbutler.ui.OffsetDividerItemDecoration
import de.torralix.fleetbutler.viewmodels.MyMobilityPlansViewModel
import de.torralix.fleetbutler_sdk.models.Team
import javax.inject.Inject

@AndroidEntryPoint
class MyMobilityPlansFragment :
    Hilt_MyMobilityPlansFragment(),
    MyMobilityPlansAdapter.MobilityPlansRecyclerItemListener {
    companion object {
        fun newInstance(listener: TeamSelectionListener) =
            MyMobilityPlansFragment().also {
                it.listener = listener
            }
    }

    /**
     * Set only through newInstance. When it is not set, as after recreation, the parent fragment or
     * the activity receives the team if it implements TeamSelectionListener.
     */
    private lateinit var listener: TeamSelectionListener
    val viewModel: MyMobilityPlansViewModel by viewModels<MyMobilityPlansViewModel>()

    @Inject
    lateinit var errorsHandler: ErrorsHandler

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        initBinding(FragmentGenericListBinding.inflate(layoutInflater), this) {
            // Observers are attached here, before onResume starts the first load, so the first
            // result is not missed.
            observeViewModel()

            val linearLayoutManager = LinearLayoutManager(context)

            binding?.recyclerView?.run {
                // The divider is offset 88 dp at the top, converted to pixels for the screen
                // density, and not offset at the bottom.
                val itemOffset = PrintHelper.dpToPx(88)
                addItemDecoration(OffsetDividerItemDecoration(context, top = itemOffset, bottom = 0))
                this.layoutManager = linearLayoutManager
            }

            binding?.swipeRefreshLayout?.setOnRefreshListener {
                // Pull-to-refresh runs the same load as onResume.
                loadMobilityPlans()
            }
        }

    override fun onResume() {
        super.onResume()
        // Reloads every time the fragment returns to the foreground, so the list reflects changes
        // made elsewhere.
        loadMobilityPlans()
    }

    private fun observeViewModel() {
        this@MyMobilityPlansFragment.observe(viewModel.mobilityPlansData, this::handleGetMobilityPlans, errorsHandler)
        this@MyMobilityPlansFragment.observe(viewModel.selectedTeamData, this::handleGetTeam, errorsHandler)
    }

    private fun loadMobilityPlans() {
        viewModel.getMobilityPlans()
    }

    private fun handleGetMobilityPlans(remoteResource: RemoteResource<GraphitiGenericArrayResponse<GraphitiTeam>>) {
        when (remoteResource) {
            is RemoteResource.Loading -> showLoadingView()
            is RemoteResource.Success -> {
                // A null response, null data or an empty list all end in the empty layout. For
                // example, data = [] fails takeIf, yields null and falls through to
                // showEmptyLayout.
                remoteResource.data?.data?.takeIf { it.isNotEmpty() }?.let {
                    refreshRecyclerView(it)
                } ?: showEmptyLayout(context?.getString(R.string.mobility_plans_empty_state_text))
            }
            is RemoteResource.Failure -> {
                // On failure, both the list and the empty layout are hidden.
                hideRecyclerView()
                hideEmptyLayout()
            }
        }
    }

    private fun handleGetTeam(remoteResource: RemoteResource<Team>) {
        when (remoteResource) {
            is RemoteResource.Success -> {
                (activity as? BaseActivity)?.dismissGlobalProgress()
                // Success with null data only dismisses the progress and notifies nobody. The team
                // goes to the explicit listener first, then the parent fragment, then the
                // activity, and is dropped if none of them implements the interface.
                remoteResource.data?.let {
                    (if (::listener.isInitialized) listener
                    else parentFragment as? TeamSelectionListener ?: activity as? TeamSelectionListener)
                        ?.onTeamSelected(it)
                }
            }
            is RemoteResource.Loading -> {
                (activity as? BaseActivity)?.showGlobalProgress()
            }
            is RemoteResource.Failure -> {
                (activity as? BaseActivity)?.dismissGlobalProgress()
            }
        }
    }

    private fun refreshRecyclerView(mobilityPlansArray: List<GraphitiTeam>) {
        // The adapter is created and given its click listener only once, then reused for later
        // results.
        val adapter: MyMobilityPlansAdapter = binding?.recyclerView?.adapter as? MyMobilityPlansAdapter
            ?: MyMobilityPlansAdapter(mobilityPlansArray).also { mobilityPlansAdapter ->
                binding?.recyclerView?.adapter = mobilityPlansAdapter
                mobilityPlansAdapter.setListener(this)
            }
        adapter.setEntries(mobilityPlansArray)
        // The whole list is redrawn after setEntries, because no per-item change is reported.
        adapter.notifyDataSetChanged()
        showRecyclerView()
    }

    override fun onMobilityPlanClicked(mobilityPlan: GraphitiTeam) {
        // A plan without an id ignores the click. Otherwise the id is passed to getTeam as a
        // string.
        mobilityPlan.id?.let {
            viewModel.getTeam(it.toString())
        }
    }

    /**
     * Implemented by whoever receives the chosen team: the listener passed to newInstance, the
     * parent fragment or the activity.
     */
    interface TeamSelectionListener {
        fun onTeamSelected(team: Team)
    }
}
