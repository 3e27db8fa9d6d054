/*
 * Reads per-team settings and feature flags from the team currently selected in the Api singleton,
 * or from an explicitly passed team, turning missing values into false, null or fixed defaults. It
 * also switches and reloads the selected team through the Api. A switch prefers an already
 * selected match, and can fall back to a copy of the teams list kept as JSON in SharedPreferences.
 * setOfflineTeams writes that stored list, getOfflineTeams reads it back and clearOfflineTeams
 * empties it. A separate preferences file records whether the referral screen was shown, which
 * decides whether a button animation should play.
 */
package de.torralix.fleetbutler.helper;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import de.torralix.fleetbutler.api.BasicCallback;
import de.torralix.fleetbutler_sdk.Api;
import de.torralix.fleetbutler_sdk.Callback;
import de.torralix.fleetbutler_sdk.models.EnumDefaultBookingMode;
import de.torralix.fleetbutler_sdk.models.EnumSharingSchema;
import de.torralix.fleetbutler_sdk.models.FeatureSet;
import de.torralix.fleetbutler_sdk.models.Team;
import de.torralix.fleetbutler_sdk.models.TeamsResponse;

import java.util.List;
import java.util.Objects;

import org.json.JSONObject;

public class TeamHelper {

    /**
     * Shortcut that reads the flags of the currently selected team.
     */
    private static FeatureSet getFeatures() {
        return getFeatures(null);
    }

    /**
     * A passed team takes priority over the selected one. When no team or no feature set is
     * available, a fresh FeatureSet is returned, so callers can read its fields without checking
     * the object itself for null.
     */
    private static FeatureSet getFeatures(final Team providedTeam) {
        final Team team;
        if (providedTeam != null) {
            team = providedTeam;
        } else {
            team = Api.getInstance().getSelectedTeam();
        }

        if (team != null && team.features != null) {
            return team.features;
        }

        return new FeatureSet();
    }

    /**
     * Flag accessors like this one unbox a nullable Boolean and treat null as false, whether it
     * comes from an absent flag or from having no team at all.
     */
    public static boolean featureCostCenters() {
        Boolean costCenters = getFeatures().costCenters;
        return costCenters != null ? costCenters : false;
    }

    public static boolean featureCustomerReference() {
        Boolean customerReference = getFeatures().customerReference;
        return customerReference != null ? customerReference : false;
    }

    public static boolean featurePrivateBookings() {
        Boolean privateBookings = getFeatures().privateBookings;
        return privateBookings != null ? privateBookings : false;
    }

    public static boolean featureCommercialBookings() {
        Boolean commercialBookings = getFeatures().commercialBookings;
        return commercialBookings != null ? commercialBookings : false;
    }

    /**
     * Passing null makes the one-argument overload fall back to the selected team.
     */
    public static boolean featureDigitalLicenseCheck() {
        return featureDigitalLicenseCheck(null);
    }

    public static boolean featureDigitalLicenseCheck(Team team) {
        Boolean digitalLicenseCheck = getFeatures(team).digitalLicenseCheck;
        return digitalLicenseCheck != null ? digitalLicenseCheck : false;
    }

    public static String getManualLicenseValidationInfo() {
        return getManualLicenseValidationInfo(null);
    }

    /**
     * Returns licenseCheckInfo exactly as stored, so an empty string is passed through. The URL
     * getters below, in contrast, turn an empty string into null.
     */
    public static String getManualLicenseValidationInfo(Team providedTeam) {
        final Team team;
        if (providedTeam != null) {
            team = providedTeam;
        } else {
            team = Api.getInstance().getSelectedTeam();
        }

        if (team != null) {
            return team.licenseCheckInfo;
        }

        return null;
    }

    public static boolean featureEnablePinSecurity() {
        return featureEnablePinSecurity(null);
    }

    public static boolean featureEnablePinSecurity(Team team) {
        Boolean enablePinSecurity = getFeatures(team).enablePinSecurity;
        return enablePinSecurity != null ? enablePinSecurity : false;
    }

