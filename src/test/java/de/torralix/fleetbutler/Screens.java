package de.torralix.fleetbutler;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.TimePickerDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;
import androidx.startup.InitializationProvider;
import androidx.work.impl.WorkManagerImpl;

import de.torralix.fleetbutler.activities.BookingDetailsActivity;
import de.torralix.fleetbutler.activities.DriverDashboardActivity;
import de.torralix.fleetbutler.data.AppSettingsDataPreferenceStore;
import de.torralix.fleetbutler.helper.BookingHelper;
import de.torralix.fleetbutler.helper.OnBoardingHelper;
import de.torralix.fleetbutler.helper.PrintHelper;
import de.torralix.fleetbutler.helper.PushMessagingService;
import de.torralix.fleetbutler_sdk.Api;
import de.torralix.fleetbutler_sdk.Callback;
import de.torralix.fleetbutler_sdk.models.Booking;
import de.torralix.fleetbutler_sdk.models.Car;
import de.torralix.fleetbutler_sdk.models.Coupon;
import de.torralix.fleetbutler_sdk.models.CouponsResponse;
import de.torralix.fleetbutler_sdk.models.SignInResponse;
import de.torralix.fleetbutler_sdk.models.Team;
import de.torralix.fleetbutler_sdk.models.TeamsResponse;
import de.torralix.fleetbutler_sdk.models.User;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkCapabilities;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BiFunction;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Predicate;

