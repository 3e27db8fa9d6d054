/*
 * Shows the status of a driver's license verification. The activity seeds its view model from an
 * optional verification info and team passed in the intent. It asks the view model to reload on
 * every resume and on swipe-to-refresh, and redraws whenever the observed remote resource changes.
 * refreshUI first hides every optional view and resets the status image. Depending on the current
 * and latest statuses, it then reveals the status subtitle, the valid-until line, a list of
 * latest-attempt rows, and either a wait notice or an action button.
 */
package de.torralix.fleetbutler.activities

import android.content.Context
import android.os.Bundle
import android.view.View
import androidx.activity.viewModels
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import dagger.hilt.android.AndroidEntryPoint
import de.torralix.fleetbutler.R
import de.torralix.fleetbutler.adapter.LatestDriverLicenseVerificationAttemptInfoAdapter
import de.torralix.fleetbutler.data.remote.RemoteResource
import de.torralix.fleetbutler.databinding.ActivityDriverLicenseVerificationInfoBinding
import de.torralix.fleetbutler.extensions.observe
import de.torralix.fleetbutler.extensions.setupToolbarWithHome
import de.torralix.fleetbutler.helper.AnalyticsHelper
import de.torralix.fleetbutler.helper.LicenseCheckHelper
import de.torralix.fleetbutler.helper.PrintHelper
import de.torralix.fleetbutler.helper.StaticRedirectsHelper
import de.torralix.fleetbutler.helper.TeamHelper
import de.torralix.fleetbutler.models.EnumGraphitiCurrentDriverLicenseVerificationStatus
import de.torralix.fleetbutler.models.EnumGraphitiLatestDriverLicenseVerificationStatus
import de.torralix.fleetbutler.models.GraphitiDriverLicenseVerificationInfo
import de.torralix.fleetbutler.viewmodels.DriverLicenseVerificationInfoViewModel
import de.torralix.fleetbutler_sdk.models.Team
import java.util.Calendar

@AndroidEntryPoint
class DriverLicenseVerificationInfoActivity : Hilt_DriverLicenseVerificationInfoActivity() {

    /**
     * Assigned at the start of onCreate, before any other code touches views; the loading helpers
     * and refreshUI rely on that order.
     */
    internal lateinit var binding: ActivityDriverLicenseVerificationInfoBinding

    val viewModel: DriverLicenseVerificationInfoViewModel by viewModels()

    /**
     * Set only when the intent carries a team; otherwise the action button starts the verification
     * with null.
     */
    private var selectedTeam: Team? = null

    /**
     * Keys for the latest-attempt rows: toString returns the stored text, while the label shown to
     * the user comes from localize.
     */
    enum class EnumLatestAttemptInfoType(private val text: String) {
        STATE("state"),
        DATE("date"),
        ATTEMPTS_LEFT("state"),
        FAILURE_REASON("failure_reason");

        override fun toString(): String {
            return this.text
        }

        fun localize(context: Context): String {
            return PrintHelper.latestAttemptInfoType(context, this)
        }
    }

    /**
     * value is typed as Any; its concrete type follows type: the latest status enum for STATE,
     * lastActionAt for DATE, the remaining count for ATTEMPTS_LEFT and the rejection reason for
     * FAILURE_REASON.
     */
    data class LatestAttemptInfo(val type: EnumLatestAttemptInfoType, val value: Any)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityDriverLicenseVerificationInfoBinding.inflate(layoutInflater)
        setContentView(binding.root)

        setupToolbarWithHome()
        supportActionBar?.setDisplayShowTitleEnabled(false)
        /**
         * Observation is registered before the view model is seeded from the intent, so any update
         * those calls cause reaches the handler.
         */
        observeViewModel()

        /**
         * The divider takes the manager's orientation, which is vertical by default for
         * LinearLayoutManager, so rows are separated by horizontal lines.
         */
        val latestAttemptInfoLayoutManager = LinearLayoutManager(this)
        binding.latestAttemptInfo.addItemDecoration(
            DividerItemDecoration(
                this,
                latestAttemptInfoLayoutManager.orientation
            )
        )
        binding.latestAttemptInfo.layoutManager = latestAttemptInfoLayoutManager

        /**
         * A missing extra leaves the view model unseeded; the fetch in onResume still runs.
         */
        intent.getParcelableExtra<GraphitiDriverLicenseVerificationInfo>(ARGUMENT_DRIVER_LICENSE_VERIFICATION_INFO)
            ?.let { licenseVerificationInfo ->
                // initialize the viewmodel with the provided verification info
                viewModel.setInitialDriverLicenseVerificationInfo(licenseVerificationInfo)
            }

        intent.getParcelableExtra<Team>(ARGUMENT_SELECTED_TEAM)?.let { team ->
            this.selectedTeam = team
            viewModel.setSelectedTeam(team)
        }

