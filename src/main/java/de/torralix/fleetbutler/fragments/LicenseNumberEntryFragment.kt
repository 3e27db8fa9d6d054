/*
 * Edit screen for a user's licence number. It follows the same pattern as the legal name screen:
 * the User handed to newInstance is held only in a field. The input is pre-filled from it after
 * the binding is set up. getUpdatedUser copies the field's text back into that User. Callers
 * should call getUpdatedUser only after the view exists, because the input is reached through the
 * holder's binding.
 */
package de.torralix.fleetbutler.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import androidx.fragment.app.Fragment
import de.torralix.fleetbutler.databinding.FragmentLicenseNumberEntryBinding
import de.torralix.fleetbutler_sdk.models.User

/**
 * Fragment to update license number
 * @property binding FragmentLicenseNumberEntryBinding
 * @property user User?
 */
class LicenseNumberEntryFragment : Fragment(), FragmentViewBindingHolder<FragmentLicenseNumberEntryBinding> {

    override val binding: FragmentLicenseNumberEntryBinding?
        get() = holder.binding

    private val holder = FragmentViewBindingHolderImpl<FragmentLicenseNumberEntryBinding>()
    private var user: User? = null

    companion object {
        /**
         * Factory to create a new instance
         * @param user User?
         * @return LicenseNumberEntryFragment
         */
        fun newInstance(user: User?):LicenseNumberEntryFragment {
            val fragment =  LicenseNumberEntryFragment()
            fragment.user = user
            return fragment
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // Uses the fragment's layoutInflater rather than the inflater argument, and attaches to no
        // container.
        val binding = FragmentLicenseNumberEntryBinding.inflate(layoutInflater)
        return initBinding(binding, this) {
            // Runs once initBinding has stored the binding, which is why the outer binding
            // property can reach the input here.
            this@LicenseNumberEntryFragment.binding?.licenseNumberInput?.setText(user?.licenseNumber)
        }
    }

    /**
     * Get updated user
     * @return User?
     */
    fun getUpdatedUser(): User? {
        // Mutates the original User object rather than a copy. When no user was given, the write
        // is skipped and null is returned.
        user?.licenseNumber = binding?.licenseNumberInput?.text.toString()
        return user
    }

    override fun onResume() {
        super.onResume()
        //resize the window so the keyboard doesn't cover the input
        requireActivity().window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)
    }

    override fun initBinding(
        binding: FragmentLicenseNumberEntryBinding,
        fragment: Fragment,
        onBindingInitialized: (FragmentLicenseNumberEntryBinding.() -> Unit)?
    ): View {
        return holder.initBinding(binding, fragment, onBindingInitialized)
    }

}
