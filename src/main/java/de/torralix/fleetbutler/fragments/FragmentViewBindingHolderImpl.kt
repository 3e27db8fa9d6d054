package de.torralix.fleetbutler.fragments

import android.view.View
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.viewbinding.ViewBinding

/**
 * Keeps the binding given to initBinding and drops it when the fragment's view is destroyed, so a
 * fragment on the back stack does not keep its old views alive.
 */
class FragmentViewBindingHolderImpl<B : ViewBinding> : FragmentViewBindingHolder<B> {

    override var binding: B? = null
        private set

    override fun initBinding(binding: B, fragment: Fragment, onBindingInitialized: (B.() -> Unit)?): View {
        this.binding = binding
        val fragmentManager = fragment.parentFragmentManager
        fragmentManager.registerFragmentLifecycleCallbacks(object : FragmentManager.FragmentLifecycleCallbacks() {
            override fun onFragmentViewDestroyed(fm: FragmentManager, f: Fragment) {
                if (f === fragment) {
                    this@FragmentViewBindingHolderImpl.binding = null
                    fm.unregisterFragmentLifecycleCallbacks(this)
                }
            }
        }, false)
        onBindingInitialized?.invoke(binding)
        return binding.root
    }
}
