/*
 * Api: the app's own client for its fleet backend.
 *
 * It keeps the client state (backend address, user agent, device fingerprint, and the session:
 * jwt, current user and selected team, the session persisted in the SharedPreferences
 * "fleetbutler_sdk") and performs every backend call over HTTP with OkHttp: classic calls under
 * scheme://domain/api/..., Graphiti reads under scheme://domain/graphiti/.... Requests are built on
 * the calling thread (so forTeam applies), run on a background executor, and each one delivers
 * exactly one success or failure, then finished(), on the main thread.
 */
package de.torralix.fleetbutler_sdk;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.fasterxml.jackson.databind.JavaType;
import com.fasterxml.jackson.databind.JsonNode;

import de.torralix.fleetbutler_sdk.models.AppUserNotification;
import de.torralix.fleetbutler_sdk.models.AppUserNotificationResponse;
import de.torralix.fleetbutler_sdk.models.AppVersionResponse;
import de.torralix.fleetbutler_sdk.models.AvailabilitySlotsResponse;
import de.torralix.fleetbutler_sdk.models.Booking;
import de.torralix.fleetbutler_sdk.models.BookingActionExecutionResponse;
import de.torralix.fleetbutler_sdk.models.BookingsResponse;
import de.torralix.fleetbutler_sdk.models.BuyableCouponsResponse;
import de.torralix.fleetbutler_sdk.models.Car;
import de.torralix.fleetbutler_sdk.models.CarState;
import de.torralix.fleetbutler_sdk.models.Carpool;
import de.torralix.fleetbutler_sdk.models.CarpoolsResponse;
import de.torralix.fleetbutler_sdk.models.Coupon;
import de.torralix.fleetbutler_sdk.models.CouponsResponse;
import de.torralix.fleetbutler_sdk.models.Customer;
import de.torralix.fleetbutler_sdk.models.Damage;
import de.torralix.fleetbutler_sdk.models.DamageProtocol;
import de.torralix.fleetbutler_sdk.models.DriversLog;
import de.torralix.fleetbutler_sdk.models.EmptyHash;
import de.torralix.fleetbutler_sdk.models.EnumBookingState;
import de.torralix.fleetbutler_sdk.models.EnumDamageKind;
import de.torralix.fleetbutler_sdk.models.EnumDamageLocation;
import de.torralix.fleetbutler_sdk.models.EnumDriversLogKind;
import de.torralix.fleetbutler_sdk.models.EnumNearVehicleState;
import de.torralix.fleetbutler_sdk.models.EnumOperatingSystem;
import de.torralix.fleetbutler_sdk.models.EnumReplayReason;
import de.torralix.fleetbutler_sdk.models.EnumTeamSearchSort;
import de.torralix.fleetbutler_sdk.models.Family;
import de.torralix.fleetbutler_sdk.models.Link;
import de.torralix.fleetbutler_sdk.models.Location;
import de.torralix.fleetbutler_sdk.models.NewPayinSourceResponse;
import de.torralix.fleetbutler_sdk.models.PayinSource;
import de.torralix.fleetbutler_sdk.models.PayinSourceResponse;
import de.torralix.fleetbutler_sdk.models.PaymentConfiguration;
import de.torralix.fleetbutler_sdk.models.PricingResponse;
import de.torralix.fleetbutler_sdk.models.SearchTeamsResponse;
import de.torralix.fleetbutler_sdk.models.SignInResponse;
import de.torralix.fleetbutler_sdk.models.Tariff;
import de.torralix.fleetbutler_sdk.models.Team;
import de.torralix.fleetbutler_sdk.models.TeamsResponse;
import de.torralix.fleetbutler_sdk.models.User;
import de.torralix.fleetbutler_sdk.models.WebLoginResponse;
import de.torralix.fleetbutler_sdk.special_models.BaseModel;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.URLConnection;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Consumer;

