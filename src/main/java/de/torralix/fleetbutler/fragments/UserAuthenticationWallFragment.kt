package de.torralix.fleetbutler.fragments

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment

import de.torralix.fleetbutler.R
import de.torralix.fleetbutler.activities.LegalDocsActivity
import de.torralix.fleetbutler.activities.LoginActivity
import de.torralix.fleetbutler.activities.LoginMethodsActivity
import de.torralix.fleetbutler.databinding.FragmentUserAuthenticationWallBinding
import de.torralix.fleetbutler.extensions.addUnderline
import de.torralix.fleetbutler.extensions.overridePendingTransitionOpen
import de.torralix.fleetbutler.helper.LoginMethodsHelper
import de.torralix.fleetbutler.helper.ResourceHelper

/**
 * Fragment that shows a screen that an user needs to authenticate (if not already) for starting an activity
 * The title and description are dynamic, therefore they need to be set dynamically
 */
class UserAuthenticationWallFragment : Fragment(), FragmentViewBindingHolder<FragmentUserAuthenticationWallBinding> by FragmentViewBindingHolderImpl() {
    private val title: String?
        get() = arguments?.getString(ARGUMENT_TITLE)
    private val description: String?
        get() = arguments?.getString(ARGUMENT_DESCRIPTION)
    private var listener: UserAuthenticationWallListener? = null

    /**
     * Creates [UserAuthenticationWallFragment] with given [title] and [description]
     */
    companion object {
        private const val ARGUMENT_TITLE = "ARGUMENT_TITLE"
        private const val ARGUMENT_DESCRIPTION = "ARGUMENT_DESCRIPTION"

        fun newInstance(title: String, description: String, listener: UserAuthenticationWallListener): UserAuthenticationWallFragment {
            val fragment = UserAuthenticationWallFragment()
            // The title, description and listener are read in onCreateView, so they must be set
            // before the view is created. Title and description are kept in the arguments, so a
            // fragment the system recreates still has them.
            fragment.listener = listener
            fragment.arguments = Bundle().apply {
                putString(ARGUMENT_TITLE, title)
                putString(ARGUMENT_DESCRIPTION, description)
            }
            return fragment
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return initBinding(FragmentUserAuthenticationWallBinding.inflate(layoutInflater), this) {
            binding?.mainTitle?.text = title
            binding?.descriptionText?.text = description
            binding?.registerButton?.addUnderline()

            binding?.loginButton?.setOnClickListener {
                onLoginClicked()
            }
            // The register label depends on a configurable flag; the click still only calls the
            // listener.
            binding?.registerButton?.text = if (ResourceHelper.getConfigurableBooleanResource(context, R.bool.open_team_directly_on_register)) {
                getString(R.string.login_register_button)
            } else {
                getString(R.string.discovery_dashboard_authentication_wall_register_button_text)
            }
            binding?.registerButton?.setOnClickListener {
                // A fragment the system recreates has no listener set and falls back to its host
                // activity; with neither, tapping register does nothing.
                (listener ?: activity as? UserAuthenticationWallListener)?.onRegisterClicked()
            }
            // Configure button for legal docs
            binding?.legalDocsLayout?.legalButton?.setOnClickListener {
                startActivity(
                    Intent(
                        requireContext(),
                        LegalDocsActivity::class.java
                    )
                )
                activity?.overridePendingTransitionOpen(R.anim.slide_from_right, R.anim.hold)
            }
        }
    }

    private fun onLoginClicked() {
        // Does nothing if the fragment is not attached to an activity.
        val activity = activity ?: return
        // These flags go onto the host activity's own intent so that dispatchActivity forwards
        // them with its other extras; they must be set before it runs.
        activity.intent.putExtra("ARGUMENT_SHOULD_SHOW_CLOSE", true)
        activity.intent.putExtra("ARGUMENT_SIMPLE_UI_MODE", true)
        val configuredLoginMethods = LoginMethodsHelper.getLoginMethods(activity)
        // Only when more than one login method is configured is the chooser shown; null, empty or
        // a single method goes straight to LoginActivity.
        if (configuredLoginMethods != null && configuredLoginMethods.size > 1) {
            activity.intent.putExtra("ARGUMENT_LOGIN_METHODS", configuredLoginMethods)
            dispatchActivity(LoginMethodsActivity::class.java)
        } else {
            dispatchActivity(LoginActivity::class.java)
        }
    }

    // <editor-fold desc="Helper">

    private fun dispatchActivity(intentClass: Class<*>){
        val activity = activity ?: return
        // get the currently set extras and forward them to the next Activity
        with(Intent(activity, intentClass)) {
            // Every extra of the host intent is copied, including the login methods list when
            // present.
            activity.intent.extras?.let { this.putExtras(it) }
            startActivity(this)
        }
        // Called after startActivity so the slide-from-bottom animation applies to the activity
        // just started.
        activity.overridePendingTransitionOpen(R.anim.slide_from_bottom, R.anim.hold)
    }

    // </editor-fold>

    /**
     * Used as listener for events happening in [UserAuthenticationWallFragment].
     */
    interface UserAuthenticationWallListener {
        /**
         * Will be executed if user clicks on the register button
         */
        fun onRegisterClicked()
    }
}
