/*
 * Shows a transparent, width-adjusted dialog that picks its title, text and second button from two
 * intent flags and shows the current user's e-mail address. The confirm button runs
 * attemptReAuthentication, which checks that a password was typed, disables itself, shows progress
 * and signs in with the current e-mail address. The sign-in callback sets the result and finishes
 * on success, maps an unknown account to the login error, and restores the button and progress in
 * finished().
 */
package de.torralix.fleetbutler.activities

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import de.torralix.fleetbutler.R
import de.torralix.fleetbutler.api.BasicCallback
import de.torralix.fleetbutler.helper.AnalyticsHelper
import de.torralix.fleetbutler.helper.ErrorHelper
import de.torralix.fleetbutler.helper.KeyboardHelper
import de.torralix.fleetbutler.helper.UserPinHelper
import de.torralix.fleetbutler_sdk.Api
import de.torralix.fleetbutler_sdk.Callback
import de.torralix.fleetbutler_sdk.models.SignInResponse
import org.json.JSONObject

/**
 * Asks the signed-in user for the password again, before a PIN is (re)created. A correct password
 * counts as a fresh sign-in (UserPinHelper) and ends the screen with [RESULT_RE_AUTHENTICATED].
 * When it is opened for a forgotten PIN or after too many wrong PINs ([ARGUMENT_PIN_ENTRY_MODE]),
 * "later" ends it with [RESULT_LATER]; otherwise "cancel" ends it without a result.
 */
class UserReAuthenticationActivity : DialogActivity() {

    /**
     * Both views are set in onCreate and used only through safe calls.
     */
    private var mPasswordView: EditText? = null
    private var mConfirmButton: Button? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_user_re_authentication)
        // Only the layout's own background is drawn; the window around it stays see-through.
        window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        setDialogActivityWidth()

        val isPinResetMode = intent.getBooleanExtra(ARGUMENT_PIN_ENTRY_MODE, false)
        val isTooManyAttemptsMode = intent.getBooleanExtra(ARGUMENT_TOO_MANY_ATTEMPTS_MODE, false)

        // The too-many-attempts flag wins over the PIN reset flag: with both true, the
        // too-many-attempts title and text are shown.
        findViewById<TextView>(R.id.title).setText(
            if (isTooManyAttemptsMode) R.string.user_re_authentication_too_many_attempts_title
            else if (isPinResetMode) R.string.user_re_authentication_forgot_pin_title
            else R.string.user_re_authentication_title
        )
        findViewById<TextView>(R.id.description).setText(
            if (isTooManyAttemptsMode) R.string.user_re_authentication_too_many_attempts_text
            else if (isPinResetMode) R.string.user_re_authentication_forgot_pin_text
            else R.string.user_re_authentication_text
        )
        // Without a current user the e-mail text is set to null and shows empty.
        findViewById<TextView>(R.id.email).text = Api.getInstance().currentUser?.email

        mPasswordView = findViewById(R.id.password)
        mConfirmButton = findViewById(R.id.confirm)
        mConfirmButton?.setOnClickListener { attemptReAuthentication() }

        val laterButton = findViewById<Button>(R.id.later)
        // Either flag turns the second button into "later" with RESULT_LATER; with neither it is a
        // plain cancel.
        if (isTooManyAttemptsMode || isPinResetMode) {
            laterButton.setText(R.string.user_re_authentication_later_button)
            laterButton.setOnClickListener {
                setResult(RESULT_LATER)
                overridePendingTransitionAndFinish()
            }
        } else {
            laterButton.setText(R.string.common_cancel)
            laterButton.setOnClickListener {
                setResult(RESULT_CANCELED)
                overridePendingTransitionAndFinish()
            }
        }
    }

    override fun setScreenName() {
        AnalyticsHelper.trackCustomScreen(this, AnalyticsHelper.SCREEN_NAME_USER_REAUTHENTICATION)
    }

    /**
     * Signs in again with the e-mail address of the current user. Without a signed-in user there
     * is nobody to re-authenticate, and the screen closes without a result.
     */
    private fun attemptReAuthentication() {
        // The address comes from the current user again at tap time, not from the shown text.
        val email = Api.getInstance().currentUser?.email
        if (email == null) {
            setResult(RESULT_CANCELED)
            overridePendingTransitionAndFinish()
            return
        }
        val password = mPasswordView?.text?.toString() ?: ""
        // The error from an earlier empty attempt is cleared before checking again.
        mPasswordView?.error = null
        // Only emptiness is checked, so a password of spaces is still sent.
        if (password.isEmpty()) {
            mPasswordView?.error = getString(R.string.login_field_required_error)
            mPasswordView?.requestFocus()
            return
        }

        KeyboardHelper.hideKeyboard(this, mPasswordView)
        // Disabled so a second tap cannot start another sign-in; finished() enables it again.
        mConfirmButton?.isEnabled = false
        showGlobalProgress()
        Api.getInstance().signIn(this, Api.ParamsForSignInBuilder()
            .setEmail(email)
            .setPassword(password),
            object : BasicCallback<SignInResponse>(this) {
                override fun success(response: SignInResponse?) {
                    super.success(response)
                    // The timestamp is stored before the result is set, so the caller sees a fresh
                    // authentication as soon as it gets RESULT_RE_AUTHENTICATED.
                    UserPinHelper.saveLastSuccessfulUserAuthenticationTimestamp(this@UserReAuthenticationActivity)
                    setResult(RESULT_RE_AUTHENTICATED)
                    overridePendingTransitionAndFinish()
                }

                override fun failure(error: Callback.Error?, errorResponse: JSONObject?) {
                    // NOT_FOUND gets the login-failed message; every other error goes to
                    // BasicCallback's handling.
                    if (error == Callback.Error.NOT_FOUND) {
                        ErrorHelper.onApiError(this@UserReAuthenticationActivity, getString(R.string.login_login_failed_error))
                    } else {
                        super.failure(error, errorResponse)
                    }
                }

                // Runs after success or failure to undo the progress and the disabled button from
                // attemptReAuthentication.
                override fun finished() {
                    super.finished()
                    dismissGlobalProgress()
                    mConfirmButton?.isEnabled = true
                }
            })
    }

    companion object {
        const val ARGUMENT_PIN_ENTRY_MODE = "ARGUMENT_PIN_ENTRY_MODE"
        const val ARGUMENT_TOO_MANY_ATTEMPTS_MODE = "ARGUMENT_TOO_MANY_ATTEMPTS_MODE"

        /**
         * The result codes IntroUserPinFragment reacts to.
         */
        const val RESULT_RE_AUTHENTICATED = 1
        /**
         * RESULT_RE_AUTHENTICATED is 1 and RESULT_LATER is 2, both distinct from RESULT_CANCELED
         * (0), so the caller can tell the three endings apart.
         */
        const val RESULT_LATER = 2
    }
}
