package de.torralix.fleetbutler.damage;

import android.content.Intent;
import de.torralix.fleetbutler.Backend;
import de.torralix.fleetbutler.activities.ProblemReportActivity;
import de.torralix.fleetbutler_sdk.Api;
import de.torralix.fleetbutler_sdk.models.Booking;
import de.torralix.fleetbutler_stub.FleetBackendStub;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class ProbeTest {
    void p(Screens s) { System.out.println("NOW " + s.top().getClass().getSimpleName() + " " + s.texts()); }

    @Test
    public void probe() throws Exception {
        FleetBackendStub stub = Backend.start();
        Backend.signIn();
        try {
        AtomicReference<Booking> b = new AtomicReference<>();
        Api.getInstance().getBooking(RuntimeEnvironment.getApplication(), 1, new de.torralix.fleetbutler_sdk.Callback<Booking>() { public void success(Booking x) { b.set(x); } });
        Backend.await(() -> b.get() != null);
        Screens s = Screens.open(new Intent(RuntimeEnvironment.getApplication(), ProblemReportActivity.class).putExtra("ARGUMENT_BOOKING", (android.os.Parcelable) b.get()));
        p(s);
        s.tap("Report damage"); p(s); s.top().onBackPressed(); s.settle();
        s.tap("Rate cleanliness"); p(s); s.top().onBackPressed(); s.settle();
        s.tap("Report a problem"); p(s); s.top().onBackPressed(); s.settle();
        p(s);
        } finally { stub.stop(); }
    }
}