import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class Api {

    /**
     * One process-wide client: the session, backend address and executor are shared, so every
     * caller sees the same signed-in user and team.
     */
    public static final Api instance = new Api();

    public static Api getInstance() {
        return instance;
    }

    /** System property or environment variable with a backend URL, e.g. http://127.0.0.1:8080 */
    public static final String BACKEND_OVERRIDE = "FLEETBUTLER_BACKEND";
    /**
     * The defaults apply only through getBackendScheme and getBackendDomain. The fields stay null
     * until they are set, and init uses this to tell whether a caller already chose an address.
     */
    private static final String DEFAULT_SCHEME = "https";
    private static final String DEFAULT_DOMAIN = "portal.fleet.example";
    /**
     * SharedPreferences file and its three keys. init reads them and persist writes them, so
     * renaming a key loses the stored session on the next start.
     */
    private static final String PREFERENCES = "fleetbutler_sdk";
    private static final String KEY_AUTHORIZATION = "authorization";
    private static final String KEY_CURRENT_USER = "current_user";
    private static final String KEY_SELECTED_TEAM = "selected_team";
    private static final MediaType JSON = MediaType.get("application/json; charset=utf-8");

    /**
     * One OkHttpClient serves every call, so its connection pool is shared; calls run blocking on
     * the executor's threads.
     */
    private final OkHttpClient httpClient = new OkHttpClient();
    /**
     * Cached pool: one thread per concurrent request, reused when idle. Daemon threads do not keep
     * the JVM alive just for unfinished requests.
     */
    private final ExecutorService executor = Executors.newCachedThreadPool(runnable -> {
        Thread thread = new Thread(runnable, "fleetbutler-sdk");
        thread.setDaemon(true);
        return thread;
    });
    /** Team id set by forTeam for requests built on this thread. */
    private final ThreadLocal<String> teamOverride = new ThreadLocal<>();

    /**
     * volatile: setters write these fields from any thread, newRequest reads them on the caller's
     * thread and success handlers read them on the main thread, and each read sees the latest
     * write.
     */
    private volatile Context appContext;
    private volatile String userAgent;
    private volatile String deviceFingerprint;
    private volatile String backendScheme;
    private volatile String backendDomain;
    private volatile String authorization;
    private volatile User currentUser;
    private volatile Team selectedTeam;

    /**
     * Private, so the static instance is the only object.
     */
    private Api() {}

    // ---------------------------------------------------------------------------------------------
    // Client state

    /**
     * Loads the persisted session and settles the backend address. A scheme or domain set before
     * init stays; otherwise {@link #BACKEND_OVERRIDE} applies, then the given scheme/domain, then
     * the default. {@code production} selects the production backend, the only one this client
     * knows, so it does not change the address.
     */
    public void init(Context context, boolean production, String scheme, String domain) {
        // Falls back to the given context when it has no application context. Keeping the
        // application context means this long-lived object does not hold on to an Activity.
        appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        // A system property wins over an environment variable of the same name, and either one
        // wins over the scheme and domain arguments.
        String override = System.getProperty(BACKEND_OVERRIDE, System.getenv(BACKEND_OVERRIDE));
        if (override != null && !override.trim().isEmpty()) {
            override = override.trim();
            int separator = override.indexOf("://");
            scheme = separator < 0 ? DEFAULT_SCHEME : override.substring(0, separator);
            domain = separator < 0 ? override : override.substring(separator + 3);
        }
        // Only fills an unset field: a scheme given through setBackendScheme before init is kept
        // over both the override and the argument.
        if (backendScheme == null && scheme != null) {
            setBackendScheme(scheme);
        }
        if (backendDomain == null && domain != null) {
            setBackendDomain(domain);
        }
        // The stored session is read again on every init call and replaces the jwt, user and team
        // held in memory.
        SharedPreferences preferences = preferences(context);
        authorization = preferences.getString(KEY_AUTHORIZATION, null);
        currentUser = User.fromJSON(preferences.getString(KEY_CURRENT_USER, null));
        selectedTeam = Team.fromJSON(preferences.getString(KEY_SELECTED_TEAM, null));
    }

    public String getUserAgent() {
        return userAgent;
    }

    /**
     * Not persisted: userAgent and deviceFingerprint must be set after each process start, before
     * the first request, or their headers are left out.
     */
    public void setUserAgent(String userAgent) {
        this.userAgent = userAgent;
    }

    public String getDeviceFingerprint() {
        return deviceFingerprint;
    }

    public void setDeviceFingerprint(String deviceFingerprint) {
        this.deviceFingerprint = deviceFingerprint;
    }

    /**
     * Never returns null; the default is used while nothing is set.
     */
    public String getBackendScheme() {
        return backendScheme != null ? backendScheme : DEFAULT_SCHEME;
    }

    public void setBackendScheme(String backendScheme) {
        this.backendScheme = backendScheme;
    }

    /** Host, optionally with port and path prefix, e.g. "127.0.0.1:8080/prefix". */
    public String getBackendDomain() {
        return backendDomain != null ? backendDomain : DEFAULT_DOMAIN;
    }

    public void setBackendDomain(String backendDomain) {
        this.backendDomain = backendDomain == null ? null : backendDomain.replaceAll("/+$", "");
    }

    /** The jwt of the signed-in user, or null when signed out. */
    public String getAuthorization() {
        return authorization;
    }

    public User getCurrentUser() {
        return currentUser;
    }

    /**
     * Sets jwt and user together and persists them along with the current selected team. Passing
     * nulls clears the jwt and user locally without a backend call.
     */
    public void setAuthorization(Context context, String jwt, User user) {
        authorization = jwt;
        currentUser = user;
        persist(context);
    }

    public Team getSelectedTeam() {
        return selectedTeam;
    }

    /** Accepts null (no team) and teams without id (then no team header is sent). */
    public void setSelectedTeam(Context context, Team team) {
        // The new team applies to requests built after this call; requests that are already built
        // keep the header they got.
        selectedTeam = team;
        persist(context);
    }

    /** Runs block now; every request built inside it, on this thread, is scoped to teamId. */
    public void forTeam(String teamId, Runnable block) {
        // The previous value is restored in finally, so nested calls unwind and an exception from
        // block does not leave the override set. Example: forTeam("7", ...) inside forTeam("3",
        // ...) builds with 7 inside and with 3 again after it returns.
        String previous = teamOverride.get();
        teamOverride.set(teamId);
        try {
            block.run();
        } finally {
            teamOverride.set(previous);
        }
    }

    /**
     * Uses the given context, or the one stored by init when the argument is null.
     */
    private SharedPreferences preferences(Context context) {
        Context c = context != null ? context : appContext;
        return c.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    /**
     * Reads each volatile field once into a local, so the null check and toJSON see the same
     * object. apply() writes the file in the background, while the in-memory fields already hold
     * the new values.
     */
    private void persist(Context context) {
        User user = currentUser;
        Team team = selectedTeam;
        preferences(context).edit()
                .putString(KEY_AUTHORIZATION, authorization)
                .putString(KEY_CURRENT_USER, user != null ? user.toJSON() : null)
                .putString(KEY_SELECTED_TEAM, team != null ? team.toJSON() : null)
                .apply();
    }

    // ---------------------------------------------------------------------------------------------
    // Session

    /** A wrong e-mail or password fails with NOT_FOUND. On success the jwt and user are stored. */
    public void signIn(Context context, ParamsForSignInBuilder params, Callback<SignInResponse> callback) {
        // onSuccess stores the jwt and user before callback.success runs, so the callback already
        // sees the new session.
        send(build("POST", params, "sign_in"), SignInResponse.class, callback,
                response -> setAuthorization(context, response.jwt, response.currentUser));
    }

    /** An invalid token fails with NOT_FOUND. On success the jwt and user are stored. */
    public void signInUsingTemporaryToken(Context context, ParamsForSignInUsingTemporaryTokenBuilder params, Callback<SignInResponse> callback) {
        // Same route as signIn with one more segment: POST /api/sign_in/temporary_token.
        send(build("POST", params, "sign_in", "temporary_token"), SignInResponse.class, callback,
                response -> setAuthorization(context, response.jwt, response.currentUser));
    }

    /** On success the jwt, user and selected team are cleared. */
    public void signOut(Context context, Callback<EmptyHash> callback) {
        // A DELETE without params carries no body. selectedTeam is cleared first, so the persist
        // inside setAuthorization writes all three cleared values in a single edit.
        send(build("DELETE", null, "sign_out"), EmptyHash.class, callback, empty -> {
            selectedTeam = null;
            setAuthorization(context, null, null);
        });
    }

    public void createWebLoginUrl(Context context, ParamsForCreateWebLoginUrlBuilder params, Callback<WebLoginResponse> callback) {
        send(build("POST", params, "web_login_url"), WebLoginResponse.class, callback, null);
    }

    public void getStaticLink(Context context, String secretCode, Callback<AppUserNotification> callback) {
        // The secret code becomes a single path segment that url() percent-encodes, so a slash
        // inside it cannot add segments.
        send(build("GET", null, "static_links", secretCode), AppUserNotification.class, callback, null);
    }

    public void getCurrentAppVersion(Context context, ParamsForGetCurrentAppVersionBuilder params, Callback<AppVersionResponse> callback) {
        send(build("GET", params, "app_version"), AppVersionResponse.class, callback, null);
    }

    // ---------------------------------------------------------------------------------------------
    // Account

    public void getAccount(Context context, Callback<User> callback) {
        send(build("GET", null, "account"), User.class, callback, null);
    }

    public void updateAccount(Context context, ParamsForUpdateAccountBuilder params, Callback<User> callback) {
        send(build("PATCH", params, "account"), User.class, callback, null);
    }

    public void updateCustomer(Context context, ParamsForUpdateCustomerBuilder params, Callback<Customer> callback) {
        send(build("PATCH", params, "account", "customer"), Customer.class, callback, null);
    }

    public void getPaymentConfigurationUrl(Context context, Callback<PaymentConfiguration> callback) {
        send(build("GET", null, "account", "payment_configuration"), PaymentConfiguration.class, callback, null);
    }

    public void performDigitalLicenseCheck(Context context, Callback<Link> callback) {
        // Passes an empty builder, which build writes as the JSON body {}.
        performDigitalLicenseCheck(context, new ParamsForPerformDigitalLicenseCheckBuilder(), callback);
    }

    public void performDigitalLicenseCheck(Context context, ParamsForPerformDigitalLicenseCheckBuilder params, Callback<Link> callback) {
        send(build("POST", params, "account", "digital_license_check"), Link.class, callback, null);
    }

    // ---------------------------------------------------------------------------------------------
    // Teams

    public void getTeams(Context context, Callback<TeamsResponse> callback) {
        send(build("GET", null, "teams"), TeamsResponse.class, callback, null);
    }

    public void getTeam(Context context, String teamId, Callback<Team> callback) {
        send(build("GET", null, "teams", teamId), Team.class, callback, null);
    }

    /** Teams open to sign-up, also signed out; sorted by distance from lat/lng or by name, one page at a time. */
    public void searchTeams(Context context, ParamsForSearchTeamsBuilder params, Callback<SearchTeamsResponse> callback) {
        send(build("GET", params, "teams", "search"), SearchTeamsResponse.class, callback, null);
    }

    // ---------------------------------------------------------------------------------------------
    // Bookings

    public void getBooking(Context context, int bookingId, Callback<Booking> callback) {
        // The int id becomes a path segment: bookingId 42 gives /api/bookings/42.
        send(build("GET", null, "bookings", bookingId), Booking.class, callback, null);
    }

    /** The user's bookings in the selected team, newest first, one page at a time. */
    public void getBookings(Context context, ParamsForGetBookingsBuilder params, Callback<BookingsResponse> callback) {
        // GET, so the builder's page, per_page and states go to the query, e.g.
        // ?page=2&per_page=20.
        send(build("GET", params, "bookings"), BookingsResponse.class, callback, null);
    }

    public void updateBooking(Context context, int bookingId, ParamsForUpdateBookingBuilder params, Callback<Booking> callback) {
        send(build("PATCH", params, "bookings", bookingId), Booking.class, callback, null);
    }

    /** Without confirmation a fee-bearing cancel fails with reason confirmation_error. */
    public void cancelBooking(Context context, int bookingId, ParamsForCancelBookingBuilder params, Callback<Booking> callback) {
        // POST with the builder as JSON body, e.g. {"confirmation":true}.
        send(build("POST", params, "bookings", bookingId, "cancel"), Booking.class, callback, null);
    }

    /** Starts the booking. */
    public void openCar(Context context, int bookingId, ParamsForOpenCarBuilder params, Callback<Booking> callback) {
        // The route ends in start, not open: the method name and the backend action differ.
        send(build("POST", params, "bookings", bookingId, "start"), Booking.class, callback, null);
    }

    public void intermediateLock(Context context, int bookingId, ParamsForIntermediateLockBuilder params, Callback<Booking> callback) {
        send(build("POST", params, "bookings", bookingId, "intermediate_lock"), Booking.class, callback, null);
    }

    public void intermediateUnlock(Context context, int bookingId, ParamsForIntermediateUnlockBuilder params, Callback<Booking> callback) {
        send(build("POST", params, "bookings", bookingId, "intermediate_unlock"), Booking.class, callback, null);
    }

    /** Ends the booking. Unmet return requirements fail it, unless they are to be ignored. */
    public void finishBooking(Context context, int bookingId, ParamsForFinishBookingBuilder params, Callback<Booking> callback) {
        send(build("POST", params, "bookings", bookingId, "finish"), Booking.class, callback, null);
    }

    /** Sends a car state read on the device (over Bluetooth) to the backend. */
    public void replayCarState(Context context, int carId, ParamsForReplayCarStateBuilder params, Callback<EmptyHash> callback) {
        // The car id is in the path; reason, secret, car state and the optional booking id and
        // timestamp go in the JSON body.
        send(build("POST", params, "cars", carId, "replay_state"), EmptyHash.class, callback, null);
    }

    /** Books a car; a period that overlaps another booking of the car fails with a validation error. */
    public void createBooking(Context context, ParamsForCreateBookingBuilder params, Callback<Booking> callback) {
        send(build("POST", params, "bookings"), Booking.class, callback, null);
    }

    /** Prices a prospective booking without creating it. */
    public void previewBooking(Context context, ParamsForPreviewBookingBuilder params, Callback<PricingResponse> callback) {
        send(build("POST", params, "bookings", "preview"), PricingResponse.class, callback, null);
    }

    public void performBookingAction(Context context, String bookingActionId, Callback<BookingActionExecutionResponse> callback) {
        // No params, but build still sends {} as the body because the method is POST.
        send(build("POST", null, "booking_actions", bookingActionId, "execute"), BookingActionExecutionResponse.class, callback, null);
    }

    public void updateDriversLog(Context context, int driversLogId, ParamsForUpdateDriversLogBuilder params, Callback<DriversLog> callback) {
        send(build("PATCH", params, "drivers_logs", driversLogId), DriversLog.class, callback, null);
    }

    /** The carpools of the selected team; only the ones the user drives hold their join requests. */
    public void getCarpools(Context context, Callback<CarpoolsResponse> callback) {
        send(build("GET", null, "carpools"), CarpoolsResponse.class, callback, null);
    }

    public void getCarpool(Context context, String carpoolId, Callback<Carpool> callback) {
        send(build("GET", null, "carpools", carpoolId), Carpool.class, callback, null);
    }

    /** The signed-in user asks the carpool's driver to be picked up at a place. */
    public void requestToJoinCarpool(Context context, String carpoolId, ParamsForRequestToJoinCarpoolBuilder params, Callback<EmptyHash> callback) {
        send(build("POST", params, "carpools", carpoolId, "join_requests"), EmptyHash.class, callback, null);
    }

    /** The carpool's driver accepts or declines the join request of a user; answers the carpool. */
    public void answerCarpoolRequest(Context context, String carpoolId, int userId, ParamsForAnswerCarpoolRequestBuilder params, Callback<Carpool> callback) {
        // Two ids in the path, first the carpool and then the requesting user:
        // /api/carpools/{carpoolId}/join_requests/{userId}/answer.
        send(build("POST", params, "carpools", carpoolId, "join_requests", userId, "answer"), Carpool.class, callback, null);
    }

    /** The signed-in user's family in the selected team, which new members are invited into. */
    public void getFamily(Context context, Callback<Family> callback) {
        send(build("GET", null, "family"), Family.class, callback, null);
    }

    // ---------------------------------------------------------------------------------------------
    // Cars

    public void getCar(Context context, int carId, ParamsForGetCarBuilder params, Callback<Car> callback) {
        // GET, so the builder's entries become query parameters, e.g.
        // include_next_available_slot=true, and null values are left out.
        send(build("GET", params, "cars", carId), Car.class, callback, null);
    }

    /** The car's free and booked periods from now on, one page at a time. */
    public void getAvailabilitySlots(Context context, int carId, ParamsForGetAvailabilitySlotsBuilder params, Callback<AvailabilitySlotsResponse> callback) {
        // Paging comes from the builder's page value, which goes to the query together with
        // is_private.
        send(build("GET", params, "cars", carId, "availability_slots"), AvailabilitySlotsResponse.class, callback, null);
    }

    public void getCarTariff(Context context, String carId, ParamsForGetCarTariffBuilder params, Callback<Tariff> callback) {
        send(build("GET", params, "cars", carId, "tariff"), Tariff.class, callback, null);
    }

    // ---------------------------------------------------------------------------------------------
    // Damages

    public void getDamageProtocol(Context context, int bookingId, Callback<DamageProtocol> callback) {
        send(build("GET", null, "bookings", bookingId, "damage_protocol"), DamageProtocol.class, callback, null);
    }

    public void createDamagesForBooking(Context context, String bookingId, ParamsForCreateDamagesForBookingBuilder params, Callback<Damage> callback) {
        send(build("POST", params, "bookings", bookingId, "damages"), Damage.class, callback, null);
    }

    /** Uploads the builder's file as multipart part "file". */
    public void addImageToDamage(Context context, String damageId, ParamsForAddImageToDamageBuilder params, Callback<Damage> callback) {
        // Only the File is read from the builder; its map is never serialized here, because this
        // call builds its own multipart body instead of going through build.
        File file = params.getFile();
        // A builder whose file was never set fails with UNKNOWN. The failure still arrives on the
        // main thread and is followed by finished(), like any other failure.
        if (file == null) {
            deliver(callback, () -> callback.failure(Callback.Error.UNKNOWN, null));
            return;
        }
        // The content type comes from the file name alone: "dent.jpg" gives image/jpeg, and an
        // extension the platform does not know falls back to application/octet-stream.
        String contentType = URLConnection.guessContentTypeFromName(file.getName());
        RequestBody body = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("file", file.getName(),
                        RequestBody.create(file, MediaType.parse(contentType != null ? contentType : "application/octet-stream")))
                .build();
        // Goes through url and newRequest directly, so it gets the same headers and team scope as
        // build's requests, under /api/damages/{id}/images.
        send(newRequest("POST", url("api", "damages", damageId, "images").build(), body), Damage.class, callback, null);
    }

    /** A problem with the booking in the user's words; the scope names the screen it was reported on. */
    public void submitProblem(Context context, int bookingId, ParamsForSubmitProblemBuilder params, Callback<EmptyHash> callback) {
        send(build("POST", params, "bookings", bookingId, "problems"), EmptyHash.class, callback, null);
    }

    /** How clean the user found the booked vehicle, from 1 to 5. */
    public void rateCleanliness(Context context, int bookingId, ParamsForRateCleanlinessBuilder params, Callback<EmptyHash> callback) {
        send(build("POST", params, "bookings", bookingId, "cleanliness_rating"), EmptyHash.class, callback, null);
    }

    // ---------------------------------------------------------------------------------------------
    // Payment, coupons, notifications

    public void getPayinSources(Context context, ParamsForGetPayinSourcesBuilder params, Callback<PayinSourceResponse> callback) {
        send(build("GET", params, "payin_sources"), PayinSourceResponse.class, callback, null);
    }

    /** Starts adding a payment source; the response says where to continue. */
    public void initiateNewPayinSource(Context context, Callback<NewPayinSourceResponse> callback) {
        send(build("POST", null, "payin_sources"), NewPayinSourceResponse.class, callback, null);
    }

    public void updatePayinSource(Context context, int payinSourceId, ParamsForUpdatePayinSourceBuilder params, Callback<PayinSource> callback) {
        send(build("PATCH", params, "payin_sources", payinSourceId), PayinSource.class, callback, null);
    }

    public void deletePayinSource(Context context, int payinSourceId, Callback<EmptyHash> callback) {
        send(build("DELETE", null, "payin_sources", payinSourceId), EmptyHash.class, callback, null);
    }

    public void addCouponToWallet(Context context, ParamsForAddCouponToWalletBuilder params, Callback<Void> callback) {
        // Void response: send skips parsing and delivers success(null), whatever the body holds.
        send(build("POST", params, "coupons", "wallet"), Void.class, callback, null);
    }

    /** The discount codes in the user's wallet. */
    public void getCoupons(Context context, Callback<CouponsResponse> callback) {
        send(build("GET", null, "coupons"), CouponsResponse.class, callback, null);
    }

    /** The discount codes the user can buy. */
    public void getBuyableCoupons(Context context, Callback<BuyableCouponsResponse> callback) {
        send(build("GET", null, "coupons", "buyable"), BuyableCouponsResponse.class, callback, null);
    }

    /** Buys a discount code with the user's default payment method; it then is in the wallet. */
    public void buyCoupon(Context context, int buyableCouponId, Callback<Coupon> callback) {
        send(build("POST", null, "coupons", "buyable", buyableCouponId, "buy"), Coupon.class, callback, null);
    }

    public void getAppUserNotifications(Context context, Callback<AppUserNotificationResponse> callback) {
        send(build("GET", null, "app_user_notifications"), AppUserNotificationResponse.class, callback, null);
    }

    public void markAppUserNotificationAsRead(Context context, int notificationId, Callback<AppUserNotification> callback) {
        send(build("POST", null, "app_user_notifications", notificationId, "read"), AppUserNotification.class, callback, null);
    }

    // ---------------------------------------------------------------------------------------------
    // HTTP

    private HttpUrl.Builder url(Object... segments) {
        HttpUrl.Builder url = HttpUrl.get(getBackendScheme() + "://" + getBackendDomain() + "/").newBuilder();
        for (Object segment : segments) {
            url.addPathSegment(String.valueOf(segment));
        }
        return url;
    }

    /** A classic call under /api/: GET params go to the query, others to a JSON body. */
    private Request build(String method, ParamsBuilder params, Object... path) {
        // Puts "api" in front of the path: build("GET", null, "cars", 5) yields the segments [api,
        // cars, 5].
        Object[] segments = new Object[path.length + 1];
        segments[0] = "api";
        System.arraycopy(path, 0, segments, 1, path.length);
        HttpUrl.Builder url = url(segments);
        RequestBody body = null;
        // GET never has a body, because OkHttp rejects one, so params go to the query.
        if (method.equals("GET")) {
            addQuery(url, params == null ? null : params.export());
        } else if (params != null || !method.equals("DELETE")) {
            try {
                String json = BaseModel.getObjectMapper().writeValueAsString(params == null ? new HashMap<>() : params.export());
                body = RequestBody.create(json, JSON);
            } catch (IOException e) {
                // The failure is thrown as an unchecked exception to the caller of the public
                // method before any request starts, so no callback runs.
                throw new IllegalArgumentException("Parameters cannot be written as JSON", e);
            }
        }
        return newRequest(method, url.build(), body);
    }

    /** Adds the headers; runs on the calling thread so that forTeam and the session apply. */
    private Request newRequest(String method, HttpUrl url, RequestBody body) {
        // Accept-Language follows the device locale when the request is built, e.g. de-DE.
        Request.Builder request = new Request.Builder().url(url).method(method, body)
                .header("Accept", "application/json")
                .header("Accept-Language", Locale.getDefault().toLanguageTag());
        // Team scope: a forTeam override wins, otherwise the selected team's id is used, and with
        // neither no X-Team-Id header is sent.
        String teamId = teamOverride.get();
        Team team = selectedTeam;
        if (teamId == null && team != null && team.id != null) {
            teamId = String.valueOf(team.id);
        }
        addHeader(request, "X-Team-Id", teamId);
        // The Bearer prefix is added here; the stored jwt holds only the bare token.
        addHeader(request, "Authorization", authorization != null ? "Bearer " + authorization : null);
        addHeader(request, "User-Agent", userAgent);
        addHeader(request, "X-Device-Fingerprint", deviceFingerprint);
        return request.build();
    }

    /**
     * A null value leaves the header out instead of sending it empty. Each character outside
     * printable ASCII becomes '?', so "Café" is sent as "Caf?".
     */
    private static void addHeader(Request.Builder request, String name, String value) {
        if (value != null) {
            // OkHttp rejects non-ASCII header values, e.g. in a device name.
            request.header(name, value.replaceAll("[^\\x20-\\x7e]", "?"));
        }
    }

    /**
     * A null map, as from a GET without a builder, adds nothing.
     */
    private static void addQuery(HttpUrl.Builder url, Map<String, Object> params) {
        if (params == null) {
            return;
        }
        for (Map.Entry<String, Object> entry : params.entrySet()) {
            // On GET a key explicitly set to null is left out, while a JSON body sends the same
            // key as null.
            if (entry.getValue() != null) {
                url.addQueryParameter(entry.getKey(), queryValue(entry.getValue()));
            }
        }
    }

    /** Strings, numbers, booleans, enums (wire string), dates (ISO 8601); lists comma-joined. */
    private static String queryValue(Object value) {
        // Uses the shared ObjectMapper, so enums and dates take the same form as in JSON bodies. A
        // list [3, 7] yields "3,7", and a nested object is sent as its JSON text.
        JsonNode node = BaseModel.getObjectMapper().valueToTree(value);
        if (node.isArray()) {
            StringBuilder joined = new StringBuilder();
            for (JsonNode element : node) {
                joined.append(joined.length() > 0 ? "," : "").append(element.isValueNode() ? element.asText() : element.toString());
            }
            return joined.toString();
        }
        return node.isValueNode() ? node.asText() : node.toString();
    }

    private <T> void send(Request request, Class<T> type, Callback<T> callback, Consumer<T> onSuccess) {
        // Turns the class into a Jackson JavaType so plain and generic types share one send path;
        // GraphitiApi passes a JavaType directly.
        send(request, BaseModel.getObjectMapper().constructType(type), callback, onSuccess);
    }

    /**
     * Runs the request in the background. IOException gives NO_CONNECTION, 401 NOT_AUTHENTICATED,
     * 404 NOT_FOUND, any other 4xx VALIDATION_FAILED, any other failure UNKNOWN, with the error body as JSONObject (or null).
     * onSuccess runs on the main thread just before callback.success.
     */
    @SuppressWarnings("unchecked")
    private <T> void send(Request request, JavaType type, Callback<T> callback, Consumer<T> onSuccess) {
        // Only the blocking network call and parsing run on the executor; every callback is posted
        // back to the main thread.
        executor.execute(() -> {
            int code;
            String body;
            // try-with-resources closes the response. The body is read fully into a string inside
            // it, so an I/O error while reading also counts as NO_CONNECTION.
            try (Response response = httpClient.newCall(request).execute()) {
                code = response.code();
                // A response without a body is treated as empty, which jsonObject turns into null
                // on errors.
                body = response.body() != null ? response.body().string() : "";
            } catch (IOException e) {
                deliver(callback, () -> callback.failure(Callback.Error.NO_CONNECTION, null));
                return;
            }
            // Any status outside 200 to 299 fails. OkHttp follows redirects itself by default, so
            // a 3xx that reaches this point was not followed and ends as UNKNOWN.
            if (code < 200 || code >= 300) {
                // Examples: 401 gives NOT_AUTHENTICATED, 404 NOT_FOUND, 409 or 422
                // VALIDATION_FAILED, and 500 or 503 UNKNOWN.
                Callback.Error error = code == 401 ? Callback.Error.NOT_AUTHENTICATED
                        : code == 404 ? Callback.Error.NOT_FOUND
                        : code >= 400 && code < 500 ? Callback.Error.VALIDATION_FAILED : Callback.Error.UNKNOWN;
                // The error body is passed on only if it parses as a JSON object; an HTML page or
                // a JSON array gives null.
                JSONObject errorResponse = jsonObject(body);
                deliver(callback, () -> callback.failure(error, errorResponse));
                return;
            }
            T data;
            try {
                Class<?> raw = type.getRawClass();
                // Void skips parsing and yields null. EmptyHash is created without reading the
                // body, so any 2xx body, even an empty one, succeeds. Other types are parsed by
                // Jackson.
                data = raw == Void.class ? null
                        : raw == EmptyHash.class ? (T) new EmptyHash()
                        : BaseModel.getObjectMapper().readValue(body, type);
                // A body that is the JSON literal null parses to null and becomes a failure, so
                // success never receives null except for Void. Jackson's parse errors are
                // IOExceptions too, so they end in the catch below as UNKNOWN.
                if (data == null && raw != Void.class) {
                    throw new IOException("Empty response body");
                }
            } catch (IOException e) {
                deliver(callback, () -> callback.failure(Callback.Error.UNKNOWN, null));
                return;
            }
            // Without a callback, onSuccess still runs on the main thread, so a sign-in stores its
            // session even when nobody listens for the result.
            if (callback == null) {
                if (onSuccess != null) {
                    new Handler(Looper.getMainLooper()).post(() -> onSuccess.accept(data));
                }
                return;
            }
            // onSuccess and success run in one posted task, and deliver's finally calls finished()
            // even if either of them throws.
            deliver(callback, () -> {
                if (onSuccess != null) {
                    onSuccess.accept(data);
                }
                callback.success(data);
            });
        });
    }

    /** Posts result, then finished(), to the main thread. */
    private static void deliver(Callback<?> callback, Runnable result) {
        // The null check is inside the posted task, so a call without a callback posts a task that
        // does nothing.
        new Handler(Looper.getMainLooper()).post(() -> {
            if (callback == null) {
                return;
            }
            try {
                result.run();
            } finally {
                // finished() follows success or failure even when they throw, so cleanup placed
                // there always runs.
                callback.finished();
            }
        });
    }

    private static JSONObject jsonObject(String body) {
        try {
            // A blank or null body gives null without parsing, and malformed JSON also gives null
            // instead of failing the delivery.
            return body == null || body.trim().isEmpty() ? null : new JSONObject(body);
        } catch (JSONException e) {
            return null;
        }
    }

    // ---------------------------------------------------------------------------------------------
    // Graphiti

    /** Reads from scheme://domain/graphiti/[scope/]path with ready Graphiti query parameters. */
    public static class GraphitiApi<T> {

        public GraphitiApi() {}

        /**
         * Overload without a scope: the URL becomes /graphiti/ followed by the path segments.
         */
        public void getGraphitiCallResults(Context context, JavaType type, List<String> pathSegments, Map<String, Object> params, Callback<T> callback) {
            getGraphitiCallResults(context, null, type, pathSegments, params, callback);
        }

        /** @param scope e.g. "current_user", a path prefix before the resource path */
        public void getGraphitiCallResults(Context context, String scope, JavaType type, List<String> pathSegments, Map<String, Object> params, Callback<T> callback) {
            // Uses the singleton's address, headers, team scope and send path. Scope
            // "current_user" with segments [bookings] gives /graphiti/current_user/bookings.
            HttpUrl.Builder url = instance.url("graphiti");
            if (scope != null) {
                url.addPathSegment(scope);
            }
            for (String segment : pathSegments) {
                url.addPathSegment(segment);
            }
            // Uses the same conversion as classic GETs: null values are skipped and lists are
            // comma-joined.
            addQuery(url, params);
            instance.send(instance.newRequest("GET", url.build(), null), type, callback, null);
        }
    }

    // ---------------------------------------------------------------------------------------------
    // Parameter builders: a map of wire keys; an explicitly set null is sent as null.

    public abstract static class ParamsBuilder {
        /**
         * Insertion-ordered, so JSON bodies and query strings list keys in the order the setters
         * were called. Setting a key twice keeps its first position with the new value.
         */
        protected final LinkedHashMap<String, Object> params = new LinkedHashMap<>();

        /**
         * Returns the builder's own map, not a copy, so later changes to it show up in requests
         * built from this builder afterwards.
         */
        public HashMap<String, Object> export() {
            return params;
        }

        @SuppressWarnings("unchecked")
        protected <B extends ParamsBuilder> B put(String key, Object value) {
            params.put(key, value);
            return (B) this;
        }
    }

    public static class ParamsForSignInBuilder extends ParamsBuilder {
        public ParamsForSignInBuilder setEmail(String email) { return put("email", email); }
        public ParamsForSignInBuilder setPassword(String password) { return put("password", password); }
    }

    public static class ParamsForSignInUsingTemporaryTokenBuilder extends ParamsBuilder {
        public ParamsForSignInUsingTemporaryTokenBuilder setTemporaryToken(String temporaryToken) { return put("temporary_token", temporaryToken); }
    }

    public static class ParamsForCreateWebLoginUrlBuilder extends ParamsBuilder {
        public ParamsForCreateWebLoginUrlBuilder setRedirect(String redirect) { return put("redirect", redirect); }
    }

    public static class ParamsForGetCurrentAppVersionBuilder extends ParamsBuilder {
        public ParamsForGetCurrentAppVersionBuilder setOs(EnumOperatingSystem os) { return put("os", os); }
        public ParamsForGetCurrentAppVersionBuilder setVersion(String version) { return put("version", version); }
    }

    public static class ParamsForUpdateAccountBuilder extends ParamsBuilder {
        public ParamsForUpdateAccountBuilder setEmail(String email) { return put("email", email); }
        public ParamsForUpdateAccountBuilder setFirstName(String firstName) { return put("first_name", firstName); }
        public ParamsForUpdateAccountBuilder setLastName(String lastName) { return put("last_name", lastName); }
        public ParamsForUpdateAccountBuilder setMobileNumber(String mobileNumber) { return put("mobile_number", mobileNumber); }
        /** null removes the license number. */
        public ParamsForUpdateAccountBuilder setLicenseNumber(String licenseNumber) { return put("license_number", licenseNumber); }
        public ParamsForUpdateAccountBuilder setRequestOrKeepNewsletterSubscription(Boolean subscribe) { return put("request_or_keep_newsletter_subscription", subscribe); }
    }

    public static class ParamsForUpdateCustomerBuilder extends ParamsBuilder {
        public ParamsForUpdateCustomerBuilder setEmail(String email) { return put("email", email); }
        public ParamsForUpdateCustomerBuilder setStreet(String street) { return put("street", street); }
        public ParamsForUpdateCustomerBuilder setHouseNumber(String houseNumber) { return put("house_number", houseNumber); }
        public ParamsForUpdateCustomerBuilder setPostalCode(String postalCode) { return put("postal_code", postalCode); }
        public ParamsForUpdateCustomerBuilder setTown(String town) { return put("town", town); }
        public ParamsForUpdateCustomerBuilder setCountry(String country) { return put("country", country); }
        public ParamsForUpdateCustomerBuilder setRegion(String region) { return put("region", region); }
        public ParamsForUpdateCustomerBuilder setAddressAddition(String addressAddition) { return put("address_addition", addressAddition); }
        public ParamsForUpdateCustomerBuilder setTaxId(String taxId) { return put("tax_id", taxId); }

        /** Sent as a plain date, yyyy-MM-dd. */
        public ParamsForUpdateCustomerBuilder setBirthday(Date birthday) {
            // A new SimpleDateFormat on each call, since the class is not thread-safe. The day is
            // taken in the device's default time zone, and Locale.US keeps the digits ASCII.
            return put("birthday", birthday == null ? null : new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(birthday));
        }
    }

    public static class ParamsForPerformDigitalLicenseCheckBuilder extends ParamsBuilder {
        public ParamsForPerformDigitalLicenseCheckBuilder setConsentGiven(Boolean consentGiven) { return put("consent_given", consentGiven); }
    }

    /** Without lat/lng the teams come without distance and sorted by name. */
    public static class ParamsForSearchTeamsBuilder extends ParamsBuilder {
        public ParamsForSearchTeamsBuilder setLat(Double lat) { return put("lat", lat); }
        public ParamsForSearchTeamsBuilder setLng(Double lng) { return put("lng", lng); }
        public ParamsForSearchTeamsBuilder setSort(EnumTeamSearchSort sort) { return put("sort", sort); }
        public ParamsForSearchTeamsBuilder setPage(Integer page) { return put("page", page); }
        public ParamsForSearchTeamsBuilder setPerPage(Integer perPage) { return put("per_page", perPage); }
    }

    /** States are sent comma-joined; without them every state is listed. */
    public static class ParamsForGetBookingsBuilder extends ParamsBuilder {
        public ParamsForGetBookingsBuilder setStates(List<EnumBookingState> states) { return put("states", states); }
        public ParamsForGetBookingsBuilder setPage(Integer page) { return put("page", page); }
        public ParamsForGetBookingsBuilder setPerPage(Integer perPage) { return put("per_page", perPage); }
    }

    public static class ParamsForUpdateBookingBuilder extends ParamsBuilder {
        public ParamsForUpdateBookingBuilder setFrom(Calendar from) { return put("from", from); }
        public ParamsForUpdateBookingBuilder setUntil(Calendar until) { return put("until", until); }
        public ParamsForUpdateBookingBuilder setIsPrivate(Boolean isPrivate) { return put("is_private", isPrivate); }
    }

    public static class ParamsForCancelBookingBuilder extends ParamsBuilder {
        public ParamsForCancelBookingBuilder setConfirmation(Boolean confirmation) { return put("confirmation", confirmation); }
    }

    public static class ParamsForOpenCarBuilder extends ParamsBuilder {
        public ParamsForOpenCarBuilder setLocation(Location location) { return put("location", location); }
        public ParamsForOpenCarBuilder setNearVehicleState(EnumNearVehicleState nearVehicleState) { return put("near_vehicle_state", nearVehicleState); }
        public ParamsForOpenCarBuilder setMileage(Float mileage) { return put("mileage", mileage); }
    }

    /** Parameters for starting a booking, which openCar performs. */
    public static class ParamsForBookingStartBuilder extends ParamsForOpenCarBuilder {
    }

    public static class ParamsForIntermediateLockBuilder extends ParamsBuilder {
        public ParamsForIntermediateLockBuilder setClientLat(Float clientLat) { return put("client_lat", clientLat); }
        public ParamsForIntermediateLockBuilder setClientLng(Float clientLng) { return put("client_lng", clientLng); }
    }

    public static class ParamsForIntermediateUnlockBuilder extends ParamsBuilder {
        public ParamsForIntermediateUnlockBuilder setClientLat(Float clientLat) { return put("client_lat", clientLat); }
        public ParamsForIntermediateUnlockBuilder setClientLng(Float clientLng) { return put("client_lng", clientLng); }
        public ParamsForIntermediateUnlockBuilder setClientNearVehicle(EnumNearVehicleState clientNearVehicle) { return put("client_near_vehicle", clientNearVehicle); }
    }

    public static class ParamsForFinishBookingBuilder extends ParamsBuilder {
        public ParamsForFinishBookingBuilder setLocation(Location location) { return put("location", location); }
        public ParamsForFinishBookingBuilder setMileage(Float mileage) { return put("mileage", mileage); }
        public ParamsForFinishBookingBuilder setParkingNumber(String parkingNumber) { return put("parking_number", parkingNumber); }
        /**
         * The CarState object is written by the shared ObjectMapper as a nested JSON object under
         * car_state.
         */
        public ParamsForFinishBookingBuilder setCarState(CarState carState) { return put("car_state", carState); }
        public ParamsForFinishBookingBuilder setIgnoreReturnRequirements(Boolean ignoreReturnRequirements) { return put("ignore_return_requirements", ignoreReturnRequirements); }
    }

    public static class ParamsForReplayCarStateBuilder extends ParamsBuilder {
        public ParamsForReplayCarStateBuilder setBookingId(Integer bookingId) { return put("booking_id", bookingId); }
        public ParamsForReplayCarStateBuilder setTimestamp(Calendar timestamp) { return put("timestamp", timestamp); }
        public ParamsForReplayCarStateBuilder setReason(EnumReplayReason reason) { return put("reason", reason); }
        public ParamsForReplayCarStateBuilder setReplaySecret(String replaySecret) { return put("replay_secret", replaySecret); }
        public ParamsForReplayCarStateBuilder setCarState(CarState carState) { return put("car_state", carState); }
    }

    /** Plain getters and setters: Kotlin callers use them as properties. */
    public static class ParamsForPreviewBookingBuilder extends ParamsBuilder {
        /**
         * Getters read back from the map with a cast, and an unset key gives null. These setters
         * return nothing, so they cannot be chained like the put-based ones.
         */
        public Integer getCarId() { return (Integer) params.get("car_id"); }
        public void setCarId(Integer carId) { params.put("car_id", carId); }
        public Boolean getIsPrivate() { return (Boolean) params.get("is_private"); }
        public void setIsPrivate(Boolean isPrivate) { params.put("is_private", isPrivate); }
        public Integer getPayinSourceId() { return (Integer) params.get("payin_source_id"); }
        public void setPayinSourceId(Integer payinSourceId) { params.put("payin_source_id", payinSourceId); }
        @SuppressWarnings("unchecked")
        public List<Integer> getBookableExtraIds() { return (List<Integer>) params.get("bookable_extra_ids"); }
        public void setBookableExtraIds(List<Integer> bookableExtraIds) { params.put("bookable_extra_ids", bookableExtraIds); }
    }

    /** Lists are sent as JSON arrays. */
    public static class ParamsForCreateBookingBuilder extends ParamsBuilder {
        public ParamsForCreateBookingBuilder setCarId(Integer carId) { return put("car_id", carId); }
        public ParamsForCreateBookingBuilder setFrom(Calendar from) { return put("from", from); }
        public ParamsForCreateBookingBuilder setUntil(Calendar until) { return put("until", until); }
        public ParamsForCreateBookingBuilder setIsPrivate(Boolean isPrivate) { return put("is_private", isPrivate); }
        public ParamsForCreateBookingBuilder setPlannedDistance(Integer plannedDistance) { return put("planned_distance", plannedDistance); }
        public ParamsForCreateBookingBuilder setPayinSourceId(Integer payinSourceId) { return put("payin_source_id", payinSourceId); }
        public ParamsForCreateBookingBuilder setCouponCode(String couponCode) { return put("coupon_code", couponCode); }
        public ParamsForCreateBookingBuilder setCostCenterId(Integer costCenterId) { return put("cost_center_id", costCenterId); }
        public ParamsForCreateBookingBuilder setCustomerReference(String customerReference) { return put("customer_reference", customerReference); }
        /**
         * Stored as a list and sent as a JSON array, e.g. [12, 15], in the body of POST
         * /api/bookings.
         */
        public ParamsForCreateBookingBuilder setBookableExtraIds(List<Integer> bookableExtraIds) { return put("bookable_extra_ids", bookableExtraIds); }
        /** A running booking of the same car that the new one takes over from now on. */
        public ParamsForCreateBookingBuilder setTakeoverBookingId(Integer takeoverBookingId) { return put("takeover_booking_id", takeoverBookingId); }
    }

    public static class ParamsForGetAvailabilitySlotsBuilder extends ParamsBuilder {
        public ParamsForGetAvailabilitySlotsBuilder setIsPrivate(Boolean isPrivate) { return put("is_private", isPrivate); }
        public ParamsForGetAvailabilitySlotsBuilder setPage(Integer page) { return put("page", page); }
    }

    public static class ParamsForUpdateDriversLogBuilder extends ParamsBuilder {
        public ParamsForUpdateDriversLogBuilder setKind(EnumDriversLogKind kind) { return put("kind", kind); }
        public ParamsForUpdateDriversLogBuilder setPurpose(String purpose) { return put("purpose", purpose); }
    }

    public static class ParamsForRequestToJoinCarpoolBuilder extends ParamsBuilder {
        public ParamsForRequestToJoinCarpoolBuilder setPickupLat(Double pickupLat) { return put("pickup_lat", pickupLat); }
        public ParamsForRequestToJoinCarpoolBuilder setPickupLng(Double pickupLng) { return put("pickup_lng", pickupLng); }
        public ParamsForRequestToJoinCarpoolBuilder setPickupAddress(String pickupAddress) { return put("pickup_address", pickupAddress); }
        public ParamsForRequestToJoinCarpoolBuilder setMessage(String message) { return put("message", message); }
    }

    public static class ParamsForAnswerCarpoolRequestBuilder extends ParamsBuilder {
        public ParamsForAnswerCarpoolRequestBuilder setAccepted(Boolean accepted) { return put("accepted", accepted); }
    }

    public static class ParamsForGetCarBuilder extends ParamsBuilder {
        /**
         * Primitive boolean: once set, the key is always present, and as a GET parameter it is
         * sent as true or false.
         */
        public ParamsForGetCarBuilder setIncludeNextAvailableSlot(boolean include) { return put("include_next_available_slot", include); }
        public ParamsForGetCarBuilder setIncludeUnavailableCars(boolean include) { return put("include_unavailable_cars", include); }
        public ParamsForGetCarBuilder setFrom(Calendar from) { return put("from", from); }
        public ParamsForGetCarBuilder setUntil(Calendar until) { return put("until", until); }
        public ParamsForGetCarBuilder setIsPrivate(Boolean isPrivate) { return put("is_private", isPrivate); }
    }

    public static class ParamsForGetCarTariffBuilder extends ParamsBuilder {
        public ParamsForGetCarTariffBuilder setIsPrivate(Boolean isPrivate) { return put("is_private", isPrivate); }
    }

    public static class ParamsForCreateDamagesForBookingBuilder extends ParamsBuilder {
        public ParamsForCreateDamagesForBookingBuilder setKind(EnumDamageKind kind) { return put("kind", kind); }
        public ParamsForCreateDamagesForBookingBuilder setLocationId(Integer locationId) { return put("location_id", locationId); }
        public ParamsForCreateDamagesForBookingBuilder setLocation(EnumDamageLocation location) { return put("location", location); }
        public ParamsForCreateDamagesForBookingBuilder setTitle(String title) { return put("title", title); }
        public ParamsForCreateDamagesForBookingBuilder setDescription(String description) { return put("description", description); }
        public ParamsForCreateDamagesForBookingBuilder setReportedAt(Calendar reportedAt) { return put("reported_at", reportedAt); }
    }

    public static class ParamsForAddImageToDamageBuilder extends ParamsBuilder {
        /**
         * Fails on the caller's thread when the file is null, missing or a directory, so
         * addImageToDamage only sees a file that existed when it was set, or none.
         */
        public ParamsForAddImageToDamageBuilder setFile(File file) throws FileNotFoundException {
            if (file == null || !file.isFile()) {
                throw new FileNotFoundException(String.valueOf(file));
            }
            return put("file", file);
        }

        public File getFile() { return (File) params.get("file"); }
    }

    public static class ParamsForSubmitProblemBuilder extends ParamsBuilder {
        public ParamsForSubmitProblemBuilder setScope(String scope) { return put("scope", scope); }
        public ParamsForSubmitProblemBuilder setText(String text) { return put("text", text); }
    }

    public static class ParamsForRateCleanlinessBuilder extends ParamsBuilder {
        public ParamsForRateCleanlinessBuilder setRating(Integer rating) { return put("rating", rating); }
    }

    /** Plain getter and setter: Kotlin callers use includeUnavailable as a property. */
    public static class ParamsForGetPayinSourcesBuilder extends ParamsBuilder {
        /**
         * An unset key reads as false, because Boolean.TRUE.equals handles the absent value.
         */
        public boolean isIncludeUnavailable() { return Boolean.TRUE.equals(params.get("include_unavailable")); }
        /**
         * Stored as a Boolean; getPayinSources then sends include_unavailable=true or false as a
         * query parameter.
         */
        public void setIncludeUnavailable(boolean includeUnavailable) { params.put("include_unavailable", includeUnavailable); }
    }

    public static class ParamsForUpdatePayinSourceBuilder extends ParamsBuilder {
        public ParamsForUpdatePayinSourceBuilder setIsPrimary(Boolean isPrimary) { return put("is_primary", isPrimary); }
    }

    public static class ParamsForAddCouponToWalletBuilder extends ParamsBuilder {
        public ParamsForAddCouponToWalletBuilder setCode(String code) { return put("code", code); }
    }
}
