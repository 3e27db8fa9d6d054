/*
 * A modal variant of the plans screen: it shows the same fragment under a modal title and returns
 * the chosen team to the caller as an activity result instead of navigating onward.
 */
package de.torralix.fleetbutler.activities

import android.content.Intent
import android.os.Bundle
import dagger.hilt.android.AndroidEntryPoint
import de.torralix.fleetbutler.R
import de.torralix.fleetbutler.fragments.MyMobilityPlansFragment
import de.torralix.fleetbutler.helper.AnalyticsHelper
import de.torralix.fleetbutler_sdk.models.Team

@AndroidEntryPoint
class MyMobilityPlansPicker : Hilt_MyMobilityPlansPicker(), MyMobilityPlansFragment.TeamSelectionListener {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val title = getString(R.string.profile_my_mobility_plans_title)
        setModalTitle(title)

        val plansFragment = MyMobilityPlansFragment.newInstance(this)
        supportFragmentManager.beginTransaction().replace(R.id.container_frame, plansFragment).commit()
    }

    override fun onTeamSelected(team: Team) {
        // The team goes under ARGUMENT_TEAM, the same key string MyMobilityPlansActivity uses for
        // its forward Intent.
        val data = Intent().apply {
                putExtra(ARGUMENT_TEAM, team)
            }

        // The result must be set before finishActivity so the caller receives RESULT_OK with the
        // team.
        setResult(RESULT_OK, data)
        finishActivity()
    }

    override fun setScreenName() {
        AnalyticsHelper.trackCustomScreen(this, "my_mobility_plans")
    }

    companion object {
        const val ARGUMENT_TEAM = "ARGUMENT_TEAM"
    }
}
