/*
 * Shows the signed-in user's profile: the user is reloaded through the view model on every resume,
 * and each load state drives the progress indicator and the switch between profile content and the
 * offline layout. Row events from the view model become navigation to other screens or local
 * setting changes. A launch flag read from the intent makes the first successful load with a user
 * forward straight to the personal data screen with licence number entry opened. The flag is then
 * cleared so later reloads don't repeat it.
 */
package de.torralix.fleetbutler.activities

import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.activity.viewModels
import dagger.hilt.android.AndroidEntryPoint
import de.torralix.fleetbutler.R
import de.torralix.fleetbutler.data.ErrorsHandler
import de.torralix.fleetbutler.data.remote.RemoteResource
import de.torralix.fleetbutler.databinding.ActivityProfileBinding
import de.torralix.fleetbutler.events.Event
import de.torralix.fleetbutler.events.GeneralEvent
import de.torralix.fleetbutler.events.ProfileRowsEvent
import de.torralix.fleetbutler.extensions.observe
import de.torralix.fleetbutler.extensions.overridePendingTransitionOpen
import de.torralix.fleetbutler.extensions.setupToolbarWithHome
import de.torralix.fleetbutler.helper.AccountHelper
import de.torralix.fleetbutler.helper.AnalyticsHelper
import de.torralix.fleetbutler.helper.StaticRedirectsHelper
import de.torralix.fleetbutler.helper.SurveyHelper
import de.torralix.fleetbutler.helper.WebRoutesHelper
import de.torralix.fleetbutler.viewmodels.ProfileViewModel
import de.torralix.fleetbutler_sdk.models.User
import javax.inject.Inject

@AndroidEntryPoint
class ProfileActivity : Hilt_ProfileActivity() {

    val viewModel: ProfileViewModel by viewModels()
    private lateinit var binding: ActivityProfileBinding
    /**
     * Set from the launch intent in onCreate and consumed by the first Success result that carries
     * a user. It is reset to false there so later reloads from onResume don't open the personal
     * data screen again.
     */
    private var shouldOpenLicenseNumberEntry: Boolean = false

    @Inject
    lateinit var errorsHandler: ErrorsHandler

    companion object {
        /**
         * The same key is read from this screen's intent and written into the intent for
         * PersonalDataActivity, so both screens must agree on this string.
         */
        const val ARGUMENT_SHOULD_OPEN_LICENSE_NUMBER_ENTRY = "ARGUMENT_SHOULD_OPEN_LICENSE_NUMBER_ENTRY"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Observers are registered before binding is assigned below, and every handler
        // dereferences binding. The handlers therefore rely on nothing being delivered before the
        // inflate step.
        observeViewModel()

        binding = ActivityProfileBinding.inflate(layoutInflater)
        // Lets binding expressions in the layout observe LiveData on the view model with this
        // activity's lifecycle.
        binding.lifecycleOwner = this
        binding.viewModel = viewModel
        setContentView(binding.root)
        setupToolbarWithHome()

        shouldOpenLicenseNumberEntry =
            intent.getBooleanExtra(ARGUMENT_SHOULD_OPEN_LICENSE_NUMBER_ENTRY, false)

        binding.retryButton.setOnClickListener {
            // Hides the profile content before retrying; only a later Success result makes it
            // visible again.
            binding.profileData.visibility = View.GONE
            viewModel.getUser()
        }

        binding.logoutButton.setOnClickListener {
            AccountHelper.signOut(this, false)
        }
    }

    override fun setScreenName() {
        AnalyticsHelper.trackCustomScreen(this, "profile")
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, including the first one right after onCreate, so the screen's
        // initial load happens here and not in onCreate.
        viewModel.getUser()
    }

    private fun observeViewModel() {
        observe(this, viewModel.userData, ::handleGetUserDataResults)
        observe(this, viewModel.events, ::handleEvents)
        observe(this, viewModel.generalEvents, ::handleGeneralEvents)
    }

    private fun handleGetUserDataResults(result: RemoteResource<User>) {
        when (result) {
            is RemoteResource.Loading -> {
                // Loading only hides the offline layout; profileData keeps whatever visibility it
                // had.
                binding.offlineLayout.visibility = View.GONE
                showGlobalProgress()
            }

            is RemoteResource.Success -> {
                binding.profileData.visibility = View.VISIBLE
                binding.offlineLayout.visibility = View.GONE
                dismissGlobalProgress()

                //Open Drivers License Number entry once the user is loaded
                if (shouldOpenLicenseNumberEntry) {
                    // A Success with null data leaves the flag set, so the forward is tried again
                    // on the next successful load.
                    result.data?.let {
                        openPersonalDataActivity(it, true)
                        shouldOpenLicenseNumberEntry = false
                    }
                }
            }

            is RemoteResource.Failure -> {
                // Failure only stops the progress indicator; the offline layout is shown by
                // LoadingDataError in handleGeneralEvents, not here.
                dismissGlobalProgress()
            }
        }
    }

