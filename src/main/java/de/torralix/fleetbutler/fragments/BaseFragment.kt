package de.torralix.fleetbutler.fragments

import android.view.View
import androidx.fragment.app.Fragment
import androidx.viewbinding.ViewBinding
import de.torralix.fleetbutler.databinding.FragmentGenericListBinding

/**
 * Base of fragments that hold a view binding. For a FragmentGenericListBinding it also switches
 * between list, empty state and loading, like GenericBindableFragment; with any other binding
 * these helpers do nothing.
 */
abstract class BaseFragment<B : ViewBinding> : Fragment(), FragmentViewBindingHolder<B> by FragmentViewBindingHolderImpl<B>() {

    private val listBinding: FragmentGenericListBinding?
        get() = binding as? FragmentGenericListBinding

    /**
     * Stops the refresh spinner and hides the empty layout, so list and empty state never show
     * together.
     */
    protected fun showRecyclerView() {
        listBinding?.swipeRefreshLayout?.isRefreshing = false
        listBinding?.recyclerView?.visibility = View.VISIBLE
        hideEmptyLayout()
    }

    protected fun hideRecyclerView() {
        listBinding?.swipeRefreshLayout?.isRefreshing = false
        listBinding?.recyclerView?.visibility = View.GONE
    }

    /**
     * Loading hides both the list and the empty layout and leaves only the refresh spinner
     * showing.
     */
    protected fun showLoadingView() {
        listBinding?.swipeRefreshLayout?.isRefreshing = true
        listBinding?.emptyLayout?.visibility = View.GONE
        listBinding?.recyclerView?.visibility = View.GONE
    }

    /**
     * Null emptyText hides the description. Title and image are always hidden.
     */
    protected fun showEmptyLayout(emptyText: String?) {
        listBinding?.emptyLayout?.visibility = View.VISIBLE
        if (emptyText != null) {
            listBinding?.emptyDescription?.visibility = View.VISIBLE
            listBinding?.emptyDescription?.text = emptyText
        } else {
            listBinding?.emptyDescription?.visibility = View.GONE
        }
        listBinding?.emptyTitle?.visibility = View.GONE
        listBinding?.emptyImage?.visibility = View.GONE
        hideRecyclerView()
    }

    protected fun hideEmptyLayout() {
        listBinding?.emptyLayout?.visibility = View.GONE
    }
}
