package de.torralix.fleetbutler_sdk;

import android.app.Application;
import android.content.Context;
import android.os.Looper;

import de.torralix.fleetbutler_sdk.models.Booking;
import de.torralix.fleetbutler_sdk.models.EmptyHash;
import de.torralix.fleetbutler_sdk.models.EnumBookingState;
import de.torralix.fleetbutler_sdk.models.EnumLockState;
import de.torralix.fleetbutler_sdk.models.SignInResponse;
import de.torralix.fleetbutler_sdk.models.User;
import de.torralix.fleetbutler_stub.FleetBackendStub;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.nio.charset.StandardCharsets;
import java.time.Clock;
import java.time.Duration;
import java.time.Instant;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.util.Base64;
import java.util.Calendar;
import java.util.function.Consumer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The app's own Api, end to end over HTTP against the backend stand-in (stubs/), on its demo fleet:
 * demo.driver@example.com owns booking 1 (starts in 10 minutes, late-cancellation fee applies),
 * booking 2 (starts in 2 days, free to cancel) and the finished booking 4; booking 6 of another
 * driver holds the same car from +5 h to +7 h.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ApiAgainstBackendStubTest {
    private static final String EMAIL = "demo.driver@example.com";
    private static final String PASSWORD = "Fleet-Demo-2024";

    /** The stand-in's time, moved on by the tests. */
    private static final class TestClock extends Clock {
        volatile Instant now = Instant.now();

        @Override public ZoneId getZone() { return ZoneOffset.UTC; }
        /**
         * The zone is ignored, so every view of the clock shares one instant.
         */
        @Override public Clock withZone(ZoneId zone) { return this; }
        @Override public Instant instant() { return now; }
    }

    /**
     * Collects what a single callback delivered. Data and error stay null when not delivered, and
     * deliveries counts success and failure calls together.
     */
    private static final class Result<T> {
        T data;
        Callback.Error error;
        JSONObject errorBody;
        int deliveries;
        boolean finished;
    }

    private final Context context = RuntimeEnvironment.getApplication();
    private final Api api = Api.getInstance();
    private final TestClock clock = new TestClock();
    private FleetBackendStub backend;

    @Before
    public void startBackend() throws Exception {
        backend = new FleetBackendStub(0, clock, Duration.ofHours(1));
        api.setBackendScheme("http");
        api.setBackendDomain("127.0.0.1:" + backend.port());
        // Team and session are cleared because the Api instance keeps them from the previous test.
        api.setSelectedTeam(context, null);
        api.setAuthorization(context, null, null);
    }

    @After
    public void stopBackend() {
        backend.stop();
    }

    /** Runs the call and idles the main looper until its callback has finished. */
    private <T> Result<T> call(Consumer<Callback<T>> request) throws InterruptedException {
        Result<T> result = new Result<>();
        request.accept(new Callback<T>() {
            @Override public void success(T data) { result.data = data; result.deliveries++; }
            @Override public void failure(Error error, JSONObject body) { result.error = error; result.errorBody = body; result.deliveries++; }
            @Override public void finished() { result.finished = true; }
        });
        // Polls with a 10 s deadline, idling the main looper every 5 ms so that callbacks posted
        // there can run. If the deadline passes, the assertion below fails instead of the test
        // hanging.
        long deadline = System.currentTimeMillis() + 10_000;
        while (!result.finished && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
        assertTrue("the callback finished", result.finished);
        // Guards against a callback that reports both success and failure, or neither, before
        // finished.
        assertEquals("exactly one success or failure", 1, result.deliveries);
        return result;
    }

    private Result<SignInResponse> signIn(String password) throws InterruptedException {
        return call(cb -> api.signIn(context, new Api.ParamsForSignInBuilder().setEmail(EMAIL).setPassword(password), cb));
    }

    private Result<User> account() throws InterruptedException {
        return call(cb -> api.getAccount(context, cb));
    }

    private Result<Booking> cancel(int bookingId, Boolean confirmation) throws InterruptedException {
        return call(cb -> api.cancelBooking(context, bookingId, new Api.ParamsForCancelBookingBuilder().setConfirmation(confirmation), cb));
    }

    private Result<Booking> start(int bookingId) throws InterruptedException {
        return call(cb -> api.openCar(context, bookingId, new Api.ParamsForBookingStartBuilder().setMileage(15300f), cb));
    }

    private Result<Booking> booking(int bookingId) throws InterruptedException {
        return call(cb -> api.getBooking(context, bookingId, cb));
    }

    /**
     * When the reason is null, only the error kind is checked and the body is not read.
     */
    private static void assertRefused(Result<?> result, Callback.Error error, String reason) {
        assertNull(result.data);
        assertEquals(error, result.error);
        if (reason != null) assertEquals(reason, result.errorBody.optString("reason"));
    }

    /**
     * This variant carries a message that names the case and does not look at the error body.
     */
    private static void assertRefused(String message, Result<?> result, Callback.Error error) {
        assertNull(message, result.data);
        assertEquals(message, error, result.error);
    }

    @Test
    public void signInKeepsTheSessionOnlyForTheRightPassword() throws Exception {
        // A wrong password comes back as NOT_FOUND and leaves no authorization stored.
        assertRefused(signIn("wrong-password"), Callback.Error.NOT_FOUND, null);
        assertNull(api.getAuthorization());

        Result<SignInResponse> signedIn = signIn(PASSWORD);

        assertEquals(EMAIL, signedIn.data.currentUser.email);
        assertEquals(signedIn.data.jwt, api.getAuthorization());
        api.init(context, true, null, null); // as after a restart: the session comes back from storage
        assertEquals(signedIn.data.jwt, api.getAuthorization());
        assertEquals(EMAIL, api.getCurrentUser().email);
        assertEquals(EMAIL, account().data.email);
    }

    @Test
    public void expiredForgedAndSignedOutTokensAreNotAuthenticated() throws Exception {
        signIn(PASSWORD);
        clock.now = clock.now.plus(Duration.ofHours(2)); // past the stand-in's one-hour token life
        assertRefused(account(), Callback.Error.NOT_AUTHENTICATED, "authorization_failed");

        String jwt = signIn(PASSWORD).data.jwt;
        assertEquals(EMAIL, account().data.email);
        String[] parts = jwt.split("\\.");
        // Decodes the token's middle part, swaps the subject from 1 to 2, and re-encodes it with
        // URL-safe Base64 without padding, as the token uses. The header and signature are kept
        // unchanged, so the signature no longer matches the claims.
        String claims = new String(Base64.getUrlDecoder().decode(parts[1]), StandardCharsets.UTF_8).replace("\"sub\":1", "\"sub\":2");
        String forged = parts[0] + "." + Base64.getUrlEncoder().withoutPadding().encodeToString(claims.getBytes(StandardCharsets.UTF_8)) + "." + parts[2];
        api.setAuthorization(context, forged, null);
        assertRefused(account(), Callback.Error.NOT_AUTHENTICATED, "authorization_failed");

        api.setAuthorization(context, jwt, null);
        Result<EmptyHash> signedOut = call(cb -> api.signOut(context, cb));
        assertNotNull(signedOut.data);
        assertNull(api.getAuthorization());
        api.setAuthorization(context, jwt, null);
        assertRefused(account(), Callback.Error.NOT_AUTHENTICATED, "authorization_failed");
    }

    @Test
    public void aMagicLinkTokenSignsInOnlyOnce() throws Exception {
        Api.ParamsForSignInUsingTemporaryTokenBuilder magicLink = new Api.ParamsForSignInUsingTemporaryTokenBuilder().setTemporaryToken("magic-demo-token");

        Result<SignInResponse> first = call(cb -> api.signInUsingTemporaryToken(context, magicLink, cb));
        assertEquals(EMAIL, first.data.currentUser.email);
        assertEquals(first.data.jwt, api.getAuthorization());

        // The same token used a second time is NOT_FOUND, as is the expired one.
        assertRefused(call((Callback<SignInResponse> cb) -> api.signInUsingTemporaryToken(context, magicLink, cb)), Callback.Error.NOT_FOUND, null);
        assertRefused(call((Callback<SignInResponse> cb) -> api.signInUsingTemporaryToken(context,
                new Api.ParamsForSignInUsingTemporaryTokenBuilder().setTemporaryToken("magic-expired-token"), cb)), Callback.Error.NOT_FOUND, null);
    }

    @Test
    public void cancellingWithAFeeNeedsConfirmation() throws Exception {
        signIn(PASSWORD);

        // Booking 1 carries a fee, so both a missing and a false confirmation are refused with
        // confirmation_error, and the booking stays not yet started.
        assertRefused(cancel(1, null), Callback.Error.VALIDATION_FAILED, "confirmation_error");
        assertRefused(cancel(1, false), Callback.Error.VALIDATION_FAILED, "confirmation_error");
        assertEquals(EnumBookingState.NOT_YET_STARTED, booking(1).data.state);
        assertEquals(EnumBookingState.CANCELLED, cancel(1, true).data.state);

        assertEquals("no fee two days ahead", EnumBookingState.CANCELLED, cancel(2, null).data.state);
        // Booking 2, once cancelled, and the finished booking 4 can no longer be cancelled even
        // with confirmation.
        assertRefused(cancel(2, true), Callback.Error.VALIDATION_FAILED, null);
        assertRefused(cancel(4, true), Callback.Error.VALIDATION_FAILED, null);
        assertRefused("another driver's booking", cancel(6, true), Callback.Error.NOT_FOUND);
    }

    @Test
    public void aBookingStartsOnlyInItsWindowAndOnlyOnce() throws Exception {
        signIn(PASSWORD);

        // Booking 2 is refused while it is two days away and stays not yet started.
        assertRefused("two days early", start(2), Callback.Error.VALIDATION_FAILED);
        assertEquals(EnumBookingState.NOT_YET_STARTED, booking(2).data.state);
        assertRefused("finished", start(4), Callback.Error.VALIDATION_FAILED);
        assertRefused("another driver's booking", start(6), Callback.Error.NOT_FOUND);

        // The expired session has to be renewed before the next calls.
        clock.now = clock.now.plus(Duration.ofDays(2)); // booking 1 has expired by now, booking 2 is due
        signIn(PASSWORD); // the one-hour token has expired too
        assertRefused("expired", start(1), Callback.Error.VALIDATION_FAILED);
        Booking started = start(2).data;
        assertEquals(EnumBookingState.RUNNING, started.state);
        // The start mileage of 15300 sent by the start helper comes back on the booking, and
        // starting unlocks the central lock.
        assertEquals(15300f, started.startMileage, 0.01f);
        assertEquals(EnumLockState.UNLOCKED, started.carState.centralLock);
        assertRefused("already running", start(2), Callback.Error.VALIDATION_FAILED);

        Api.ParamsForIntermediateLockBuilder here = new Api.ParamsForIntermediateLockBuilder().setClientLat(52.5251f).setClientLng(13.3694f);
        // Locking in between on a running booking sends the client's coordinates and returns the
        // car locked.
        assertEquals(EnumLockState.LOCKED, call((Callback<Booking> cb) -> api.intermediateLock(context, 2, here, cb)).data.carState.centralLock);
    }

    @Test
    public void changedTimesMustNotOverlapAnotherBookingOfTheCar() throws Exception {
        signIn(PASSWORD);
        Booking booking = booking(1).data;
        // Cloned so that the following changes do not alter the fetched booking's own until.
        Calendar until = (Calendar) booking.until.clone();

        until.add(Calendar.HOUR_OF_DAY, 3); // into booking 6 (+5 h to +7 h) of the same car
        Api.ParamsForUpdateBookingBuilder overlapping = new Api.ParamsForUpdateBookingBuilder().setUntil(until);
        Result<Booking> refused = call(cb -> api.updateBooking(context, 1, overlapping, cb));
        assertRefused("overlap", refused, Callback.Error.VALIDATION_FAILED);
        // The refusal names until as the attribute that failed validation.
        assertEquals("until", refused.errorBody.getJSONArray("errors").getJSONObject(0).getString("attribute"));

        // Net change from the original until is now +1 h.
        until.add(Calendar.HOUR_OF_DAY, -2); // ends before booking 6 starts
        Api.ParamsForUpdateBookingBuilder free = new Api.ParamsForUpdateBookingBuilder().setUntil(until);
        Booking changed = call((Callback<Booking> cb) -> api.updateBooking(context, 1, free, cb)).data;
        // Compared in whole seconds, so a difference below one second in the returned time does
        // not fail the test.
        assertEquals(until.getTimeInMillis() / 1000, changed.until.getTimeInMillis() / 1000);
    }

    @Test
    public void aTeamTheUserIsNoDriverOfIsRefusedWithASuggestion() throws Exception {
        signIn(PASSWORD);

        // A one-element array, because the lambda cannot assign a local variable.
        Result<?>[] refused = new Result<?>[1];
        // The request for booking 1 runs with team 3 selected, a team the user is not a driver of.
        api.forTeam("3", () -> {
            try {
                refused[0] = booking(1);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        });

        assertRefused(refused[0], Callback.Error.VALIDATION_FAILED, "must_be_driver");
        // The refusal body suggests team 1, and the same booking request made afterwards outside
        // forTeam is answered and shows the booking unchanged.
        assertEquals(1, refused[0].errorBody.getJSONObject("suggested_team").getInt("id"));
        assertEquals(EnumBookingState.NOT_YET_STARTED, booking(1).data.state);
    }
}