    /**
     * Plain enum identity check, so a missing sharingSchema or a missing team both yield false.
     */
    public static boolean featureFreeFloating() {
        return getFeatures().sharingSchema == EnumSharingSchema.FREE_FLOATING;
    }

    public static boolean featureQrCodeVehicleSearch() {
        Boolean enableQrCodeVehicleSearch = getFeatures().enableQrCodeVehicleSearch;
        return enableQrCodeVehicleSearch != null ? enableQrCodeVehicleSearch : false;
    }

    public static boolean featureRequiresClientProximityForRemoteUnlock() {
        Boolean requiresClientProximityForRemoteUnlock = getFeatures().requiresClientProximityForRemoteUnlock;
        return requiresClientProximityForRemoteUnlock != null ? requiresClientProximityForRemoteUnlock : false;
    }

    public static boolean featureCarpooling() {
        Boolean carpooling = getFeatures().carpooling;
        return carpooling != null ? carpooling : false;
    }

    public static boolean featureStationBasedMap() {
        Boolean appUsesStationBasedMap = getFeatures().appUsesStationBasedMap;
        return appUsesStationBasedMap != null ? appUsesStationBasedMap : false;
    }

    public static boolean featureStationBasedMapShowsVehicles() {
        Boolean stationBasedMapShowsCars = getFeatures().stationBasedMapShowsCars;
        return stationBasedMapShowsCars != null ? stationBasedMapShowsCars : false;
    }

    public static boolean featureStationBasedMapShowsParkings() {
        Boolean stationBasedMapShowsParkings = getFeatures().stationBasedMapShowsParkings;
        return stationBasedMapShowsParkings != null ? stationBasedMapShowsParkings : false;
    }

    public static boolean featureFamilySharing() {
        Boolean familySharingEnabled = getFeatures().familySharingEnabled;
        return familySharingEnabled != null ? familySharingEnabled : false;
    }

    public static boolean featureDriversLogs() {
        Boolean driversLog = getFeatures().driversLog;
        return (driversLog != null) ? driversLog : false;
    }

    public static String getSubscriptionsManagementUrl() {
        return getSubscriptionsManagementUrl(null);
    }

    /**
     * A null and an empty URL both come back as null, so callers only need a null check before
     * opening it.
     */
    public static String getSubscriptionsManagementUrl(Team providedTeam) {
        final Team team;
        if (providedTeam != null) {
            team = providedTeam;
        } else {
            team = Api.getInstance().getSelectedTeam();
        }

        if (team != null && team.subscriptionManagementUrl != null && !team.subscriptionManagementUrl.isEmpty()) {
            return team.subscriptionManagementUrl;
        }

        return null;
    }

    public static String getInvoicesUrl() {
        return getInvoicesUrl(null);
    }

    public static String getInvoicesUrl(Team providedTeam) {
        final Team team;
        if (providedTeam != null) {
            team = providedTeam;
        } else {
            team = Api.getInstance().getSelectedTeam();
        }

        if (team != null && team.invoicesUrl != null && !team.invoicesUrl.isEmpty()) {
            return team.invoicesUrl;
        }

        return null;
    }

    /**
     * Precedence runs as follows: an explicit defaultBookingMode on the team wins, then free
     * floating forces private, then station-based teams follow the privateBookings flag, and
     * otherwise private is the default only when it is the sole option. Example: no default mode,
     * not free floating, station map on, private and commercial both on gives true. The same flags
     * without the station map give false.
     */
    public static boolean isDefaultModePrivate() {
        Team team = Api.getInstance().getSelectedTeam();
        if (team != null && team.defaultBookingMode != null) {
            return team.defaultBookingMode == EnumDefaultBookingMode.PRIVATE;
        }
        if (featureFreeFloating()) {
            return true;
        }
        if (featureStationBasedMap()) {
            return featurePrivateBookings();
        }
        return onlyPrivateBookingsPossible();
    }