        /**
         * Pull-to-refresh uses the same fetch as onResume; the spinner is stopped by the Success
         * or Failure branch of the observer.
         */
        binding.swipeRefreshLayout.setOnRefreshListener {
            viewModel.getDriverLicenseVerificationInfo()
        }
    }

    override fun setScreenName() {
        AnalyticsHelper.trackCustomScreen(this, "license_validation_status")
    }

    /**
     * Fetching on every resume, not only on creation, picks up changes made while another screen
     * was in front, such as one opened by the action button.
     */
    override fun onResume() {
        super.onResume()
        viewModel.getDriverLicenseVerificationInfo()
    }

    override fun onSupportNavigateUp(): Boolean {
        overridePendingTransitionAndFinish()
        return false
    }

    private fun observeViewModel() {
        observe(viewModel.driverLicenseVerificationInfoData) {
            handleDriverLicenseVerificationInfoChange(it)
        }
    }

    private fun handleDriverLicenseVerificationInfoChange(driverLicenseVerificationInfoResource: RemoteResource<GraphitiDriverLicenseVerificationInfo?>) {
        // Loading turns the spinner on. Failure only turns it off and keeps whatever was drawn
        // last, without any error message.
        when (driverLicenseVerificationInfoResource) {
            is RemoteResource.Loading -> showLoadingView()
            is RemoteResource.Success -> refreshUI(driverLicenseVerificationInfoResource.data)
            is RemoteResource.Failure -> dismissLoadingView()
        }
    }

    private fun showLoadingView() {
        binding.swipeRefreshLayout.isRefreshing = true
    }

    private fun dismissLoadingView() {
        binding.swipeRefreshLayout.isRefreshing = false
    }

    /**
     * A null payload only stops the spinner and leaves the previous content. Otherwise every
     * optional view is hidden first, so a reload that lands on a different status leaves no stale
     * date, notice or button from the earlier one.
     */
    private fun refreshUI(driverLicenseVerificationInfo: GraphitiDriverLicenseVerificationInfo?) {
        dismissLoadingView()
        driverLicenseVerificationInfo?.let {
            // Default image, replaced below only when the helper returns a drawable for the
            // current status.
            binding.currentStatusImage.setImageResource(R.drawable.ic_driving_license)
            binding.currentStatusSubtitle.visibility = View.GONE
            binding.currentStatusValidUntil.visibility = View.GONE
            binding.actionButton.visibility = View.GONE
            binding.noActionLayout.visibility = View.GONE

            // current status
            LicenseCheckHelper.getCurrentVerificationStatusDrawable(it.currentDriverLicenseVerificationStatus)
                ?.also { drawable ->
                    binding.currentStatusImage.setImageResource(drawable)
                }
            // The subtitle stays hidden when the helper returns no text. Its colour changes only
            // when a colour is returned, so otherwise the colour from an earlier refresh remains.
            PrintHelper.currentDriverLicenseVerificationStatus(
                this,
                it.currentDriverLicenseVerificationStatus
            )?.let { currentStatus ->
                binding.currentStatusSubtitle.visibility = View.VISIBLE
                binding.currentStatusSubtitle.text = currentStatus
                PrintHelper.currentDriverLicenseVerificationStatusColor(
                    this,
                    it.currentDriverLicenseVerificationStatus
                )?.let { color ->
                    binding.currentStatusSubtitle.setTextColor(color)
                }
            }

            // valid until
            when (it.currentDriverLicenseVerificationStatus) {
                // Only these two statuses show the valid-until line, and only when a due date is
                // present; every other status leaves it hidden.
                EnumGraphitiCurrentDriverLicenseVerificationStatus.VALID,
                EnumGraphitiCurrentDriverLicenseVerificationStatus.ABOUT_TO_EXPIRE -> {
                    it.nextVerificationDueAt?.let { nextVerificationDueAt ->
                        binding.currentStatusValidUntil.visibility = View.VISIBLE
                        binding.currentStatusValidUntil.text = getString(
                            R.string.driver_license_verification_info_valid_until_label,
                            PrintHelper.getDateTimeString(nextVerificationDueAt)
                        )
                    }
                }
                else -> null
            }

            // latest status info
            when (it.latestDriverLicenseVerificationStatus) {
                // An approved latest attempt hides the whole attempt section; every other value,
                // null included, shows it.
                EnumGraphitiLatestDriverLicenseVerificationStatus.APPROVED -> {
                    // no latest attempt info to show in this case
                    binding.statusLayout.visibility = View.GONE
                }
                else -> {
                    // show latest attempt info
                    binding.statusLayout.visibility = View.VISIBLE

                    // Rows are added in a fixed order (state, date, attempts left, failure
                    // reason), and each row is skipped when its field is null.
                    val latestAttemptInformation = mutableListOf<LatestAttemptInfo>()

                    it.latestDriverLicenseVerificationStatus?.let { latestDriverLicenseVerificationStatus ->
                        latestAttemptInformation.add(
                            LatestAttemptInfo(
                                EnumLatestAttemptInfoType.STATE,
                                latestDriverLicenseVerificationStatus
                            )
                        )
                    }
                    it.lastActionAt?.let { lastActionAt ->
                        latestAttemptInformation.add(
                            LatestAttemptInfo(
                                EnumLatestAttemptInfoType.DATE,
                                lastActionAt
                            )
                        )
                    }
                    // Example: a DECLINED attempt with a date, two attempts left and a reason
                    // yields four rows. WAITING_EXTERNAL with the same data yields only state and
                    // date, because the count is dropped here and the reason is kept only for
                    // DECLINED.
                    if (it.latestDriverLicenseVerificationStatus != EnumGraphitiLatestDriverLicenseVerificationStatus.WAITING_EXTERNAL) {
                        it.remainingNumberOfAttempts?.let { remainingNumberOfAttempts ->
                            latestAttemptInformation.add(
                                LatestAttemptInfo(
                                    EnumLatestAttemptInfoType.ATTEMPTS_LEFT,
                                    remainingNumberOfAttempts
                                )
                            )
                        }
                    }
                    if (it.latestDriverLicenseVerificationStatus == EnumGraphitiLatestDriverLicenseVerificationStatus.DECLINED) {
                        it.lastRejectionReason?.let { lastRejectionReason ->
                            latestAttemptInformation.add(
                                LatestAttemptInfo(
                                    EnumLatestAttemptInfoType.FAILURE_REASON,
                                    lastRejectionReason
                                )
                            )
                        }
                    }

                    // The adapter is created on the first refresh and reused afterwards. The
                    // suppression covers the lambda parameter that shares the outer val's name.
                    // setEntries also runs on a freshly created adapter, which already holds the
                    // same list.
                    @Suppress("NAME_SHADOWING")
                    val adapter = (binding.latestAttemptInfo.adapter as? LatestDriverLicenseVerificationAttemptInfoAdapter)
                        ?: run {
                            LatestDriverLicenseVerificationAttemptInfoAdapter(latestAttemptInformation).also { adapter ->
                                binding.latestAttemptInfo.adapter = adapter
                            }
                        }
                    adapter.setEntries(latestAttemptInformation)
                }
            }

            // no action layout or action button
            when (it.latestDriverLicenseVerificationStatus) {
                // Only these two latest statuses offer a further step; for all others, the button
                // and the wait notice stay hidden from the reset above.
                EnumGraphitiLatestDriverLicenseVerificationStatus.DECLINED,
                EnumGraphitiLatestDriverLicenseVerificationStatus.APPROVED -> {
                    val now = Calendar.getInstance()
                    // Calendar compares by time. Example: if the next allowed time is tomorrow,
                    // the notice shows that date and no button. If it has already passed, or is
                    // null, the verify button appears instead.
                    it.nextVerificationAllowedFrom?.let { nextVerificationPossibleFrom ->
                        if (now < nextVerificationPossibleFrom) {
                            // now is lower than the next allowed verification eta
                            binding.noActionLayout.visibility = View.VISIBLE
                            binding.noActionTitle.text =
                                getString(
                                    R.string.driver_license_verification_info_verification_possible_from_text,
                                    PrintHelper.getDateTimeString(it.nextVerificationAllowedFrom)
                                )
                        } else {
                            // display the action button
                            binding.actionButton.visibility = View.VISIBLE
                            binding.actionButton.setOnClickListener {
                                LicenseCheckHelper.startVerificationDirectly(
                                    this,
                                    selectedTeam
                                )
                            }
                            binding.actionButton.text =
                                getString(R.string.driver_license_verification_info_verify_button_title)
                        }
                    } ?: run {
                        // display the action button
                        binding.actionButton.visibility = View.VISIBLE
                        binding.actionButton.setOnClickListener {
                            LicenseCheckHelper.startVerificationDirectly(
                                this,
                                selectedTeam
                            )
                        }
                        binding.actionButton.text =
                            getString(R.string.driver_license_verification_info_verify_button_title)
                    }
                    // Runs after the button was set up above and replaces its text and click
                    // handler once attempts are used up; zero or any negative count counts as used
                    // up, and null skips this. It never changes visibility, so while the wait
                    // notice is shown the button stays hidden.
                    if (it.remainingNumberOfAttempts != null && it.remainingNumberOfAttempts <= 0) {
                        // out of attempts
                        TeamHelper.getManualLicenseValidationInfo()?.let {
                            // manual verification is available for this team
                            binding.actionButton.text = getString(R.string.manual_license_validation_title)
                            binding.actionButton.setOnClickListener {
                                LicenseCheckHelper.openManualCheck(this, false, false)
                            }
                        }
                            ?: run {
                                // Without manual validation info for the team, the button leads to
                                // the help center.
                                binding.actionButton.text = getString(R.string.help_center_goto_button)
                                binding.actionButton.setOnClickListener {
                                    StaticRedirectsHelper.openHelpCenter(this)
                                }
                            }
                    }
                }
                else -> null
            }
        }
    }

    /**
     * Extra keys read in onCreate; callers must put the parcelable verification info and team
     * under these names.
     */
    companion object {
        const val ARGUMENT_DRIVER_LICENSE_VERIFICATION_INFO =
            "ARGUMENT_DRIVER_LICENSE_VERIFICATION_INFO"
        const val ARGUMENT_SELECTED_TEAM = "ARGUMENT_SELECTED_TEAM"
    }
}
