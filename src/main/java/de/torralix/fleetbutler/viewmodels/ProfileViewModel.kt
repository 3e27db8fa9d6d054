/*
 * Builds and publishes the rows of a profile screen from a User, together with the user resource
 * and one-shot events, as LiveData. initIntentData fills the rows at once from a given user.
 * getUser instead loads the user from the repository, republishes each emission, and on data
 * rebuilds the rows and then loads mobility plans. Those plans' images are patched into the
 * mobility-plans row of whatever list is current. Every row click posts a ProfileRowsEvent
 * carrying the user it was built with, while loading errors go to generalEvents.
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
import de.torralix.fleetbutler.events.ProfileRowsEvent
import de.torralix.fleetbutler.viewmodels.genericitemviewmodels.ListMoreInfoActionViewModel
import de.torralix.fleetbutler.viewmodels.genericitemviewmodels.SimpleSwitchViewModel
import de.torralix.fleetbutler.viewmodels.genericitemviewmodels.SimpleTextViewModel
import de.torralix.fleetbutler.viewmodels.genericitemviewmodels.SpaceViewModel
import de.torralix.fleetbutler.viewmodels.genericitemviewmodels.TitledSpaceViewModel
import de.torralix.fleetbutler.viewmodels.profileitemviewmodels.HeaderViewModel
import de.torralix.fleetbutler.viewmodels.profileitemviewmodels.MyMobilityPlansViewModel
import de.torralix.fleetbutler_sdk.models.User

import javax.inject.Inject

import kotlinx.coroutines.launch

/**
 * Its three dependencies are injected. The repository supplies user and plan flows, and the two
 * providers supply strings, drawables, colours and feature checks for row building.
 */
