package de.torralix.fleetbutler.dashboard;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;
import de.torralix.fleetbutler.Backend;
import de.torralix.fleetbutler.Launcher;
import de.torralix.fleetbutler.R;
import de.torralix.fleetbutler.helper.OnBoardingHelper;
import de.torralix.fleetbutler_stub.FleetBackendStub;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import java.time.Duration;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ProbeTest {
    FleetBackendStub stub;
    @Before public void setUp() throws Exception {
        stub = Backend.start();
        Backend.signIn();
        Context c = RuntimeEnvironment.getApplication();
        for (android.content.pm.PackageInfo p : standins.gms.PlayServicesPackages.packages()) shadowOf(c.getPackageManager()).installPackage(p);
        OnBoardingHelper.setNotificationPermissionViewShowed(c);
        OnBoardingHelper.setCreatePinViewShowed(c);
    }
    @After public void tearDown() {
        for (ShadowLog.LogItem l : ShadowLog.getLogs()) if (l.type >= Log.WARN && !l.tag.startsWith("GooglePlay")) System.out.println("LOG " + l.tag + ": " + l.msg + (l.throwable != null ? " " + l.throwable : ""));
        stub.stop();
    }
    static void settle() throws Exception {
        for (int i = 0; i < 20; i++) { Thread.sleep(30); shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200)); }
    }
    static Activity go(Intent intent) throws Exception {
        Activity top = null;
        for (int hops = 0; intent != null && hops < 10; hops++) {
            Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            top = Robolectric.buildActivity(cls, intent).setup().get();
            settle();
            System.out.println("HOP " + cls.getSimpleName() + " extras=" + intent.getExtras() + " data=" + intent.getData() + " texts=" + Launcher.visibleTexts(top));
            Intent next = shadowOf(top).getNextStartedActivity();
            Intent more;
            while (next != null && (more = shadowOf(top).getNextStartedActivity()) != null) { System.out.println("  ALSO " + next); next = more; }
            if (next != null && next.getComponent() != null && next.getComponent().getClassName().endsWith("ActionRequiredDialogActivity")) { System.out.println("  SKIP " + next); next = null; }
            intent = next;
        }
        return top;
    }
    static Activity dashboard() throws Exception {
        Context c = RuntimeEnvironment.getApplication();
        return go(c.getPackageManager().getLaunchIntentForPackage(c.getPackageName()));
    }
    static void click(Activity a, View v) throws Exception {
        v.performClick(); settle();
        Intent next = shadowOf(a).getNextStartedActivity();
        System.out.println("CLICK -> " + next + (next != null ? " " + next.getExtras() : ""));
        if (next != null && next.getComponent() != null) go(next);
    }

    @Test public void drawer() throws Exception {
        Activity d = dashboard();
        RecyclerView list = d.findViewById(R.id.list_bookings);
        System.out.println("BOOKINGS " + list.getAdapter().getItemCount());
        DrawerLayout drawer = d.findViewById(R.id.drawer_layout);
        drawer.openDrawer(GravityCompat.START); settle();
        System.out.println("DRAWER " + Launcher.visibleTexts(d));
        ViewPager pager = d.findViewById(R.id.viewPager);
        d.findViewById(R.id.team_layout).performClick(); settle();
        System.out.println("PAGE " + pager.getCurrentItem() + " " + Launcher.visibleTexts(d));
        RecyclerView teams = pager.findViewById(R.id.recycler_view);
        System.out.println("TEAMS " + teams.getAdapter().getItemCount());
        teams.findViewHolderForAdapterPosition(1).itemView.performClick(); settle();
        System.out.println("AFTER TEAM2 page=" + pager.getCurrentItem() + " " + Launcher.visibleTexts(d) + " count=" + list.getAdapter().getItemCount());
        drawer.openDrawer(GravityCompat.START); settle();
        click(d, d.findViewById(R.id.navigation_profile));
        click(d, d.findViewById(R.id.navigation_my_bookings));
        click(d, d.findViewById(R.id.navigation_help_center));
    }

    @Test public void buttons() throws Exception {
        Activity d = dashboard();
        click(d, d.findViewById(R.id.search_button));
        click(d, d.findViewById(R.id.friends_referral_frame));
        click(d, d.findViewById(R.id.notifications_layout));
        click(d, d.findViewById(R.id.scan_qr_code));
        RecyclerView list = d.findViewById(R.id.list_bookings);
        click(d, list.findViewHolderForAdapterPosition(0).itemView);
    }

    @Test public void push() throws Exception {
        Context c = RuntimeEnvironment.getApplication();
        java.util.Map<String,String> data = new java.util.HashMap<>();
        data.put("action", "booking_created"); data.put("booking_id", "3");
        go(standins.push.PushMessages.getOpenIntent(c, data));
    }
    @Test public void pushLogs() throws Exception {
        Context c = RuntimeEnvironment.getApplication();
        java.util.Map<String,String> data = new java.util.HashMap<>();
        data.put("action", "incomplete_drivers_logs"); data.put("team_id", "2");
        go(standins.push.PushMessages.getOpenIntent(c, data));
    }
    @Test public void pushLicense() throws Exception {
        Context c = RuntimeEnvironment.getApplication();
        java.util.Map<String,String> data = new java.util.HashMap<>();
        data.put("action", "license_expired");
        go(standins.push.PushMessages.getOpenIntent(c, data));
    }
    @Test public void linkCreate() throws Exception {
        Intent i = new Intent(Intent.ACTION_VIEW, android.net.Uri.parse("https://portal.fleet.example/d/1/cars/1/bookings/new"));
        i.setClassName(RuntimeEnvironment.getApplication(), "de.torralix.fleetbutler.activities.RoutingActivity");
        go(i);
    }
    @Test public void linkQr() throws Exception {
        Intent i = new Intent(Intent.ACTION_VIEW, android.net.Uri.parse("https://portal.fleet.example/s/QR-CAR-1"));
        i.setClassName(RuntimeEnvironment.getApplication(), "de.torralix.fleetbutler.activities.RoutingActivity");
        go(i);
    }

    @Test public void myBookings() throws Exception {
        Activity m = go(new Intent(RuntimeEnvironment.getApplication(), de.torralix.fleetbutler.activities.MyBookingsActivity.class));
        RecyclerView rv = m.findViewById(R.id.recycler_view);
        System.out.println("COUNT " + rv.getAdapter().getItemCount());
        m.findViewById(R.id.subscribe_calendar).performClick(); settle();
        android.content.ClipboardManager cm = (android.content.ClipboardManager) m.getSystemService(Context.CLIPBOARD_SERVICE);
        System.out.println("CLIP " + cm.getPrimaryClip() + " dialog=" + org.robolectric.shadows.ShadowDialog.getLatestDialog());
        m.findViewById(R.id.filter_settings_layout).performClick(); settle();
        Intent fi = shadowOf(m).getNextStartedActivity();
        System.out.println("FILTER INTENT " + fi + " " + fi.getExtras());
        org.robolectric.android.controller.ActivityController<? extends Activity> fc = Robolectric.buildActivity((Class<? extends Activity>) Class.forName(fi.getComponent().getClassName()), fi).setup();
        Activity f = fc.get(); settle();
        System.out.println("FILTER " + Launcher.visibleTexts(f));
        RecyclerView frv = f.findViewById(R.id.recycler_view);
        for (int i = 0; i < frv.getAdapter().getItemCount(); i++) {
            RecyclerView.ViewHolder vh = frv.findViewHolderForAdapterPosition(i); if (vh == null) { System.out.println("ROW null " + i); continue; }
            View row = vh.itemView;
            android.widget.CheckBox cb = row.findViewById(R.id.check_box);
            if (cb != null && cb.getText().toString().toLowerCase().contains("finish")) cb.performClick();
        }
        f.findViewById(R.id.apply).performClick(); settle();
        System.out.println("RESULT " + shadowOf(f).getResultCode() + " " + shadowOf(f).getResultIntent().getExtras() + " finishing=" + f.isFinishing());
        shadowOf(m).receiveResult(fi, shadowOf(f).getResultCode(), shadowOf(f).getResultIntent()); settle();
        System.out.println("AFTER FILTER " + Launcher.visibleTexts(m) + " count=" + rv.getAdapter().getItemCount());
        rv.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.my_booking_layout).performClick(); settle();
        Intent bi = shadowOf(m).getNextStartedActivity();
        System.out.println("TAP " + bi + " " + (bi != null ? bi.getExtras() : null));
    }
    @Test public void picker() throws Exception {
        Activity p = go(new Intent(RuntimeEnvironment.getApplication(), de.torralix.fleetbutler.activities.MyMobilityPlansPicker.class));
        RecyclerView rv = p.findViewById(R.id.recycler_view);
        System.out.println("PICKER rv=" + rv);
    }

    @Test public void offline() throws Exception {
        dashboard();
        System.out.println("CACHE " + de.torralix.fleetbutler.helper.BookingHelper.getActiveOfflineBookings(RuntimeEnvironment.getApplication()).bookings.size());
        stub.stop();
        Activity d = dashboard();
        RecyclerView list = d.findViewById(R.id.list_bookings);
        System.out.println("OFFLINE count=" + list.getAdapter().getItemCount() + " layoutVisible=" + d.findViewById(R.id.bookings_layout).isShown() + " " + Launcher.visibleTexts(d) + " dialog=" + org.robolectric.shadows.ShadowDialog.getLatestDialog());
        stub = Backend.start();
    }

    @Test public void newUser() throws Exception {
        Context c = RuntimeEnvironment.getApplication();
        final boolean[] done = {false};
        de.torralix.fleetbutler_sdk.Api.getInstance().signOut(c, new de.torralix.fleetbutler_sdk.Callback<de.torralix.fleetbutler_sdk.models.EmptyHash>() { public void success(de.torralix.fleetbutler_sdk.models.EmptyHash o) { done[0] = true; } public void failure(Error e, org.json.JSONObject j) { done[0] = true; } });
        Backend.await(() -> done[0]);
        c.getSharedPreferences("PREFERENCES_ON_BOARDING", 0).edit().clear().commit();
        System.out.println("USER " + de.torralix.fleetbutler_sdk.Api.getInstance().getCurrentUser() + " team=" + de.torralix.fleetbutler_sdk.Api.getInstance().getSelectedTeam());
        Activity login = Launcher.launch();
        System.out.println("LOGIN " + login.getClass().getSimpleName());
        ((android.widget.EditText) login.findViewById(R.id.email)).setText(Backend.EMAIL);
        ((android.widget.EditText) login.findViewById(R.id.password)).setText(Backend.PASSWORD);
        login.findViewById(R.id.email_sign_in_button).performClick(); settle();
        Activity top = go(shadowOf(login).getNextStartedActivity());
        System.out.println("TOP " + top.getClass().getSimpleName());
        if (top.getClass().getSimpleName().equals("IntroActivity")) {
            top.onBackPressed(); settle();
            top = go(shadowOf(top).getNextStartedActivity());
        }
        System.out.println("FINAL " + top.getClass().getSimpleName() + " team=" + de.torralix.fleetbutler_sdk.Api.getInstance().getSelectedTeam().name);
    }
}
