/*
 * Hosts a per-team profile screen whose rows are bound to TeamSpecificProfileViewModel through
 * data binding. The screen needs a User and a Team from the intent and finishes without them. Taps
 * on rows come back as one-shot TeamSpecificProfileRowsEvent values and are turned into browser
 * tabs, other activities, a team switch or the biometric unlock flow. Enabling biometrics runs a
 * PIN check in UserPinActivity, then a BiometricPrompt tied to a fresh crypto object, and only
 * then stores the allowance. Loading and error states from the view model toggle the global
 * progress indicator.
 */
package de.torralix.fleetbutler.activities

import android.content.Intent
import android.os.Bundle
import androidx.activity.result.ActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.activity.viewModels
import androidx.biometric.BiometricPrompt
import androidx.core.content.ContextCompat
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import dagger.hilt.android.AndroidEntryPoint
import de.torralix.fleetbutler.R
import de.torralix.fleetbutler.data.ErrorsHandler
import de.torralix.fleetbutler.data.remote.RemoteResource
import de.torralix.fleetbutler.databinding.ActivityTeamSpecificProfileBinding
import de.torralix.fleetbutler.events.Event
import de.torralix.fleetbutler.events.GeneralEvent
import de.torralix.fleetbutler.events.TeamSpecificProfileRowsEvent
import de.torralix.fleetbutler.extensions.observe
import de.torralix.fleetbutler.extensions.overridePendingTransitionOpen
import de.torralix.fleetbutler.extensions.setupToolbarWithHome
import de.torralix.fleetbutler.helper.AcknowledgementHelper
import de.torralix.fleetbutler.helper.AnalyticsHelper
import de.torralix.fleetbutler.helper.BiometricHelper
import de.torralix.fleetbutler.helper.LicenseCheckHelper
import de.torralix.fleetbutler.helper.StaticRedirectsHelper
import de.torralix.fleetbutler.helper.UserPinHelper
import de.torralix.fleetbutler.helper.WebRoutesHelper
import de.torralix.fleetbutler.viewmodels.TeamSpecificProfileViewModel
import de.torralix.fleetbutler_sdk.Api
import de.torralix.fleetbutler_sdk.models.Team
import de.torralix.fleetbutler_sdk.models.User
import javax.inject.Inject

@AndroidEntryPoint
class TeamSpecificProfileActivity : Hilt_TeamSpecificProfileActivity() {

    /**
     * Intent extra keys under which callers must put the parcelable User and Team; onCreate
     * finishes the screen if either is absent.
     */
    companion object {
        const val ARGUMENT_USER = "ARGUMENT_USER"
        const val ARGUMENT_TEAM = "ARGUMENT_TEAM"
    }

    @Inject
    lateinit var errorsHandler: ErrorsHandler

    /**
     * Shared with the layout through binding.viewModel, so the rows render straight from its
     * state.
     */
    val viewModel: TeamSpecificProfileViewModel by viewModels()

    private lateinit var binding: ActivityTeamSpecificProfileBinding

    // Result code 1 from the PIN entry leads to the biometric prompt
    private val userPinActivityResultLauncher = registerForActivityResult(
            ActivityResultContracts.StartActivityForResult()
    ) { result: ActivityResult ->
        if (result.resultCode == 1) {
            showBiometricPrompt()
        }
        else {
            viewModel.refreshView()
        }
    }

    override fun setScreenName() {
        AnalyticsHelper.trackCustomScreen(this, "team_specific_profile")
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Observers are attached before the view model gets its intent data and before getUser
        // starts loading.
        observeViewModel()

        binding = ActivityTeamSpecificProfileBinding.inflate(layoutInflater)
        binding.lifecycleOwner = this
        binding.viewModel = viewModel
        setContentView(binding.root)

        setupToolbarWithHome()

        // Both extras are required; if either one is null, the screen closes and nothing is
        // loaded.
        val user = intent.getParcelableExtra<User>(ARGUMENT_USER)
        val team = intent.getParcelableExtra<Team>(ARGUMENT_TEAM)
        if (user == null || team == null) {
            overridePendingTransitionAndFinish()
        }
        else {
            viewModel.initIntentData(user, team)
            // With a null team id, the initial data is set but no user request is made.
            team.id?.let {
                viewModel.getUser(it.toString())
            }
        }
    }