class ProfileViewModel @Inject constructor(private val dataRepository: DataRepository,
                                           private val resourceProvider: ResourceProvider,
                                           private val helpersProvider: HelpersProvider) : ViewModel() {

    private val userPrivate = MutableLiveData<RemoteResource<User>>()
    /**
     * Starts as an empty list rather than null, so observers and the image patch in
     * getSuggestedMyMobilityPlans find a list even before any user is known.
     */
    private val viewDataPrivate = MutableLiveData<List<ItemViewModel>>(listOf())
    private val eventsPrivate = MutableLiveData<Event<ProfileRowsEvent>>()
    private val generalEventsPrivate = MutableLiveData<Event<GeneralEvent>>()

    val userData: LiveData<RemoteResource<User>>
        get() = userPrivate

    val viewData: LiveData<List<ItemViewModel>>
        get() = viewDataPrivate

    val events: LiveData<Event<ProfileRowsEvent>>
        get() = eventsPrivate

    val generalEvents: LiveData<Event<GeneralEvent>>
        get() = generalEventsPrivate

    /**
     * Uses value, not postValue, so it must run on the main thread and updates observers
     * synchronously. Unlike updateInternalUser, it does not start the mobility-plans load.
     */
    fun initIntentData(user: User) {
        viewDataPrivate.value = createViewData(user)
        userPrivate.value = RemoteResource.Success(user)
    }

    /**
     * Uses postValue because it runs inside a flow collector. The plans load is started right
     * after, so its image patch maps whichever list is current when its emissions arrive.
     */
    private fun updateInternalUser(user: User) {
        viewDataPrivate.postValue(createViewData(user))
        userPrivate.postValue(RemoteResource.Success(user))
        getSuggestedMyMobilityPlans()
    }

    fun getUser() {
        viewModelScope.launch {
            // Set synchronously before collecting, so observers see Loading before the first
            // repository emission.
            userPrivate.value = RemoteResource.Loading()
            dataRepository.getUser().collect {
                // Every emission, failures included, is forwarded unchanged to userData before any
                // branching.
                userPrivate.postValue(it)
                when (it) {
                    is RemoteResource.Failure -> {
                        val error = it.remoteError
                        // Only a failure that carries a remoteError is reported and skipped. A
                        // failure without one falls through, and if it still holds data the rows
                        // are rebuilt from it.
                        if (error != null) {
                            // Show errors in dialog
                            generalEventsPrivate.postValue(Event(GeneralEvent.LoadingDataError(it.data, error)))
                            return@collect
                        }
                    }
                }
                // Emissions without data, such as a loading state, end here and leave the rows
                // untouched.
                val user = it.data ?: return@collect
                updateInternalUser(user)
            }
        }
    }

    fun getSuggestedMyMobilityPlans() {
        viewModelScope.launch {
            dataRepository.getMobilityPlans(3).collect {
                when (it) {
                    is RemoteResource.Failure -> {
                        val error = it.remoteError
                        // Same rule as in getUser: a failure with a remoteError is reported and
                        // produces no row change.
                        if (error != null) {
                            // Show errors in dialog
                            generalEventsPrivate.postValue(Event(GeneralEvent.LoadingDataError(it.data, error)))
                            return@collect
                        }
                    }
                }
                val teams = it.data ?: return@collect
                // Collects one image per team in list order. If the nested list is null, the
                // emission is ignored.
                val images = teams.data?.map { team ->
                    team.image
                } ?: return@collect
                // Only MyMobilityPlansViewModel rows are replaced, via copyWithImages. All other
                // rows keep their identity. If the current list were null, nothing is posted.
                viewDataPrivate.value?.map { previousViewData ->
                    if (previousViewData is MyMobilityPlansViewModel) {
                        previousViewData.copyWithImages(images)
                    } else {
                        previousViewData
                    }
                }?.run {
                    viewDataPrivate.postValue(this)
                }
            }
        }
    }

    /**
     * Row order is fixed. With survey support off and no app version, it yields 13 rows: spacer,
     * header, plans, three action rows, then spacer/legal, spacer/delete, spacer/logout and a
     * closing spacer. Survey support adds 3 rows and a version adds 2, for up to 18.
     */
    private fun createViewData(user: User): List<ItemViewModel> {
        val viewModels = mutableListOf<ItemViewModel>()

        // Holds a colour resource id, not a resolved colour, and is passed unchanged to each
        // spacer.
        val grayBackgroundColorInt = R.color.colorModernLightGray
        viewModels.add(SpaceViewModel(24, grayBackgroundColorInt))

        val username = "${user.firstName} ${user.lastName}"
        val email = user.email
        viewModels.add(HeaderViewModel(username, email))

        // Created with no images. getSuggestedMyMobilityPlans later swaps in a copy carrying the
        // loaded images.
        viewModels.add(MyMobilityPlansViewModel(null) {
            eventsPrivate.postValue(Event(ProfileRowsEvent.ShowMyMobilityPlans(user)))
        })

        viewModels.add(ListMoreInfoActionViewModel(
                iconDrawable = resourceProvider.getDrawable(R.drawable.ic_user),
                title = resourceProvider.getString(R.string.profile_personal_data_title),
                onItemClick = {
                    eventsPrivate.postValue(Event(ProfileRowsEvent.ShowPersonalData(user)))
                }))

        viewModels.add(ListMoreInfoActionViewModel(
                iconDrawable = resourceProvider.getDrawable(R.drawable.credit_card_24px),
                title = resourceProvider.getString(R.string.profile_payment_methods_title),
                onItemClick = {
                    eventsPrivate.postValue(Event(ProfileRowsEvent.ShowPaymentMethods(user)))
                }))

        viewModels.add(ListMoreInfoActionViewModel(
                iconDrawable = resourceProvider.getDrawable(R.drawable.new_releases_24px),
                title = resourceProvider.getString(R.string.profile_discount_codes_title),
                onItemClick = {
                    eventsPrivate.postValue(Event(ProfileRowsEvent.ShowDiscountCodes(user)))
                }))

        // The switch's initial state is read once here. Toggling it only posts an event, so the
        // helper's stored consent is not changed by this class.
        if (helpersProvider.appSupportsInAppSurvey()) {
            // Add consent title
            viewModels.add(TitledSpaceViewModel(
                    title = resourceProvider.getString(R.string.account_survey_consent_title),
                    backgroundColorResource = grayBackgroundColorInt
            ))
            // Add switch view model
            viewModels.add(SimpleSwitchViewModel(
                    title = resourceProvider.getString(R.string.account_survey_consent_settings_title),
                    defaultCheckedState = helpersProvider.isSurveyConsentAgreed(),
                    onCheckChangedListener = { _, isChecked ->
                        eventsPrivate.postValue(Event(ProfileRowsEvent.ChangeSurveyConsentState(isChecked)))
                    }
            ))
            // The text joins the privacy text and a second string formatted with the privacy
            // title, separated by a newline. The same title is passed again next to the click
            // handler.
            viewModels.add(SimpleTextViewModel(
                    resourceProvider.getString(R.string.account_survey_consent_privacy_text) + "\n" +
                            resourceProvider.getString(R.string.account_survey_consent_privacy_additional_text, resourceProvider.getString(R.string.survey_consent_privacy_title)),
                    resourceProvider.getColor(R.color.colorTextLight),
                    null,
                    resourceProvider.getString(R.string.survey_consent_privacy_title),
                    onItemClick = {
                        eventsPrivate.postValue(Event(ProfileRowsEvent.ShowSurveyConsentPrivacy(user)))
                    }
            ))
        }

        viewModels.add(SpaceViewModel(32, grayBackgroundColorInt))

        viewModels.add(ListMoreInfoActionViewModel(
                iconDrawable = resourceProvider.getDrawable(R.drawable.book_4_24px),
                title = resourceProvider.getString(R.string.legal_docs_title),
                onItemClick = {
                    eventsPrivate.postValue(Event(ProfileRowsEvent.ShowLegalDocs(user)))
                }))

        viewModels.add(SpaceViewModel(32, grayBackgroundColorInt))

        viewModels.add(ListMoreInfoActionViewModel(
                iconDrawable = null,
                title = resourceProvider.getString(R.string.profile_delete_user_account_title),
                textColor = resourceProvider.getColor(R.color.colorTextLight),
                onItemClick = {
                    eventsPrivate.postValue(Event(ProfileRowsEvent.ShowDeleteUserAccount(user)))
                }))

        viewModels.add(SpaceViewModel(32, grayBackgroundColorInt))

        viewModels.add(ListMoreInfoActionViewModel(
                iconDrawable = null,
                title = resourceProvider.getString(R.string.profile_logout_title),
                textColor = resourceProvider.getColor(R.color.colorPerfectRed),
                onItemClick = {
                    eventsPrivate.postValue(Event(ProfileRowsEvent.Logout(user)))
                }))

        // Add app version at the end of the list (if available)
        resourceProvider.getAppVersionString()?.let {
            // The spacer and version text are added together and only when a version string
            // exists.
            viewModels.add(SpaceViewModel(32, grayBackgroundColorInt))
            viewModels.add(SimpleTextViewModel(
                    it,
                    resourceProvider.getColor(R.color.colorTextLight),
                    null,
                    null,
                    4
            ))
        }

        // The 64-high spacer is always the last row, whether or not a version row precedes it.
        viewModels.add(SpaceViewModel(64, grayBackgroundColorInt))

        return viewModels
    }

}
