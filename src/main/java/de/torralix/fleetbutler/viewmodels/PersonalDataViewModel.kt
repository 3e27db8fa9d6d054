/*
 * Keeps the user shown on a personal-data screen, turns that user into a list of row models, and
 * sends edits to the repository. initIntentData seeds the user and rows at once. updateUser and
 * updateCustomer launch in viewModelScope, publish Loading, collect the repository flow, and pass
 * any returned data to updateInternalUser, which rebuilds the rows and publishes Success. Row taps
 * post PersonalDataRowsEvent values that carry the user the rows were built from, while repository
 * errors go out through generalEvents.
 */
package de.torralix.fleetbutler.viewmodels

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import de.torralix.fleetbutler.R
import de.torralix.fleetbutler.data.DataRepository
import de.torralix.fleetbutler.data.HelpersProvider
import de.torralix.fleetbutler.data.ResourceProvider
import de.torralix.fleetbutler.data.remote.RemoteResource
import de.torralix.fleetbutler.events.Event
import de.torralix.fleetbutler.events.GeneralEvent
import de.torralix.fleetbutler.events.PersonalDataRowsEvent
import de.torralix.fleetbutler.extensions.isAddressProvided
import de.torralix.fleetbutler.helper.PrintHelper
import de.torralix.fleetbutler.viewmodels.genericitemviewmodels.SpaceViewModel
import de.torralix.fleetbutler.viewmodels.genericitemviewmodels.TitleSubtitleActionViewModel
import de.torralix.fleetbutler.viewmodels.profileitemviewmodels.EmailEntryViewModel
import de.torralix.fleetbutler_sdk.models.Customer
import de.torralix.fleetbutler_sdk.models.User

import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.launch

import javax.inject.Inject

