/*
 * Shows a modal that hosts a phone number entry fragment, seeded with the number passed in the
 * intent. Pressing save writes the fragment's formatted number onto the passed user, returns both
 * as a RESULT_OK result, and finishes.
 */
package de.torralix.fleetbutler.activities

import android.content.Intent
import android.os.Bundle
import de.torralix.fleetbutler.R
import de.torralix.fleetbutler.fragments.PhoneNumberEntryFragment
import de.torralix.fleetbutler.helper.AnalyticsHelper
import de.torralix.fleetbutler_sdk.models.User

class PhoneNumberEntryActivity : RoundEdgeModalActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val title = getString(R.string.account_mobile_number_label)
        setModalTitle(title)
        val user = intent.getParcelableExtra<User>(ARGUMENT_USER)
        val number = intent.getStringExtra(ARGUMENT_PHONE_NUMBER)

        // The fragment is kept in a local variable so the save lambda below can read its current
        // number when tapped, not when the screen is created.
        val fragment = PhoneNumberEntryFragment.newInstance(number)
        supportFragmentManager.beginTransaction().replace(R.id.container_frame, fragment).commit()

        val saveText = getString(R.string.common_save)
        setSecondaryButton(saveText) {
            val intent = Intent()

            val formattedNumber = fragment.getFormattedNumber()
            // The user is optional; if none was passed, only the phone number extra carries the
            // result and the user extra is null.
            user?.mobileNumber = formattedNumber
            intent.putExtra(ARGUMENT_PHONE_NUMBER, formattedNumber)
            intent.putExtra(ARGUMENT_USER, user)
            setResult(RESULT_OK, intent)
            finishActivity()
        }
    }

    companion object {

        const val ARGUMENT_USER = "ARGUMENT_USER"
        const val ARGUMENT_PHONE_NUMBER = "ARGUMENT_PHONE_NUMBER"
    }

    override fun setScreenName() {
        AnalyticsHelper.trackCustomScreen(this, "phone_number_entry")
    }
}
