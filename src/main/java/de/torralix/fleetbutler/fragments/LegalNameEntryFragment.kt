/*
 * Edit screen for a user's first and last name. newInstance keeps the given User only in a field,
 * not in the arguments Bundle. onCreateView fills both inputs from that User, and getUpdatedUser
 * writes the input text back into the same object. onResume makes the window resize for the soft
 * keyboard each time the fragment resumes.
 */
package de.torralix.fleetbutler.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import androidx.fragment.app.Fragment
import de.torralix.fleetbutler.databinding.FragmentLegalNameEntryBinding
import de.torralix.fleetbutler_sdk.models.User

/**
 * Fragment to update legal name
 * @property binding FragmentLegalNameEntryBinding
 * @property user User?
 */
class LegalNameEntryFragment : Fragment(), FragmentViewBindingHolder<FragmentLegalNameEntryBinding> {
    override val binding: FragmentLegalNameEntryBinding?
        get() = holder.binding

    private val holder = FragmentViewBindingHolderImpl<FragmentLegalNameEntryBinding>()
    private var user: User? = null

    companion object {
        /**
         * Factory to create a new instance
         * @param user User?
         * @return LegalNameEntryFragment
         */
        fun newInstance(user: User?):LegalNameEntryFragment {
            val fragment =  LegalNameEntryFragment()
            fragment.user = user
            return fragment
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // Inflates with the fragment's own layoutInflater and no parent, so the inflater and
        // container parameters go unused.
        val binding = FragmentLegalNameEntryBinding.inflate(layoutInflater)
        return initBinding(binding, this) {
            // These lines run in the callback passed to initBinding, so they read the binding
            // through the holder. They use user?. because newInstance accepts a null user.
            this@LegalNameEntryFragment.binding?.firstNameInput?.setText(user?.firstName)
            this@LegalNameEntryFragment.binding?.lastNameInput?.setText(user?.lastName)
        }
    }

    /**
     * Get updated user
     * @return User?
     */
    fun getUpdatedUser(): User? {
        // Changes the passed User in place, so any other reference to it sees the new names. With
        // no user, nothing is written and null is returned.
        user?.firstName = binding?.firstNameInput?.text.toString()
        user?.lastName = binding?.lastNameInput?.text.toString()
        return user
    }

    override fun onResume() {
        super.onResume()
        //resize the window so the keyboard doesn't cover the inputs
        requireActivity().window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)
    }

    override fun initBinding(
        binding: FragmentLegalNameEntryBinding,
        fragment: Fragment,
        onBindingInitialized: (FragmentLegalNameEntryBinding.() -> Unit)?
    ): View {
        return holder.initBinding(binding, fragment, onBindingInitialized)
    }

}