    private fun handleEvents(eventWrapper: Event<ProfileRowsEvent>) {
        when (val event = eventWrapper.content) {
            is ProfileRowsEvent.ShowPersonalData -> openPersonalDataActivity(event.user)
            is ProfileRowsEvent.ShowDiscountCodes -> {
                val backIntent = Intent(this, CouponsActivity::class.java).apply {
                    // Extra keys are plain string literals, so the target activity has to read
                    // them under exactly these names.
                    putExtra("ARGUMENT_SELECTION_MODE", false)
                    putExtra("ARGUMENT_OVERVIEW_ONLY_MODE", true)
                }
                startActivity(backIntent)
                overridePendingTransitionOpen(R.anim.slide_from_right, R.anim.hold)
            }

            is ProfileRowsEvent.ShowPaymentMethods -> {
                val backIntent = Intent(this, PayInSourcesActivity::class.java).apply {
                    putExtra("ARGUMENT_OVERVIEW_ONLY_MODE", true)
                }
                startActivity(backIntent)
                overridePendingTransitionOpen(R.anim.slide_from_right, R.anim.hold)
            }

            is ProfileRowsEvent.ChangeSurveyConsentState -> {
                //toggle saved consent data
                if (event.isChecked) {
                    SurveyHelper.setSurveyConsentState(
                        this,
                        SurveyHelper.EnumSurveyConsentState.AGREED
                    )
                } else {
                    SurveyHelper.setSurveyConsentState(
                        this,
                        SurveyHelper.EnumSurveyConsentState.DONT_ASK
                    )
                }
            }

            is ProfileRowsEvent.ShowSurveyConsentPrivacy -> {
                WebRoutesHelper.openUrlInChromeTab(
                    this,
                    SurveyHelper.surveyToolPrivacyUrl,
                    false,
                    false
                )
            }

            is ProfileRowsEvent.ShowMyMobilityPlans -> {
                // This intent is not started here; it is handed to MyMobilityPlansActivity as
                // ARGUMENT_FORWARD_INTENT.
                val backIntent = Intent(this, TeamSpecificProfileActivity::class.java)
                val mobilityPlansIntent = Intent(this, MyMobilityPlansActivity::class.java)
                mobilityPlansIntent.putExtra(
                    "ARGUMENT_FORWARD_INTENT",
                    backIntent
                )
                // Passes the last loaded user, or null when userData has no value or its data is
                // null.
                mobilityPlansIntent.putExtra(
                    "ARGUMENT_USER",
                    viewModel.userData.value?.data
                )
                startActivity(mobilityPlansIntent)
                overridePendingTransitionOpen(R.anim.slide_from_right, R.anim.hold)
            }

            is ProfileRowsEvent.ShowDeleteUserAccount -> {
                StaticRedirectsHelper.openAccountOptions(this)
            }

            is ProfileRowsEvent.Logout -> {
                AccountHelper.signOut(this, false)
            }

            is ProfileRowsEvent.ShowLegalDocs -> {
                startActivity(Intent(this, LegalDocsActivity::class.java))
                overridePendingTransitionOpen(R.anim.slide_from_right, R.anim.hold)
            }
        }
    }

    /**
     * Used by the personal data row and by the forward after loading; only the forward passes
     * true. Licence number entry therefore opens only when this screen was itself launched with
     * that flag.
     */
    private fun openPersonalDataActivity(user: User, shouldOpenLicenseNumberEntry: Boolean = false) {
        val intent = Intent(this, PersonalDataActivity::class.java)
        intent.putExtra("ARGUMENT_USER", user)
        intent.putExtra(
            ARGUMENT_SHOULD_OPEN_LICENSE_NUMBER_ENTRY,
            shouldOpenLicenseNumberEntry
        )
        startActivity(intent)
        overridePendingTransitionOpen(R.anim.slide_from_right, R.anim.hold)
    }

    private fun handleGeneralEvents(eventWrapper: Event<GeneralEvent>) {
        when (val event = eventWrapper.content) {
            is GeneralEvent.LoadingDataInProgress -> {
                showGlobalProgress()
            }

            is GeneralEvent.LoadingDataFinished -> {
                dismissGlobalProgress()
            }

            is GeneralEvent.LoadingDataError -> {
                dismissGlobalProgress()
                // The error goes to ErrorsHandler first; then the profile content is swapped for
                // the offline layout.
                errorsHandler.handleRemoteError(event.remoteErrorWrapper)
                binding.profileData.visibility = View.GONE
                binding.offlineLayout.visibility = View.VISIBLE
            }
        }
    }

    override fun onSupportNavigateUp(): Boolean {
        // Up navigation finishes through overridePendingTransitionAndFinish and reports false
        // instead of using the default handling.
        overridePendingTransitionAndFinish()
        return false
    }
}
