/*
 * Lists a booking's damages: onCreate wires the adapter, the tap and report buttons, then calls
 * refreshDamages. refreshDamages draws the stored damages at once with a loading row, then redraws
 * them without it once the helper's callback reports that the remote damages are stored. A report
 * that ends with RESULT_OK runs the same refresh, so the new damage appears.
 */
package de.torralix.fleetbutler.activities

import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.activity.result.contract.ActivityResultContracts
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import de.torralix.fleetbutler.R
import de.torralix.fleetbutler.adapter.DamagesAdapter
import de.torralix.fleetbutler.extensions.overridePendingTransitionOpen
import de.torralix.fleetbutler.extensions.setupToolbarWithHome
import de.torralix.fleetbutler.helper.AnalyticsHelper
import de.torralix.fleetbutler.helper.DeprecatedDamageHelper
import de.torralix.fleetbutler_sdk.models.Booking

/**
 * The damage list of the booking's car (DamageListHandler): the damages not sent yet, then the
 * stored damages of the car, which are fetched again when the screen opens and after a new damage
 * is reported. A tap opens the damage; the button reports a new one.
 */
class DamagesActivity : IndividualBluetoothConnectionAwareActivity() {

    companion object {
        const val ARGUMENT_BOOKING = "ARGUMENT_BOOKING"
    }

    /**
     * Stays null when the intent has no ARGUMENT_BOOKING; the helpers then get a null booking and
     * null ids.
     */
    private var mBooking: Booking? = null
    private val mDamagesAdapter = DamagesAdapter()

    /**
     * A cancelled report leaves the list as it is.
     */
    private val createDamageActivityResultLauncher =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            if (result.resultCode == RESULT_OK) {
                refreshDamages()
            }
        }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_damages)
        setupToolbarWithHome()
        setTitle(R.string.damages_title)
        // Read before the listeners and refreshDamages, which all use it.
        mBooking = intent.getParcelableExtra(ARGUMENT_BOOKING)

        val recyclerView = findViewById<RecyclerView>(R.id.recycler_view)
        recyclerView.itemAnimator = DefaultItemAnimator()
        recyclerView.adapter = mDamagesAdapter
        val layoutManager = LinearLayoutManager(this)
        // The divider takes its orientation from the same layout manager that is handed to the
        // adapter's scroll listener.
        recyclerView.addItemDecoration(DividerItemDecoration(this, layoutManager.orientation))
        mDamagesAdapter.applyScrollListener(recyclerView, layoutManager)
        mDamagesAdapter.applyEmptyState(recyclerView, findViewById(R.id.empty))
        // The details screen gets both the damage and the booking it belongs to.
        mDamagesAdapter.setOnItemClickListener { _, damage ->
            val intent = Intent(this, DamageDetailsActivity::class.java)
            intent.putExtra(DamageDetailsActivity.ARGUMENT_DAMAGE, damage)
            intent.putExtra(DamageDetailsActivity.ARGUMENT_BOOKING, mBooking)
            startActivity(intent)
            overridePendingTransitionOpen(R.anim.slide_from_right, R.anim.hold)
        }

        // Launched through the result launcher so that a sent report refreshes this list.
        findViewById<View>(R.id.create).setOnClickListener {
            val intent = Intent(this, DeprecatedCreateDamageActivity::class.java)
            intent.putExtra(DeprecatedCreateDamageActivity.ARGUMENT_BOOKING, mBooking)
            createDamageActivityResultLauncher.launch(intent)
            overridePendingTransitionOpen(R.anim.slide_from_right, R.anim.hold)
        }

        // First load of the list when the screen opens.
        refreshDamages()
    }

    /**
     * Shows the stored damages with a loading row, then those fetched (after the damages not sent
     * yet were sent, if there is a connection).
     */
    private fun refreshDamages() {
        showDamages(true)
        DeprecatedDamageHelper.setOfflineDamagesFromRemote(this, mBooking) {
            // The callback can arrive after the screen has closed; the adapter is then left alone.
            if (!isFinishing) {
                showDamages(false)
            }
        }
    }

    private fun showDamages(isLoading: Boolean) {
        // Damages not sent yet are looked up by booking id, stored ones by car id; + puts the
        // unsent ones first and merges nothing.
        val damages = DeprecatedDamageHelper.getLocalDamages(this, mBooking?.id) +
                DeprecatedDamageHelper.getOfflineRemoteDamages(this, mBooking?.car?.id)
        mDamagesAdapter.setEntries(damages)
        // isLoading true shows the loading row below the entries.
        mDamagesAdapter.reload(this, isLoading)
    }

    override fun setScreenName() {
        AnalyticsHelper.trackCustomScreen(this, "damages")
    }

    /**
     * Closes with the exit animation instead of the default up navigation.
     */
    override fun onSupportNavigateUp(): Boolean {
        overridePendingTransitionAndFinish()
        return false
    }
}
