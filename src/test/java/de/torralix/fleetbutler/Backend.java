package de.torralix.fleetbutler;

import android.content.Context;
import android.os.Looper;

import de.torralix.fleetbutler_sdk.Api;
import de.torralix.fleetbutler_sdk.Callback;
import de.torralix.fleetbutler_sdk.models.SignInResponse;
import de.torralix.fleetbutler_stub.FleetBackendStub;

import org.json.JSONObject;
import org.junit.rules.ExternalResource;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.time.Duration;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

/**
 * Test fixture: the backend stand-in on a free port of this machine, with the app's SDK pointed
 * at it, and the demo driver signed in through the SDK as the login screen does it.
 */
public final class Backend {
    public static final String EMAIL = "demo.driver@example.com";
    public static final String PASSWORD = "Fleet-Demo-2024";

    private Backend() {}

    public static Stub start() throws IOException {
        Stub stub = new Stub();
        Api.getInstance().setBackendScheme("http");
        Api.getInstance().setBackendDomain("127.0.0.1:" + stub.port());
        return stub;
    }

    /** The stand-in as the tests run it: its charges answer unpaid until a test lets them count as paid. */
    public static final class Stub extends FleetBackendStub {
        public volatile boolean paymentsPaid;

        Stub() throws IOException {
            super(0);
        }

        @Override
        protected boolean paymentsPaid() { return paymentsPaid; }
    }

    /** The stand-in for each test of a class (a JUnit rule), nobody signed in. */
    public static Running running() {
        return new Running(false);
    }

    /** The stand-in for each test of a class (a JUnit rule), the demo driver signed in. */
    public static Running signedIn() {
        return new Running(true);
    }

    /** Starts the stand-in before each test (and signs the demo driver in when asked to), stops it after the test. */
    public static final class Running extends ExternalResource {
        private final boolean signedIn;
        private Stub stub;

        private Running(boolean signedIn) {
            this.signedIn = signedIn;
        }

        @Override
        protected void before() throws IOException {
            stub = start();
            if (signedIn) signIn();
        }

        @Override
        protected void after() {
            stub.stop();
        }

        public Stub stub() {
            return stub;
        }
    }

    /** Signs the demo driver in and selects the first of their teams. */
    public static SignInResponse signIn() {
        return signIn(EMAIL, PASSWORD);
    }

    /** Signs a user of the stand-in in and selects the first of their teams. */
    public static SignInResponse signIn(String email, String password) {
        Context context = RuntimeEnvironment.getApplication();
        AtomicReference<SignInResponse> result = new AtomicReference<>();
        Api.getInstance().signIn(context, new Api.ParamsForSignInBuilder().setEmail(email).setPassword(password),
                new Callback<SignInResponse>() {
                    @Override
                    public void success(SignInResponse data) { result.set(data); }

                    @Override
                    public void failure(Error error, JSONObject errorResponse) { throw new AssertionError("sign in failed: " + error); }
                });
        await("the sign-in of " + email, () -> result.get() != null);
        Api.getInstance().setSelectedTeam(context, result.get().availableTeams.get(0));
        return result.get();
    }

    /** Runs the main looper until the condition holds (the SDK answers there), at most 10 s. */
    public static void await(BooleanSupplier condition) {
        await("the condition", condition);
    }

    /** Like {@link #await(BooleanSupplier)}, naming what it waits for when it times out. */
    public static void await(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting for " + what);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try { Thread.sleep(10); } catch (InterruptedException e) { Thread.currentThread().interrupt(); }
        }
    }
}
