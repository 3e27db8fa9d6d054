package de.torralix.fleetbutler.fragments

import android.view.View
import androidx.fragment.app.Fragment
import androidx.viewbinding.ViewBinding

/**
 * Holds a fragment's view binding for as long as its view exists. Fragments implement it by
 * delegation to FragmentViewBindingHolderImpl and call initBinding from onCreateView.
 */
interface FragmentViewBindingHolder<B : ViewBinding> {

    /**
     * Null before initBinding and after the fragment's view is destroyed.
     */
    val binding: B?

    /**
     * Keeps binding until the fragment's view is destroyed, runs onBindingInitialized on it and
     * returns its root for onCreateView.
     */
    fun initBinding(binding: B, fragment: Fragment, onBindingInitialized: (B.() -> Unit)?): View
}
