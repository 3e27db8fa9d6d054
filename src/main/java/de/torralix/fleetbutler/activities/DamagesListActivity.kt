/*
 * Lists the damages for one damage location; the damages arrive as a parcelable array list and the
 * location's name becomes the title. DamagesAdapter renders them in a RecyclerView, which is set
 * up on first use and reloaded once after the entries are set.
 */
package de.torralix.fleetbutler.activities

import android.os.Bundle
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import de.torralix.fleetbutler.R
import de.torralix.fleetbutler.adapter.DamagesAdapter
import de.torralix.fleetbutler.extensions.setupToolbarWithHome
import de.torralix.fleetbutler.helper.AnalyticsHelper
import de.torralix.fleetbutler_sdk.models.Damage
import de.torralix.fleetbutler_sdk.models.DamageLocation

class DamagesListActivity : IndividualBluetoothConnectionAwareActivity() {

    companion object {
        const val ARGUMENT_DAMAGES = "ARGUMENT_DAMAGES"
        const val ARGUMENT_DAMAGE_LOCATION = "ARGUMENT_DAMAGE_LOCATION"
    }

    private var mDamages: ArrayList<Damage>? = null
    private var mDamageLocation: DamageLocation? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_damages_list)
        setupToolbarWithHome()

        mDamages = intent.getParcelableArrayListExtra(ARGUMENT_DAMAGES)
        mDamageLocation = intent.getParcelableExtra(ARGUMENT_DAMAGE_LOCATION)
        // Falls back to the generic other-damages title when no location is passed or the location
        // has no name.
        setTitle(mDamageLocation?.name?: getString(R.string.damages_list_other_damages_title))

        findViewById<RecyclerView>(R.id.recycler_view).apply {
            // A freshly inflated layout has no adapter yet, so this branch sets the animator,
            // divider, layout manager and adapter; the else branch only swaps in the entries.
            if(adapter !is DamagesAdapter) {
                itemAnimator = DefaultItemAnimator()
                val layoutManager = LinearLayoutManager(this@DamagesListActivity)
                addItemDecoration(DividerItemDecoration(this@DamagesListActivity, layoutManager.orientation))
                this.layoutManager = layoutManager
                adapter = DamagesAdapter()
                (adapter as DamagesAdapter).setEntries(mDamages)
            } else {
                (adapter as DamagesAdapter).setEntries(mDamages)
            }
            (adapter as DamagesAdapter).reload(this@DamagesListActivity, false)
        }
    }

    override fun setScreenName() {
        AnalyticsHelper.trackCustomScreen(this, "damages_list")
    }

    override fun onSupportNavigateUp(): Boolean {
        // Finishes with the custom transition itself before returning false.
        overridePendingTransitionAndFinish()
        return false
    }
}
