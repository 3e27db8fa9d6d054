/*
 * Shows a user's personal data and routes each edit to its own entry screen, feeding the edited
 * result back into PersonalDataViewModel. onCreate subscribes to the view model's user data, row
 * events and general events, binds the layout, then hands the User from the launching intent to
 * the view model, or closes the screen when there is none. Row events choose which entry activity
 * to launch with the current User attached, and each result launcher passes the returned User, or
 * for addresses its customer, back to the view model. Birthdates are edited in a date picker
 * instead of a screen. An intent flag makes the first successful user load open the license number
 * entry on its own.
 */
package de.torralix.fleetbutler.activities

import android.app.Activity
import android.app.DatePickerDialog
import android.content.Intent
import android.os.Bundle
import androidx.activity.result.ActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.activity.viewModels
import dagger.hilt.android.AndroidEntryPoint
import de.torralix.fleetbutler.R
import de.torralix.fleetbutler.data.ErrorsHandler
import de.torralix.fleetbutler.data.remote.RemoteResource
import de.torralix.fleetbutler.databinding.ActivityPersonalDataBinding
import de.torralix.fleetbutler.events.Event
import de.torralix.fleetbutler.events.GeneralEvent
import de.torralix.fleetbutler.events.PersonalDataRowsEvent
import de.torralix.fleetbutler.extensions.observe
import de.torralix.fleetbutler.extensions.overridePendingTransitionOpen
import de.torralix.fleetbutler.extensions.setupToolbarWithHome
import de.torralix.fleetbutler.helper.AnalyticsHelper
import de.torralix.fleetbutler.helper.AppUserNotificationsActionsHelper
import de.torralix.fleetbutler.viewmodels.PersonalDataViewModel
import de.torralix.fleetbutler_sdk.models.Customer
import de.torralix.fleetbutler_sdk.models.User
import java.util.Calendar
import javax.inject.Inject

/**
 * Activity to show the personal data of the user.
 */
@AndroidEntryPoint
class PersonalDataActivity : Hilt_PersonalDataActivity() {

    /**
     * Assigned in onCreate after the observers are registered; the handlers in this class never
     * read it, so they don't depend on that order.
     */
    private lateinit var binding: ActivityPersonalDataBinding

    @Inject
    lateinit var errorsHandler: ErrorsHandler

    /**
     * Read from the intent in onCreate and cleared once the license screen has been opened, so
     * later Success results, such as those after a saved edit, don't open it again.
     */
    private var shouldOpenLicenseNumberEntry = false