    private fun observeViewModel() {
        observe(viewModel.userData) { handleGetUserDataResults(it) }
        observe(viewModel.events) { handleEvents(it) }
        observe(viewModel.generalEvents) { handleGeneralEvents(it) }
    }

    private fun handleEvents(event: Event<TeamSpecificProfileRowsEvent>) {
        // Each event case maps to exactly one UI action; team switches and the biometric steps are
        // the only cases that change state.
        when (val eventContent = event.content) {
            is TeamSpecificProfileRowsEvent.ShowHelpCenter -> StaticRedirectsHelper.openHelpCenter(this, eventContent.teamId)
            is TeamSpecificProfileRowsEvent.ShowSubscriptions -> WebRoutesHelper.openUrlInChromeTab(this, eventContent.subscriptionsManagementUrl, true, true)
            is TeamSpecificProfileRowsEvent.ShowLicenseCheck -> LicenseCheckHelper.checkLatestState(this, eventContent.team)
            is TeamSpecificProfileRowsEvent.ShowInvoices -> WebRoutesHelper.openUrlInChromeTab(this, eventContent.invoicesUrl, true, true)
            is TeamSpecificProfileRowsEvent.ShowImprint -> StaticRedirectsHelper.openImprintUrl(this, eventContent.team)
            is TeamSpecificProfileRowsEvent.ShowPrivacy -> StaticRedirectsHelper.openPrivacyUrl(this, eventContent.team)
            is TeamSpecificProfileRowsEvent.ShowLegalDocs -> {
                val intent = Intent(this, LegalDocsActivity::class.java)
                // Passes the team id under a plain string key, and it may be null if the team has
                // none.
                intent.putExtra("ARGUMENT_TEAM_ID", eventContent.team.id)
                startActivity(intent)
                overridePendingTransitionOpen(R.anim.slide_from_right, R.anim.hold)
            }
            is TeamSpecificProfileRowsEvent.ShowBiometricNotConfiguredAlert -> showBiometricNotConfiguredAlert()
            is TeamSpecificProfileRowsEvent.ShowBiometricPrompt -> showBiometricPrompt()
            is TeamSpecificProfileRowsEvent.ShowPinEntry -> showPinEntry()
            is TeamSpecificProfileRowsEvent.ChangeGlobalSelectedTeam -> {
                // The new selection is stored globally first, then RoutingActivity is started and
                // this screen finishes, so navigating back does not return to the old team's
                // profile.
                Api.getInstance().setSelectedTeam(this, eventContent.team)
                startActivity(Intent(this, RoutingActivity::class.java))
                finish()
            }
            is TeamSpecificProfileRowsEvent.ChangeCurrentSelectedTeam -> {
                eventContent.team.id?.let {
                    // Unlike the global switch, this only reloads this screen's view for the
                    // suggested team and leaves the stored selection unchanged.
                    viewModel.updateViewWithSuggestedTeam(it.toString())
                }
            }
        }
    }

    private fun handleGetUserDataResults(remoteResource: RemoteResource<User>) {
        when (remoteResource) {
            is RemoteResource.Loading -> {
                showGlobalProgress()
            }
            is RemoteResource.Success -> {
                // View is updated implicitly via databinding
                dismissGlobalProgress()
            }
            is RemoteResource.Failure -> {
                // A failure only hides the progress indicator; this handler shows nothing to the
                // user.
                dismissGlobalProgress()
            }
        }
    }

    private fun handleGeneralEvents(event: Event<GeneralEvent> ) {
        when (val eventContent = event.content) {
            is GeneralEvent.LoadingDataInProgress -> showGlobalProgress()
            is GeneralEvent.LoadingDataError -> {
                dismissGlobalProgress()
                // The progress is hidden before the error is handed to ErrorsHandler, so any error
                // UI it shows is not left under a spinner.
                errorsHandler.handleRemoteError(eventContent.remoteErrorWrapper)
            }
            is GeneralEvent.LoadingDataFinished -> dismissGlobalProgress()
        }
    }

