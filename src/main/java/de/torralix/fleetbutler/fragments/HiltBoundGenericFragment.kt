package de.torralix.fleetbutler.fragments

import de.torralix.fleetbutler.databinding.FragmentGenericListBinding

/**
 * Base of Hilt-injected fragments that show one list (FragmentGenericListBinding) with empty
 * state and pull-to-refresh.
 */
abstract class HiltBoundGenericFragment : BaseFragment<FragmentGenericListBinding>()
