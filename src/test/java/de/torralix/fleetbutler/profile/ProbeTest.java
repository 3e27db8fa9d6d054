package de.torralix.fleetbutler.profile;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import de.torralix.fleetbutler.Backend;
import de.torralix.fleetbutler.Launcher;
import de.torralix.fleetbutler.R;
import de.torralix.fleetbutler.activities.*;
import de.torralix.fleetbutler.models.GraphitiOrganization;
import de.torralix.fleetbutler_stub.FleetBackendStub;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import java.util.ArrayList;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class ProbeTest {
    static void show(Activity a) { System.out.println("SCREEN " + a.getClass().getSimpleName() + " fin=" + a.isFinishing() + " " + Launcher.visibleTexts(a)); }
    static void edit(Activity pd, String row, int input, String text) {
        Screens.tap(pd, row);
        Intent i = Screens.next();
        Activity ed = Screens.open(i); show(ed);
        ((EditText) ed.findViewById(input)).setText(text);
        ed.findViewById(R.id.modal_secondary_button).performClick();
        System.out.println("result " + shadowOf(ed).getResultCode() + " " + shadowOf(ed).getResultIntent());
        shadowOf(pd).receiveResult(i, shadowOf(ed).getResultCode(), shadowOf(ed).getResultIntent());
        Screens.settle();
        show(pd);
    }
    @Test
    public void probe() throws Exception {
        FleetBackendStub stub = Backend.start();
        Backend.signIn();
        Activity dash = Screens.dashboard();
        dash.findViewById(R.id.navigation_profile).performClick();
        Activity account = Screens.open(Screens.next()); show(account);
        Screens.tap(account, "Personal data");
        Activity pd = Screens.open(Screens.next()); show(pd);
        try { edit(pd, "Dana Driver", R.id.first_name_input, "Dora"); } catch (Throwable t) { t.printStackTrace(); }
        try { edit(pd, "demo.driver@example.com", R.id.email_input, "dora@example.com"); } catch (Throwable t) { t.printStackTrace(); }
        try { edit(pd, "+49 170 1234567", R.id.phone_number_input, "1709998877"); } catch (Throwable t) { t.printStackTrace(); }
        try { edit(pd, "B072RRE2I55", R.id.license_number_input, ""); } catch (Throwable t) { t.printStackTrace(); }
        try { edit(pd, "Provided", R.id.street_input, "Nebenweg"); } catch (Throwable t) { t.printStackTrace(); }
        try {
            Screens.tap(pd, "Apr 12, 1990");
            android.app.DatePickerDialog d = (android.app.DatePickerDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
            d.updateDate(1985, 2, 7);
            d.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
            Screens.settle(); show(pd);
        } catch (Throwable t) { t.printStackTrace(); }
        java.util.concurrent.atomic.AtomicReference<de.torralix.fleetbutler_sdk.models.User> u = new java.util.concurrent.atomic.AtomicReference<>();
        de.torralix.fleetbutler_sdk.Api.getInstance().getAccount(RuntimeEnvironment.getApplication(), new de.torralix.fleetbutler_sdk.Callback<de.torralix.fleetbutler_sdk.models.User>() {
            @Override public void success(de.torralix.fleetbutler_sdk.models.User data) { u.set(data); }
            @Override public void failure(Error e, org.json.JSONObject j) { throw new AssertionError(e); }
        });
        Backend.await(() -> u.get() != null);
        System.out.println("STUB " + u.get().toJSON());
        stub.stop();
    }
}
