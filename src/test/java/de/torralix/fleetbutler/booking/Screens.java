package de.torralix.fleetbutler.booking;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import de.torralix.fleetbutler.Backend;
import de.torralix.fleetbutler.Launcher;
import de.torralix.fleetbutler.activities.BookingDetailsActivity;
import de.torralix.fleetbutler_sdk.Api;
import de.torralix.fleetbutler_sdk.Callback;
import de.torralix.fleetbutler_sdk.models.Booking;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.concurrent.atomic.AtomicReference;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/** What the booking tests do on the screens: open a booking as the app does, find rows, answer dialogs. */
final class Screens {
    private Screens() {}

    /** Play services on the device, so that the booking's map loads (BaseActivity checks them). */
    static void installPlayServices() {
        Context context = RuntimeEnvironment.getApplication();
        for (PackageInfo info : standins.gms.PlayServicesPackages.packages()) {
            shadowOf(context.getPackageManager()).installPackage(info);
        }
    }

    /** The booking as the stand-in has it now, read the way the app reads it. */
    static Booking booking(int id) {
        AtomicReference<Booking> result = new AtomicReference<>();
        Api.getInstance().getBooking(RuntimeEnvironment.getApplication(), id, new Callback<Booking>() {
            @Override
            public void success(Booking booking) { result.set(booking); }

            @Override
            public void failure(Error error, JSONObject json) { throw new AssertionError("booking " + id + ": " + error + " " + json); }
        });
        Backend.await(() -> result.get() != null);
        return result.get();
    }

    /** One of the signed-in driver's teams, as the backend lists them. */
    static de.torralix.fleetbutler_sdk.models.Team team(int id) {
        AtomicReference<de.torralix.fleetbutler_sdk.models.Team> result = new AtomicReference<>();
        Api.getInstance().getTeams(RuntimeEnvironment.getApplication(), new Callback<de.torralix.fleetbutler_sdk.models.TeamsResponse>() {
            @Override
            public void success(de.torralix.fleetbutler_sdk.models.TeamsResponse response) {
                for (de.torralix.fleetbutler_sdk.models.Team team : response.teams) if (team.id != null && team.id == id) result.set(team);
            }

            @Override
            public void failure(Error error, JSONObject json) { throw new AssertionError("teams: " + error + " " + json); }
        });
        Backend.await(() -> result.get() != null);
        return result.get();
    }

    /** Opens a booking the way "my bookings" does: the booking fetched from the backend, book-again for finished ones. */
    static BookingDetailsActivity openBooking(int id) {
        Booking booking = booking(id);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BookingDetailsActivity.class);
        intent.putExtra("ARGUMENT_BOOKING", booking);
        intent.putExtra("ARGUMENT_ALLOW_BOOKING_AGAIN", de.torralix.fleetbutler.helper.BookingHelper.isFinished(booking.state));
        return (BookingDetailsActivity) Launcher.follow(intent, Duration.ofSeconds(1));
    }

    /** Starts the screen the intent names, with the intent's extras, and lets it settle. */
    static Activity open(Intent intent) {
        assertNotNull("no screen was opened", intent);
        return Launcher.follow(intent, Duration.ofSeconds(1));
    }

    /** The shown view whose text is exactly the given one, or null. */
    static TextView text(Activity activity, String text) {
        return find(activity.getWindow().getDecorView(), text);
    }

    static boolean shows(Activity activity, String text) {
        return text(activity, text) != null;
    }

    /** Waits (the stand-in answers on the main looper) until the screen shows the text. */
    static void awaitShows(Activity activity, String text) {
        try {
            Backend.await(() -> shows(activity, text));
        } catch (AssertionError timedOut) {
            throw new AssertionError("\"" + text + "\" is not shown in " + Launcher.visibleTexts(activity));
        }
    }

    static void assertShows(Activity activity, String... texts) {
        for (String text : texts) {
            assertNotNull("\"" + text + "\" is not shown in " + Launcher.visibleTexts(activity), text(activity, text));
        }
    }

    private static TextView find(View view, String text) {
        if (!view.isShown()) return null;
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) return (TextView) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Taps the row that shows the text: the text's nearest clickable ancestor (or itself). */
    static void tap(Activity activity, String text) {
        View view = text(activity, text);
        assertNotNull("no row shows \"" + text + "\" in " + Launcher.visibleTexts(activity), view);
        while (!view.hasOnClickListeners() && view.getParent() instanceof View) view = (View) view.getParent();
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits for a shown dialog whose message contains the text, and answers it with the button. */
    static void answer(String messagePart, int button) {
        AtomicReference<AlertDialog> dialog = new AtomicReference<>();
        Backend.await(() -> {
            Dialog latest = ShadowDialog.getLatestDialog();
            if (latest instanceof AlertDialog && latest.isShowing()) {
                TextView message = latest.findViewById(android.R.id.message);
                if (message != null && message.getText().toString().contains(messagePart)) dialog.set((AlertDialog) latest);
            }
            return dialog.get() != null;
        });
        dialog.get().getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Answers the picker's date dialog, then its time dialog, with the given moment. */
    static void pick(java.util.Calendar moment) {
        android.app.DatePickerDialog date = (android.app.DatePickerDialog) ShadowDialog.getLatestDialog();
        date.updateDate(moment.get(java.util.Calendar.YEAR), moment.get(java.util.Calendar.MONTH), moment.get(java.util.Calendar.DAY_OF_MONTH));
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        android.app.TimePickerDialog time = (android.app.TimePickerDialog) ShadowDialog.getLatestDialog();
        time.updateTime(moment.get(java.util.Calendar.HOUR_OF_DAY), moment.get(java.util.Calendar.MINUTE));
        time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The booking's end as its date row shows it. */
    static String shownEnd(java.util.Calendar until) {
        return de.torralix.fleetbutler.helper.PrintHelper.getDateString(until) + "\n" + de.torralix.fleetbutler.helper.PrintHelper.getTimeString(until);
    }

    static void yes(String messagePart) {
        answer(messagePart, DialogInterface.BUTTON_POSITIVE);
    }
}