    /**
     * Each link of team, userRoles and the carpooling Boolean may be missing, and any missing link
     * counts as not enrolled.
     */
    public static boolean isUserEnrolledForCarpooling() {
        Team team = Api.getInstance().getSelectedTeam();
        if (team != null && team.userRoles != null && team.userRoles.carpooling != null) {
            return team.userRoles.carpooling;
        }
        return false;
    }

    /**
     * Returns null when the team or its carpoolingAddress is missing. It can also return null when
     * the address object exists but its address field is unset.
     */
    public static String getCarpoolingAddress() {
        Team team = Api.getInstance().getSelectedTeam();
        if (team != null && team.carpoolingAddress != null) {
            return team.carpoolingAddress.address;
        }
        return null;
    }

    public static String getTeamUrlExtension() {
        return getTeamUrlExtension(null);
    }

    /**
     * Builds a query string to append to a URL. Example: a team with id 42 gives
     * "?team_id=42&application_id=…", while no team or no id gives only the application_id
     * parameter.
     */
    public static String getTeamUrlExtension(Team providedTeam) {
        String url;
        final Team team;
        if (providedTeam != null) {
            team = providedTeam;
        } else {
            team = Api.getInstance().getSelectedTeam();
        }

        if (team != null && team.id != null) {
            url = "?team_id=" + team.id.toString() + "&application_id=com.example.classic.client103";
        } else {
            url = "?application_id=com.example.classic.client103";
        }
        return url;
    }

    /**
     * Both a missing duration and a duration of 0 seconds fall back to 3600 seconds, which is one
     * hour.
     */
    public static Integer getSuggestedBookingDuration() {
        Team team = Api.getInstance().getSelectedTeam();
        if (team != null && team.suggestedBookingDuration != null
                && team.suggestedBookingDuration.seconds != null
                && team.suggestedBookingDuration.seconds != 0) {
            return team.suggestedBookingDuration.seconds;
        } else {
            return 3600;
        }
    }

    public static String getNewsletterConsentText() {
        return getNewsletterConsentText(null);
    }

    public static String getNewsletterConsentText(Team providedTeam) {
        final Team team;
        if (providedTeam != null) {
            team = providedTeam;
        } else {
            team = Api.getInstance().getSelectedTeam();
        }

        if (team != null && team.provider != null) {
            // TextUtils.isEmpty covers both null and "", so either case makes the method return
            // null.
            if (!TextUtils.isEmpty(team.provider.newsletterConsentText)) {
                return team.provider.newsletterConsentText;
            }
        }

        return null;
    }

    /**
     * True only when private bookings are enabled and commercial bookings are not. Example:
     * private on and commercial on gives false.
     */
    public static boolean onlyPrivateBookingsPossible() {
        return featurePrivateBookings() && !featureCommercialBookings();
    }

    /**
     * Returns null for a null context and also when nothing has been stored yet under KEY_TEAMS.
     */
    public static TeamsResponse getOfflineTeams(Context context) {
        if (context == null) {
            return null;
        }
        SharedPreferences preferences = context.getSharedPreferences(PREFERENCES_OFFLINE_TEAMS, Context.MODE_PRIVATE);
        final String teamsJSON = preferences.getString(KEY_TEAMS, null);
        return (teamsJSON != null ? TeamsResponse.fromJSON(teamsJSON) : null);
    }

