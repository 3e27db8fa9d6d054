/*
 * Holds the screen-name strings used for tracking and two trackCustomScreen overloads that take
 * one of them. A caller passes a constant from this list. The BaseActivity overload writes it into
 * the activity's screenName field, where the activity picks it up later. Only the strings are
 * stored, so the constants, not their names, decide what gets recorded.
 */
package de.torralix.fleetbutler.helper;

import android.content.Context;

import de.torralix.fleetbutler.activities.BaseActivity;

public class AnalyticsHelper {

    // Here we will save all screen names, organized by alphabet

    // Usage:
    //      Create one or more constants with properly named (= by alphabet) screen-name(s) below.
    //      Then put either
    //          - trackCustomScreen(this, AnalyticsHelper.SCREEN_NAME) or
    //          - trackCustomScreen(requireContext(), AnalyticsHelper.SCREEN_NAME)
    //      to your activity or fragment respectively.

    public static final String SCREEN_NAME_ACCOUNT = "account";
    /**
     * Alphabetical here means character-code order of the constant names, where an underscore
     * sorts after every letter: ADDRESS_ENTRY comes before ADD_COUPON because R precedes the
     * underscore.
     */
    public static final String SCREEN_NAME_ADDRESS_ENTRY = "address_entry";
    public static final String SCREEN_NAME_ADD_COUPON = "add_coupon";
    /**
     * A value is normally the constant name without the SCREEN_NAME_ prefix, in lower case;
     * ADD_NEW_DAMAGE gives add_new_damage. The entries below that break this rule are marked.
     */
    public static final String SCREEN_NAME_ADD_NEW_DAMAGE = "add_new_damage";
    public static final String SCREEN_NAME_APP_SETTINGS = "app_settings";
    public static final String SCREEN_NAME_APP_UPDATE = "app_update";
    public static final String SCREEN_NAME_APP_UPDATE_REQUIRED = "app_update_required";
    public static final String SCREEN_NAME_APP_UPDATE_SUGGESTED = "app_update_suggested";
    public static final String SCREEN_NAME_APP_USER_NOTIFICATIONS = "app_user_notifications";
    public static final String SCREEN_NAME_ATTACHMENTS = "attachments";
    public static final String SCREEN_NAME_AVAILABILITY_CALENDAR = "availability_calendar";
    public static final String SCREEN_NAME_BLUETOOTH_PERMISSION = "bluetooth_permission";
    public static final String SCREEN_NAME_BOOKING = "booking";
    public static final String SCREEN_NAME_BOOKING_ACTIONS = "booking_actions";
    public static final String SCREEN_NAME_BOOKING_NOTIFICATIONS = "booking_notifications";
    public static final String SCREEN_NAME_BOOKING_STARTED_STEPS = "booking_started_steps";
    /**
     * The value drops the word state: the constant is BOOKING_STATE_FILTER_SETTINGS but the stored
     * string is booking_filter_settings, so a search for the lowercased name will not find it.
     */
    public static final String SCREEN_NAME_BOOKING_STATE_FILTER_SETTINGS = "booking_filter_settings";
    public static final String SCREEN_NAME_CARPOOLING_SETTINGS = "carpooling_settings";
    /**
     * CARPOOLS sits above CARPOOL_ANSWER_REQUEST because S sorts before the underscore.
     */
    public static final String SCREEN_NAME_CARPOOLS = "carpools";
    public static final String SCREEN_NAME_CARPOOL_ANSWER_REQUEST = "carpool_answer_request";
    public static final String SCREEN_NAME_CARPOOL_DETAILS = "carpool_details";
    public static final String SCREEN_NAME_CARPOOL_JOIN_REQUEST = "carpool_join_request";
    public static final String SCREEN_NAME_CARPOOL_OPTIONS = "carpool_options";
    public static final String SCREEN_NAME_CARPOOL_TRIP_STOPS = "carpool_trip_stops";
    /**
     * Comes after the whole CARPOOL group rather than before it: comparing CAR_ with CARP, P sorts
     * before the underscore.
     */
    public static final String SCREEN_NAME_CAR_FEATURES = "car_features";
    public static final String SCREEN_NAME_CHOOSE_TIME_RANGE = "choose_time_range";
    public static final String SCREEN_NAME_CLEANLINESS = "cleanliness";
    public static final String SCREEN_NAME_CONFIRM_PURCHASE = "confirm_purchase";
    public static final String SCREEN_NAME_COUPONS = "coupons";
    public static final String SCREEN_NAME_CREATE_DAMAGE = "create_damage";
    /**
     * DAMAGES and DAMAGES_LIST hold different strings, damages and damages_list, so the two
     * screens are recorded under separate names.
     */
    public static final String SCREEN_NAME_DAMAGES = "damages";
    public static final String SCREEN_NAME_DAMAGES_LIST = "damages_list";
    public static final String SCREEN_NAME_DAMAGE_DETAILS = "damage_details";
    public static final String SCREEN_NAME_DAMAGE_PROTOCOL = "damage_protocol";
    public static final String SCREEN_NAME_DATE_TIME_PICKER = "date_time_picker";
    public static final String SCREEN_NAME_DIGITAL_LICENSE_VALIDATION = "digital_license_validation";
    public static final String SCREEN_NAME_DISCOVERY_DASHBOARD = "discovery_dashboard";
    public static final String SCREEN_NAME_DISCOVERY_DASHBOARD_SEARCH_OPTIONS = "discovery_dashboard_search_options";
    public static final String SCREEN_NAME_DISCOVERY_POI_DETAILS = "discovery_poi_details";
    /**
     * DRIVERS_LOGS precedes DRIVER_LICENSE_VERIFICATION_INFO because S sorts before the
     * underscore.
     */
    public static final String SCREEN_NAME_DRIVERS_LOGS = "drivers_logs";
    /**
     * Name and value differ: the constant reads DRIVER_LICENSE_VERIFICATION_INFO but stores
     * license_validation_status, which does not follow the lowercasing rule.
     */
    public static final String SCREEN_NAME_DRIVER_LICENSE_VERIFICATION_INFO = "license_validation_status";
    public static final String SCREEN_NAME_EMAIL_ADDRESS_ENTRY = "email_address_entry";
    public static final String SCREEN_NAME_END_BOOKING = "end_booking";
    public static final String SCREEN_NAME_END_BOOKING_ENTER_PARKING_NUMBER = "end_booking_enter_parking_number";
    public static final String SCREEN_NAME_END_BOOKING_PUT_KEY_BACK = "end_booking_put_key_back";
    public static final String SCREEN_NAME_FAMILY_SHARING = "family_sharing";
    public static final String SCREEN_NAME_FAQ_DETAILS = "faq_details";
    public static final String SCREEN_NAME_FAQ_OVERVIEW = "faq_overview";
    public static final String SCREEN_NAME_FAVORITES = "favorites";
    public static final String SCREEN_NAME_FIND_CARPOOLS = "find_carpools";
    public static final String SCREEN_NAME_FORCE_END_DETAILS = "force_end_details";
    public static final String SCREEN_NAME_FORCE_END_INFO = "force_end_info";
    public static final String SCREEN_NAME_FORGOT_PASSWORD = "forgot_password";
    public static final String SCREEN_NAME_FREE_FLOATING_DASHBOARD = "free_floating_dashboard";
    public static final String SCREEN_NAME_FRIENDS_REFERRAL = "friends_referral";
    public static final String SCREEN_NAME_GENERIC_ACTION_HINTS = "generic_action_hints";
    public static final String SCREEN_NAME_GENERIC_INFO = "generic_info";
    public static final String SCREEN_NAME_GENERIC_INSTRUCTIONS = "generic_instructions";
    public static final String SCREEN_NAME_HELP = "help";
    public static final String SCREEN_NAME_IMAGE_CAPTURE = "image_capture";
    public static final String SCREEN_NAME_IMPRINT = "imprint";
    public static final String SCREEN_NAME_INSURANCE_DETAILS = "insurance_details";
    public static final String SCREEN_NAME_INTERMEDIATE_ACTION = "intermediate_action";
    /**
     * INVITE_FAMILY_MEMBER comes before IN_APP_NOTIFICATION_DETAILS: at the third character V
     * sorts before the underscore.
     */
    public static final String SCREEN_NAME_INVITE_FAMILY_MEMBER = "invite_family_member";
    public static final String SCREEN_NAME_IN_APP_NOTIFICATION_DETAILS = "in_app_notification_details";
    public static final String SCREEN_NAME_LEGAL_DOCUMENTS = "legal_documents";
    public static final String SCREEN_NAME_LEGAL_NAME_ENTRY = "legal_name_entry";
    public static final String SCREEN_NAME_LICENSE_NUMBER_ENTRY = "license_number_entry";
    public static final String SCREEN_NAME_LIVE_MAP = "live_map";
    public static final String SCREEN_NAME_LOCATION_PERMISSION = "location_permission";
    public static final String SCREEN_NAME_LOGIN = "login";
    public static final String SCREEN_NAME_LOGIN_METHODS = "login_methods";
    public static final String SCREEN_NAME_MANUAL_LICENSE_VALIDATION = "manual_license_validation";
    public static final String SCREEN_NAME_MENU = "menu";
    public static final String SCREEN_NAME_MISSING_RETURN_REQUIREMENTS = "missing_return_requirements";
    public static final String SCREEN_NAME_MY_BOOKINGS = "my_bookings";
    public static final String SCREEN_NAME_MY_MOBILITY_PLANS = "my_mobility_plans";
    public static final String SCREEN_NAME_MY_ORGANIZATIONS = "my_organizations";
    public static final String SCREEN_NAME_NOTIFICATION_PERMISSION = "notification_permission";
    public static final String SCREEN_NAME_ONBOARD_CARD = "onboard_card";
    public static final String SCREEN_NAME_ONBOARD_CARDS_SELECTION = "onboard_cards_selection";
    public static final String SCREEN_NAME_ORGANIZATION_OFFERS = "organization_offers";
    /**
     * PAYMENT_CONFIGURATION precedes PAY_IN_SOURCES under the same underscore rule.
     */
    public static final String SCREEN_NAME_PAYMENT_CONFIGURATION = "payment_configuration";
    public static final String SCREEN_NAME_PAY_IN_SOURCES = "pay_in_sources";
    public static final String SCREEN_NAME_PERSONAL_DATA = "personal_data";
    public static final String SCREEN_NAME_PHONE_NUMBER_ENTRY = "phone_number_entry";
    public static final String SCREEN_NAME_PRE_BOOKING = "pre_booking";
    public static final String SCREEN_NAME_PRIVACY = "privacy";
    public static final String SCREEN_NAME_PROBLEM_REPORT = "problem_report";
    public static final String SCREEN_NAME_PROFILE = "profile";
    public static final String SCREEN_NAME_RETURN_LOCATIONS = "return_locations";
    public static final String SCREEN_NAME_RIDE_RATING = "ride_rating";
    public static final String SCREEN_NAME_SEARCH = "search";
    public static final String SCREEN_NAME_SEARCH_TEAMS = "search_teams";
    public static final String SCREEN_NAME_SERVICE_INSTRUCTIONS = "service_instructions";
    public static final String SCREEN_NAME_SHARING_OFFERS_MAP = "sharing_offers_map";
    /**
     * The constant writes SPLASHSCREEN as one word, but the value splits it as splash_screen, so
     * lowercasing the name does not give this value.
     */
    public static final String SCREEN_NAME_SPLASHSCREEN = "splash_screen";
    public static final String SCREEN_NAME_START_BOOKING = "start_booking";
    public static final String SCREEN_NAME_START_BOOKING_STATE = "start_booking_state";
    /**
     * STATION_BASED_DASHBOARD and STATION_BASED_MAP_DASHBOARD hold different strings, so these two
     * dashboard screens are recorded separately.
     */
    public static final String SCREEN_NAME_STATION_BASED_DASHBOARD = "station_based_dashboard";
    public static final String SCREEN_NAME_STATION_BASED_MAP_DASHBOARD = "station_based_map_dashboard";
    /**
     * STATION_FINDER, STATION_FINDER_LIST and STATION_FINDER_MAP are three separate values. The
     * shortest comes first because a name sorts before any longer name that starts with it.
     */
    public static final String SCREEN_NAME_STATION_FINDER = "station_finder";
    public static final String SCREEN_NAME_STATION_FINDER_LIST = "station_finder_list";
    public static final String SCREEN_NAME_STATION_FINDER_MAP = "station_finder_map";
    public static final String SCREEN_NAME_SUBMIT_PROBLEM = "submit_problem";
    public static final String SCREEN_NAME_SURVEY_CONSENT = "survey_consent";
    public static final String SCREEN_NAME_TARIFFS = "tariffs";
    public static final String SCREEN_NAME_TEAM_SELECTION = "team_selection";
    public static final String SCREEN_NAME_TEAM_SPECIFIC_PROFILE = "team_specific_profile";
    public static final String SCREEN_NAME_THIRD_PARTY_LICENSES = "third_party_licenses";
    public static final String SCREEN_NAME_USER_PIN = "user_pin";
    public static final String SCREEN_NAME_USER_REAUTHENTICATION = "user_reauthentication";
    /**
     * VEHICLES_LIST comes before VEHICLE_FILTER_SETTINGS, again because S sorts before the
     * underscore.
     */
    public static final String SCREEN_NAME_VEHICLES_LIST = "vehicles_list";
    public static final String SCREEN_NAME_VEHICLE_FILTER_SETTINGS = "vehicle_filter_settings";
    public static final String SCREEN_NAME_VERIFICATION_STEPS = "verification_steps";
    /**
     * When adding an entry, place it by this ordering and give it a value no other constant uses,
     * since only the string is stored and two constants with the same value could not be told
     * apart.
     */
    public static final String SCREEN_NAME_WELCOME_DASHBOARD = "welcome_dashboard";

    /**
     * The compiler picks an overload from the argument's static type, so only an argument typed as
     * BaseActivity or a subtype reaches this version. The activity must be non-null because the
     * field is assigned directly, and a later call overwrites an earlier name.
     */
    public static void trackCustomScreen(BaseActivity activity, String screenName) {
        // The screen name is stored in the activity so it can be picked up there.
        activity.screenName = screenName;
    }

    public static void trackCustomScreen(Context context, String screenName) {
    }
}
