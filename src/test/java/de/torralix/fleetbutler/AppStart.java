package de.torralix.fleetbutler;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

/**
 * The README's start command (not part of the test suite): runs the app from its launcher, lets
 * it route, prints the screen it lands on and saves a screenshot to screenshots/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {
    @Test
    public void start() throws Exception {
        Activity screen = Launcher.launch();
        System.out.println("Screen: " + screen.getClass().getName());
        for (String text : Launcher.visibleTexts(screen)) System.out.println("  " + text);
        new File("screenshots").mkdirs();
        Launcher.screenshot(screen, "screenshots/start.png");
        System.out.println("Screenshot: screenshots/start.png");
    }
}
