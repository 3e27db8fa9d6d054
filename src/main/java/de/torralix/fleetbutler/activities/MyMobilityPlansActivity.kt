/*
 * Hosts MyMobilityPlansFragment full-screen and reacts when it reports a chosen team. The caller
 * may pass a forward Intent as a Parcelable extra, which is used only if isInternalToApp accepts
 * it. That Intent then gets the team and, when present, the caller's user, and is started with a
 * slide-in animation. Without a usable forward Intent, the activity simply finishes.
 */
package de.torralix.fleetbutler.activities

import android.content.Intent
import android.os.Bundle
import dagger.hilt.android.AndroidEntryPoint
import de.torralix.fleetbutler.R
import de.torralix.fleetbutler.databinding.ActivityMyMobilityPlansBinding
import de.torralix.fleetbutler.extensions.isInternalToApp
import de.torralix.fleetbutler.extensions.overridePendingTransitionOpen
import de.torralix.fleetbutler.extensions.setupToolbarWithHome
import de.torralix.fleetbutler.fragments.MyMobilityPlansFragment
import de.torralix.fleetbutler.helper.AnalyticsHelper
import de.torralix.fleetbutler_sdk.models.Team
import de.torralix.fleetbutler_sdk.models.User

@AndroidEntryPoint
class MyMobilityPlansActivity : Hilt_MyMobilityPlansActivity(), MyMobilityPlansFragment.TeamSelectionListener {
    private lateinit var binding: ActivityMyMobilityPlansBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityMyMobilityPlansBinding.inflate(layoutInflater)
        setContentView(binding.root)
        setupToolbarWithHome()
        supportActionBar?.setDisplayShowTitleEnabled(false)

        // The fragment receives this activity as its TeamSelectionListener, which is how
        // onTeamSelected gets called.
        val plansFragment = MyMobilityPlansFragment.newInstance(this)
        supportFragmentManager.beginTransaction().replace(R.id.container_frame, plansFragment).commit()
    }

    override fun setScreenName() {
        AnalyticsHelper.trackCustomScreen(this, "my_mobility_plans")
    }

    override fun onTeamSelected(team: Team) {
        // takeIf turns a rejected forward Intent into null, so it falls through to the finish
        // branch just like a missing one.
        val intentForward: Intent? = intent.getParcelableExtra<Intent>(ARGUMENT_FORWARD_INTENT)?.takeIf { intent -> intent.isInternalToApp() }
        val user: User? = intent.getParcelableExtra<User>(ARGUMENT_USER)

        // After forwarding, this activity stays open, so back returns to the plan list.
        intentForward?.let { intentForward ->
            intentForward.putExtra(ARGUMENT_TEAM, team)
            user?.let { intentForward.putExtra(ARGUMENT_USER, it) }
            startActivity(intentForward)
            overridePendingTransitionOpen(R.anim.slide_from_right, R.anim.hold)
        } ?: run {
            finish()
            overridePendingTransitionExit()
        }
    }

    /**
     * The activity finishes itself and then returns false.
     */
    override fun onSupportNavigateUp(): Boolean {
        overridePendingTransitionAndFinish()
        return false
    }

    companion object {
        const val ARGUMENT_TEAM = "ARGUMENT_TEAM"
        const val ARGUMENT_USER = "ARGUMENT_USER"
        const val ARGUMENT_FORWARD_INTENT = "ARGUMENT_FORWARD_INTENT"
    }
}
