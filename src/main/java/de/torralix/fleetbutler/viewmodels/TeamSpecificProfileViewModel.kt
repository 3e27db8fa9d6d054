/*
 * Holds the state of a team-specific profile screen: the user, the team list, the current team,
 * the list of row view models and two event streams. Each one is a read-only LiveData over an
 * internal mutable one that the collector classes in this package write to. initIntentData seeds
 * the state at once. The fetch and update methods each set a Loading value, then collect a
 * repository flow with a collector, which posts the results back through updateInternalUser or
 * updateInternalTeam. The rows are rebuilt by createViewData from a user and a team, and their
 * click handlers post events for the screen to act on.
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
import de.torralix.fleetbutler.events.TeamSpecificProfileRowsEvent
import de.torralix.fleetbutler.viewmodels.genericitemviewmodels.ListMoreInfoActionViewModel
import de.torralix.fleetbutler.viewmodels.genericitemviewmodels.ListOutstandingMoreInfoActionViewModel
import de.torralix.fleetbutler.viewmodels.genericitemviewmodels.SimpleSwitchViewModel
import de.torralix.fleetbutler.viewmodels.genericitemviewmodels.SpaceViewModel
import de.torralix.fleetbutler.viewmodels.genericitemviewmodels.TitledSpaceViewModel
import de.torralix.fleetbutler.viewmodels.profileitemviewmodels.FooterViewModel
import de.torralix.fleetbutler.viewmodels.profileitemviewmodels.HeaderViewModel
import de.torralix.fleetbutler.viewmodels.profileitemviewmodels.NewsletterConsentViewModel
import de.torralix.fleetbutler_sdk.models.EnumNewsletterSubscriptionState
import de.torralix.fleetbutler_sdk.models.Team
import de.torralix.fleetbutler_sdk.models.TeamsResponse
import de.torralix.fleetbutler_sdk.models.User

import java.util.Date

import javax.inject.Inject

import kotlinx.coroutines.launch

class TeamSpecificProfileViewModel @Inject constructor(
    private val dataRepository: DataRepository,
    private val resourceProvider: ResourceProvider,
    private val helpersProvider: HelpersProvider
): ViewModel() {

    /**
     * Internal so that the collectors can post into it; the public getter below exposes it
     * read-only. The team, teams and event pairs follow the same pattern.
     */
    internal val userPrivate = MutableLiveData<RemoteResource<User>>()
    val userData: LiveData<RemoteResource<User>>
        get() = userPrivate

    internal val teamsPrivate = MutableLiveData<RemoteResource<TeamsResponse>>()
    val teams: LiveData<RemoteResource<TeamsResponse>>
        get() = teamsPrivate

    internal val teamPrivate = MutableLiveData<RemoteResource<Team>>()
    val team: LiveData<RemoteResource<Team>>
        get() = teamPrivate

    /**
     * Starts as an empty list, so observers get a non-null list before initIntentData runs.
     */
    private val viewDataPrivate = MutableLiveData<List<ItemViewModel>>(emptyList())
    val viewData: LiveData<List<ItemViewModel>>
        get() = viewDataPrivate

    internal val eventsPrivate = MutableLiveData<Event<TeamSpecificProfileRowsEvent>>()
    val events: LiveData<Event<TeamSpecificProfileRowsEvent>>
        get() = eventsPrivate

    internal val generalEventsPrivate = MutableLiveData<Event<GeneralEvent>>()
    val generalEvents: LiveData<Event<GeneralEvent>>
        get() = generalEventsPrivate

    /**
     * Uses setValue, so it must run on the main thread. The rows are built and published before
     * the user and team values are set.
     */
    fun initIntentData(user: User, team: Team) {
        viewDataPrivate.value = createViewData(user, team)
        userPrivate.value = RemoteResource.Success(user)
        teamPrivate.value = RemoteResource.Success(team)
    }

    /**
     * Uses postValue, so collectors can call it from their coroutine. The new value reaches
     * teamPrivate.value only after it is dispatched on the main thread.
     */
    internal fun updateInternalTeam(team: Team){
        teamPrivate.postValue(RemoteResource.Success(team))
    }

    internal fun updateInternalUser(user: User, team: Team? = null){
        // The team is resolved in this order: the argument, then the team already dispatched, and
        // otherwise an early return. For example, calling updateInternalUser(u) while no team data
        // is held posts nothing, not even the user.
        val tmpTeam: Team = team ?: this.teamPrivate.value?.data ?: return
        viewDataPrivate.postValue(createViewData(user, tmpTeam))
        userPrivate.postValue(RemoteResource.Success(user))
        teamPrivate.postValue(RemoteResource.Success(tmpTeam))
    }

    /**
     * Rebuilds the rows from the held user and the held team. Does nothing when no user data is
     * held.
     */
    fun refreshView(){
        this.userPrivate.value?.data?.let { updateInternalUser(it) }
    }

    /**
     * Loading is set synchronously before collection starts. The collection then runs inside
     * viewModelScope until the flow ends or the view model is cleared, and UserCollector posts
     * each result.
     */
    fun getUser(forTeamId: String){
        viewModelScope.launch {
            userPrivate.value = RemoteResource.Loading()
            dataRepository.getUser(forTeamId).collect(UserCollector(this@TeamSpecificProfileViewModel))
        }
    }

    fun updateUser(user: User?){
        // A null user is ignored, so no Loading state is shown. The account update is scoped to
        // the held team id, or to null when no team is held.
        if(user == null) return
        viewModelScope.launch {
            userPrivate.value = RemoteResource.Loading()
            dataRepository.updateAccount(user, teamPrivate.value?.data?.id?.toString()).collect(UpdatedUserCollector(this@TeamSpecificProfileViewModel))
        }
    }

    fun getTeams() {
        viewModelScope.launch {
            teamsPrivate.value = RemoteResource.Loading()
            // The teams request is scoped to the current team id, or to null when no team is held.
            // TeamsCollector then decides whether to post a team change event.
            dataRepository.getTeams(teamPrivate.value?.data?.id?.toString()).collect(TeamsCollector(this@TeamSpecificProfileViewModel))
        }
    }

    fun updateViewWithSuggestedTeam(teamId: String){
        viewModelScope.launch {
            // The progress event carries no data. SuggestedTeamCollector later replaces the team
            // and fetches the user again.
            generalEventsPrivate.postValue(
                Event(
                    GeneralEvent.LoadingDataInProgress(
                        null
                    )
                )
            )
            dataRepository.getTeam(teamId).collect(SuggestedTeamCollector(this@TeamSpecificProfileViewModel, teamId))
        }
    }

    /**
     * Builds the rows in a fixed order: spacer, header, help center, spacer, then subscription
     * (optional), license, invoices (optional), the biometric section (optional) and newsletter
     * (optional), then spacer, legal, spacer, footer and spacer. Every click lambda captures the
     * user and team passed in, so the rows keep those values until the list is rebuilt.
     */
    private fun createViewData(user: User, team: Team): List<ItemViewModel>{
        val list: MutableList<ItemViewModel> = mutableListOf()
        list.add(
            SpaceViewModel(24, R.color.colorModernLightGray
            )
        )
        list.add(HeaderViewModel(team.name, null, team.image))
        list.add(ListOutstandingMoreInfoActionViewModel(
            iconDrawable = resourceProvider.getDrawable(R.drawable.ic_question_mark_filled),
            title = resourceProvider.getString(R.string.help_center_title),
            description = resourceProvider.getString(R.string.help_center_info_text),
            onItemClick = {
                eventsPrivate.postValue(Event(TeamSpecificProfileRowsEvent.ShowHelpCenter(team.id?.toString())))
            },
        ))
        list.add(
            SpaceViewModel(48, R.color.colorModernLightGray
            )
        )


        //Subscription Info
        val subscriptionUrl = helpersProvider.getSubscriptionsManagementUrl(team)
        // The subscription row is added only when the helper returns a URL, and that same URL is
        // captured for the click event.
        if(subscriptionUrl != null){
            list.add(ListMoreInfoActionViewModel(
                iconDrawable = resourceProvider.getDrawable(R.drawable.refresh_24px),
                title = resourceProvider.getString(R.string.account_subscription_category),
                null,
                description = resourceProvider.getString(R.string.account_subscription_info_title),
                onItemClick = {
                    eventsPrivate.postValue(Event(TeamSpecificProfileRowsEvent.ShowSubscriptions(subscriptionUrl)))
                }
            ))
        }


        //License Info
        val nextLicenseCheckFormatted = user.nextLicenseCheck?.let { helpersProvider.formatDate(it) }
            ?: resourceProvider.getString(R.string.common_unknown)
        // The colour is null when there is no check date. It is the light text colour when the
        // date is still in the future. It is the error colour once the current time has reached or
        // passed the date, because before() is false when the two times are equal. The date text
        // above falls back to the common unknown string in the same null case.
        val licenseCheckTextColor = user.nextLicenseCheck?.let{
            if (Date().before(it)) {
                resourceProvider.getColor(R.color.colorTextLight)
            } else {
                resourceProvider.getColor(R.color.errorBackground)
            }
        }
        list.add(ListMoreInfoActionViewModel(
            iconDrawable = resourceProvider.getDrawable(R.drawable.ic_driving_license),
            title = resourceProvider.getString(R.string.account_driving_license_checked_until_label),
            null,
            description = nextLicenseCheckFormatted,
            descriptionTextColor = licenseCheckTextColor,
            onItemClick = {
                eventsPrivate.postValue(Event(TeamSpecificProfileRowsEvent.ShowLicenseCheck(user, team)))
            }
        ))


        //Invoices
        val invoiceUrl = helpersProvider.getInvoiceUrl(team)
        // As with subscriptions, the invoice row exists only when the helper returns a URL.
        if(invoiceUrl != null){
            list.add(ListMoreInfoActionViewModel(
                iconDrawable = resourceProvider.getDrawable(R.drawable.download_24px),
                title = resourceProvider.getString(R.string.account_download_invoices_title),
                null,
                description = resourceProvider.getString(R.string.account_download_invoices_description),
                onItemClick = {
                    eventsPrivate.postValue(Event(TeamSpecificProfileRowsEvent.ShowInvoices(invoiceUrl)))
                }
            ))
        }


        //Biometric Checkbox
        if(helpersProvider.shouldShowPinBiometricCheckMark(team)){
            // The initial state of the switch is read once, when the rows are built, and is not
            // refreshed until the rows are rebuilt.
            val biometricAllowed: Boolean = helpersProvider.isBiometricAllowed()
            list.add(
                TitledSpaceViewModel(
                    title = resourceProvider.getString(R.string.profile_biometric_title),
                    R.color.colorModernLightGray
                )
            )
            list.add(SimpleSwitchViewModel(
                title = resourceProvider.getString(R.string.account_biometric_allowance_label),
                defaultCheckedState = biometricAllowed,
                onCheckChangedListener = { _, checkedNew ->
                    if(checkedNew){
                        //Send event to check for biometric or fallback pin
                        when {
                            // When the switch is turned on, the checks run in order. Hardware
                            // support without an available fingerprint shows the not-configured
                            // alert. Otherwise, a user who is not eligible gets PIN entry.
                            // Everyone else gets the biometric prompt. Turning the switch on only
                            // posts an event here; the stored flag is written directly only when
                            // the switch is turned off.
                            helpersProvider.isHardwareSupported() && !helpersProvider.isFingerprintAvailable() -> {
                                eventsPrivate.postValue(Event(TeamSpecificProfileRowsEvent.ShowBiometricNotConfiguredAlert(team)))
                            }
                            !helpersProvider.isEligibleToAllowBiometric() -> {
                                eventsPrivate.postValue(Event(TeamSpecificProfileRowsEvent.ShowPinEntry(team)))
                            }
                            else -> {
                                eventsPrivate.postValue(Event(TeamSpecificProfileRowsEvent.ShowBiometricPrompt(team)))
                            }
                        }
                    }else{
                        helpersProvider.setIsBiometricAllowed(false)
                    }
                }
            ))
        }


        //Newsletter Consent
        val newsletterMessage = helpersProvider.getNewsletterConsentText(team)
        if(newsletterMessage != null){
            val additionalInfo: String?
            val consentGiven: Boolean
            // CONFIRMATION_REQUESTED shows the box checked, with the double opt-in note.
            // SUBSCRIBED shows it checked with no note. Any other state, including null, shows it
            // unchecked.
            when(user.newsletterSubscriptionState){
                EnumNewsletterSubscriptionState.CONFIRMATION_REQUESTED ->{
                    additionalInfo =
                        resourceProvider.getString(R.string.account_newsletter_double_opt_in_info_text)
                    consentGiven = true
                }
                EnumNewsletterSubscriptionState.SUBSCRIBED ->{
                    additionalInfo = null
                    consentGiven = true
                }
                else ->{
                    additionalInfo = null
                    consentGiven = false
                }
            }
            list.add(
                TitledSpaceViewModel(
                    title = resourceProvider.getString(R.string.profile_newsletter_title),
                    R.color.colorModernLightGray
                )
            )
            // The listener ignores the new checked value and toggles based on the consentGiven
            // value captured at build time. newUser is parsed from the user's JSON, or is an empty
            // User if parsing yields null. For example, SUBSCRIBED becomes UNSUBSCRIBED, and
            // UNSUBSCRIBED becomes CONFIRMATION_REQUESTED. The result is then sent through
            // updateUser.
            list.add(NewsletterConsentViewModel(
                title = resourceProvider.getString(R.string.profile_newsletter_subscribe_title),
                description = newsletterMessage,
                additionalInformation = additionalInfo,
                checkedInitially = consentGiven,
                rawIcon = resourceProvider.getDrawable(R.drawable.ic_email_24dp),
                onCheckedChangeListener = { _, _ ->
                    val newUser = User.fromJSON(user.toJSON()) ?: User()
                    newUser.newsletterSubscriptionState = if(consentGiven){
                        EnumNewsletterSubscriptionState.UNSUBSCRIBED
                    }else{
                        EnumNewsletterSubscriptionState.CONFIRMATION_REQUESTED
                    }
                    updateUser(newUser)
                }
            ))
        }


        //Legal Info
        list.add(
            SpaceViewModel(48, R.color.colorModernLightGray
            )
        )
        // The legal row is always present, whatever the team or user state.
        list.add(ListMoreInfoActionViewModel(
            iconDrawable = resourceProvider.getDrawable(R.drawable.book_4_24px),
            title = resourceProvider.getString(R.string.legal_docs_title),
            onItemClick = {
                eventsPrivate.postValue(Event(TeamSpecificProfileRowsEvent.ShowLegalDocs(team)))
            }
        ))


        //Footer
        list.add(
            SpaceViewModel(32, R.color.colorModernLightGray
            )
        )
        // The footer subtitle and image come from the team's provider, and both are null when the
        // team has none.
        list.add(FooterViewModel(
            title = resourceProvider.getString(R.string.profile_footer_title),
            subtitle = team.provider?.name,
            footerImage = team.provider?.image
        ))
        list.add(
            SpaceViewModel(64, R.color.colorModernLightGray
            )
        )

        return list
    }
}
