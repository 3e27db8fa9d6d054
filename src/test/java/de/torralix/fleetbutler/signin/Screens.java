package de.torralix.fleetbutler.signin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import de.torralix.fleetbutler.Launcher;
import de.torralix.fleetbutler.R;
import de.torralix.fleetbutler.activities.LoginActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** What the sign-in tests do on the screens: start them as the system does, fill in, tap, read. */
final class Screens {
    private Screens() {}

    /** Play services on the device, as on a phone: BaseActivity checks them on every screen. */
    static void installPlayServices() {
        Context context = RuntimeEnvironment.getApplication();
        for (PackageInfo info : standins.gms.PlayServicesPackages.packages()) {
            shadowOf(context.getPackageManager()).installPackage(info);
        }
    }

    /**
     * Runs the main looper, without letting its clock run on (so that a shown banner stays), until
     * the condition holds, as replies of the stand-in arrive.
     */
    static void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < deadline);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper for half a second of real time, without its clock running on, so that a reply that was to come has come. */
    static void settle() throws InterruptedException {
        long end = System.currentTimeMillis() + 500;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
    }

    /** Brings the intent's screen up and lets its animations run. */
    static Activity start(Intent intent) {
        Activity activity = open(intent);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        return activity;
    }

    /** Brings the intent's screen up without letting time pass. */
    static Activity open(Intent intent) {
        try {
            @SuppressWarnings("unchecked")
            Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            return Robolectric.buildActivity(cls, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** The screen started last, from this screen or the one it started. */
    static Intent nextStarted(Activity activity) {
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertNotNull("a screen was started from " + activity.getClass().getSimpleName(), next);
        return next;
    }

    static void assertOpens(Intent intent, Class<? extends Activity> screen) {
        assertEquals(screen.getName(), intent.getComponent().getClassName());
    }

    /** The browser page a screen opened (a Chrome tab or the browser: an ACTION_VIEW of the url). */
    static String openedPage(Activity from) {
        Intent view = nextStarted(from);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        return view.getDataString();
    }

    /** A link tapped outside the app, resolved to the screen of the app that handles it. */
    static Intent appLink(String url) {
        Context context = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        intent.addCategory(Intent.CATEGORY_BROWSABLE);
        intent.setPackage(context.getPackageName());
        ResolveInfo handler = context.getPackageManager().resolveActivity(intent, 0);
        assertNotNull("the app handles " + url, handler);
        intent.setClassName(handler.activityInfo.packageName, handler.activityInfo.name);
        return intent;
    }

    /** The shown view with exactly this text, or null. */
    static View withText(Activity activity, String text) {
        List<View> found = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), text, found);
        return found.isEmpty() ? null : found.get(0);
    }

    private static void collect(View view, String text, List<View> found) {
        if (!view.isShown()) return;
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) found.add(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), text, found);
        }
    }

    /** The list row a text stands in, which takes the taps. */
    static View rowOf(View view) {
        while (!(view.getParent() instanceof RecyclerView)) view = (View) view.getParent();
        return view;
    }

    static void fillIn(Activity login, String email, String password) {
        ((EditText) login.findViewById(R.id.email)).setText(email);
        ((EditText) login.findViewById(R.id.password)).setText(password);
        login.findViewById(R.id.email_sign_in_button).performClick();
    }

    /** The signed-out user's first screen: the launcher, through the splash, routes to the login. */
    static Activity loginFromLauncher() {
        Activity login = Launcher.launch();
        assertEquals(LoginActivity.class, login.getClass());
        return login;
    }

    /** Like Launcher.launch, stopping at the given screen even if it opens another on top. */
    static Activity launchUntil(String screen) {
        Context context = RuntimeEnvironment.getApplication();
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        for (int hops = 0; hops < 10; hops++) {
            assertNotNull("reached " + screen, intent);
            Activity activity = start(intent);
            if (activity.getClass().getName().equals(screen)) return activity;
            intent = shadowOf(activity).getNextStartedActivity();
        }
        throw new AssertionError("never reached " + screen);
    }
}
