package de.torralix.fleetbutler.profile;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import de.torralix.fleetbutler.Backend;
import de.torralix.fleetbutler.activities.DashboardActivity;
import de.torralix.fleetbutler.data.AppSettingsDataPreferenceStore;
import de.torralix.fleetbutler.helper.OnBoardingHelper;
import de.torralix.fleetbutler_sdk.Api;
import de.torralix.fleetbutler_sdk.Callback;
import de.torralix.fleetbutler_sdk.models.User;

import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;

import org.json.JSONObject;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.concurrent.atomic.AtomicReference;

import static org.robolectric.Shadows.shadowOf;

/**
 * Walks the app as a person does: from the launcher to the dashboard, then screen by screen,
 * bringing up each activity a tap starts.
 */
final class Screens {
    private Screens() {}

    /** Launcher to dashboard, for a driver who went through the onboarding slides before. */
    static Activity dashboard() {
        Context context = RuntimeEnvironment.getApplication();
        OnBoardingHelper.setCreatePinViewShowed(context);
        OnBoardingHelper.setNotificationPermissionViewShowed(context);
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        for (int hops = 0; intent != null && hops < 5; hops++) {
            Activity activity = open(intent);
            if (activity instanceof DashboardActivity) {
                while (next() != null) { } // the dashboard's own prompts
                return activity;
            }
            intent = next();
        }
        throw new AssertionError("no dashboard");
    }

    /** Brings up the activity of the intent and lets it load from the backend. */
    static Activity open(Intent intent) {
        try {
            @SuppressWarnings("unchecked")
            Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            Activity activity = Robolectric.buildActivity(cls, intent).setup().get();
            settle();
            return activity;
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The activity the last tap started (null when none). */
    static Intent next() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** Runs the main looper while the backend answers. */
    static void settle() {
        for (int i = 0; i < 15; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try { Thread.sleep(15); } catch (InterruptedException e) { Thread.currentThread().interrupt(); }
        }
    }

    /** Taps the shown view holding the text (its clickable ancestor takes the tap). */
    static void tap(Activity activity, String text) {
        View view = find(activity.getWindow().getDecorView(), text);
        if (view == null) throw new AssertionError("no \"" + text + "\" on " + activity.getClass().getSimpleName());
        while (!view.isClickable() && view.getParent() instanceof View) view = (View) view.getParent();
        view.performClick();
        settle();
    }

    /** The user as the backend keeps it now. */
    static User account() {
        AtomicReference<User> user = new AtomicReference<>();
        Api.getInstance().getAccount(RuntimeEnvironment.getApplication(), new Callback<User>() {
            @Override
            public void success(User data) { user.set(data); }

            @Override
            public void failure(Error error, JSONObject errorResponse) { throw new AssertionError("account: " + error); }
        });
        Backend.await(() -> user.get() != null);
        return user.get();
    }

    /** Stores an app-settings override as the app settings screen does (a white label that has it). */
    static void overrideAppSetting(String name, boolean value) {
        AppSettingsDataPreferenceStore store = new AppSettingsDataPreferenceStore(RuntimeEnvironment.getApplication());
        try {
            BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE, (scope, continuation) -> store.saveAppSettingsBoolean(name, value, continuation));
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Clears the app-settings store. The app keeps one store per process, so an override would
     * otherwise reach the tests that run after.
     */
    static void clearAppSettings() {
        AppSettingsDataPreferenceStore store = new AppSettingsDataPreferenceStore(RuntimeEnvironment.getApplication());
        try {
            BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE, (scope, continuation) -> store.resetAllSettings(continuation));
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
    }

    static View find(View view, String text) {
        if (!view.isShown()) return null;
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return view;
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = find(group.getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }
}
