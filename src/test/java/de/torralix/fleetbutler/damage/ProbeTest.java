package de.torralix.fleetbutler.damage;

import android.Manifest;
import de.torralix.fleetbutler.Backend;
import de.torralix.fleetbutler_stub.FleetBackendStub;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(qualifiers = "w411dp-h2400dp")
public class ProbeTest {
    @Test
    public void probe() throws Exception {
        FleetBackendStub stub = Backend.start();
        Backend.signIn();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.POST_NOTIFICATIONS, Manifest.permission.CAMERA);
        Screens s = Screens.launch();
        System.out.println("LANDED " + s.top().getClass().getName() + " " + s.texts());
        try {
        s.tap("Later");
        System.out.println("NOW " + s.top().getClass().getName() + " " + s.texts());
        s.tap("Compact EV", 1);
        System.out.println("NOW " + s.top().getClass().getName() + " " + s.texts());
        s.tap("Report damage");
        s.await(() -> s.top() instanceof de.torralix.fleetbutler.activities.DamageProtocolActivity);
        System.out.println("NOW " + s.top().getClass().getName() + " " + s.texts());
        Thread.sleep(2000); s.settle();
        System.out.println("NOW " + s.top().getClass().getName() + " " + s.texts());
        s.tap("Report a new damage");
        System.out.println("NOW " + s.top().getClass().getName() + " " + s.texts());
        android.view.ViewGroup content = s.top().findViewById(de.torralix.fleetbutler.R.id.scrollable_content);
        for (int i = 0; i < content.getChildCount(); i++) System.out.println("CHILD " + content.getChildAt(i));
        for (int i = 0; i < content.getChildCount(); i++) if (content.getChildAt(i) instanceof com.google.android.material.button.MaterialButton) { content.getChildAt(i).performClick(); break; }
        s.settle();
        System.out.println("NOW " + s.top().getClass().getName() + " " + s.texts() + " continue enabled=" + s.top().findViewById(de.torralix.fleetbutler.R.id.continue_button).isEnabled());
        s.tap("Continue");
        System.out.println("NOW " + s.top().getClass().getName() + " " + s.texts());
        s.tap(de.torralix.fleetbutler.R.id.kind);
        s.choose("Other");
        ((android.widget.EditText) s.top().findViewById(de.torralix.fleetbutler.R.id.description)).setText("Dent in the door");
        System.out.println("NOW " + s.top().getClass().getName() + " " + s.texts() + " create=" + s.top().findViewById(de.torralix.fleetbutler.R.id.create).isEnabled());
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(android.content.pm.PackageManager.FEATURE_CAMERA_ANY, true);
        s.tap(de.torralix.fleetbutler.R.id.image_frame);
        System.out.println("NOW " + s.top().getClass().getName() + " " + s.texts() + " external=" + s.external);
        android.graphics.Bitmap photo = android.graphics.Bitmap.createBitmap(1600, 1200, android.graphics.Bitmap.Config.ARGB_8888);
        s.answerExternal(android.app.Activity.RESULT_OK, new android.content.Intent().putExtra("data", photo));
        System.out.println("NOW " + s.top().getClass().getName() + " " + s.texts() + " create=" + s.top().findViewById(de.torralix.fleetbutler.R.id.create).isEnabled());
        s.tap("Report damage");
        s.await(() -> s.top() instanceof de.torralix.fleetbutler.activities.DamageProtocolActivity);
        System.out.println("NOW " + s.top().getClass().getName() + " " + s.texts());
        Thread.sleep(2000); s.settle();
        System.out.println("NOW " + s.top().getClass().getName() + " " + s.texts());
        } finally { stub.stop(); }
    }
}
