package de.torralix.fleetbutler.damage;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.button.MaterialButton;

import de.torralix.fleetbutler.Backend;
import de.torralix.fleetbutler.Launcher;
import de.torralix.fleetbutler.R;
import de.torralix.fleetbutler.Screens;
import de.torralix.fleetbutler.helper.BookingHelper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * The app's screens as the system runs them for a user: the launcher intent starts the first,
 * every activity the app starts comes up on top (the one below stops), a finished one goes away
 * and hands its result to the one below, which resumes. An intent for another app (the camera
 * app) waits in {@link #external} until the test answers it as that app would.
 */
final class ScreenStack {
    private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    private final List<Intent> startedWith = new ArrayList<>();
    private Intent external;

    /**
     * The demo driver signed in, on a phone with a camera where the permissions were granted, from
     * the launcher to the dashboard (the message prompt answered with "Later").
     */
    static ScreenStack launchSignedIn() {
        // A new app process: the bookings an earlier test changed on its booking screen (kept in
        // a static field the test JVM keeps) don't hold back the dashboard's reload.
        BookingHelper.clearOfflineBookings(RuntimeEnvironment.getApplication());
        Backend.signIn();
        Screens.permissionsGranted();
        Screens.cameraAvailable();
        ScreenStack screens = open(Screens.launcherIntent());
        screens.tap("Later");
        return screens;
    }

    /** Opens the screen of the intent, as the screen that holds the intent would. */
    static ScreenStack open(Intent intent) {
        ScreenStack screens = new ScreenStack();
        screens.start(intent);
        screens.settle();
        return screens;
    }

    Activity top() {
        return stack.get(stack.size() - 1).get();
    }

    // ---- What the user does

    /** Taps the shown text (its clickable row or button) once it shows, then lets the app settle. */
    void tap(String text) {
        tap(text, 0);
    }

    /** Taps the index-th shown occurrence of the text. */
    void tap(String text, int index) {
        List<TextView> found = new ArrayList<>();
        long end = System.currentTimeMillis() + 10_000;
        // the screen may still wait for the backend's answer
        while (found.size() <= index && System.currentTimeMillis() < end) {
            run();
            found = Screens.allWithText(top().getWindow().getDecorView(), text);
        }
        if (found.size() <= index) throw new AssertionError("no \"" + text + "\" on " + top().getClass().getSimpleName() + " " + texts());
        View view = found.get(index);
        while (!view.isClickable() && view.getParent() instanceof View) view = (View) view.getParent();
        view.performClick();
        settle();
    }

    /** Taps the view with the id on the top screen. */
    void tap(int id) {
        top().findViewById(id).performClick();
        settle();
    }

    void type(int id, String text) {
        ((EditText) top().findViewById(id)).setText(text);
        settle();
    }

    void back() {
        top().onBackPressed();
        settle();
    }

    /** Swipes the drawer open (its animation needs frames that Robolectric does not draw). */
    void openDrawer() {
        ((DrawerLayout) top().findViewById(R.id.drawer_layout)).openDrawer(GravityCompat.START, false);
        settle();
    }

    void closeDrawer() {
        ((DrawerLayout) top().findViewById(R.id.drawer_layout)).closeDrawer(GravityCompat.START, false);
        settle();
    }

    /** On the dashboard: switches to the team through the drawer. */
    void switchTeam(String current, String team) {
        openDrawer();
        tap(current, 1);
        tap(team);
        closeDrawer();
    }

    /** Taps the index-th damage location marker drawn over the vehicle image. */
    void tapMarker(int index) {
        ViewGroup content = top().findViewById(R.id.scrollable_content);
        List<View> markers = new ArrayList<>();
        for (int i = 0; i < content.getChildCount(); i++) {
            if (content.getChildAt(i) instanceof MaterialButton) markers.add(content.getChildAt(i));
        }
        markers.get(index).performClick();
        settle();
    }

    /** Picks the item of the open choice dialog or context menu. */
    void choose(String item) {
        Screens.choose(item);
        settle();
    }

    /** The camera app takes a picture and returns its preview, as for TakePicturePreview. */
    void takePhoto() {
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, external.getAction());
        Intent request = external;
        external = null;
        shadowOf(top()).receiveResult(request, Activity.RESULT_OK,
                new Intent().putExtra("data", Bitmap.createBitmap(1600, 1200, Bitmap.Config.ARGB_8888)));
        settle();
    }

    /** Types into the open dialog's text field and confirms it; gives back the field. */
    EditText enterInDialog(String text) {
        EditText field = Screens.enterInDialog(text);
        settle();
        return field;
    }

    // ---- What the user sees

    boolean shows(String text) {
        return Screens.shows(top(), text);
    }

    List<String> texts() {
        return Launcher.visibleTexts(top());
    }

    /** Lets the app run (the backend answers in real time) until the condition holds. */
    void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out on " + top().getClass().getSimpleName() + " " + texts());
            run();
        }
        settle();
    }

    // ---- The system's side

    /** Runs the app until no screen is started or closed any more. */
    void settle() {
        for (int round = 0, quiet = 0; round < 40 && quiet < 3; round++, quiet++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            while (step()) quiet = 0;
        }
    }

    private void run() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        while (step()) { }
        try {
            Thread.sleep(10);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /** Brings up the next screen started, or takes away a finished one; false when there is none. */
    private boolean step() {
        Context app = RuntimeEnvironment.getApplication();
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        if (next != null) {
            if (next.getComponent() != null && next.getComponent().getPackageName().equals(app.getPackageName())) start(next);
            else external = next;
            return true;
        }
        for (int i = stack.size() - 2; i >= 0; i--) {
            if (stack.get(i).get().isFinishing()) {
                // finished below the top, e.g. the splash screen once it has routed
                stack.remove(i).pause().stop().destroy();
                startedWith.remove(i);
                return true;
            }
        }
        if (!stack.isEmpty() && top().isFinishing()) {
            close();
            return true;
        }
        return false;
    }

    @SuppressWarnings("unchecked")
    private void start(Intent intent) {
        try {
            Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            if (!stack.isEmpty() && !top().isFinishing()) stack.get(stack.size() - 1).pause().stop();
            stack.add(Robolectric.buildActivity(cls, intent).setup());
            startedWith.add(intent);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    private void close() {
        ActivityController<? extends Activity> closing = stack.remove(stack.size() - 1);
        Intent request = startedWith.remove(startedWith.size() - 1);
        if (!stack.isEmpty()) {
            try {
                shadowOf(top()).receiveResult(request, shadowOf(closing.get()).getResultCode(), shadowOf(closing.get()).getResultIntent());
            } catch (RuntimeException startedWithoutResult) {
                // started with startActivity: there is no result to hand back
            }
        }
        closing.pause().stop().destroy();
        if (!stack.isEmpty()) stack.get(stack.size() - 1).restart().resume();
    }
}
