package de.torralix.fleetbutler;

import android.app.Activity;

import com.talsano.service.SurveyServiceStub;

import de.torralix.fleetbutler_sdk.Api;
import de.torralix.fleetbutler_stub.FleetBackendStub;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

/**
 * The README's start command (not part of the test suite): starts the stand-in servers of stubs/,
 * points the app at this machine, runs the app from its launcher, lets it route, prints the screen
 * it lands on and saves a screenshot to screenshots/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {
    @Test
    public void start() throws Exception {
        FleetBackendStub backend = new FleetBackendStub(0);
        SurveyServiceStub surveys = SurveyServiceStub.start(SurveyServiceStub.DEFAULT_PORT);
        Api.getInstance().setBackendScheme("http");
        Api.getInstance().setBackendDomain("127.0.0.1:" + backend.port());
        try {
            Activity screen = Launcher.launch();
            System.out.println("Screen: " + screen.getClass().getName());
            for (String text : Launcher.visibleTexts(screen)) System.out.println("  " + text);
            new File("screenshots").mkdirs();
            Launcher.screenshot(screen, "screenshots/start.png");
            System.out.println("Screenshot: screenshots/start.png");
        } finally {
            backend.stop();
            surveys.stop();
        }
    }
}
