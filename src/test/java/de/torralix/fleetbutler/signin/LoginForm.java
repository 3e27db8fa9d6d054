package de.torralix.fleetbutler.signin;

import android.app.Activity;
import android.widget.EditText;

import de.torralix.fleetbutler.Launcher;
import de.torralix.fleetbutler.R;
import de.torralix.fleetbutler.Screens;
import de.torralix.fleetbutler.activities.LoginActivity;
import de.torralix.fleetbutler.activities.LoginMethodsActivity;

import static org.junit.Assert.assertEquals;

/** The login form the sign-in tests fill in. */
final class LoginForm {
    private LoginForm() {}

    /** The signed-out user's first screen: the launcher, through the splash, routes to the login methods; e-mail is chosen. */
    static Activity loginFromLauncher() {
        return viaEmail(Launcher.launch());
    }

    /** Chooses e-mail on the login-method screen and brings up the login form it opens. */
    static Activity viaEmail(Activity chooser) {
        assertEquals(LoginMethodsActivity.class, chooser.getClass());
        Screens.withText(chooser, chooser.getString(R.string.login_method_email)).performClick();
        Activity login = Screens.open(Screens.nextStarted(chooser));
        assertEquals(LoginActivity.class, login.getClass());
        return login;
    }

    static void fillIn(Activity login, String email, String password) {
        ((EditText) login.findViewById(R.id.email)).setText(email);
        ((EditText) login.findViewById(R.id.password)).setText(password);
        login.findViewById(R.id.email_sign_in_button).performClick();
    }
}
