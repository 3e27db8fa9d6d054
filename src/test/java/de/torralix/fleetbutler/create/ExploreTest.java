package de.torralix.fleetbutler.create;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import de.torralix.fleetbutler.Backend;
import de.torralix.fleetbutler.Launcher;
import de.torralix.fleetbutler.R;
import de.torralix.fleetbutler.activities.DriverDashboardActivity;
import de.torralix.fleetbutler_stub.FleetBackendStub;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ExploreTest {
    static Activity start(Intent intent) throws Exception {
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        Activity a = Robolectric.buildActivity(cls, intent).setup().get();
        settle();
        return a;
    }
    static void settle() throws Exception {
        for (int i = 0; i < 20; i++) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); Thread.sleep(20); }
    }
    static void dump(String label, Activity a) {
        System.out.println("== " + label + " " + a.getClass().getSimpleName() + " finishing=" + a.isFinishing() + " " + Launcher.visibleTexts(a));
    }
    static java.util.List<String> texts(View v) {
        java.util.List<String> out = new java.util.ArrayList<>();
        if (v instanceof TextView) out.add(((TextView) v).getText().toString());
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) out.addAll(texts(((ViewGroup) v).getChildAt(i)));
        return out;
    }
    static View withText(View v, String text) {
        if (!v.isShown()) return null;
        if (v instanceof TextView && ((TextView) v).getText().toString().equals(text)) return v;
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) { View f = withText(((ViewGroup) v).getChildAt(i), text); if (f != null) return f; }
        return null;
    }

    static boolean clickRow(RecyclerView rv, String text) {
        for (int i = 0; i < rv.getAdapter().getItemCount(); i++) {
            rv.scrollToPosition(i);
            rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
            rv.layout(0, 0, 1080, 1920);
            for (int c = 0; c < rv.getChildCount(); c++) {
                View row = rv.getChildAt(c);
                if (texts(row).stream().anyMatch(t -> t.contains(text))) { row.performClick(); return true; }
            }
        }
        return false;
    }

    public void explore() throws Exception {
        FleetBackendStub stub = Backend.start();
        Backend.signIn();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT);
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Activity a = null;
        while (intent != null) {
            a = start(intent);
            dump("chain", a);
            intent = shadowOf(a).getNextStartedActivity();
            if (a instanceof DriverDashboardActivity) break;
        }
        Activity dashboard = a;
        dashboard.findViewById(R.id.search_button).performClick();
        Activity search = start(shadowOf(dashboard).getNextStartedActivity());
        dump("search", search);
        search.findViewById(R.id.search).performClick();
        settle();
        dump("search results", search);
        clickRow(search.findViewById(R.id.recycler_view), "Compact EV");
        settle();
        Intent createIntent = shadowOf(search).getNextStartedActivity();
        System.out.println("create intent " + createIntent);
        Activity create = start(createIntent);
        dump("create", create);
        create.findViewById(R.id.continue_button).performClick();
        Intent confirmIntent = shadowOf(create).getNextStartedActivity();
        Activity confirm = start(confirmIntent);
        dump("confirm", confirm);
        ((android.widget.CompoundButton) confirm.findViewById(R.id.terms_and_conditions)).setChecked(true);
        System.out.println("book enabled " + confirm.findViewById(R.id.confirm_button).isEnabled());
        confirm.findViewById(R.id.confirm_button).performClick();
        settle();
        android.app.Dialog d = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        System.out.println("dialog " + d + " " + (d == null ? "" : texts(d.getWindow().getDecorView())));
        dump("confirm after", confirm);
        // calendar
        create.findViewById(R.id.from_row).performClick();
        Intent calIntent = shadowOf(create).getNextStartedActivity();
        Activity cal = start(calIntent);
        dump("calendar", cal);
        Intent pick = shadowOf(cal).getNextStartedActivity();
        System.out.println("auto picker " + pick + " " + (pick == null ? "" : pick.getExtras()));
        if (pick != null) {
            Activity picker = start(pick);
            dump("picker", picker);
            shadowOf(cal).receiveResult(pick, Activity.RESULT_CANCELED, null);
        }
        RecyclerView rv = cal.findViewById(R.id.recycler_view);
        for (int i = 0; i < rv.getAdapter().getItemCount(); i++) { rv.scrollToPosition(i); rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY)); rv.layout(0,0,1080,1920);}
        for (int c = 0; c < rv.getChildCount(); c++) System.out.println("row " + texts(rv.getChildAt(c)));
        rv.getChildAt(2).performClick();
        Intent pick2 = shadowOf(cal).getNextStartedActivity();
        Activity picker2 = start(pick2);
        dump("picker2", picker2);
        picker2.findViewById(R.id.apply).performClick();
        settle();
        System.out.println("picker2 finishing " + picker2.isFinishing() + " result " + shadowOf(picker2).getResultCode());
        shadowOf(cal).receiveResult(pick2, shadowOf(picker2).getResultCode(), shadowOf(picker2).getResultIntent());
        settle();
        System.out.println("cal finishing " + cal.isFinishing() + " result " + shadowOf(cal).getResultCode());
        shadowOf(create).receiveResult(calIntent, shadowOf(cal).getResultCode(), shadowOf(cal).getResultIntent());
        settle();
        dump("create2", create);
        create.findViewById(R.id.continue_button).performClick();
        Intent confirmIntent2 = shadowOf(create).getNextStartedActivity();
        Activity confirm2 = start(confirmIntent2);
        ((android.widget.CompoundButton) confirm2.findViewById(R.id.terms_and_conditions)).setChecked(true);
        confirm2.findViewById(R.id.confirm_button).performClick();
        settle();
        dump("confirm2", confirm2);
        System.out.println("confirm2 finishing " + confirm2.isFinishing() + " result " + shadowOf(confirm2).getResultCode());
        shadowOf(create).receiveResult(confirmIntent2, shadowOf(confirm2).getResultCode(), shadowOf(confirm2).getResultIntent());
        settle();
        System.out.println("create finishing " + create.isFinishing() + " result " + shadowOf(create).getResultCode());
        shadowOf(search).receiveResult(createIntent, shadowOf(create).getResultCode(), shadowOf(create).getResultIntent());
        settle();
        Intent details = shadowOf(search).getNextStartedActivity();
        System.out.println("details " + details);
        Activity det = start(details);
        dump("details", det);
        stub.stop();
    }

    static android.app.Activity actionsScreen;
    public void actions() throws Exception {
        FleetBackendStub stub = Backend.start();
        de.torralix.fleetbutler_sdk.models.SignInResponse r = Backend.signIn();
        for (de.torralix.fleetbutler_sdk.models.Team t : r.availableTeams) if (t.id == 2) de.torralix.fleetbutler_sdk.Api.getInstance().setSelectedTeam(RuntimeEnvironment.getApplication(), t);
        java.util.concurrent.atomic.AtomicReference<de.torralix.fleetbutler_sdk.models.Booking> b = new java.util.concurrent.atomic.AtomicReference<>();
        de.torralix.fleetbutler_sdk.Api.getInstance().getBooking(RuntimeEnvironment.getApplication(), 3, new de.torralix.fleetbutler_sdk.Callback<de.torralix.fleetbutler_sdk.models.Booking>() {
            public void success(de.torralix.fleetbutler_sdk.models.Booking d) { b.set(d); }
        });
        Backend.await(() -> b.get() != null);
        Intent i = new Intent(RuntimeEnvironment.getApplication(), de.torralix.fleetbutler.activities.BookingActionsActivity.class);
        i.putParcelableArrayListExtra("ARGUMENT_BOOKING_ACTIONS", new java.util.ArrayList<>(b.get().bookingActions));
        Activity actions = start(i);
        dump("actions", actions);
        clickRow(actions.findViewById(R.id.recycler_view), "Open key box");
        Intent capIntent = shadowOf(actions).getNextStartedActivity();
        System.out.println("cap " + capIntent);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(android.content.pm.PackageManager.FEATURE_CAMERA_ANY, true);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        Activity cap = start(capIntent);
        Intent scan = shadowOf(cap).getNextStartedActivity();
        System.out.println("scan " + scan);
        shadowOf(cap).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", "https://portal.fleet.example/s/QR-KEYBOX-1"));
        settle();
        shadowOf(actions).receiveResult(capIntent, shadowOf(cap).getResultCode(), shadowOf(cap).getResultIntent());
        settle();
        android.app.Dialog d = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        System.out.println("dialog " + d + " " + (d == null ? "" : texts(d.getWindow().getDecorView())));
        dump("actions after", actions);
        stub.stop();
    }

    public void coupons() throws Exception {
        FleetBackendStub stub = Backend.start();
        Backend.signIn();
        Activity add = start(new Intent(RuntimeEnvironment.getApplication(), de.torralix.fleetbutler.activities.AddCouponActivity.class));
        dump("add", add);
        clickRow(add.findViewById(R.id.recycler_view), "City credit 20");
        Intent ci = shadowOf(add).getNextStartedActivity();
        Activity confirm = start(ci);
        dump("buy confirm", confirm);
        System.out.println("buy enabled " + confirm.findViewById(R.id.confirm_button).isEnabled());
        ((android.widget.CompoundButton) confirm.findViewById(R.id.terms_and_conditions)).setChecked(true);
        confirm.findViewById(R.id.confirm_button).performClick();
        settle();
        dump("buy after", confirm);
        System.out.println("buy finishing " + confirm.isFinishing() + " " + shadowOf(confirm).getResultCode());
        stub.stop();
    }

    public void business() throws Exception {
        FleetBackendStub stub = Backend.start();
        Backend.signIn();
        java.util.concurrent.atomic.AtomicReference<de.torralix.fleetbutler_sdk.models.Car> car = new java.util.concurrent.atomic.AtomicReference<>();
        de.torralix.fleetbutler_sdk.Api.getInstance().getCar(RuntimeEnvironment.getApplication(), 1, new de.torralix.fleetbutler_sdk.Api.ParamsForGetCarBuilder().setIncludeUnavailableCars(true), new de.torralix.fleetbutler_sdk.Callback<de.torralix.fleetbutler_sdk.models.Car>() {
            public void success(de.torralix.fleetbutler_sdk.models.Car d) { car.set(d); }
        });
        Backend.await(() -> car.get() != null);
        Intent i = new Intent(RuntimeEnvironment.getApplication(), de.torralix.fleetbutler.activities.ConfirmPurchaseActivity.class);
        i.putExtra("ARGUMENT_CONFIRMATION_CONTEXT", de.torralix.fleetbutler.activities.ConfirmPurchaseActivity.EnumConfirmationContext.STATION_BASED_BOOKING);
        i.putExtra("ARGUMENT_CAR", (android.os.Parcelable) car.get());
        java.util.Calendar from = java.util.Calendar.getInstance(); from.add(java.util.Calendar.DAY_OF_MONTH, 4);
        java.util.Calendar until = (java.util.Calendar) from.clone(); until.add(java.util.Calendar.HOUR_OF_DAY, 2);
        i.putExtra("ARGUMENT_FROM", from);
        i.putExtra("ARGUMENT_UNTIL", until);
        i.putExtra("ARGUMENT_IS_PRIVATE", false);
        i.putExtra("ARGUMENT_WITH_COST_CENTER", true);
        i.putExtra("ARGUMENT_WITH_CUSTOMER_REFERENCE", true);
        Activity confirm = start(i);
        dump("business", confirm);
        confirm.findViewById(R.id.legal_docs_layout).performClick();
        Intent legal = shadowOf(confirm).getNextStartedActivity();
        Activity l = start(legal);
        dump("legal", l);
        android.widget.Spinner sp = confirm.findViewById(R.id.cost_center_spinner);
        sp.setSelection(1);
        ((TextView) confirm.findViewById(R.id.customer_reference)).setText(" PO-77 ");
        ((android.widget.CompoundButton) confirm.findViewById(R.id.terms_and_conditions)).setChecked(true);
        confirm.findViewById(R.id.confirm_button).performClick();
        settle();
        System.out.println("business finishing " + confirm.isFinishing() + " " + shadowOf(confirm).getResultCode());
        de.torralix.fleetbutler_sdk.models.Booking bk = shadowOf(confirm).getResultIntent().getParcelableExtra("RESULT_CONFIRMED_BOOKING");
        System.out.println("booking " + bk.id + " private=" + bk.isPrivate + " cc=" + (bk.costCenter == null ? null : bk.costCenter.name) + " ref=" + bk.customerReference);
        stub.stop();
    }

    public void couponPick() throws Exception {
        FleetBackendStub stub = Backend.start();
        Backend.signIn();
        java.util.concurrent.atomic.AtomicReference<de.torralix.fleetbutler_sdk.models.Car> car = new java.util.concurrent.atomic.AtomicReference<>();
        de.torralix.fleetbutler_sdk.Api.getInstance().getCar(RuntimeEnvironment.getApplication(), 1, new de.torralix.fleetbutler_sdk.Api.ParamsForGetCarBuilder().setIncludeUnavailableCars(true), new de.torralix.fleetbutler_sdk.Callback<de.torralix.fleetbutler_sdk.models.Car>() {
            public void success(de.torralix.fleetbutler_sdk.models.Car d) { car.set(d); }
        });
        Backend.await(() -> car.get() != null);
        Intent i = new Intent(RuntimeEnvironment.getApplication(), de.torralix.fleetbutler.activities.ConfirmPurchaseActivity.class);
        i.putExtra("ARGUMENT_CONFIRMATION_CONTEXT", de.torralix.fleetbutler.activities.ConfirmPurchaseActivity.EnumConfirmationContext.STATION_BASED_BOOKING);
        i.putExtra("ARGUMENT_CAR", (android.os.Parcelable) car.get());
        java.util.Calendar from = java.util.Calendar.getInstance(); from.add(java.util.Calendar.DAY_OF_MONTH, 4);
        java.util.Calendar until = (java.util.Calendar) from.clone(); until.add(java.util.Calendar.HOUR_OF_DAY, 2);
        i.putExtra("ARGUMENT_FROM", from);
        i.putExtra("ARGUMENT_UNTIL", until);
        i.putExtra("ARGUMENT_IS_PRIVATE", true);
        Activity confirm = start(i);
        dump("private", confirm);
        confirm.findViewById(R.id.layout_selected_coupon).performClick();
        Intent coupons = shadowOf(confirm).getNextStartedActivity();
        System.out.println("coupons " + coupons + " " + coupons.getExtras());
        Activity ca = start(coupons);
        dump("coupons screen", ca);
        de.torralix.fleetbutler_sdk.models.Coupon c = new de.torralix.fleetbutler_sdk.models.Coupon(); c.code = "WELCOME10";
        shadowOf(confirm).receiveResult(coupons, Activity.RESULT_OK, new Intent().putExtra("RESULT_SELECTED_COUPON", (android.os.Parcelable) c));
        settle();
        dump("after coupon", confirm);
        c.code = "NOPE";
        confirm.findViewById(R.id.layout_selected_coupon).performClick();
        Intent coupons2 = shadowOf(confirm).getNextStartedActivity();
        shadowOf(confirm).receiveResult(coupons2, Activity.RESULT_OK, new Intent().putExtra("RESULT_SELECTED_COUPON", (android.os.Parcelable) c));
        settle();
        dump("after bad coupon", confirm);
        stub.stop();
    }

    static Activity dashboardFor(int teamId) throws Exception {
        de.torralix.fleetbutler_sdk.models.SignInResponse r = Backend.signIn();
        for (de.torralix.fleetbutler_sdk.models.Team t : r.availableTeams) if (t.id == teamId) de.torralix.fleetbutler_sdk.Api.getInstance().setSelectedTeam(RuntimeEnvironment.getApplication(), t);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT);
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Activity a = null;
        while (intent != null) {
            a = start(intent);
            intent = shadowOf(a).getNextStartedActivity();
            if (a instanceof DriverDashboardActivity) break;
        }
        dump("dashboard", a);
        return a;
    }

    @Test
    public void keyBoxFromBookingScreen() throws Exception {
        FleetBackendStub stub = Backend.start();
        Activity dashboard = dashboardFor(2);
        clickRow(dashboard.findViewById(R.id.list_bookings), "Estate car");
        settle();
        Intent di = shadowOf(dashboard).getNextStartedActivity();
        if (di != null && !di.getComponent().getClassName().contains("BookingDetails")) di = shadowOf(dashboard).getNextStartedActivity();
        System.out.println("details intent " + di);
        Activity det = start(di);
        dump("details", det);
        RecyclerView rows = det.findViewById(R.id.booking_data);
        for (int i = 0; i < rows.getAdapter().getItemCount(); i++) { rows.scrollToPosition(i); rows.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY)); rows.layout(0,0,1080,1920); for (int c = 0; c < rows.getChildCount(); c++) System.out.println("  row " + texts(rows.getChildAt(c)));}
        boolean clicked = clickRow(rows, "Open key box");
        System.out.println("clicked " + clicked);
        Intent capIntent = shadowOf(det).getNextStartedActivity();
        System.out.println("cap " + capIntent);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(android.content.pm.PackageManager.FEATURE_CAMERA_ANY, true);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        Activity cap = start(capIntent);
        Intent scan = shadowOf(cap).getNextStartedActivity();
        shadowOf(cap).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", "https://portal.fleet.example/s/QR-KEYBOX-1"));
        settle();
        shadowOf(det).receiveResult(capIntent, shadowOf(cap).getResultCode(), shadowOf(cap).getResultIntent());
        settle();
        android.app.Dialog d = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        System.out.println("dialog " + d + " " + (d == null ? "" : texts(d.getWindow().getDecorView())));
        stub.stop();
    }

    @Test
    public void switchMode() throws Exception {
        FleetBackendStub stub = Backend.start();
        Backend.signIn();
        java.util.concurrent.atomic.AtomicReference<de.torralix.fleetbutler_sdk.models.Booking> b = new java.util.concurrent.atomic.AtomicReference<>();
        de.torralix.fleetbutler_sdk.Api.getInstance().openCar(RuntimeEnvironment.getApplication(), 1, new de.torralix.fleetbutler_sdk.Api.ParamsForOpenCarBuilder(), new de.torralix.fleetbutler_sdk.Callback<de.torralix.fleetbutler_sdk.models.Booking>() {
            public void success(de.torralix.fleetbutler_sdk.models.Booking d) { b.set(d); }
            public void failure(Error e, org.json.JSONObject j) { System.out.println("start failed " + j); }
        });
        Backend.await(() -> b.get() != null);
        System.out.println("started " + b.get().state);
        Activity dashboard = dashboardFor(1);
        clickRow(dashboard.findViewById(R.id.list_bookings), "Running");
        settle();
        Intent di = shadowOf(dashboard).getNextStartedActivity();
        while (di != null && !di.getComponent().getClassName().contains("BookingDetails")) di = shadowOf(dashboard).getNextStartedActivity();
        Activity det = start(di);
        dump("details", det);
        RecyclerView rows = det.findViewById(R.id.booking_data);
        for (int i = 0; i < rows.getAdapter().getItemCount(); i++) { rows.scrollToPosition(i); rows.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY)); rows.layout(0,0,1080,1920); for (int c = 0; c < rows.getChildCount(); c++) System.out.println("  row " + texts(rows.getChildAt(c)));}
        System.out.println("clicked " + clickRow(rows, "Switch between private and business"));
        settle();
        System.out.println("next " + shadowOf(det).getNextStartedActivity());
        b.set(null);
        de.torralix.fleetbutler_sdk.Api.getInstance().getBooking(RuntimeEnvironment.getApplication(), 1, new de.torralix.fleetbutler_sdk.Callback<de.torralix.fleetbutler_sdk.models.Booking>() {
            public void success(de.torralix.fleetbutler_sdk.models.Booking d) { b.set(d); }
        });
        Backend.await(() -> b.get() != null);
        System.out.println("after switch private=" + b.get().isPrivate);
        rows = det.findViewById(R.id.booking_data);
        for (int i = 0; i < rows.getAdapter().getItemCount(); i++) { rows.scrollToPosition(i); rows.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY)); rows.layout(0,0,1080,1920); for (int c = 0; c < rows.getChildCount(); c++) System.out.println("  row2 " + texts(rows.getChildAt(c)));}
        stub.stop();
    }

    @Test
    public void bookAgain() throws Exception {
        FleetBackendStub stub = Backend.start();
        Backend.signIn();
        java.util.concurrent.atomic.AtomicReference<de.torralix.fleetbutler_sdk.models.Booking> b = new java.util.concurrent.atomic.AtomicReference<>();
        de.torralix.fleetbutler_sdk.Api.getInstance().getBooking(RuntimeEnvironment.getApplication(), 4, new de.torralix.fleetbutler_sdk.Callback<de.torralix.fleetbutler_sdk.models.Booking>() {
            public void success(de.torralix.fleetbutler_sdk.models.Booking d) { b.set(d); }
        });
        Backend.await(() -> b.get() != null);
        Intent i = new Intent(RuntimeEnvironment.getApplication(), de.torralix.fleetbutler.activities.CreateBookingActivity.class);
        i.putExtra("ARGUMENT_CAR", b.get().car);
        i.putExtra("ARGUMENT_IS_PRIVATE", b.get().isPrivate);
        i.putExtra("ARGUMENT_WITH_COST_CENTER", false);
        i.putExtra("ARGUMENT_WITH_CUSTOMER_REFERENCE", false);
        i.putExtra("ARGUMENT_SHOULD_DIRECTLY_SHOW_AVAILABILITY", true);
        Activity create = start(i);
        dump("bookagain", create);
        Intent cal = shadowOf(create).getNextStartedActivity();
        System.out.println("cal " + cal);
        Activity c = start(cal);
        dump("cal", c);
        System.out.println("picker " + shadowOf(c).getNextStartedActivity());
        stub.stop();
    }
}
