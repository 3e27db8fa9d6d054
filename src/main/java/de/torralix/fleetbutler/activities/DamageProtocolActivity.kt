/*
 * Shows DamageProtocolFragment in a rounded modal for the damage protocol and booking passed in
 * the intent, and registers itself as the fragment's listener. When the user reports no new
 * damage, the fragment's callback closes this activity.
 */
package de.torralix.fleetbutler.activities

import android.os.Bundle
import de.torralix.fleetbutler.R
import de.torralix.fleetbutler.fragments.DamageProtocolFragment
import de.torralix.fleetbutler.helper.AnalyticsHelper
import de.torralix.fleetbutler_sdk.models.Booking
import de.torralix.fleetbutler_sdk.models.DamageProtocol

class DamageProtocolActivity : RoundEdgeModalBluetoothConnectionAwareActivity(), DamageProtocolFragment.DamageProtocolListener {
    companion object {
        const val ARGUMENT_DAMAGE_PROTOCOL = "ARGUMENT_DAMAGE_PROTOCOL"
        const val ARGUMENT_BOOKING = "ARGUMENT_BOOKING"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Either extra may be absent, in which case null is handed to the fragment.
        val damageProtocol = intent.getParcelableExtra(ARGUMENT_DAMAGE_PROTOCOL) as DamageProtocol?
        val booking = intent.getParcelableExtra(ARGUMENT_BOOKING) as Booking?
        setAccentColorMode()
        val fragment = DamageProtocolFragment.newInstance(damageProtocol, booking, this)
        supportFragmentManager.beginTransaction().replace(R.id.container_frame, fragment).commit()
    }

    override fun setScreenName() {
        AnalyticsHelper.trackCustomScreen(this, "damage_protocol")
    }

    override fun onNoNewDamageClicked() {
        closeActivity()
    }
}
