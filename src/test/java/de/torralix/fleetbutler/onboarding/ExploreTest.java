package de.torralix.fleetbutler.onboarding;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.util.Log;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.work.WorkManager;

import de.torralix.fleetbutler.Backend;
import de.torralix.fleetbutler.Launcher;
import de.torralix.fleetbutler.R;
import de.torralix.fleetbutler_sdk.Api;
import de.torralix.fleetbutler_sdk.models.SignInResponse;
import de.torralix.fleetbutler_sdk.models.Team;
import de.torralix.fleetbutler_stub.FleetBackendStub;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ExploreTest {
    FleetBackendStub backend;
    Context context = RuntimeEnvironment.getApplication();

    @Before public void setUp() throws Exception {
        backend = Backend.start();
        SignInResponse r = Backend.signIn();
        for (Team t : r.availableTeams) if (t.id == 2) Api.getInstance().setSelectedTeam(context, t);
        for (android.content.pm.PackageInfo p : standins.gms.PlayServicesPackages.packages()) shadowOf(context.getPackageManager()).installPackage(p);
    }
    @After public void tearDown() {
        for (ShadowLog.LogItem l : ShadowLog.getLogs()) if (l.type >= Log.WARN && !l.tag.startsWith("GooglePlay")) System.out.println("LOG " + l.tag + ": " + l.msg + (l.throwable != null ? " " + l.throwable : ""));
        backend.stop();
    }

    static void settle(Duration d) { shadowOf(Looper.getMainLooper()).idleFor(d); }

    @Test public void walk() throws Exception {
        Activity intro = Launcher.launch();
        System.out.println("TOP " + intro.getClass().getSimpleName() + " " + Launcher.visibleTexts(intro));
        for (int i = 0; i < 6 && !intro.isFinishing(); i++) {
            System.out.println("SLIDE " + Launcher.visibleTexts(intro));
            if (intro.findViewById(R.id.pin_entry_dummy) != null && intro.findViewById(R.id.pin_entry_dummy).isShown()) {
                EditText e = intro.findViewById(R.id.pin_entry_dummy);
                for (char ch : "1234".toCharArray()) e.append(String.valueOf(ch));
                settle(Duration.ofMillis(100));
                intro.findViewById(R.id.save_button).performClick();
                settle(Duration.ofMillis(100));
                Intent n = shadowOf(intro).peekNextStartedActivity();
                System.out.println("after save next=" + n);
                Dialog d = ShadowDialog.getLatestDialog();
                System.out.println("dialog " + d);
                if (d instanceof AlertDialog) ((AlertDialog) d).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
                settle(Duration.ofSeconds(3));
            } else {
                intro.findViewById(R.id.allow).performClick();
                settle(Duration.ofMillis(100));
                ShadowActivity.PermissionsRequest req = shadowOf(intro).getLastRequestedPermission();
                Intent n = shadowOf(intro).getNextStartedActivity();
                System.out.println("started " + n + " req " + (req == null ? null : java.util.Arrays.toString(req.requestedPermissions)));
                if (n != null && req != null) {
                    shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(req.requestedPermissions);
                    int[] res = new int[req.requestedPermissions.length];
                    shadowOf(intro).receiveResult(n, Activity.RESULT_OK, new Intent()
                        .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", req.requestedPermissions)
                        .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", res));
                }
                settle(Duration.ofMillis(500));
            }
        }
        System.out.println("finishing " + intro.isFinishing());
        Intent n = shadowOf(intro).getNextStartedActivity();
        System.out.println("next " + n);
        Activity top = Launcher.follow(n, Duration.ofSeconds(3));
        System.out.println("LANDED " + top.getClass().getSimpleName() + " " + Launcher.visibleTexts(top));
    }

    void replay(String tag) throws Exception {
        java.util.concurrent.atomic.AtomicReference<de.torralix.fleetbutler_sdk.models.Booking> b = new java.util.concurrent.atomic.AtomicReference<>();
        Api.getInstance().getBooking(context, 7, new de.torralix.fleetbutler_sdk.Callback<de.torralix.fleetbutler_sdk.models.Booking>() {
            public void success(de.torralix.fleetbutler_sdk.models.Booking d) { b.set(d); }
        });
        Backend.await(() -> b.get() != null);
        System.out.println(tag + " booking " + b.get().state + " dd=" + b.get().deviceData.replaySecret);
        android.net.ConnectivityManager cm = (android.net.ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        System.out.println(tag + " net " + cm.getActiveNetwork() + " info=" + cm.getActiveNetworkInfo() + " caps=" + cm.getNetworkCapabilities(cm.getActiveNetwork()));
        android.net.NetworkCapabilities caps = org.robolectric.shadows.ShadowNetworkCapabilities.newInstance();
        shadowOf(caps).addCapability(android.net.NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(caps).addCapability(android.net.NetworkCapabilities.NET_CAPABILITY_VALIDATED);
        shadowOf(caps).addTransportType(android.net.NetworkCapabilities.TRANSPORT_WIFI);
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), caps);
        shadowOf(cm).setActiveNetworkInfo(org.robolectric.shadows.ShadowNetworkInfo.newInstance(android.net.NetworkInfo.DetailedState.CONNECTED, android.net.ConnectivityManager.TYPE_WIFI, 0, true, android.net.NetworkInfo.State.CONNECTED));
        System.out.println(tag + " net2 " + cm.getActiveNetwork() + " info=" + cm.getActiveNetworkInfo() + " caps=" + cm.getNetworkCapabilities(cm.getActiveNetwork()));
        androidx.startup.AppInitializer.getInstance(context).initializeComponent(androidx.work.WorkManagerInitializer.class);
        de.torralix.fleetbutler.helper.VehicleConnectionHelper h = de.torralix.fleetbutler.helper.VehicleConnectionHelper.getInstance(context, b.get());
        System.out.println(tag + " helper " + h.getClass().getSimpleName());
        de.torralix.fleetbutler_sdk.models.CarState reading = new de.torralix.fleetbutler_sdk.models.CarState();
        reading.centralLock = de.torralix.fleetbutler_sdk.models.EnumLockState.UNLOCKED;
        reading.mileage = 48215f;
        h.updateCarState(reading, true);
        java.util.List<androidx.work.WorkInfo> infos = null;
        for (int i = 0; i < 100; i++) {
            settle(Duration.ofMillis(100)); Thread.sleep(20);
            infos = WorkManager.getInstance(context).getWorkInfosByTag(de.torralix.fleetbutler.workers.ReplayCarStateWorker.class.getName()).get();
            if (i % 10 == 0) System.out.println(tag + " infos " + infos);
            if (!infos.isEmpty() && infos.get(infos.size()-1).getState().isFinished()) break;
        }
        System.out.println(tag + " final " + infos);
        b.set(null);
        Api.getInstance().getBooking(context, 7, new de.torralix.fleetbutler_sdk.Callback<de.torralix.fleetbutler_sdk.models.Booking>() {
            public void success(de.torralix.fleetbutler_sdk.models.Booking d) { b.set(d); }
        });
        Backend.await(() -> b.get() != null);
        System.out.println(tag + " booking after " + b.get().state + " lock=" + b.get().carState.centralLock);
    }
    public void replay1() throws Exception { replay("R1"); }
    public void replay2() throws Exception { replay("R2"); }
}
