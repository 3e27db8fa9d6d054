package de.torralix.fleetbutler.discovery;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import de.torralix.fleetbutler.data.AppSettingsDataPreferenceStore;

import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** What the discovery and survey tests do on the screens: start them as the system does, tap, read. */
final class Screens {
    private Screens() {}

    static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /** Play services on the device, as on a phone: the map needs them. */
    static void installPlayServices() {
        for (PackageInfo info : standins.gms.PlayServicesPackages.packages()) {
            shadowOf(context().getPackageManager()).installPackage(info);
        }
    }

    /** An override of a white-label flag, as the app settings screen stores it; null removes them all. */
    static void overrideFlag(String name, boolean value) throws InterruptedException {
        AppSettingsDataPreferenceStore store = new AppSettingsDataPreferenceStore(context());
        BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE, (scope, continuation) -> store.saveAppSettingsBoolean(name, value, continuation));
    }

    static void clearFlagOverrides() throws InterruptedException {
        AppSettingsDataPreferenceStore store = new AppSettingsDataPreferenceStore(context());
        BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE, (scope, continuation) -> store.resetAllSettings(continuation));
    }

    /** Runs the main looper, its clock too, until the condition holds, as replies of the stand-ins arrive. */
    static void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < deadline);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(10);
        }
    }

    /** Brings the intent's screen up. */
    static Activity start(Intent intent) {
        try {
            @SuppressWarnings("unchecked")
            Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            Activity activity = Robolectric.buildActivity(cls, intent).setup().get();
            shadowOf(Looper.getMainLooper()).idle();
            return activity;
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** The launcher's intent followed from screen to screen until the given one is up. */
    static Activity launchUntil(Class<? extends Activity> screen) {
        Intent intent = context().getPackageManager().getLaunchIntentForPackage(context().getPackageName());
        for (int hops = 0; hops < 10; hops++) {
            assertNotNull("reached " + screen.getSimpleName(), intent);
            Activity activity = start(intent);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3)); // the splash's animation
            if (screen.isInstance(activity)) return activity;
            intent = shadowOf(activity).getNextStartedActivity();
        }
        throw new AssertionError("never reached " + screen.getSimpleName());
    }

    /** The screen started last from this one, skipping the system's permission prompt. */
    static Intent nextStarted(Activity activity) {
        Intent next;
        do {
            next = shadowOf(activity).getNextStartedActivity();
            assertNotNull("a screen was started from " + activity.getClass().getSimpleName(), next);
        } while (next.getComponent() == null || !next.getComponent().getPackageName().equals(context().getPackageName()));
        return next;
    }

    /** The shown texts of a list's rows, by the id of the row's text. */
    static List<String> rowTexts(RecyclerView list, int textId) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView text = list.getChildAt(i).findViewById(textId);
            if (text != null && text.isShown()) texts.add(text.getText().toString());
        }
        return texts;
    }

    /** The shown view with exactly this text, or null. */
    static View withText(Activity activity, String text) {
        return withText(activity.getWindow().getDecorView(), text);
    }

    private static View withText(View view, String text) {
        if (!view.isShown()) return null;
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = withText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** The view that takes the taps for a shown text (the text or a row around it). */
    static void tap(Activity activity, String text) {
        View view = withText(activity, text);
        assertNotNull("shown: " + text, view);
        while (!view.hasOnClickListeners()) view = (View) view.getParent();
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
