package de.torralix.fleetbutler.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import androidx.fragment.app.Fragment
import de.torralix.fleetbutler.databinding.FragmentEmailEntryBinding
import de.torralix.fleetbutler_sdk.models.User

/**
 * Fragment to update the e-mail address
 * @property binding FragmentEmailEntryBinding
 * @property user User?
 */
class EmailEntryFragment : Fragment(), FragmentViewBindingHolder<FragmentEmailEntryBinding> by FragmentViewBindingHolderImpl() {

    /**
     * Set only through newInstance and kept in a plain field, not in the arguments Bundle.
     */
    private var user: User? = null

    companion object {
        /**
         * Factory to create a new instance
         * @param user User?
         * @return EmailEntryFragment
         */
        fun newInstance(user: User?): EmailEntryFragment {
            val fragment = EmailEntryFragment()
            // The same User instance is kept, so updatedUser later changes the caller's object.
            fragment.user = user
            return fragment
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // Fills the input from the user. A null user or e-mail gives an empty field.
        return initBinding(FragmentEmailEntryBinding.inflate(layoutInflater), this) {
            emailInput.setText(user?.email)
        }
    }

    /**
     * The held User with the e-mail from the input written into it; null when no user was given.
     * Without a view the user is returned unchanged.
     */
    val updatedUser: User?
        get() {
            binding?.emailInput?.text?.let {
                user?.email = it.toString()
            }
            return user
        }

    /**
     * This changes the soft input mode of the whole host activity window, not just this fragment.
     */
    override fun onResume() {
        super.onResume()
        //resize the window so the keyboard doesn't cover the input
        requireActivity().window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)
    }
}
