package de.torralix.fleetbutler.create;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import de.torralix.fleetbutler.Backend;
import de.torralix.fleetbutler.Launcher;
import de.torralix.fleetbutler.activities.DriverDashboardActivity;
import de.torralix.fleetbutler_sdk.Api;
import de.torralix.fleetbutler_sdk.Callback;
import de.torralix.fleetbutler_sdk.models.Booking;
import de.torralix.fleetbutler_sdk.models.Car;
import de.torralix.fleetbutler_sdk.models.SignInResponse;
import de.torralix.fleetbutler_sdk.models.Team;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/** What the tests of this package do as the user or the system would: start, tap, answer. */
final class Screens {
    private Screens() {}

    /** Starts the intent's activity as the system does and lets it settle. */
    static Activity start(Intent intent) {
        try {
            @SuppressWarnings("unchecked")
            Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            Activity activity = Robolectric.buildActivity(cls, intent).setup().get();
            settle();
            return activity;
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Lets the stand-in's replies arrive and the main looper run them. */
    static void settle() {
        for (int i = 0; i < 10; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try { Thread.sleep(20); } catch (InterruptedException e) { Thread.currentThread().interrupt(); }
        }
    }

    static void await(BooleanSupplier condition) {
        Backend.await(condition);
    }

    /** The next screen the activity started; it must be of the given class. */
    static Intent started(Activity from, Class<? extends Activity> screen) {
        Intent next = shadowOf(from).getNextStartedActivity();
        while (next != null && !next.getComponent().getClassName().equals(screen.getName())) {
            next = shadowOf(from).getNextStartedActivity();
        }
        assertNotNull(screen.getSimpleName() + " was started from " + from.getClass().getSimpleName(), next);
        return next;
    }

    /** Hands the finished screen's result back to the screen that started it for a result. */
    static void answer(Activity caller, Intent request, Activity finished) {
        shadowOf(caller).receiveResult(request, shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
        settle();
    }

    /** Signs the demo driver in (as a stored session), with teamId as the selected team. */
    static void signedIn(int teamId) {
        SignInResponse response = Backend.signIn();
        for (Team team : response.availableTeams) {
            if (team.id == teamId) Api.getInstance().setSelectedTeam(RuntimeEnvironment.getApplication(), team);
        }
    }

    /**
     * From the launcher to the dashboard, on a phone where the app's permissions are granted, so
     * no onboarding slide is due (the demo team asks for no PIN).
     */
    static DriverDashboardActivity dashboard() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT);
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        for (int hops = 0; intent != null && hops < 5; hops++) {
            Activity screen = start(intent);
            if (screen instanceof DriverDashboardActivity) return (DriverDashboardActivity) screen;
            intent = shadowOf(screen).getNextStartedActivity();
        }
        throw new AssertionError("the launcher did not lead to the dashboard");
    }

    /** The camera stand-in: the scanner app the capture screen asks answers with this code. */
    static void scan(Activity capture, String code) {
        Intent scanRequest = shadowOf(capture).getNextStartedActivity();
        assertEquals("com.google.zxing.client.android.SCAN", scanRequest.getAction());
        shadowOf(capture).receiveResult(scanRequest, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", code));
        settle();
    }

    static void cameraAvailable() {
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_ANY, true);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
    }

    static List<String> texts(Activity activity) {
        return Launcher.visibleTexts(activity);
    }

    /** The texts of the dialog shown last, or none. */
    static List<String> dialogTexts() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        List<String> texts = new ArrayList<>();
        if (dialog != null && dialog.isShowing()) collect(dialog.getWindow().getDecorView(), texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) texts.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), texts);
        }
    }

    /** Taps the row of the list that shows a text containing the given one. */
    static void tapRow(RecyclerView list, String text) {
        for (int position = 0; position < list.getAdapter().getItemCount(); position++) {
            list.scrollToPosition(position);
            list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 1080, 1920);
            for (int i = 0; i < list.getChildCount(); i++) {
                List<String> rowTexts = new ArrayList<>();
                collect(list.getChildAt(i), rowTexts);
                if (rowTexts.stream().anyMatch(t -> t.contains(text))) {
                    list.getChildAt(i).performClick();
                    settle();
                    return;
                }
            }
        }
        throw new AssertionError("no row shows " + text);
    }

    static Car car(int id) {
        AtomicReference<Car> car = new AtomicReference<>();
        Api.getInstance().getCar(RuntimeEnvironment.getApplication(), id,
                new Api.ParamsForGetCarBuilder().setIncludeUnavailableCars(true), new Callback<Car>() {
                    @Override
                    public void success(Car data) { car.set(data); }
                });
        await(() -> car.get() != null);
        return car.get();
    }

    static Booking booking(int id) {
        AtomicReference<Booking> booking = new AtomicReference<>();
        Api.getInstance().getBooking(RuntimeEnvironment.getApplication(), id, new Callback<Booking>() {
            @Override
            public void success(Booking data) { booking.set(data); }

            @Override
            public void failure(Error error, JSONObject errorResponse) { throw new AssertionError("booking " + id + ": " + error); }
        });
        await(() -> booking.get() != null);
        return booking.get();
    }
}