    /**
     * Unlike the getter, this needs a non-null context and a non-null response. apply() updates
     * the in-memory preferences at once and writes them to disk in the background.
     */
    public static void setOfflineTeams(Context context, TeamsResponse teamsResponse) {
        SharedPreferences preferences = context.getSharedPreferences(PREFERENCES_OFFLINE_TEAMS,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(KEY_TEAMS, teamsResponse.toJSON());
        editor.apply();
    }

    /**
     * A null context or team id returns silently without touching the listener. The five-argument
     * overload, in contrast, reports teamChangeFailed in that case.
     */
    public static void changeSelectedTeam(Context context, Integer teamId, TeamChangeListener teamChangeListener) {
        if (context != null && teamId != null) {
            changeSelectedTeam(context, teamId, teamChangeListener, false, false);
        }
    }

    public static void changeSelectedTeam(Context context,
                                          Integer teamId,
                                          final TeamChangeListener teamChangeListener,
                                          boolean hideFailureMessage,
                                          boolean tryOfflineTeamsFirst) {
        // With a listener present, every path below ends in exactly one call to teamChanged or
        // teamChangeFailed. Some of those calls happen synchronously, others later from the API
        // callback.
        if (context == null || teamId == null) {
            if (teamChangeListener != null) {
                teamChangeListener.teamChangeFailed();
            }
            return;
        }

        // The early return only happens when a listener exists. Without one, the method goes on to
        // the offline and API steps even if the team is already selected.
        final Team alreadyTeam = getTeamIfSelected(teamId);
        if (alreadyTeam != null && teamChangeListener != null) {
            // Common Case: selected team is already the right one
            teamChangeListener.teamChanged(alreadyTeam);
            return;
        }

        if (tryOfflineTeamsFirst) {
            // Prefer the locally stored copy of the team before asking the API
            TeamsResponse teamsResponse = TeamHelper.getOfflineTeams(context);
            if (teamsResponse != null && teamsResponse.teams != null) {
                final Team offlineTeam = getTeamFromList(teamId, teamsResponse.teams);
                // The offline team becomes the selected team before the listener hears about it.
                // The early return again depends on a listener, so without one the API request
                // below still runs.
                if (offlineTeam != null) {
                    Api.getInstance().setSelectedTeam(context, offlineTeam);
                    if (teamChangeListener != null) {
                        teamChangeListener.teamChanged(offlineTeam);
                        return;
                    }
                }
            }
        }

        // Load the team from the API, falling back to the stored teams on failure
        Api.getInstance().getTeam(context, Integer.toString(teamId), new BasicCallback<Team>(context) {
            @Override
            public void success(Team team) {
                // BasicCallback's own success handling runs first. Only after that is the fetched
                // team stored as selected, and then the listener is told.
                super.success(team);
                Api.getInstance().setSelectedTeam(context, team);
                if (teamChangeListener != null) {
                    teamChangeListener.teamChanged(team);
                }
            }

            @Override
            public void failure(Callback.Error error, JSONObject errorMessage) {
                // The offline copy was already tried before the request, so it is not read again.
                // This path also skips super.failure, so no error message is shown whatever
                // hideFailureMessage says.
                if (tryOfflineTeamsFirst) {
                    if (teamChangeListener != null) {
                        teamChangeListener.teamChangeFailed();
                    }
                    return;
                }

                // When the API request fails, a stored team with the wanted id still counts as a
                // successful change. In that case no error message is shown.
                TeamsResponse teamsResponse = TeamHelper.getOfflineTeams(context);
                if (teamsResponse != null && teamsResponse.teams != null) {
                    final Team team = TeamHelper.getTeamFromList(teamId, teamsResponse.teams);
                    if (team != null) {
                        Api.getInstance().setSelectedTeam(context, team);
                        if (teamChangeListener != null) {
                            teamChangeListener.teamChanged(team);
                        }
                        return;
                    }
                }

                // The listener hears of the failure before any message is shown. super.failure
                // runs only when hideFailureMessage is false.
                if (teamChangeListener != null) {
                    teamChangeListener.teamChangeFailed();
                }

                if (!hideFailureMessage) {
                    super.failure(error, errorMessage);
                }
            }
        });
    }

    /**
     * Objects.equals compares the Integer ids by value and copes with a null id on either side.
     */
    private static Team getTeamIfSelected(Integer teamId) {
        Team team = Api.getInstance().getSelectedTeam();
        if (team != null && Objects.equals(team.id, teamId)) {
            return team;
        }
        return null;
    }

    /**
     * Returns without calling reloadListener when there is no context, no selected team or no team
     * id.
     */
    public static void reloadSelectedTeam(final Context context, final TeamReloadListener reloadListener) {
        Team selectedTeam = Api.getInstance().getSelectedTeam();
        if (context == null || selectedTeam == null || selectedTeam.id == null) {
            return;
        }

        Api.getInstance().getTeam(context, Integer.toString(selectedTeam.id), new BasicCallback<Team>(context) {
            @Override
            public void success(Team response) {
                super.success(response);
                Api.getInstance().setSelectedTeam(context, response);
                if (reloadListener != null) {
                    reloadListener.teamReloaded(true);
                }
            }

            @Override
            public void failure(Callback.Error error, JSONObject errorMessage) {
                // Unlike changeSelectedTeam, a reload failure always goes through super.failure,
                // and only then reports false.
                super.failure(error, errorMessage);
                if (reloadListener != null) {
                    reloadListener.teamReloaded(false);
                }
            }
        });
    }

    /**
     * Teams with a null id are skipped. When several teams share the id, the first one in list
     * order is returned.
     */
    public static Team getTeamFromList(int teamId, List<Team> teams) {
        if (teams == null) {
            return null;
        }
        for (Team team : teams) {
            // The Integer id is unboxed here, so the comparison is numeric rather than by
            // reference.
            if (team.id != null && team.id == teamId) {
                return team;
            }
        }
        return null;
    }

    public static void clearOfflineTeams(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(PREFERENCES_OFFLINE_TEAMS,
                Context.MODE_PRIVATE);
        // clear() removes every key in this preferences file, not just KEY_TEAMS. That matters
        // only if other keys are ever added to the file.
        preferences.edit().clear().apply();
    }

    /**
     * Once this flag is stored, shouldShowFriendsReferralButtonAnimation returns false on every
     * later call, because nothing here ever resets it.
     */
    public static void setFriendsReferralScreenShown(Context context) {
        if (context == null) {
            return;
        }
        SharedPreferences preferences = context.getSharedPreferences(PREFERENCES_KEY_FRIENDS_REFERRAL_SHOWN_STATE, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(KEY_FRIENDS_REFERRAL_SHOWN, true);
        editor.apply();
    }

    private static boolean getFriendsReferralScreenShownState(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(PREFERENCES_KEY_FRIENDS_REFERRAL_SHOWN_STATE, Context.MODE_PRIVATE);
        return preferences.getBoolean(KEY_FRIENDS_REFERRAL_SHOWN, false);
    }

    /**
     * A null context means no animation. The context check must come first, because the helper
     * dereferences the context.
     */
    public static boolean shouldShowFriendsReferralButtonAnimation(Context context) {
        return context != null && !getFriendsReferralScreenShownState(context);
    }

    /**
     * Per call to the five-argument changeSelectedTeam with a listener, exactly one of these two
     * methods is invoked, either immediately or from the API callback.
     */
    public interface TeamChangeListener {
        void teamChanged(Team team);

        void teamChangeFailed();
    }

    /**
     * successful is true after the selected team was replaced by the fetched copy, and false after
     * the request failed.
     */
    public interface TeamReloadListener {
        void teamReloaded(boolean successful);
    }

    /**
     * The preferences file name and key under which setOfflineTeams stores the teams list as JSON.
     */
    private static final String PREFERENCES_OFFLINE_TEAMS = "PREFERENCES_OFFLINE_TEAMS";
    private static final String KEY_TEAMS = "KEY_TEAMS";

    /**
     * The referral flag lives in its own preferences file, so clearOfflineTeams, which clears a
     * whole file, does not reset it.
     */
    private static final String PREFERENCES_KEY_FRIENDS_REFERRAL_SHOWN_STATE = "PREFERENCES_KEY_FRIENDS_REFERRAL_SHOWN_STATE";
    private static final String KEY_FRIENDS_REFERRAL_SHOWN = "KEY_FRIENDS_REFERRAL_SHOWN";
}