    private fun showPinEntry() {
        // Opens the PIN screen in entry mode for granting biometrics; its result code goes to
        // userPinActivityResultLauncher, where 1 continues to the biometric prompt and anything
        // else only refreshes the view.
        val intent = Intent(this, UserPinActivity::class.java)
        intent.putExtra("ARGUMENT_PIN_ENTRY_MODE", true)
        intent.putExtra("ARGUMENT_PIN_ENTRY_FOR_BIOMETRIC_ALLOWANCE", true)
        userPinActivityResultLauncher.launch(intent)
        overridePendingTransitionOpen(R.anim.slide_from_bottom, R.anim.hold)

    }

    private fun showBiometricPrompt() {
        // If biometrics are already allowed, the prompt is skipped entirely and the view is not
        // refreshed.
        if (UserPinHelper.isBiometricAllowed(this)) {
            return
        }

        val authenticationCallback = object : BiometricPrompt.AuthenticationCallback() {
            override fun onAuthenticationSucceeded(result: BiometricPrompt.AuthenticationResult) {
                super.onAuthenticationSucceeded(result)
                when {
                    // A successful scan alone is not enough: if the eligibility check fails, the
                    // user is sent back through PIN entry, which can lead to the prompt again.
                    UserPinHelper.isEligibleToAllowBiometric(this@TeamSpecificProfileActivity) -> {
                        // The callbacks run on the main executor below, so UI work stays on the
                        // main thread.
                        runOnUiThread { setBiometricAllowed() } // Must be called from main
                    }
                    else -> showPinEntry()
                }
            }

            override fun onAuthenticationError(errorCode: Int, errString: CharSequence) {
                super.onAuthenticationError(errorCode, errString)
                // Cancel, the negative button and hard errors land here, and refreshing resets the
                // row's displayed state.
                viewModel.refreshView()
            }

            override fun onAuthenticationFailed() {
                super.onAuthenticationFailed()
                viewModel.refreshView()
            }
        }

        // The authentication callbacks run on the main thread's executor.
        val executor = ContextCompat.getMainExecutor(this)
        val biometricPrompt = BiometricPrompt(this, executor, authenticationCallback)
        val promptInfo = BiometricPrompt.PromptInfo.Builder()
                .setTitle(getString(R.string.biometric_scan_dialog_title))
                .setSubtitle("")
                .setDescription("")
                .setNegativeButtonText(getString(R.string.common_cancel))
                .build()

        // A new key name built from the current milliseconds is used on each attempt, so every
        // prompt gets its own encryption key.
        val keyName = System.currentTimeMillis().toString()
        val biometricHelper = BiometricHelper(keyName)

        val cryptoObject = biometricHelper.getEncryptionCryptoObject()
        // When no crypto object can be created, the user sees the not-configured alert in place of
        // the prompt.
        if (cryptoObject == null) {
            showBiometricNotConfiguredAlert()
            return
        }
        // The key name is recorded as soon as a crypto object exists, before the user has
        // authenticated.
        BiometricHelper.saveLastUsedCipherKeyName(this, keyName)

        // Authentication is bound to the cipher, so success means that key was unlocked by a
        // biometric.
        biometricPrompt.authenticate(promptInfo, cryptoObject)
    }

    private fun setBiometricAllowed() {
        // Shows the confirmation, persists the allowance and refreshes, so the row reflects the
        // new setting at once.
        AcknowledgementHelper.showSuccessDialog(this, getString(R.string.biometric_success_dialog_message_text), null)
        UserPinHelper.setIsBiometricAllowed(this, true)
        viewModel.refreshView()
    }

    private fun showBiometricNotConfiguredAlert() {
        // Skips the dialog when the activity is already closing.
        if (isFinishing) {
            return
        }
        MaterialAlertDialogBuilder(this, R.style.WhiteLabelAlertDialog)
            .setTitle(getString(R.string.biometric_info_dialog_title))
            .setMessage(getString(R.string.account_biometric_info_dialog_settings_text))
            .setPositiveButton(getString(R.string.common_ok), null)
            .show()
        // The refresh runs as soon as the dialog is shown, without waiting for the user to press
        // OK.
        viewModel.refreshView()
    }


    override fun onResume() {
        super.onResume()
        // Teams are reloaded on every resume, including on return from PIN entry, browser tabs or
        // legal docs.
        viewModel.getTeams()
    }

    override fun onSupportNavigateUp(): Boolean {
        overridePendingTransitionAndFinish()
        // Closing with the custom transition handles the up action, so false is returned.
        return false
    }
}
