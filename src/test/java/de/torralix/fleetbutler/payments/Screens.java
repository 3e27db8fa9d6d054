package de.torralix.fleetbutler.payments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import de.torralix.fleetbutler.Backend;
import de.torralix.fleetbutler.Launcher;
import de.torralix.fleetbutler.activities.DashboardActivity;
import de.torralix.fleetbutler.data.AppSettingsDataPreferenceStore;
import de.torralix.fleetbutler.helper.OnBoardingHelper;
import de.torralix.fleetbutler_sdk.Api;
import de.torralix.fleetbutler_sdk.Callback;
import de.torralix.fleetbutler_sdk.models.SignInResponse;

import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import standins.gms.PlayServicesPackages;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * What the tests of this package do as a person on a phone would: from the launcher to the
 * dashboard, then screen by screen, bringing up each activity a tap starts and handing results back.
 */
final class Screens {
    private Screens() {}

    static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /** Launcher to dashboard, on a phone with Play services, for a driver who saw the onboarding. */
    static Activity dashboard() {
        controllers.clear();
        for (PackageInfo info : PlayServicesPackages.packages()) shadowOf(context().getPackageManager()).installPackage(info);
        OnBoardingHelper.setCreatePinViewShowed(context());
        OnBoardingHelper.setNotificationPermissionViewShowed(context());
        Intent intent = context().getPackageManager().getLaunchIntentForPackage(context().getPackageName());
        for (int hops = 0; intent != null && hops < 5; hops++) {
            Activity activity = open(intent);
            if (activity instanceof DashboardActivity) return activity;
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10)); // the splash animation
            intent = shadowOf(activity).getNextStartedActivity();
        }
        throw new AssertionError("the launcher did not lead to the dashboard");
    }

    private static final Map<Activity, ActivityController<? extends Activity>> controllers = new IdentityHashMap<>();

    /** Brings up the activity of the intent as the system does and lets it load from the backend. */
    static Activity open(Intent intent) {
        try {
            @SuppressWarnings("unchecked")
            Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent).setup();
            controllers.put(controller.get(), controller);
            settle();
            return controller.get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** The user leaves the screen for another app or screen and comes back to it. */
    static void comeBackTo(Activity activity) {
        controllers.get(activity).pause().stop().restart().start().resume();
        settle();
    }

    /** Signs another user in through the SDK, as the login screen does, with their first team selected. */
    static void signIn(String email, String password) {
        AtomicReference<SignInResponse> result = new AtomicReference<>();
        Api.getInstance().signIn(context(), new Api.ParamsForSignInBuilder().setEmail(email).setPassword(password),
                new Callback<SignInResponse>() {
                    @Override
                    public void success(SignInResponse data) { result.set(data); }

                    @Override
                    public void failure(Error error, JSONObject errorResponse) { throw new AssertionError("sign in: " + error); }
                });
        Backend.await(() -> result.get() != null);
        Api.getInstance().setSelectedTeam(context(), result.get().availableTeams.get(0));
    }

    /** A white label's setting, stored as the app settings screen stores it. */
    static void overrideAppSetting(String name, boolean value) {
        AppSettingsDataPreferenceStore store = new AppSettingsDataPreferenceStore(context());
        try {
            BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE, (scope, continuation) -> store.saveAppSettingsBoolean(name, value, continuation));
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Clears the app settings; the app keeps one store per process, which the next tests share. */
    static void clearAppSettings() {
        AppSettingsDataPreferenceStore store = new AppSettingsDataPreferenceStore(context());
        try {
            BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE, (scope, continuation) -> store.resetAllSettings(continuation));
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The screen the activity started last of the given class (earlier ones are passed over). */
    static Intent started(Activity from, Class<? extends Activity> screen) {
        Intent next;
        while ((next = shadowOf(from).getNextStartedActivity()) != null) {
            if (next.getComponent() != null && next.getComponent().getClassName().equals(screen.getName())) return next;
        }
        throw new AssertionError(screen.getSimpleName() + " was not started from " + from.getClass().getSimpleName());
    }

    /** Hands the finished screen's result back to the screen that started it for a result. */
    static void answer(Activity caller, Intent request, Activity finished) {
        shadowOf(caller).receiveResult(request, shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
        settle();
    }

    /** Runs the main looper while the backend answers. */
    static void settle() {
        for (int i = 0; i < 10; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try { Thread.sleep(15); } catch (InterruptedException e) { Thread.currentThread().interrupt(); }
        }
    }

    static List<String> texts(Activity activity) {
        return Launcher.visibleTexts(activity);
    }

    /** Taps the shown view holding the text (its clickable ancestor takes the tap). */
    static void tap(Activity activity, String text) {
        View view = find(activity.getWindow().getDecorView(), text);
        assertNotNull("\"" + text + "\" on " + activity.getClass().getSimpleName() + ": " + texts(activity), view);
        while (!view.isClickable() && view.getParent() instanceof View) view = (View) view.getParent();
        view.performClick();
        settle();
    }

    private static View find(View view, String text) {
        if (!view.isShown()) return null;
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }
}
