/*
 * Base list fragment that switches one shared list layout between loading, list and empty states.
 * The binding lives in a holder and is read through it on each access, so every view access is
 * null-safe and does nothing while the holder has no binding. Subclasses hand their inflated
 * binding to initBinding and then call the protected state methods.
 */
package de.torralix.fleetbutler.fragments

import android.view.View
import androidx.fragment.app.Fragment
import de.torralix.fleetbutler.databinding.FragmentGenericListBinding

/**
 * Generic bindable fragment
 * @property binding FragmentGenericListBinding
 */
open class GenericBindableFragment : Fragment(), FragmentViewBindingHolder<FragmentGenericListBinding> {

    override val binding: FragmentGenericListBinding?
        get() = holder.binding

    private val holder = FragmentViewBindingHolderImpl<FragmentGenericListBinding>()

    override fun initBinding(
        binding: FragmentGenericListBinding,
        fragment: Fragment,
        onBindingInitialized: (FragmentGenericListBinding.() -> Unit)?
    ): View {
        return holder.initBinding(binding, fragment, onBindingInitialized)
    }

    /**
     * Also hides the empty layout, so the list and the empty message are never visible together.
     */
    protected fun showRecyclerView() {
        binding?.swipeRefreshLayout?.isRefreshing = false
        binding?.recyclerView?.visibility = View.VISIBLE
        hideEmptyLayout()
    }

    protected fun hideRecyclerView() {
        binding?.swipeRefreshLayout?.isRefreshing = false
        binding?.recyclerView?.visibility = View.GONE
    }

    protected fun showLoadingView() {
        binding?.swipeRefreshLayout?.isRefreshing = true
        binding?.emptyLayout?.visibility = View.GONE
        binding?.recyclerView?.visibility = View.GONE
    }

    /**
     * A null emptyText hides the description rather than leaving earlier text showing. Title and
     * image are hidden in both cases, and hideRecyclerView also stops the refresh spinner.
     */
    protected fun showEmptyLayout(emptyText: String?) {
        binding?.emptyLayout?.visibility = View.VISIBLE
        if(emptyText != null) {
            binding?.emptyDescription?.visibility = View.VISIBLE
            binding?.emptyDescription?.text = emptyText
        } else {
            binding?.emptyDescription?.visibility = View.GONE
        }
        binding?.emptyTitle?.visibility = View.GONE
        binding?.emptyImage?.visibility = View.GONE
        hideRecyclerView()
    }

    protected fun hideEmptyLayout() {
        binding?.emptyLayout?.visibility = View.GONE
    }

}
