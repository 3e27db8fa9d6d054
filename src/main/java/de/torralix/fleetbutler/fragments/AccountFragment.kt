/*
 * Shows the signed-in user's account as a list of rows built from a fresh account load: a header
 * with name and e-mail, a personal-data row, a license-check row and a logout row. loadUser runs
 * on every resume and on pull-to-refresh, and each successful load replaces all rows through the
 * adapter. The newInstance argument is read once in onCreate into a flag, and the first successful
 * load consumes it by opening the personal data screen with the license number entry. Row clicks
 * either start PersonalDataActivity or call into the hosting AccountActivity and AccountHelper.
 */
package de.torralix.fleetbutler.fragments

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import de.torralix.fleetbutler.R
import de.torralix.fleetbutler.activities.AccountActivity
import de.torralix.fleetbutler.activities.PersonalDataActivity
import de.torralix.fleetbutler.adapter.GenericBindableAdapter
import de.torralix.fleetbutler.api.BasicCallback
import de.torralix.fleetbutler.databinding.FragmentGenericListBinding
import de.torralix.fleetbutler.extensions.overridePendingTransitionOpen
import de.torralix.fleetbutler.helper.AccountHelper
import de.torralix.fleetbutler.helper.PrintHelper
import de.torralix.fleetbutler.viewmodels.ItemViewModel
import de.torralix.fleetbutler.viewmodels.genericitemviewmodels.ListMoreInfoActionViewModel
import de.torralix.fleetbutler.viewmodels.genericitemviewmodels.SpaceViewModel
import de.torralix.fleetbutler.viewmodels.profileitemviewmodels.HeaderViewModel
import de.torralix.fleetbutler_sdk.Api
import de.torralix.fleetbutler_sdk.models.User

/**
 * The account screen of teams without the unscoped profile: the user with the rows for personal
 * data, the driver's license check and logout.
 */
class AccountFragment : GenericBindableFragment() {

    companion object {
        private const val ARGUMENT_SHOULD_OPEN_LICENSE_NUMBER_ENTRY =
            "ARGUMENT_SHOULD_OPEN_LICENSE_NUMBER_ENTRY"

        /**
         * @param shouldOpenLicenseNumberEntry opens the license number entry once the user is
         * loaded
         */
        fun newInstance(shouldOpenLicenseNumberEntry: Boolean): AccountFragment {
            val fragment = AccountFragment()
            fragment.arguments = Bundle().apply {
                putBoolean(ARGUMENT_SHOULD_OPEN_LICENSE_NUMBER_ENTRY, shouldOpenLicenseNumberEntry)
            }
            return fragment
        }
    }

    /**
     * One adapter for the fragment's life; it is attached to the view in onCreateView, and
     * reloadItems swaps its rows.
     */
    private val adapter = GenericBindableAdapter()

    /**
     * A one-shot flag, consumed by the first successful user load.
     */
    private var shouldOpenLicenseNumberEntry = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A missing bundle and a missing key both give false.
        shouldOpenLicenseNumberEntry =
            arguments?.getBoolean(ARGUMENT_SHOULD_OPEN_LICENSE_NUMBER_ENTRY, false) ?: false
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return initBinding(FragmentGenericListBinding.inflate(layoutInflater), this) {
            recyclerView.layoutManager = LinearLayoutManager(context)
            recyclerView.adapter = adapter
            // Pull-to-refresh runs the same load as onResume; the spinner is stopped in the
            // callback's finished().
            swipeRefreshLayout.setOnRefreshListener {
                loadUser()
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // The user is reloaded on every resume, so edits made in personal data show up here.
        loadUser()
    }

    private fun loadUser() {
        val activity = activity ?: return
        // The loading view goes up before the request is sent; the success callback switches back
        // to the list.
        showLoadingView()
        Api.getInstance().getAccount(activity, object : BasicCallback<User>(activity) {
            override fun success(data: User?) {
                // A response that arrives after the fragment is detached, or that has no user,
                // leaves the screen as it is; createRows calls requireContext and getString, which
                // need an attached fragment.
                if (!isAdded || data == null) {
                    return
                }
                adapter.reloadItems(createRows(data))
                showRecyclerView()

                if (shouldOpenLicenseNumberEntry) {
                    // The flag is cleared before opening, so a later resume or refresh reloads the
                    // user without opening the entry again.
                    shouldOpenLicenseNumberEntry = false
                    openPersonalData(data, true)
                }
            }

            override fun finished() {
                super.finished()
                // binding is read with safe calls because the view may be gone by the time the
                // response arrives.
                binding?.swipeRefreshLayout?.isRefreshing = false
            }
        })
    }

    private fun createRows(user: User): ArrayList<ItemViewModel> {
        val context = requireContext()
        val rows = ArrayList<ItemViewModel>()

        // The rows are rebuilt from the loaded user on each load, in this order: spacer, header,
        // personal data, license check, spacer, logout.
        rows.add(SpaceViewModel(24, R.color.colorModernLightGray))
        rows.add(HeaderViewModel("${user.firstName} ${user.lastName}", user.email))

        rows.add(ListMoreInfoActionViewModel(
            iconDrawable = ContextCompat.getDrawable(context, R.drawable.ic_user),
            title = getString(R.string.profile_personal_data_title),
            onItemClick = {
                openPersonalData(user, false)
            }))

        // Shows the next license check date formatted by PrintHelper, or the unknown text when the
        // user has none; the click does something only when the host is an AccountActivity.
        rows.add(ListMoreInfoActionViewModel(
            iconDrawable = ContextCompat.getDrawable(context, R.drawable.ic_driving_license),
            title = getString(R.string.account_driving_license_checked_until_label),
            description = user.nextLicenseCheck?.let { PrintHelper.formatDate(it) }
                ?: getString(R.string.common_unknown),
            onItemClick = {
                (activity as? AccountActivity)?.showLicenseVerificationInfo()
            }))

        rows.add(SpaceViewModel(32, R.color.colorModernLightGray))

        // The logout row has no icon and has red text; its click does nothing once the fragment
        // has left its activity.
        rows.add(ListMoreInfoActionViewModel(
            iconDrawable = null,
            title = getString(R.string.profile_logout_title),
            textColor = ContextCompat.getColor(context, R.color.colorPerfectRed),
            onItemClick = {
                activity?.let { AccountHelper.signOut(it, false) }
            }))

        return rows
    }

    /**
     * The user goes to PersonalDataActivity as an intent extra, together with the license-entry
     * flag; the slide transition is applied right after startActivity.
     */
    private fun openPersonalData(user: User, shouldOpenLicenseNumberEntry: Boolean) {
        val intent = Intent(activity, PersonalDataActivity::class.java)
        intent.putExtra(PersonalDataActivity.ARGUMENT_USER, user)
        intent.putExtra(
            PersonalDataActivity.ARGUMENT_SHOULD_OPEN_LICENSE_NUMBER_ENTRY,
            shouldOpenLicenseNumberEntry
        )
        startActivity(intent)
        activity.overridePendingTransitionOpen(R.anim.slide_from_right, R.anim.hold)
    }
}