import standins.gms.PlayServicesPackages;
import standins.keystore.AndroidKeyStoreProvider;
import standins.push.PushMessages;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * What the tests do on the app's screens as a person on a phone and the system would: set the
 * phone up, start screens, follow the screens they start, tap, read, answer dialogs and hand
 * results back, and read what the backend stand-in keeps. (Starting the backend and signing in is
 * {@link Backend}'s, waiting for it {@link Backend#await}; the texts a screen shows are
 * {@link Launcher#visibleTexts}.)
 */
public final class Screens {
    private Screens() {}

    public static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    // ---- The phone

    /** Play services on the device, as on a phone: BaseActivity checks them on every screen, maps need them. */
    public static void installPlayServices() {
        for (PackageInfo info : PlayServicesPackages.packages()) shadowOf(context().getPackageManager()).installPackage(info);
    }

    /** The device's keystore ("AndroidKeyStore"), in which the app keeps the key its biometric prompt is bound to. */
    public static void installKeystore() {
        AndroidKeyStoreProvider.install();
    }

    /** The onboarding slides (notifications, PIN) already seen. */
    public static void onboardingDone() {
        OnBoardingHelper.setNotificationPermissionViewShowed(context());
        OnBoardingHelper.setCreatePinViewShowed(context());
    }

    /** A phone with Play services, whose driver went through the onboarding before. */
    public static void onboardedPhone() {
        installPlayServices();
        onboardingDone();
    }

    /** The app's permissions granted: location, Bluetooth and notifications. */
    public static void permissionsGranted() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT,
                Manifest.permission.POST_NOTIFICATIONS);
    }

    /** Bluetooth LE and location switched on, with the permissions granted. */
    public static void bluetoothPhone() {
        permissionsGranted();
        shadowOf(context().getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        shadowOf((LocationManager) context().getSystemService(Context.LOCATION_SERVICE)).setLocationEnabled(true);
    }

    /**
     * The phone online on a validated network (what WorkManager waits for with work that needs the
     * network), and what the system does at the app's start: the app runs in its default process
     * (where WorkManager runs work only) and gets the content providers of its manifest (this one
     * starts WorkManager).
     */
    public static void onlineWithWorkManager() {
        ConnectivityManager network = (ConnectivityManager) context().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkCapabilities online = ShadowNetworkCapabilities.newInstance();
        shadowOf(online).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(online).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
        shadowOf(network).setNetworkCapabilities(network.getActiveNetwork(), online);
        context().getApplicationInfo().processName = context().getPackageName();
        WorkManagerImpl.setDelegate(null);
        Robolectric.setupContentProvider(InitializationProvider.class, "de.torralix.fleetbutler.androidx-startup");
    }

    /** A camera on the device, which the app may use. */
    public static void cameraAvailable() {
        shadowOf(context().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_ANY, true);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
    }

    /** A white label's setting, stored as the app settings screen stores it. */
    public static void overrideAppSetting(String name, boolean value) {
        onTheSettingsStore((store, continuation) -> store.saveAppSettingsBoolean(name, value, continuation));
    }

    /**
     * Clears the app settings, so that the white label's values hold again. The app keeps one store
     * per process, so an override would otherwise reach the tests that run after.
     */
    public static void clearAppSettings() {
        onTheSettingsStore(AppSettingsDataPreferenceStore::resetAllSettings);
    }

    /**
     * Runs the change on the app settings store from another thread while the main looper runs: a
     * change the app itself has begun finishes on the main thread first, which blocking it would
     * hold up for good.
     */
    private static void onTheSettingsStore(BiFunction<AppSettingsDataPreferenceStore, Continuation<? super Unit>, Object> change) {
        AppSettingsDataPreferenceStore store = new AppSettingsDataPreferenceStore(context());
        CompletableFuture<Object> done = CompletableFuture.supplyAsync(() -> {
            try {
                return BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE, (scope, continuation) -> change.apply(store, continuation));
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        });
        Backend.await("the app settings store", done::isDone);
        done.join();
    }

    // ---- What the backend keeps, read the way the app reads it

    /** Signs the demo driver in (as a stored session), with the team of this id selected. */
    public static void signIn(int teamId) {
        SignInResponse response = Backend.signIn();
        for (Team team : response.availableTeams) {
            if (team.id == teamId) Api.getInstance().setSelectedTeam(context(), team);
        }
    }

    /** The signed-in user as the backend keeps them now. */
    public static User account() {
        AtomicReference<User> user = new AtomicReference<>();
        Api.getInstance().getAccount(context(), new Callback<User>() {
            @Override
            public void success(User data) { user.set(data); }

            @Override
            public void failure(Error error, JSONObject errorResponse) { throw new AssertionError("account: " + error); }
        });
        Backend.await("the account", () -> user.get() != null);
        return user.get();
    }

    /** The booking as the backend has it now. */
    public static Booking booking(int id) {
        AtomicReference<Booking> booking = new AtomicReference<>();
        Api.getInstance().getBooking(context(), id, new Callback<Booking>() {
            @Override
            public void success(Booking data) { booking.set(data); }

            @Override
            public void failure(Error error, JSONObject json) { throw new AssertionError("booking " + id + ": " + error + " " + json); }
        });
        Backend.await("booking " + id, () -> booking.get() != null);
        return booking.get();
    }

    /** The car, also when it can't be booked now. */
    public static Car car(int id) {
        AtomicReference<Car> car = new AtomicReference<>();
        Api.getInstance().getCar(context(), id, new Api.ParamsForGetCarBuilder().setIncludeUnavailableCars(true), new Callback<Car>() {
            @Override
            public void success(Car data) { car.set(data); }

            @Override
            public void failure(Error error, JSONObject json) { throw new AssertionError("car " + id + ": " + error + " " + json); }
        });
        Backend.await("car " + id, () -> car.get() != null);
        return car.get();
    }

    /** One of the signed-in driver's teams, as the backend lists them. */
    public static Team team(int id) {
        AtomicReference<Team> result = new AtomicReference<>();
        Api.getInstance().getTeams(context(), new Callback<TeamsResponse>() {
            @Override
            public void success(TeamsResponse response) {
                for (Team team : response.teams) if (team.id != null && team.id == id) result.set(team);
            }

            @Override
            public void failure(Error error, JSONObject json) { throw new AssertionError("teams: " + error + " " + json); }
        });
        Backend.await("team " + id, () -> result.get() != null);
        return result.get();
    }

    /** The discount codes in the signed-in driver's wallet. */
    public static List<Coupon> coupons() {
        AtomicReference<List<Coupon>> coupons = new AtomicReference<>();
        Api.getInstance().getCoupons(context(), new Callback<CouponsResponse>() {
            @Override
            public void success(CouponsResponse data) { coupons.set(data.coupons); }

            @Override
            public void failure(Error error, JSONObject json) { throw new AssertionError("coupons: " + error + " " + json); }
        });
        Backend.await("the wallet", () -> coupons.get() != null);
        return coupons.get();
    }

    /** A change made elsewhere (another device of the driver): waits for the backend's answer. */
    public static void elsewhere(Consumer<Callback<Booking>> call) {
        AtomicReference<Boolean> done = new AtomicReference<>(false);
        call.accept(new Callback<Booking>() {
            @Override
            public void success(Booking booking) { done.set(true); }

            @Override
            public void failure(Error error, JSONObject json) { throw new AssertionError(error + " " + json); }
        });
        Backend.await("the change made elsewhere", done::get);
    }

    // ---- Starting screens as the system does

    private static final Map<Activity, ActivityController<? extends Activity>> controllers = new IdentityHashMap<>();
    private static Context controllersApp;

    /** Brings up the activity of the intent, without letting time pass. */
    public static Activity open(Intent intent) {
        assertNotNull("no screen was started", intent);
        if (controllersApp != context()) {
            controllers.clear(); // the activities of an earlier test
            controllersApp = context();
        }
        try {
            @SuppressWarnings("unchecked")
            Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent).setup();
            controllers.put(controller.get(), controller);
            shadowOf(Looper.getMainLooper()).idle();
            return controller.get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** The controller of a screen brought up here, to take it through its lifecycle as the system does. */
    public static ActivityController<? extends Activity> controller(Activity activity) {
        return controllers.get(activity);
    }

    /** Brings up the activity of the intent and lets it load from the backend. */
    public static Activity start(Intent intent) {
        Activity activity = open(intent);
        settle();
        return activity;
    }

    /** The intent a launcher starts the app with. */
    public static Intent launcherIntent() {
        return context().getPackageManager().getLaunchIntentForPackage(context().getPackageName());
    }

    /** Starts the intent's screen and each screen it opens, until one of the given class is up. */
    public static <T extends Activity> T follow(Intent intent, Class<T> screen) {
        Activity top = start(intent);
        for (int hops = 1; !screen.isInstance(top); hops++) {
            if (hops == 10) throw new AssertionError("never reached " + screen.getSimpleName() + ", stopped on " + top.getClass().getSimpleName());
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10)); // e.g. the splash animation
            top = start(nextStarted(top));
        }
        return screen.cast(top);
    }

    /** Starts the app from the launcher and follows the screens it opens until one of the given class. */
    public static <T extends Activity> T launchUntil(Class<T> screen) {
        return follow(launcherIntent(), screen);
    }

    /** Launcher to dashboard, on a phone with Play services whose driver went through the onboarding. */
    public static DriverDashboardActivity dashboard() {
        onboardedPhone();
        return launchUntil(DriverDashboardActivity.class);
    }

    /** With the full profile switched on: launcher → dashboard → the drawer's Profile → My mobility plans → the team's profile. */
    public static Activity teamProfile(String team) {
        overrideAppSetting("support_unscoped_profile", true);
        Activity dashboard = passOverStarted(dashboard());
        dashboard.findViewById(R.id.navigation_profile).performClick();
        Activity profile = start(nextStarted(dashboard));
        tap(profile, "My mobility plans");
        Activity plans = start(nextStarted(profile));
        tap(plans, team);
        return start(nextStarted(plans));
    }

    /** Opens a booking the way "my bookings" does: the booking fetched from the backend, book-again for finished ones. */
    public static BookingDetailsActivity openBooking(int id) {
        Booking booking = booking(id);
        Intent intent = new Intent(context(), BookingDetailsActivity.class);
        intent.putExtra("ARGUMENT_BOOKING", booking);
        intent.putExtra("ARGUMENT_ALLOW_BOOKING_AGAIN", BookingHelper.isFinished(booking.state));
        return (BookingDetailsActivity) start(intent);
    }

    /** A link tapped outside the app, resolved to the screen of the app that handles it. */
    public static Intent appLink(String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        intent.addCategory(Intent.CATEGORY_BROWSABLE);
        intent.setPackage(context().getPackageName());
        ResolveInfo handler = context().getPackageManager().resolveActivity(intent, 0);
        assertNotNull("the app handles " + url, handler);
        intent.setClassName(handler.activityInfo.packageName, handler.activityInfo.name);
        return intent;
    }

    /** A push message the push stand-in hands to the app's messaging service, tapped in the notification shade: the intent the tap starts. */
    public static Intent tappedPush(String title, String body, Map<String, String> data) {
        PushMessages.deliver(Robolectric.setupService(PushMessagingService.class), title, body, data);
        List<Notification> posted = shadowOf((NotificationManager) context().getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
        return shadowOf(posted.get(posted.size() - 1).contentIntent).getSavedIntent();
    }

    /** The user leaves the screen (started here) for another app or screen and comes back to it. */
    public static void comeBackTo(Activity activity) {
        controllers.get(activity).pause().stop().restart().start().resume();
        settle();
    }

    /** Hands the finished screen's result back to the screen that started it for a result. */
    public static void answer(Activity caller, Intent request, Activity finished) {
        shadowOf(caller).receiveResult(request, shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
        settle();
    }

    /** The camera stand-in: the scanner app the capture screen asks answers with this code. */
    public static void scan(Activity capture, String code) {
        Intent scanRequest = nextStarted(capture);
        assertEquals("com.google.zxing.client.android.SCAN", scanRequest.getAction());
        shadowOf(capture).receiveResult(scanRequest, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", code));
        settle();
    }

    // ---- The screens started

    /** Waits for the activity to start an intent that matches; the ones before it are passed over. */
    public static Intent started(Activity from, Predicate<Intent> wanted) {
        return started(from, "the screen", wanted);
    }

    /** Waits for the activity to start a screen of the given class (other ones are passed over). */
    public static Intent started(Activity from, Class<? extends Activity> screen) {
        return started(from, screen.getSimpleName(), next -> next.getComponent() != null && next.getComponent().getClassName().equals(screen.getName()));
    }

    private static Intent started(Activity from, String what, Predicate<Intent> wanted) {
        AtomicReference<Intent> found = new AtomicReference<>();
        Backend.await(what + " started from " + from.getClass().getSimpleName(), () -> {
            for (Intent next; (next = shadowOf(from).getNextStartedActivity()) != null; ) {
                if (wanted.test(next)) {
                    found.set(next);
                    return true;
                }
            }
            return false;
        });
        return found.get();
    }

    /** Waits for the next screen or page started (from the activity or a screen it started). */
    public static Intent nextStarted(Activity from) {
        return started(from, next -> true);
    }

    /** Waits for the activity to start a screen of this app; the system's permission prompt and other apps are passed over. */
    public static Intent startedInApp(Activity from) {
        return started(from, next -> next.getComponent() != null && next.getComponent().getPackageName().equals(context().getPackageName()));
    }

    /** Waits for the activity to start a screen of another app, such as the browser. */
    public static Intent startedOutside(Activity from) {
        return started(from, next -> next.getComponent() == null);
    }

    /** The page the activity opened next in the browser or a Chrome tab (an ACTION_VIEW of its url). */
    public static String openedPage(Activity from) {
        Intent view = nextStarted(from);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        return view.getDataString();
    }

    public static void assertOpens(Intent intent, Class<? extends Activity> screen) {
        assertEquals(screen.getName(), intent.getComponent().getClassName());
    }

    /** Passes over the screens started so far (e.g. the prompts the dashboard opens on top); gives back the activity. */
    public static <T extends Activity> T passOverStarted(T activity) {
        shadowOf(activity).clearNextStartedActivities();
        return activity;
    }

    // ---- Time

    /**
     * Runs the main looper, its clock 1.5 s on, for half a second of real time: the backend's
     * replies that were to come have come, a shown banner (3 s) still shows.
     */
    public static void settle() {
        for (int i = 0; i < 15; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try { Thread.sleep(33); } catch (InterruptedException e) { Thread.currentThread().interrupt(); }
        }
    }

    // ---- What a screen shows, and taps

    /** Every shown text view under the view whose text is exactly the given one. */
    public static List<TextView> allWithText(View view, String text) {
        List<TextView> found = new ArrayList<>();
        collectWithText(view, text, found);
        return found;
    }

    private static void collectWithText(View view, String text, List<TextView> found) {
        if (!view.isShown()) return;
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) found.add((TextView) view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collectWithText(((ViewGroup) view).getChildAt(i), text, found);
        }
    }

    /** The shown view with exactly this text, or null. */
    public static TextView withText(Activity activity, String text) {
        List<TextView> found = allWithText(activity.getWindow().getDecorView(), text);
        return found.isEmpty() ? null : found.get(0);
    }

    public static boolean shows(Activity activity, String text) {
        return withText(activity, text) != null;
    }

    public static void assertShows(Activity activity, String... texts) {
        for (String text : texts) assertNotNull("\"" + text + "\" is not shown in " + Launcher.visibleTexts(activity), withText(activity, text));
    }

    /** Waits (the backend answers on the main looper) until the screen shows the text. */
    public static void awaitShows(Activity activity, String text) {
        try {
            Backend.await(() -> shows(activity, text));
        } catch (AssertionError timedOut) {
            throw new AssertionError("\"" + text + "\" is not shown on " + activity.getClass().getSimpleName() + ": " + Launcher.visibleTexts(activity), timedOut);
        }
    }

    /** Taps the shown text once it shows (its clickable row or button takes the tap), then lets the app settle. */
    public static void tap(Activity activity, String text) {
        awaitShows(activity, text);
        View view = withText(activity, text);
        while (!view.isClickable() && !view.hasOnClickListeners() && view.getParent() instanceof View) view = (View) view.getParent();
        view.performClick();
        settle();
    }

    /** The list row a view stands in, which takes the taps. */
    public static View rowOf(View view) {
        while (!(view.getParent() instanceof RecyclerView)) view = (View) view.getParent();
        return view;
    }

    /** Taps the row of the list that shows a text containing the given one, scrolling the list to it. */
    public static void tapRow(RecyclerView list, String text) {
        for (int position = 0; position < list.getAdapter().getItemCount(); position++) {
            list.scrollToPosition(position);
            list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 1080, 1920);
            for (int i = 0; i < list.getChildCount(); i++) {
                if (texts(list.getChildAt(i)).stream().anyMatch(t -> t.contains(text))) {
                    list.getChildAt(i).performClick();
                    settle();
                    return;
                }
            }
        }
        throw new AssertionError("no row shows " + text);
    }

    /** The shown texts of a list's rows, by the id of the row's text. */
    public static List<String> rowTexts(RecyclerView list, int textId) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView text = list.getChildAt(i).findViewById(textId);
            if (text != null && text.isShown()) texts.add(text.getText().toString());
        }
        return texts;
    }

    /** True once the list's adapter has no loading row (view type 1) left at its end. */
    public static boolean loaded(RecyclerView list) {
        RecyclerView.Adapter<?> adapter = list.getAdapter();
        int count = adapter == null ? 0 : adapter.getItemCount();
        return adapter != null && (count == 0 || adapter.getItemViewType(count - 1) != 1);
    }

    /** Every text under the view, shown or not. */
    private static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        collectTexts(view, texts);
        return texts;
    }

    private static void collectTexts(View view, List<String> texts) {
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) texts.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collectTexts(((ViewGroup) view).getChildAt(i), texts);
        }
    }

    // ---- Dialogs

    /** The texts of the dialog shown last, or none. */
    public static List<String> dialogTexts() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() ? texts(dialog.getWindow().getDecorView()) : new ArrayList<>();
    }

    /** Waits for a shown dialog whose message contains the text, and answers it with the button. */
    public static void answerDialog(String messagePart, int button) {
        AtomicReference<AlertDialog> dialog = new AtomicReference<>();
        Backend.await("a dialog saying \"" + messagePart + "\"", () -> {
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

    /** Answers the dialog whose message contains the text with its positive button. */
    public static void yes(String messagePart) {
        answerDialog(messagePart, DialogInterface.BUTTON_POSITIVE);
    }

    /** Picks the item of the open choice dialog or context menu. */
    public static void choose(String item) {
        Backend.await("a choice dialog", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog dialog = ShadowDialog.getLatestDialog();
        ListView list = dialog instanceof androidx.appcompat.app.AlertDialog
                ? ((androidx.appcompat.app.AlertDialog) dialog).getListView() : ((android.app.AlertDialog) dialog).getListView();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (String.valueOf(list.getAdapter().getItem(i)).equals(item)) {
                list.performItemClick(list.getAdapter().getView(i, null, list), i, list.getAdapter().getItemId(i));
                return;
            }
        }
        throw new AssertionError("no \"" + item + "\" among the choices");
    }

    /** Types into the text field of the dialog shown last and confirms it; gives back the field. */
    public static EditText enterInDialog(String text) {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        EditText field = editText(dialog.getWindow().getDecorView());
        field.setText(text);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        return field;
    }

    private static EditText editText(View view) {
        if (view instanceof EditText) return (EditText) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                EditText found = editText(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Answers the date dialog shown, then its time dialog, with the given moment. */
    public static void pick(Calendar moment) {
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        date.updateDate(moment.get(Calendar.YEAR), moment.get(Calendar.MONTH), moment.get(Calendar.DAY_OF_MONTH));
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
        time.updateTime(moment.get(Calendar.HOUR_OF_DAY), moment.get(Calendar.MINUTE));
        time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A moment as a booking's date rows show it: the date, and the time below. */
    public static String shownDateTime(Calendar moment) {
        return PrintHelper.getDateString(moment) + "\n" + PrintHelper.getTimeString(moment);
    }
}
