/*
 * Shows the selected team's favorite parking stations as a list with pull-to-refresh. Stored
 * favorite IDs go to the view model as ints, and its stationsData results come back through
 * handleGetSelectedStations, which switches between the loading, empty and list states. The
 * adapter is built on the first non-empty result and reused after that. The item listener is
 * attached only when the adapter is built, so it has to be set through newInstance before that
 * happens.
 */
package de.torralix.fleetbutler.fragments

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.viewModels
import androidx.recyclerview.widget.LinearLayoutManager
import dagger.hilt.android.AndroidEntryPoint
import de.torralix.fleetbutler.R
import de.torralix.fleetbutler.adapter.FavoritesAdapter
import de.torralix.fleetbutler.data.ErrorsHandler
import de.torralix.fleetbutler.data.remote.RemoteResource
import de.torralix.fleetbutler.databinding.FragmentGenericListBinding
import de.torralix.fleetbutler.extensions.observe
import de.torralix.fleetbutler.helper.FavoritesHelper
import de.torralix.fleetbutler.helper.TeamHelper
import de.torralix.fleetbutler.models.GraphitiGenericArrayResponse
import de.torralix.fleetbutler.models.GraphitiParking
import de.torralix.fleetbutler.viewmodels.FavoritesViewModel
import de.torralix.fleetbutler_sdk.Api
import javax.inject.Inject

@AndroidEntryPoint
@SuppressLint("NotifyDataSetChanged")
class FavoritesFragment : Hilt_FavoritesFragment() {
    companion object {
        /**
         * The listener is kept only in a field and not in the arguments bundle, so an instance
         * created any other way has no listener; refreshRecyclerView checks isInitialized for that
         * case.
         */
        fun newInstance(listener: FavoritesAdapter.FavoriteRecyclerItemListener): FavoritesFragment {
            val fragment = FavoritesFragment()
            fragment.listener = listener
            return fragment
        }

        @Suppress("unused")
        const val ARGUMENT_STATION = "ARGUMENT_STATION"
    }

    @Inject
    lateinit var errorsHandler: ErrorsHandler

    // =============================================================================================
    // Private Fields
    // =============================================================================================
    private lateinit var listener: FavoritesAdapter.FavoriteRecyclerItemListener

    val viewModel: FavoritesViewModel by viewModels()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return initBinding(
            binding = FragmentGenericListBinding.inflate(layoutInflater),
            this,
        ) {
            // Observation is set up before the first load, and the layout manager is attached
            // before any adapter exists.
            observeViewModel()
            binding?.recyclerView?.layoutManager = LinearLayoutManager(context)
            loadFavorites()

            binding?.swipeRefreshLayout?.setOnRefreshListener { loadFavorites() }
        }
    }

    // =============================================================================================
    // Private Methods
    // =============================================================================================
    private fun observeViewModel() {
        observe(
            viewModel.stationsData,
            ::handleGetSelectedStations,
            errorsHandler,
        )
    }

    private fun loadFavorites() {
        // The team id may be null when no team is selected. The stored IDs are converted with
        // toInt, so each one must be a numeric string.
        val stations = FavoritesHelper.getFavoriteStations(context, Api.getInstance().selectedTeam?.id)
        if (!stations.isNullOrEmpty()) {
            viewModel.getStations(stations.map { it.toInt() })
        } else {
            // A null or empty favorites list shows the empty state straight away, without a view
            // model request.
            showEmptyLayout(context?.getString(R.string.favorite_stations_empty_state_text))
        }
    }

    // =============================================================================================
    // Handlers
    // =============================================================================================
    private fun handleGetSelectedStations(response: RemoteResource<GraphitiGenericArrayResponse<GraphitiParking>>) {
        when (response) {
            is RemoteResource.Failure -> {
                // On failure both the list and the empty layout are hidden, so neither of them
                // stays visible.
                hideRecyclerView()
                hideEmptyLayout()
            }

            is RemoteResource.Loading -> showLoadingView()
            is RemoteResource.Success -> {
                val stationsArray: List<GraphitiParking>? = response.data?.data
                // A missing response body, a null list and an empty list all lead to the same
                // empty state.
                if (stationsArray != null && stationsArray.isNotEmpty()) {
                    refreshRecyclerView(stationsArray)
                } else {
                    showEmptyLayout(context?.getString(R.string.favorite_stations_empty_state_text))
                }
            }
        }
    }

    private fun refreshRecyclerView(stationsArray: List<GraphitiParking>) {
        // The safe cast gives null when no adapter is set yet, which triggers creation below.
        var adapter: FavoritesAdapter? = binding?.recyclerView?.adapter as? FavoritesAdapter
        if (adapter == null) {
            adapter = FavoritesAdapter(
                items = stationsArray,
                showSelectionCheckBox = TeamHelper.featureFreeFloating()
            )
            binding?.recyclerView?.adapter = adapter
            if (this::listener.isInitialized) adapter.setListener(this.listener)
        }
        // On a reused adapter this replaces the old entries. On a new one it repeats the
        // constructor items. notifyDataSetChanged then redraws every row, which is why the lint
        // warning is suppressed on the class.
        adapter.setEntries(stationsArray)
        adapter.notifyDataSetChanged()
        showRecyclerView()
    }
}
