package de.torralix.fleetbutler.activities

import android.os.Bundle
import de.torralix.fleetbutler.R
import de.torralix.fleetbutler.fragments.IntroUserPinFragment
import de.torralix.fleetbutler.helper.AnalyticsHelper

/**
 * Creates the user's PIN, or with ARGUMENT_PIN_ENTRY_MODE asks for it (e.g. before a booking
 * starts). A correct PIN ends the screen with result code 1, which the fragment sets.
 */
class UserPinActivity : RoundEdgeModalActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setAccentColorMode()

        val isPinEntryMode = intent.getBooleanExtra("ARGUMENT_PIN_ENTRY_MODE", false)
        val isBiometricAllowancePinEntryMode = intent.getBooleanExtra("ARGUMENT_PIN_ENTRY_FOR_BIOMETRIC_ALLOWANCE", false)
        val userPinFragment = IntroUserPinFragment.newInstance(
            R.color.colorAccent,
            R.color.colorTextDark,
            R.drawable.img_lock_checkmark_3d_image,
            getString(if (isPinEntryMode) R.string.enter_pin_title else R.string.intro_screen_pin_title_label),
            getString(if (isPinEntryMode) R.string.enter_pin_info_text else R.string.intro_screen_pin_info_text),
            isPinEntryMode,
            isBiometricAllowancePinEntryMode
        )
        supportFragmentManager
            .beginTransaction()
            .replace(R.id.container_frame, userPinFragment)
            .commit()
    }

    public override fun setScreenName() {
        AnalyticsHelper.trackCustomScreen(this, "user_pin")
    }
}
