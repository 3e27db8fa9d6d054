/*
 * Checks the first run of a signed-out user under Robolectric. Launching lands on the
 * login-methods screen. Choosing email sign-in then opens the login form with its email, password
 * and sign-in views shown.
 */
package de.torralix.fleetbutler;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Test
    public void signedOutUserIsRoutedFromTheSplashScreenToTheLoginMethodsAndOnToTheLoginForm() {
        Activity methods = Launcher.launch();
        assertEquals("de.torralix.fleetbutler.activities.LoginMethodsActivity", methods.getClass().getName());

        Screens.withText(methods, methods.getString(R.string.login_method_email)).performClick();
        // Robolectric only records activities that are started and does not run them. So the
        // intent the methods screen started is taken and launched here before its views are
        // checked.
        Activity screen = Screens.start(Screens.nextStarted(methods));
        assertEquals("de.torralix.fleetbutler.activities.LoginActivity", screen.getClass().getName());
        assertTrue(screen.findViewById(R.id.email).isShown());
        assertTrue(screen.findViewById(R.id.password).isShown());
        assertTrue(screen.findViewById(R.id.email_sign_in_button).isShown());
    }
}