    val viewModel: PersonalDataViewModel by viewModels()
    /**
     * The launchers are created as field initializers so they are registered before the activity
     * starts, as the Activity Result API requires. A cancelled result, or one without a User
     * extra, leaves the view model unchanged.
     */
    private val phoneNumberEntryActivityResultLauncher =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result: ActivityResult ->
            if (result.resultCode == Activity.RESULT_OK) {
                result.data?.getParcelableExtra<User>(ARGUMENT_USER)?.let {
                    viewModel.updateUser(it)
                }
            }
        }
    private val legalNameEntryActivityResultLauncher =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result: ActivityResult ->
            if (result.resultCode == Activity.RESULT_OK) {
                result.data?.getParcelableExtra<User>(ARGUMENT_USER)?.let {
                    viewModel.updateUser(it)
                }
            }
        }

    private val emailEntryActivityResultLauncher =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result: ActivityResult ->
            if (result.resultCode == Activity.RESULT_OK) {
                result.data?.getParcelableExtra<User>(ARGUMENT_USER)?.let {
                    viewModel.updateUser(it)
                }
            }
        }
    private val licenseEntryActivityResultLauncher =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result: ActivityResult ->
            if (result.resultCode == Activity.RESULT_OK) {
                result.data?.getParcelableExtra<User>(ARGUMENT_USER)?.let {
                    viewModel.updateUser(it)
                }
            }
        }
    /**
     * Unlike the other launchers, this one forwards only the returned customer, through
     * updateCustomer.
     */
    private val addressEntryActivityResultLauncher =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result: ActivityResult ->
            if (result.resultCode == Activity.RESULT_OK) {
                result.data?.getParcelableExtra<User>(ARGUMENT_USER)?.let {
                    viewModel.updateCustomer(it.customer)
                }
            }
        }

    companion object {
        /**
         * One key serves three uses: it receives the User in onCreate, sends it to every entry
         * screen, and reads the edited User back from their results.
         */
        const val ARGUMENT_USER = "ARGUMENT_USER"
        const val ARGUMENT_SHOULD_OPEN_LICENSE_NUMBER_ENTRY =
            "ARGUMENT_SHOULD_OPEN_LICENSE_NUMBER_ENTRY"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Observers are attached before initIntentData runs further down, so whatever the view
        // model emits in response is handled here.
        observeViewModel()

        binding = ActivityPersonalDataBinding.inflate(layoutInflater)
        // The lifecycle owner lets the layout's bound expressions follow LiveData exposed by
        // viewModel.
        binding.lifecycleOwner = this
        binding.viewModel = viewModel
        setContentView(binding.root)
        setupToolbarWithHome()

        // Defaults to false when the caller did not supply the extra.
        shouldOpenLicenseNumberEntry = intent.getBooleanExtra(
            ARGUMENT_SHOULD_OPEN_LICENSE_NUMBER_ENTRY,
            false
        )

        // Set up all given data; without a user there is nothing to show
        intent.getParcelableExtra<User>(ARGUMENT_USER)?.let {
            viewModel.initIntentData(it)
        } ?: run {
            overridePendingTransitionAndFinish()
        }
    }

    override fun setScreenName() = AnalyticsHelper.trackCustomScreen(this, "personal_data")

    private fun observeViewModel() {
        observe(viewModel.userData, this::handleUserDataResults)
        observe(viewModel.events, this::handleEvents)
        observe(viewModel.generalEvents, this::handleGeneralEvents)
    }

    /**
     * Progress is shown on Loading and dismissed on Success or Failure. A Failure shows nothing
     * else here; errors are reported through LoadingDataError in handleGeneralEvents.
     */
    private fun handleUserDataResults(result: RemoteResource<User>) {
        when (result) {
            is RemoteResource.Loading -> {
                showGlobalProgress()
            }
            is RemoteResource.Success -> {
                dismissGlobalProgress()
                // The flag is consumed only by a Success with non-null data. If data is null the
                // flag stays set, and the next Success tries again.
                if (shouldOpenLicenseNumberEntry) {
                    result.data?.let {
                        openLicenseNumberEntryActivity(it)
                        shouldOpenLicenseNumberEntry = false
                    }
                }
            }
            is RemoteResource.Failure -> {
                dismissGlobalProgress()
            }
        }
    }

    private fun handleEvents(event: Event<PersonalDataRowsEvent>) {
        when (val act = event.content) {
            is PersonalDataRowsEvent.ShowEditPhoneNumber -> {
                val intent = Intent(this, PhoneNumberEntryActivity::class.java)
                // The phone screen also gets the current mobile number under its own literal key,
                // next to the full User.
                intent.putExtra(
                    "ARGUMENT_PHONE_NUMBER",
                    act.user.mobileNumber
                )
                intent.putExtra(ARGUMENT_USER, act.user)
                phoneNumberEntryActivityResultLauncher.launch(intent)
                // Applied right after launch, so the entry screen slides in from the bottom while
                // this one holds still.
                overridePendingTransitionOpen(R.anim.slide_from_bottom, R.anim.hold)
            }
            is PersonalDataRowsEvent.ShowEditLegalName -> {
                val intent = Intent(this, LegalNameEntryActivity::class.java)
                intent.putExtra(ARGUMENT_USER, act.user)
                legalNameEntryActivityResultLauncher.launch(intent)
                overridePendingTransitionOpen(R.anim.slide_from_bottom, R.anim.hold)
            }
            is PersonalDataRowsEvent.ShowEditEmail -> {
                val intent = Intent(this, EmailEntryActivity::class.java)
                intent.putExtra(ARGUMENT_USER, act.user)
                emailEntryActivityResultLauncher.launch(intent)
                overridePendingTransitionOpen(R.anim.slide_from_bottom, R.anim.hold)
            }
            is PersonalDataRowsEvent.ShowEditLicenseNumber -> {
                // Shares the helper used by the automatic opening in handleUserDataResults, so
                // both paths return through the same launcher.
                openLicenseNumberEntryActivity(act.user)
            }
            is PersonalDataRowsEvent.ShowEditAddress -> {
                val intent = Intent(this, AddressEntryActivity::class.java)
                intent.putExtra(ARGUMENT_USER, act.user)
                addressEntryActivityResultLauncher.launch(intent)
                overridePendingTransitionOpen(R.anim.slide_from_bottom, R.anim.hold)
            }
            is PersonalDataRowsEvent.ShowEditBirthdate -> {
                showBirthdateDatePicker(act.user)
            }
            is PersonalDataRowsEvent.ShowConfirmEmailAddress -> {
                // Email confirmation runs as a dialog with no result launcher, so nothing is sent
                // back to the view model from here.
                AppUserNotificationsActionsHelper.showEmailConfirmationDialog(act.user, this)
            }
        }
    }

    private fun openLicenseNumberEntryActivity(user: User) {
        val intent = Intent(this, LicenseNumberEntryActivity::class.java)
        intent.putExtra(ARGUMENT_USER, user)
        // Results come back through updateUser, like the phone, name and email edits.
        licenseEntryActivityResultLauncher.launch(intent)
        overridePendingTransitionOpen(R.anim.slide_from_bottom, R.anim.hold)
    }

    private fun handleGeneralEvents(event: Event<GeneralEvent>) {
        when (val action = event.content) {
            is GeneralEvent.LoadingDataInProgress -> {
                showGlobalProgress()
            }
            is GeneralEvent.LoadingDataFinished -> {
                dismissGlobalProgress()
            }
            is GeneralEvent.LoadingDataError -> {
                dismissGlobalProgress()
                // Progress is dismissed before the error wrapper is passed to the injected
                // ErrorsHandler.
                errorsHandler.handleRemoteError(action.remoteErrorWrapper)
            }
        }
    }

    /**
     * Opens the date picker for a birth date
     */
    private fun showBirthdateDatePicker(user: User) {
        // This Calendar only provides the dialog's initial year, month and day.
        val cal = Calendar.getInstance()

        val birthday = user.customer?.birthday

        if (birthday != null) {
            cal.time = birthday // initialize custom date
        } else {
            cal.add(Calendar.YEAR, -25) // subtract 25 year from current date
        }

        val datePickerDialog = DatePickerDialog(
            this,
            R.style.DatePickerDialog,
            { _, year, monthOfYear, dayOfMonth ->
                val tempCal = Calendar.getInstance()
                tempCal.set(Calendar.YEAR, year)
                tempCal.set(Calendar.MONTH, monthOfYear)
                tempCal.set(Calendar.DAY_OF_MONTH, dayOfMonth)
                // Builds a new Customer from the current customer's JSON and sets the birthday on
                // that copy, not on user.customer. If fromJSON yields null, no birthday is set and
                // updateCustomer receives null.
                val customer = Customer.fromJSON(user.customer?.toJSON())
                customer?.birthday = tempCal.time
                viewModel.updateCustomer(customer)
            },
            cal.get(Calendar.YEAR),
            cal.get(Calendar.MONTH),
            cal.get(Calendar.DAY_OF_MONTH)
        )

        // The dialog opens on the stored birthday, or on today's day and month in the year 25
        // years back.
        datePickerDialog.show()
    }

    /**
     * Handles back button in toolbar
     */
    override fun onSupportNavigateUp(): Boolean {
        // Closing and its transition are left to overridePendingTransitionAndFinish, and the
        // method then returns false.
        overridePendingTransitionAndFinish()
        return false
    }
}
