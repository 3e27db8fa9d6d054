/*
 * Hosts InviteFamilyMemberFragment inside a rounded-edge modal and hands it the Family read from
 * the ARGUMENT_FAMILY extra.
 */
package de.torralix.fleetbutler.activities

import android.os.Bundle
import de.torralix.fleetbutler.R
import de.torralix.fleetbutler.fragments.InviteFamilyMemberFragment
import de.torralix.fleetbutler.helper.AnalyticsHelper
import de.torralix.fleetbutler_sdk.models.Family

class InviteFamilyMemberActivity : RoundEdgeModalActivity() {

    companion object {
        const val ARGUMENT_FAMILY = "ARGUMENT_FAMILY"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // family is null when the extra is missing, and it is passed to newInstance without a
        // check.
        val family = intent.getParcelableExtra<Family>(ARGUMENT_FAMILY)

        val addressLoginFragment = InviteFamilyMemberFragment.newInstance(family)

        // This runs on every onCreate, including after recreation, and replace swaps out whatever
        // fragment currently sits in container_frame.
        supportFragmentManager.beginTransaction()
                .replace(R.id.container_frame, addressLoginFragment)
                .commit()
    }

    override fun setScreenName() {
        AnalyticsHelper.trackCustomScreen(this, "invite_family_member")
    }
}