class PersonalDataViewModel @Inject constructor(
    private val dataRepository: DataRepository,
    private val resourceProvider: ResourceProvider,
    private val helpersProvider: HelpersProvider
) : ViewModel() {

    /**
     * Backing state for userData, with internal visibility so code in the same module can set it
     * directly.
     */
    internal val userPrivate = MutableLiveData<RemoteResource<User>>()
    val userData: LiveData<RemoteResource<User>>
        get() = userPrivate

    /**
     * Starts as an empty list, so observers get no rows until initIntentData or updateInternalUser
     * runs.
     */
    private val viewDataPrivate = MutableLiveData<List<ItemViewModel>>(emptyList())
    val viewData: LiveData<List<ItemViewModel>>
        get() = viewDataPrivate

    /**
     * Row taps post here, each tap wrapped in a new Event.
     */
    private val eventsPrivate = MutableLiveData<Event<PersonalDataRowsEvent>>()
    val events: LiveData<Event<PersonalDataRowsEvent>>
        get() = eventsPrivate

    internal val generalEventsPrivate = MutableLiveData<Event<GeneralEvent>>()
    val generalEvents: LiveData<Event<GeneralEvent>>
        get() = generalEventsPrivate

    /**
     * Uses value rather than postValue, so it must run on the main thread. Rows are set before the
     * user.
     */
    fun initIntentData(user: User) {
        viewDataPrivate.value = createViewData(user)
        userPrivate.value = RemoteResource.Success(user)
    }

    /**
     * A null user is ignored, with no Loading state and no event.
     */
    fun updateUser(user: User?) {
        if (user == null) return
        viewModelScope.launch {
            // Loading keeps the current user, as in updateCustomer, so observers still see it while
            // the repository works.
            val currentUser = userPrivate.value?.data
            // viewModelScope runs on the main dispatcher, so the direct value assignment is
            // allowed here.
            userPrivate.value = RemoteResource.Loading(currentUser)
            dataRepository.updateAccount(user)
                .collect { resource ->
                    userPrivate.postValue(
                        when {
                            // Example: if the repository emits Loading(null) while Alice is shown,
                            // observers get Loading(Alice). If no user was loaded yet, every
                            // resource is passed on unchanged.
                            resource.data != null || currentUser == null -> resource
                            // A Failure without data reaching this branch must carry a
                            // remoteError, or the !! throws.
                            resource is RemoteResource.Failure -> RemoteResource.Failure(currentUser, resource.remoteError!!)
                            resource is RemoteResource.Loading -> RemoteResource.Loading(currentUser)
                            else -> RemoteResource.Success(currentUser)
                        }
                    )
                    // The error event carries resource.data, which may be null here, whereas
                    // updateCustomer sends the customer it was given.
                    if (resource is RemoteResource.Failure && resource.remoteError != null) {
                        generalEventsPrivate.postValue(
                            Event(
                                GeneralEvent.LoadingDataError(
                                    resource.data,
                                    resource.remoteError
                                )
                            )
                        )
                        return@collect
                    }
                    // Any emission with data, Loading included, rebuilds the rows. Because collect
                    // runs on the main thread, the Success posted by updateInternalUser replaces
                    // the value posted just above before observers see it.
                    val updatedUser = resource.data ?: return@collect
                    updateInternalUser(updatedUser)
                }
        }
    }

    fun updateCustomer(customer: Customer?) {
        if (customer == null) return
        viewModelScope.launch {
            // The current user is kept inside Loading so the screen can go on showing it.
            userPrivate.value = RemoteResource.Loading(userPrivate.value?.data)
            dataRepository.updateCustomer(customer)
                .collect { resource ->
                    generalEventsPrivate.postValue(Event(GeneralEvent.LoadingDataFinished(resource)))
                    if (resource is RemoteResource.Failure && resource.remoteError != null) {
                        generalEventsPrivate.postValue(
                            Event(
                                GeneralEvent.LoadingDataError(
                                    customer,
                                    resource.remoteError
                                )
                            )
                        )
                        return@collect
                    }
                    val updatedCustomer = resource.data ?: return@collect
                    // If no user is held yet, the updated customer is dropped.
                    val updatedUser = userPrivate.value?.data ?: return@collect
                    // Mutates the User object already held by userPrivate. The click lambdas of
                    // the current rows captured that same object.
                    updatedUser.customer = updatedCustomer
                    updateInternalUser(updatedUser)
                }
        }
    }

    /**
     * Uses postValue, so it can be called from any thread. The rows are posted before the user.
     */
    internal fun updateInternalUser(user: User) {
        viewDataPrivate.postValue(createViewData(user))
        userPrivate.postValue(RemoteResource.Success(user))
    }

    /**
     * Always builds the same seven rows in fixed order: spacer, name, email, phone, license,
     * birthdate, address. Each click lambda captures this user, so a rebuild is needed for taps to
     * carry newer data.
     */
    private fun createViewData(user: User): List<ItemViewModel> {
        val items = mutableListOf<ItemViewModel>()

        // Add empty space
        items.add(SpaceViewModel(height = 24, backgroundColorResource = R.color.colorLightLightGray))
        // Name
        items.add(
            TitleSubtitleActionViewModel(
                title = resourceProvider.getString(R.string.personal_info_legal_name_label),
                subtitle = "${user.firstName} ${user.lastName}",
                actionTitle = resourceProvider.getString(R.string.common_edit),
                onItemClick = { eventsPrivate.postValue(Event(PersonalDataRowsEvent.ShowEditLegalName(user))) }
            )
        )
        // Email
        items.add(
            EmailEntryViewModel(
                title = resourceProvider.getString(R.string.account_email_label),
                subtitle = user.email ?: "",
                actionTitle = resourceProvider.getString(R.string.common_edit),
                isUnconfirmed = (user.confirmed == false),
                onEmailInfoItemClick = { eventsPrivate.postValue(Event(PersonalDataRowsEvent.ShowEditEmail(user))) },
                onConfirmEmailItemClick = { eventsPrivate.postValue(Event(PersonalDataRowsEvent.ShowConfirmEmailAddress(user))) }
            )
        )
        // Phone number
        items.add(
            TitleSubtitleActionViewModel(
                title = resourceProvider.getString(R.string.account_mobile_number_label),
                subtitle = user.mobileNumber ?: "",
                actionTitle = resourceProvider.getString(R.string.common_edit),
                onItemClick = { eventsPrivate.postValue(Event(PersonalDataRowsEvent.ShowEditPhoneNumber(user))) }
            )
        )
        // License number
        items.add(
            TitleSubtitleActionViewModel(
                title = resourceProvider.getString(R.string.account_license_number_label),
                subtitle = user.licenseNumber ?: "",
                actionTitle = resourceProvider.getString(R.string.common_edit),
                onItemClick = { eventsPrivate.postValue(Event(PersonalDataRowsEvent.ShowEditLicenseNumber(user))) }
            )
        )
        // Birthdate
        items.add(
            TitleSubtitleActionViewModel(
                title = resourceProvider.getString(R.string.account_private_rides_birthday_label),
                subtitle = PrintHelper.getDateString(user.customer?.birthday) ?: "",
                actionTitle = resourceProvider.getString(R.string.common_edit),
                onItemClick = { eventsPrivate.postValue(Event(PersonalDataRowsEvent.ShowEditBirthdate(user))) }
            )
        )
        // Address
        items.add(
            TitleSubtitleActionViewModel(
                title = resourceProvider.getString(R.string.personal_info_address_label),
                subtitle = resourceProvider.getString(
                    if (user.isAddressProvided()) R.string.personal_info_address_provided_label
                    else R.string.personal_info_address_not_provided_label
                ),
                actionTitle = resourceProvider.getString(R.string.common_edit),
                onItemClick = { eventsPrivate.postValue(Event(PersonalDataRowsEvent.ShowEditAddress(user))) }
            )
        )

        // A new list is built on every call, so each update hands observers a fresh reference.
        return items
    }
}
